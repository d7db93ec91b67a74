// Stand-in for the SDK kit's result callback (Java, so Kotlin may override onSuccess with a nullable parameter).
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException exception);

    default void onCancel() {
    }
}
