// Stand-in for the SDK service manager's annotation marking the classes the Sdk_*_ServiceFactory maps list.
package com.taptap.sdk.servicemanager.annotation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class Service
