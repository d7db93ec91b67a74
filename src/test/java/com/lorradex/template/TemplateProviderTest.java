/*
 * Checks how TemplateProvider maps one flat index across fullTemplates, cardTemplates,
 * rowTemplates and liveTemplates in that order, and that it reads the static arrays on each call.
 */
package com.lorradex.template;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorradex.render.ViewContext;
import org.junit.Test;

public class TemplateProviderTest {
    private final TemplateProvider provider = new TemplateProvider();

    private String at(int index) {
        return provider.getTemplate(new ViewContext(), 0, index);
    }

    @Test
    public void indexCountsThroughTheFourArraysInOrder() {
        // The assertions imply the arrays hold 6, 2, 3 and 2 entries, so index 10 is 10 − 6 − 2 =
        // 2 into rowTemplates, and 13 is past the end.
        assertSame(TemplateProvider.fullTemplates[5], at(5));
        assertSame(TemplateProvider.cardTemplates[0], at(6));
        assertSame(TemplateProvider.rowTemplates[2], at(10));
        assertSame(TemplateProvider.liveTemplates[1], at(12));
        assertNull(at(13));
        assertNull(at(-1));
    }

    @Test
    public void arraysAreReadAtCallTime() {
        String[] saved = TemplateProvider.cardTemplates;
        try {
            // With three card entries, indexes 6 to 8 are cards and row 0 moves to index 9; the
            // finally block restores the shared static array for other tests.
            TemplateProvider.cardTemplates = new String[]{"a", "b", "c"};
            assertSame("c", at(8));
            assertSame(TemplateProvider.rowTemplates[0], at(9));
        } finally {
            TemplateProvider.cardTemplates = saved;
        }
    }
}
