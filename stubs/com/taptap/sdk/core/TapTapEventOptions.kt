// Stand-in for the SDK analytics options: kept and logged, nothing is sent.
package com.taptap.sdk.core

import android.content.Context
import android.util.Log
import com.taptap.sdk.initializer.api.option.TapTapModuleOptions
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import org.json.JSONObject

class TapTapEventOptions private constructor(private val settings: Map<String, Any?>) : TapTapModuleOptions {
    override fun init(context: Context, sdkOptions: TapTapSdkOptions) {
        Log.i(TapTapEvent.TAG, "init $settings")
    }

    class Builder internal constructor() {
        private val settings = linkedMapOf<String, Any?>()

        fun channel(channel: String) = apply { settings["channel"] = channel }
        fun autoIAPEventEnabled(enabled: Boolean) = apply { settings["autoIAPEventEnabled"] = enabled }
        fun overrideBuiltInParameters(override: Boolean) = apply { settings["overrideBuiltInParameters"] = override }
        fun properties(properties: JSONObject) = apply { settings["properties"] = properties }
        fun disableAutoLogDeviceLogin(disable: Boolean) = apply { settings["disableAutoLogDeviceLogin"] = disable }
        fun disableReflectionOAID(disable: Boolean) = apply { settings["disableReflectionOAID"] = disable }
        fun setOaidCert(cert: String) = apply { settings["oaidCert"] = cert }
        fun build() = TapTapEventOptions(settings.toMap())
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
