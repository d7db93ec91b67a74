/*
 * Holds one tracking event and flattens it into a string map, keeping only the fields that are
 * present.
 */
package com.taptap.payment.checkout.track

import org.json.JSONObject

/**
 * 埋点数据类
 * 
 * 封装事件埋点所需的所有数据字段
 */
data class EventTrackingData(
    val eventId: String,
    val currentPage: String? = null,
    val eventObject: String? = null,
    val args: JSONObject? = null,
    val context: JSONObject? = null,
    val properties: JSONObject? = null
) {
    /**
     * Renames the fields to their tracking keys and writes each JSONObject as its toString text.
     * Null fields are left out rather than stored as empty strings.
     */
    fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            this["action"] = eventId
            currentPage?.let { put("page", it) }
            eventObject?.let { put("object_type", it) }
            args?.let { put("args", it.toString()) }
            context?.let { put("ctx", it.toString()) }
            properties?.let { put("extra", it.toString()) }
        }
    }
}
