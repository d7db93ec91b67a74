// Stand-in for the SDK kit's TapTapKit: the application context and client id, set by TapTapSdk.init.
package com.taptap.sdk.kit.internal

import android.content.Context

object TapTapKit {
    lateinit var context: Context

    /** The game's client id, sent by TapHttp with every request. */
    var clientId: String = ""

    /** True in the SDK's test (RND) environment; this stand-in always runs against the local server. */
    var isRND: Boolean = false
}
