/*
 * Shows the real-name success string as a bottom toast, using the kit's context and 20f converted
 * by toPx.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.R
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.utils.TapToast

internal class RealNameSuccessToast {

    fun run() {
        TapToast.showBottomToast(
            TapTapKit.context.getString(R.string.compliance_realname_success),
            20.0f.toPx(),
        )
    }
}
