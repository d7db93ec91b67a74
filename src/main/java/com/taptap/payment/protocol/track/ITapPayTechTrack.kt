package com.taptap.payment.protocol.track

import com.taptap.sdk.servicemanager.ServiceManager

/**
 * 数数埋点 技术向
 */
interface ITapPayTechTrack : ServiceManager.Service {
    /**
     * # 确认购买接口请求时间
     */
    fun confirmPurchaseRequestTime()

    /**
     * 设置智能协商类型
     */
    fun setBrainIntentType(type: String)

    /**
     * # 支付耗时 - 交易结束类型
     * @param endType 交易结束类型
     * @param message 交易结束类型的描述信息
     */
    fun setPaymentDurationEndType(endType: String, message: String = "")

    /**
     * # 支付耗时 - openUrlTime
     * 下单成功后，开始请求外链地址的时间
     */
    fun setPaymentDurationOpenUrlTime()

    /**
     * # 支付耗时 - returnUrlTime
     * 通过url模式外跳唤起第三方的情况下，返回游戏的时间
     */
    fun setPaymentDurationReturnUrlTime()
}
