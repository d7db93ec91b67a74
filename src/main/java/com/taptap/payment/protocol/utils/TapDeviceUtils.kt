package com.taptap.payment.protocol.utils

import android.content.Context
import com.taptap.sdk.kit.internal.utils.DeviceUtils

/**
 * Each getter calls DeviceUtils on every read with no caching. Only cpuAbi is stored; nothing in
 * this object assigns it, so it stays null until set elsewhere.
 */
object TapDeviceUtils {
    var cpuAbi: String? = null

    /**
     * The name of the industrial design.
     */
    val deviceModel: String
        get() = DeviceUtils.getDeviceModel()

    /**
     * The consumer-visible brand with which the product/hardware will be associated,
     * if any.
     */
    val deviceBrand: String
        get() = DeviceUtils.getDeviceBrand()

    val model: String
        get() = DeviceUtils.getModel()

    /**
     * The manufacturer of the product/hardware.
     */
    val manufacturer: String
        get() = DeviceUtils.getManufacturer()

    /**
     * The language's name for the local Locale.
     */
    val curLanguageDisplayName: String
        get() = DeviceUtils.getCurLanguageDisplayName()

    /**
     * Gets Device Width and Height.
     */
    fun getDeviceSize(context: Context): IntArray {
        return DeviceUtils.getDeviceSize(context)
    }
}
