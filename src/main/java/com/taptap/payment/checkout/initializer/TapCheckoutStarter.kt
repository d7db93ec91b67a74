/*
 * Holds the checkout module's one-time setup. The first init call stores a weak reference to the
 * context, the client id and the region. Any later call is logged and ignored, so the first values
 * stay in place.
 */
package com.taptap.payment.checkout.initializer

import android.content.Context

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger

import java.lang.ref.WeakReference

object TapCheckoutStarter {
    internal const val TAG = "TapCheckoutInternal"

    /**
     * This is weak so the object does not keep the context alive. get() returns null before init
     * runs.
     */
    var context: WeakReference<Context> = WeakReference<Context>(null)

    fun hasInited(): Boolean {
        return hasInited
    }

    @Volatile
    private var hasInited = false

    internal var clientId: String? = ""
    internal var region: RegionType = RegionType.GLOBAL

    fun init(context: Context, clientId: String, region: RegionType) {
        if (hasInited) {
            TapLogger.logd(TAG, "TapPaymentInternal has been inited")
            return
        }
        hasInited = true
        this.context = WeakReference<Context>(context)
        this.clientId = clientId
        this.region = region

    }

}
