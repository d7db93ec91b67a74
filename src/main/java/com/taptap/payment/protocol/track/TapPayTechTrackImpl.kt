/*
 * Implements the ITapPayTechTrack service, marked with @Service for ServiceManager. Each override
 * only forwards to the TapPaymentTechnologyTrack.PaymentDuration singleton, so every instance
 * writes the same shared state. Nothing is reported here; the values stored go out only when that
 * singleton's succeed or error is called.
 */
package com.taptap.payment.protocol.track

import com.taptap.sdk.servicemanager.annotation.Service

@Service
class TapPayTechTrackImpl : ITapPayTechTrack {

    ///////////////////////////////////////////////////////////////////////////
    // # 确认购买接口请求时间
    ///////////////////////////////////////////////////////////////////////////

    override fun confirmPurchaseRequestTime() {
        TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
    }

    ///////////////////////////////////////////////////////////////////////////
    // # 设置智能协商的类型
    ///////////////////////////////////////////////////////////////////////////

    override fun setBrainIntentType(type: String) {
        TapPaymentTechnologyTrack.PaymentDuration.setBrainIntentType(type)
    }

    ///////////////////////////////////////////////////////////////////////////
    // # 支付耗时 - 交易结束类型
    ///////////////////////////////////////////////////////////////////////////


    override fun setPaymentDurationEndType(endType: String, message: String) {
        // An override cannot declare its own defaults, so the interface's message default of ""
        // applies. A call without a message therefore clears any message stored earlier.
        TapPaymentTechnologyTrack.PaymentDuration.endType(endType,message)
    }

    ///////////////////////////////////////////////////////////////////////////
    // # 支付耗时 - openUrlTime
    ///////////////////////////////////////////////////////////////////////////

    override fun setPaymentDurationOpenUrlTime() {
        // The open and return stamps only record times. Pairing them, for example return minus
        // open, is left to whoever reads the report.
        TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()
    }

    ///////////////////////////////////////////////////////////////////////////
    // # 支付耗时 - returnUrlTime
    ///////////////////////////////////////////////////////////////////////////

    override fun setPaymentDurationReturnUrlTime() {
        TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()
    }
}
