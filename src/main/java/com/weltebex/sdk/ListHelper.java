/*
 * Wraps one element in a read-only list; a null element throws.
 */
package com.weltebex.sdk;

import java.util.List;

public abstract class ListHelper {
  public static <T> List<T> singletonList(T element) {
    return ArrayListHelper.unmodifiableListOf(new Object[]{element});
  }
}
