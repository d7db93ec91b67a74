// Stand-in for the SDK base module's annotation naming the module and version of a network service.
package com.taptap.sdk.base.network.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Module(val name: String, val version: String)
