// Stand-in for the SDK startup runner: runs the tasks of the generated com.taptap.sdk.initialize.Sdk_<module>_TaskFactory
// lists (by name; absent modules are skipped) in dependency order. dependsOn names full class names; a name
// that no list holds counts as done.
package com.taptap.sdk.startup

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.startup.task.Task

internal object StartupTaskRunner {
    fun run(context: Context, options: TapTapSdkOptions) {
        val tasks = ServiceManager.MODULES
            .mapNotNull { ServiceManager.newInstanceOrNull("com.taptap.sdk.initialize.Sdk_${it}_TaskFactory") }
            .flatMap { factory ->
                @Suppress("UNCHECKED_CAST")
                factory.javaClass.getMethod("create").invoke(factory) as List<Task>
            }
            .toMutableList()
        val waiting = tasks.map { it.clazz.name }.toMutableSet()
        while (tasks.isNotEmpty()) {
            val task = tasks.firstOrNull { task -> task.dependsOn.none { it in waiting } }
                ?: throw IllegalStateException("startup tasks depend on each other: ${tasks.map { it.name }}")
            TapLogger.logd("TapStartup", "run ${task.name}")
            task.clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance().execute(context, options)
            tasks.remove(task)
            waiting.remove(task.clazz.name)
        }
    }
}
