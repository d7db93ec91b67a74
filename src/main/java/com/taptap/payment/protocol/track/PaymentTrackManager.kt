/*
 * Adds a log_index to payment events and forwards them to the ITapOpenlog given to init. Business
 * and technical events each keep their own AtomicInteger, so their indexes climb separately from
 * 1. Until init receives a non-null openlog, reports are dropped without error.
 */
package com.taptap.payment.protocol.track

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

import java.util.concurrent.atomic.AtomicInteger

/**
 * # 支付日志上报管理
 */
internal object PaymentTrackManager {

    private var openlog: ITapOpenlog? = null
    /**
     * # 业务日志的 log_index，每次上报递增
     */
    @Volatile
    private var businessIndex = AtomicInteger(0)

    @Volatile
    private var technologyIndex = AtomicInteger(0)

    fun init(
        openlog: ITapOpenlog?
    ) {
        this.openlog = openlog
    }

    /**
     * event_name 取自 action 字段，为空时为 "business_action"
     */
    fun traceBusiness(properties: Map<String, String>) {
        val props = properties.toMutableMap()
        // incrementAndGet makes the first report "1". It also overwrites any log_index the caller
        // supplied.
        props["log_index"] = businessIndex.incrementAndGet().toString()
        val eventName = properties["action"] ?: "business_action"
        openlog?.reportBusinessLog(eventName = eventName, properties = props)
    }


    fun traceTechnology(properties: Map<String, String>) {
        val props = properties.toMutableMap()
        props["log_index"] = technologyIndex.incrementAndGet().toString()
        // Technical event names get a "payment__" prefix, for example action "paymentDuration"
        // becomes "payment__paymentDuration", or "payment__technical_action" when action is
        // absent.
        val eventName = properties["action"] ?: "technical_action"
        openlog?.reportTechnicalLog(
            "payment__${eventName}",
            props
        )
    }
}
