package com.taptap.payment.core.initializer

import android.content.Context
import android.provider.Settings
import com.taptap.sdk.kit.internal.TapLogger

/**
 * The payment core's init state: the app's package name (the generic return URL is built from it)
 * and the device id sent with generic payments.
 */
object TapPaymentCoreStarter {
    private const val TAG = "TapPaymentCore"

    @Volatile
    private var hasInit = false

    var deviceID: String = ""
        private set

    var packageName: String = ""
        private set

    fun hasInit(): Boolean = hasInit

    /**
     * Only the first call takes effect.
     */
    fun init(context: Context) {
        if (hasInit) {
            TapLogger.logd(TAG, "TapPaymentCore has been inited")
            return
        }
        packageName = context.packageName
        deviceID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        hasInit = true
    }
}
