// Stand-in for the SDK's region setting; the Java int region 0 is CN, 1 GLOBAL.
package com.taptap.sdk.initializer.api.model

enum class RegionType {
    CN,
    GLOBAL,
}
