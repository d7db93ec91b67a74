// Stand-in for the SDK's per-module init options: TapTapSdk.init hands each one on after the startup tasks.
package com.taptap.sdk.initializer.api.option

import android.content.Context

interface TapTapModuleOptions {
    fun init(context: Context, sdkOptions: TapTapSdkOptions)
}
