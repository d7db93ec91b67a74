package com.taptap.sdk.services

import com.taptap.payment.protocol.IPayment
import com.taptap.payment.wechat.WechatPayment
import com.taptap.sdk.servicemanager.ServiceManager.Service

internal class Sdk_tap_payment_wechat_ServiceFactory {
    fun provide(): MutableMap<Class<out Service>, Set<Class<out Service>>> {
        val serviceWithImplMap: MutableMap<Class<out Service>, Set<Class<out Service>>> = mutableMapOf()
        // A new map is built on every call, so each caller gets its own single-entry IPayment
        // mapping.
        serviceWithImplMap[IPayment::class.java] = serviceWithImplMap.getOrPut(IPayment::class.java) { emptySet() }.plus (
            WechatPayment::class.java
            )

        return serviceWithImplMap
    }
}
