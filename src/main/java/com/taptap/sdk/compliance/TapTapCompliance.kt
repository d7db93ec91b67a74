/*
 * Exposes the compliance module as static, Java-callable entry points. Each one forwards unchanged
 * to TapComplianceInternal, which holds the state and makes the server calls.
 */
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import kotlinx.serialization.json.JsonElement

/**
 * The compliance module's public calls. Amounts are in fen.
 */
object TapTapCompliance {

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        // Callbacks are only appended here, and a duplicate registration stays in the list.
        TapComplianceInternal.complianceCallbacks.add(callback)
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        // Returns at once while an earlier startup is still running.
        TapComplianceInternal.startup(activity, userId)
    }

    @JvmStatic
    fun checkPaymentLimit(activity: Activity, amount: Long, callback: TapTapCallback<CheckPaymentResult>) {
        // The amount goes to the server as given, with the bound user's token.
        TapComplianceInternal.checkPaymentLimit(activity, amount, callback)
    }

    @JvmStatic
    fun submitPayment(amount: Long, callback: TapTapCallback<JsonElement>) {
        TapComplianceInternal.submitPayment(amount, callback)
    }
}
