package com.weltebex.sdk;

import java.util.List;

public abstract class ListHelper {
  public static <T> List<T> singletonList(T product) {
    return ArrayListHelper.unmodifiableListOf(new Object[]{product});
  }
}
