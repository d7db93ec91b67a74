/*
 * Returns one startup Task for UpdateInitializeTask with two dependencies, the gid and database
 * initialize tasks, each named by its fully qualified class string.
 */
package com.taptap.sdk.initialize

import com.taptap.sdk.startup.task.Task
import com.taptap.sdk.update.internal.UpdateInitializeTask

internal class Sdk_tap_update_TaskFactory {
    fun create(): List<Task> {
        val result = mutableListOf<Task>()
        result.add(Task("UpdateInitializeTask",
            UpdateInitializeTask::class.java, false, 0, setOf("com.taptap.sdk.gid.GidInitializeTask", "com.taptap.sdk.db.DBInitializeTask")))
        return result
    }
}
