// Stand-in for the SDK startup module's annotation that a generator turns into the Sdk_*_TaskFactory lists.
package com.taptap.sdk.startup.annotation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class Initialize(val dependsOn: Array<String> = [])
