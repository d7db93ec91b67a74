/*
 * Rounds an ImageView's corners by clipping it to a rounded-rectangle outline built from the
 * view's current width and height each time the outline is requested.
 */
package com.taptap.payment.checkout.page.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.annotation.Px

fun ImageView.setCornerRadius(@Px radius: Float) {
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            outline.setRoundRect(0, 0, v.width, v.height, radius)
        }
    }
}
