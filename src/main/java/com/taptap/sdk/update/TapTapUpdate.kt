package com.taptap.sdk.update

import com.taptap.sdk.update.internal.TapUpdateInternal

object TapTapUpdate {

    /**
     * Asks the server whether a newer forced version exists and shows the dialogs on the current
     * activity.
     */
    @JvmStatic
    fun checkForceUpdate() {
        TapUpdateInternal.checkForceUpdate()
    }
}
