/*
 * Holds IAP setup state for the process: the first init call records the context and client id,
 * and later calls only log.
 */
package com.taptap.payment.iap.initializers

import android.content.Context
import com.taptap.payment.protocol.track.PaymentTrackManager
import com.taptap.sdk.kit.internal.TapLogger
import java.lang.ref.WeakReference

internal object TapIAPStarter {
    @Volatile
    private var hasInited: Boolean = false

    /**
     * Held weakly, so get() returns null before init or once the context is collected.
     */
    var context: WeakReference<Context> = WeakReference(null)
    var clientId: String? = ""
        private set

    const val TAG = "TapIAPInternal"

    fun hasInited(): Boolean = hasInited

    fun init(context: Context, clientId: String) {
        // Traced before the guard, so repeated calls are reported too.
        PaymentTrackManager.traceBusiness(mapOf("action" to "init"))
        if (hasInited) {
            TapLogger.logd(TAG, "TapPaymentInternal has been inited")
            return
        }
        hasInited = true
        this.context = WeakReference(context)
        this.clientId = clientId
    }
}
