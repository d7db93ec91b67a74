// Stand-in for the SDK kit's exception type handed to TapTapCallback.onFail.
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String) : Exception(message)
