/*
 * Registers AlipayCNPayment as an implementation of IPayment in a new map from interfaces to sets
 * of implementations.
 */
package com.taptap.sdk.services

import com.taptap.payment.alipaycn.AlipayCNPayment
import com.taptap.payment.protocol.IPayment
import com.taptap.sdk.servicemanager.ServiceManager.Service

internal class Sdk_tap_payment_alipaycn_ServiceFactory {
    fun provide(): MutableMap<Class<out Service>, Set<Class<out Service>>> {
        val serviceWithImplMap: MutableMap<Class<out Service>, Set<Class<out Service>>> = mutableMapOf()
        // On the empty map, getOrPut stores and returns emptySet, then plus yields
        // {AlipayCNPayment}, and that new set replaces the entry.
        serviceWithImplMap[IPayment::class.java] = serviceWithImplMap.getOrPut(IPayment::class.java) { emptySet() }.plus (
            AlipayCNPayment::class.java
            )

        return serviceWithImplMap
    }
}
