/*
 * Builds a map from interfaces to sets of implementations with three entries: TapSDKManager for
 * ITapSDKManager, IPayNetReqDefaultImpl for INetReq and GenericPayment for IPayment.
 */
package com.taptap.sdk.services

import com.taptap.payment.core.initializer.TapSDKManager
import com.taptap.payment.core.net.impl.IPayNetReqDefaultImpl
import com.taptap.payment.core.payments.GenericPayment
import com.taptap.payment.protocol.INetReq
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.ITapSDKManager
import com.taptap.sdk.servicemanager.ServiceManager.Service

internal class Sdk_tap_payment_core_ServiceFactory {
    fun provide(): MutableMap<Class<out Service>, Set<Class<out Service>>> {
        val serviceWithImplMap: MutableMap<Class<out Service>, Set<Class<out Service>>> = mutableMapOf()
        // Each entry reads any existing set through getOrPut, which inserts emptySet when the key
        // is absent, then stores a copy extended with the implementation, so repeating a key adds
        // to its set.
        serviceWithImplMap[ITapSDKManager::class.java] = serviceWithImplMap.getOrPut(ITapSDKManager::class.java) { emptySet() }.plus (
            TapSDKManager::class.java
            )
serviceWithImplMap[INetReq::class.java] = serviceWithImplMap.getOrPut(INetReq::class.java) { emptySet() }.plus (
            IPayNetReqDefaultImpl::class.java
            )
// IPayment is also keyed by the Alipay and WeChat factories.
serviceWithImplMap[IPayment::class.java] = serviceWithImplMap.getOrPut(IPayment::class.java) { emptySet() }.plus (
            GenericPayment::class.java
            )

        return serviceWithImplMap
    }
}
