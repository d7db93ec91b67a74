package com.taptap.sdk.compliance.option

import android.content.Context
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.initializer.api.option.TapTapModuleOptions
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

/**
 * @param showSwitchAccount the real-name dialog offers to switch account (code 1001)
 * @param useAgeRange the user's config carries the age range; otherwise only adult (110) or minor (100)
 */
class TapTapComplianceOptions(
    val showSwitchAccount: Boolean,
    val useAgeRange: Boolean,
) : TapTapModuleOptions {

    override fun init(context: Context, sdkOptions: TapTapSdkOptions) {
        TapComplianceInternal.init(context, sdkOptions, this)
    }
}
