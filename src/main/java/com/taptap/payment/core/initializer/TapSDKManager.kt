package com.taptap.payment.core.initializer

import com.taptap.payment.protocol.ITapSDKManager
import com.taptap.sdk.servicemanager.annotation.Service

/**
 * The core's ITapSDKManager service; the interface declares no members.
 */
@Service
internal class TapSDKManager : ITapSDKManager
