// Stand-in for the SDK core's init options as the game builds them (Java: int region, 0 = CN).
package com.taptap.sdk.core

import com.taptap.sdk.initializer.api.model.RegionType

class TapTapSdkOptions(clientId: String, clientToken: String, region: Int) :
    com.taptap.sdk.initializer.api.option.TapTapSdkOptions(clientId, clientToken, RegionType.entries[region]) {
    var screenOrientation: Int = 0
    var enableLog: Boolean = false
}
