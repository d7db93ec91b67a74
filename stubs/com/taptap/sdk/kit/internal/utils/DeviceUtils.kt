// Stand-in for the SDK kit's device getters (android.os.Build, display metrics, package info).
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.util.Locale

object DeviceUtils {
    fun getDeviceModel(): String = Build.MODEL ?: ""

    fun getDeviceBrand(): String = Build.BRAND ?: ""

    fun getModel(): String = Build.MODEL ?: ""

    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    fun getCurLanguageDisplayName(): String = Locale.getDefault().displayName

    /** Screen width and height in pixels. */
    fun getDeviceSize(context: Context?): IntArray {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    fun getPackageVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        ).toInt()
}
