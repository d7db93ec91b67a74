package com.taptap.payment.checkout.track

import org.json.JSONObject

/**
 * 埋点数据类
 * 
 * 封装事件埋点所需的所有数据字段
 */
data class EventTrackingData(
    val action: String,
    val page: String? = null,
    val objectType: String? = null,
    val args: JSONObject? = null,
    val ctx: JSONObject? = null,
    val extra: JSONObject? = null
) {
    /**
     * Null fields are left out rather than sent empty. JSON fields are stored as their string
     * form, since the map holds only strings.
     */
    fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            this["action"] = action
            page?.let { put("page", it) }
            objectType?.let { put("object_type", it) }
            args?.let { put("args", it.toString()) }
            ctx?.let { put("ctx", it.toString()) }
            extra?.let { put("extra", it.toString()) }
        }
    }
}
