/*
 * A member-less service type that ServiceManager resolves; TapSDKManager implements it.
 */
package com.taptap.payment.protocol

import com.taptap.sdk.servicemanager.ServiceManager

interface ITapSDKManager : ServiceManager.Service
