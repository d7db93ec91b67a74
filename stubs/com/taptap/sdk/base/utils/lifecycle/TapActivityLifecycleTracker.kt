// Stand-in for the SDK base module's activity tracker: installed on the Application by TapTapSdk.init,
// it knows the current activity and tells listeners when the app goes to the foreground or background.
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList

object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private val callbacks = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private val started: MutableSet<Activity> = Collections.newSetFromMap(IdentityHashMap())
    private var current: WeakReference<Activity>? = null
    private var application: Application? = null

    val currentActivity: Activity?
        get() = current?.get()

    val isForeground: Boolean
        get() = started.isNotEmpty()

    /** Starts tracking with [activity] as the current, foreground activity. */
    fun install(activity: Activity) {
        val app = activity.application
        if (application !== app) {
            application?.unregisterActivityLifecycleCallbacks(this)
            app.registerActivityLifecycleCallbacks(this)
            application = app
        }
        started.clear()
        started.add(activity)
        current = WeakReference(activity)
    }

    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.addIfAbsent(callback)
    }

    fun unregisterActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.remove(callback)
    }

    override fun onActivityStarted(activity: Activity) {
        val wasBackground = started.isEmpty()
        started.add(activity)
        if (wasBackground) callbacks.forEach { it.onForeground(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        if (started.remove(activity) && started.isEmpty()) callbacks.forEach { it.onBackground(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        started.remove(activity)
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
