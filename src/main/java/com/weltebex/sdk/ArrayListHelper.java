/*
 * Copies an array into a read-only list; a null element throws NullPointerException before any
 * list is returned.
 */
package com.weltebex.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ArrayListHelper {
  public static <T> List<T> unmodifiableListOf(Object[] objects) {
    List list = new ArrayList(objects.length);
    for (Object obj : objects) {
      list.add(Objects.requireNonNull(obj));
    }
    return Collections.unmodifiableList(list);
  }
}
