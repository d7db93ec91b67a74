/*
 * Forwards app lifecycle changes to compliance: coming to the foreground calls enterGame, and
 * going to the background calls leaveGame. The context is ignored.
 */
package com.taptap.sdk.compliance.internal

import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks

internal class AppLifecycleCallback : TapActivityLifecycleCallbacks {

    override fun onForeground(context: Context) = TapComplianceInternal.enterGame()

    override fun onBackground(context: Context) = TapComplianceInternal.leaveGame()
}
