// Stand-in for the sign-in module's generated service map (the same form as the other Sdk_*_ServiceFactory).
package com.taptap.sdk.services

import com.taptap.sdk.login.LoginServiceImpl
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager.Service

internal class Sdk_tap_login_ServiceFactory {
    fun provide(): MutableMap<Class<out Service>, Set<Class<out Service>>> =
        mutableMapOf(LoginService::class.java to setOf(LoginServiceImpl::class.java))
}
