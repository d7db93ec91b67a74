// Stand-in for the SDK core's entry point. init is synchronous: it sets up the kit, installs the activity
// tracker with the given activity as current, runs the startup tasks, then hands each module's options on.
package com.taptap.sdk.core

import android.app.Activity
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.initializer.api.option.TapTapModuleOptions
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.startup.StartupTaskRunner

object TapTapSdk {
    @JvmStatic
    fun init(activity: Activity, sdkOptions: TapTapSdkOptions, vararg moduleOptions: TapTapModuleOptions) {
        val context = activity.applicationContext
        TapTapKit.context = context
        TapTapKit.clientId = sdkOptions.clientId
        TapActivityLifecycleTracker.install(activity)
        StartupTaskRunner.run(context, sdkOptions)
        moduleOptions.forEach { it.init(context, sdkOptions) }
    }
}
