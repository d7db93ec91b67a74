// Stand-in for the SDK kit's "TapTapSdk.init was not called" exception.
package com.taptap.sdk.kit.internal.exception

class TapSdkNotInitializedException(message: String) : RuntimeException(message)
