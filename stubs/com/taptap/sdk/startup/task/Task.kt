// Stand-in for the SDK startup module's task entry of the generated Sdk_*_TaskFactory lists.
// dependsOn holds full class names of the tasks that must run first.
package com.taptap.sdk.startup.task

class Task(
    val name: String,
    val clazz: Class<out InitializeTask>,
    val isAsync: Boolean,
    val priority: Int,
    val dependsOn: Set<String>,
)
