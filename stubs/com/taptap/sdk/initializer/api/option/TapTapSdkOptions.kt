// Stand-in for the SDK's init options as the startup tasks receive them.
package com.taptap.sdk.initializer.api.option

import com.taptap.sdk.initializer.api.model.RegionType

open class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: RegionType,
)
