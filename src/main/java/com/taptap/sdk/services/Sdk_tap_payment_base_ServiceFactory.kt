/*
 * Registers TapPayTechTrackImpl as the implementation of ITapPayTechTrack in a new map from
 * interfaces to sets of implementations.
 */
package com.taptap.sdk.services

import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.payment.protocol.track.TapPayTechTrackImpl
import com.taptap.sdk.servicemanager.ServiceManager.Service

internal class Sdk_tap_payment_base_ServiceFactory {
    fun provide(): MutableMap<Class<out Service>, Set<Class<out Service>>> {
        val serviceWithImplMap: MutableMap<Class<out Service>, Set<Class<out Service>>> = mutableMapOf()
        // plus returns a new set rather than changing the stored one, so the result has to be
        // written back; here {} becomes {TapPayTechTrackImpl}.
        serviceWithImplMap[ITapPayTechTrack::class.java] = serviceWithImplMap.getOrPut(ITapPayTechTrack::class.java) { emptySet() }.plus (
            TapPayTechTrackImpl::class.java
            )

        return serviceWithImplMap
    }
}
