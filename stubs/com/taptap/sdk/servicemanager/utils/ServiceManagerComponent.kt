// Stand-in for the SDK service manager's property delegates.
package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.servicemanager.ServiceManager

object ServiceManagerComponent {
    inline fun <reified T : ServiceManager.Service> inject(): Lazy<T> = lazy {
        ServiceManager.getService(T::class.java) ?: throw IllegalStateException("no service ${T::class.java.name}")
    }

    inline fun <reified T : ServiceManager.Service> injectOrNull(): Lazy<T?> = lazy {
        ServiceManager.getService(T::class.java)
    }
}
