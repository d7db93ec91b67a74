package com.lorradex.base;

import com.lorradex.render.ViewContext;

/** A source of ad layout templates: the JSON layout for an ad slot. */
public abstract class TemplateBase {
    public abstract String getTemplate(ViewContext context, int type, int index);
}
