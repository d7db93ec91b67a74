/*
 * Registers update setup with SDK startup, passing the SDK options to TapUpdateInternal.init when
 * this task runs.
 */
package com.taptap.sdk.update.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * The gid and DB tasks are declared as dependencies, so they are ordered before this one.
 */
@Initialize(dependsOn = ["com.taptap.sdk.gid.GidInitializeTask", "com.taptap.sdk.db.DBInitializeTask"])
class UpdateInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapUpdateInternal.init(options)
    }
}
