// Stand-in for the SDK kit's localisation wrapper: the SDK has no language setting here, so the context stays as it is.
package com.taptap.sdk.kit.internal.utils.localize

import android.content.Context

object TapLocalizeUtil {
    fun wrapperContext(base: Context?): Context? = base
}
