/*
 * Builds and sends business tracking events for IAP operations. Each tracking method merges
 * func_name, session_id and the caller's extra map into one string map. It serialises that map to
 * a JSON string and passes it to reportBizLog as the only "args" entry, labelled start, success,
 * fail or cancel. reportBizLog logs the event and adds the label under "action" before handing it
 * to PaymentTrackManager.traceBusiness. If serialisation fails, the error is logged and a
 * placeholder string is sent in place of the JSON.
 */
package com.taptap.payment.iap.tracker

import com.taptap.payment.protocol.track.PaymentTrackManager
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.encodeToString

/**
 * IAP领域的埋点辅助类，用于上报业务数据。
 * @description 封装业务埋点参数的构建和上报，简化调用。
 */
object TapIAPTracker {

    /**
     * Entries in extra are written after func_name and session_id, so same-named keys in extra
     * replace them.
     */
    internal fun trackStart(action: String, sessionId: String, extra: Map<String, String> = mapOf()) {
        val data = mutableMapOf<String, String>("func_name" to action, "session_id" to sessionId)
        data.putAll(extra)
        // The explicit Map<String, String> type argument selects the map serializer. A failure
        // becomes null and is replaced further down, so the event is still reported.
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(data)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        // For example, trackStart("pay", "s1") reports args =
        // {"func_name":"pay","session_id":"s1"} together with action = start.
        reportBizLog("start", mapOf("args" to (args ?: "json convert error")))
    }

    internal fun trackSuccess(action: String, sessionId: String, extra: Map<String, String> = mapOf()) {
        val data =
            mutableMapOf<String, String>("func_name" to action, "session_id" to sessionId)
        data.putAll(extra)
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(data)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("success", mapOf("args" to (args ?: "json convert error")))
    }

    internal fun trackFail(
        action: String,
        sessionId: String,
        extra: Map<String, String> = mapOf(),
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        val data =
            mutableMapOf<String, String>("func_name" to action, "session_id" to sessionId)
        data.putAll(extra)
        // The error fields are written after extra and overwrite same-named keys there; a null
        // argument leaves its key out.
        if (errorCode != null) {
            // The code is sent as its decimal string, so 500 becomes "500".
            data["error_code"] = errorCode.toString()
        }
        if (errorMessage != null) {
            data["error_msg"] = errorMessage
        }
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(data)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("fail", mapOf("args" to (args ?: "json convert error")))
    }

    internal fun trackCancel(action: String, sessionId: String, extra: Map<String, String> = mapOf()) {
        val data =
            mutableMapOf<String, String>("func_name" to action, "session_id" to sessionId)
        data.putAll(extra)
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(data)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("cancel", mapOf("args" to (args ?: "json convert error")))
    }

    private fun reportBizLog(action: String, params: Map<String, String> = mapOf()) {
        logInfo("reportBizLog: action=$action, params=$params")
        // params is copied before "action" is added, so an "action" key already in params is
        // overwritten. The phase label is kept apart from func_name, which travels inside the args
        // JSON.
        PaymentTrackManager.traceBusiness(params.toMutableMap().apply {
            put("action", action)
        })
    }
}
