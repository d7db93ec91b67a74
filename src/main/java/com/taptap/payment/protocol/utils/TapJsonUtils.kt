/*
 * Decodes a JSON element into a reified type using the shared TapJson configuration. It returns
 * null for a null element, and also for any decoding exception, which is logged.
 */
package com.taptap.payment.protocol.utils

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

object TapJsonUtils {
  inline fun <reified T> decodeFromJsonElement(element: JsonElement?): T? {
    return try {
      element?.let {
        // This return leaves the function directly with the decoded value.
        return TapJson.json.decodeFromJsonElement(
          deserializer = TapJson.json.serializersModule.serializer<T?>(),
          element = it
        )
      }
    } catch (throwable: Exception) {
      TapLogger.loge("TapJson", throwable = throwable)
      null
    }
  }
}
