// Stand-in for the SDK service manager: reads the generated com.taptap.sdk.services.Sdk_<module>_ServiceFactory
// maps of the modules in the build (by name; absent modules are skipped), joins the implementations
// of each service and makes one instance of each implementation.
package com.taptap.sdk.servicemanager

import java.util.concurrent.ConcurrentHashMap

object ServiceManager {
    /** Marker of a service interface or implementation. */
    interface Service

    /** Module ids of the SDK, in the order their parts are looked up. */
    internal val MODULES = listOf(
        "tap_login", "tap_payment_base", "tap_payment_core", "tap_payment_alipaycn", "tap_payment_wechat",
        "tap_payment_checkout", "tap_payment_iap", "tap_compliance", "tap_update",
    )

    private val services: Map<Class<*>, Set<Class<*>>> by lazy {
        val merged = linkedMapOf<Class<*>, Set<Class<*>>>()
        MODULES.mapNotNull { newInstanceOrNull("com.taptap.sdk.services.Sdk_${it}_ServiceFactory") }
            .forEach { factory ->
                @Suppress("UNCHECKED_CAST")
                val map = factory.javaClass.getMethod("provide").invoke(factory) as Map<Class<*>, Set<Class<*>>>
                map.forEach { (service, impls) -> merged[service] = merged[service].orEmpty() + impls }
            }
        merged
    }
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Service> getServices(clazz: Class<T>): List<T> =
        services[clazz].orEmpty().map { impl ->
            clazz.cast(instances.getOrPut(impl) { impl.getDeclaredConstructor().apply { isAccessible = true }.newInstance() })
        }

    fun <T : Service> getService(clazz: Class<T>): T? = getServices(clazz).firstOrNull()

    internal fun newInstanceOrNull(className: String): Any? = try {
        Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    } catch (e: ClassNotFoundException) {
        null
    }
}
