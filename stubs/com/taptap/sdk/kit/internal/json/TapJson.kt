// Stand-in for the SDK kit's shared JSON settings: lenient, unknown keys ignored.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json: Json = Json {
        isLenient = true
        ignoreUnknownKeys = true
    }
}
