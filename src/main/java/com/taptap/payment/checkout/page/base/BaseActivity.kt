/*
 * Base activity that passes its context through TapLocalizeUtil.wrapperContext before attachment
 * and, unless built with NO_LAYOUT_ID, inflates the layout id given to its constructor.
 */
package com.taptap.payment.checkout.page.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil

open class BaseActivity(private var layoutId: Int) : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(TapLocalizeUtil.wrapperContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A subclass that passes NO_LAYOUT_ID must set its own content view.
        if (layoutId != NO_LAYOUT_ID) {
            setContentView(layoutId)
        }
    }

    companion object {
        const val NO_LAYOUT_ID = -1
    }
}
