/*
 * Shows a product summary: app name, an optional rounded icon, the product name, the current price
 * and a struck-out original price. The layout is inflated into this FrameLayout at construction,
 * and the child views are found lazily after that. update fills every field and passes the prices
 * to updatePrice, which the adapter also calls alone when only prices change.
 */
package com.taptap.payment.checkout.page.checkout.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import coil.load
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.net.entity.ProductEntity
import com.taptap.payment.checkout.page.widget.setCornerRadius
import com.taptap.payment.checkout.utils.DensityUtils

class PaymentProductDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs) {
    /**
     * Each lookup runs on first access, so no view may be read before init inflates the layout, or
     * findViewById returns null.
     */
    private val originPriceView by lazy {
        findViewById<AppCompatTextView>(R.id.origin_price)
    }
    private val appNameView by lazy {
        findViewById<AppCompatTextView>(R.id.app_name)
    }
    private val iconView by lazy {
        findViewById<ImageView>(R.id.icon)
    }
    private val productNameView by lazy {
        findViewById<AppCompatTextView>(R.id.product_name)
    }
    private val realPriceView by lazy {
        findViewById<AppCompatTextView>(R.id.real_price)
    }

    init {
        inflate(context, R.layout.tc_payment_product_detail_item, this)
        originPriceView.paint.apply {
            // Assigning flags replaces all existing paint flags, which is why anti-aliasing is
            // turned back on right after.
            flags = Paint.STRIKE_THRU_TEXT_FLAG
            isAntiAlias = true
        }
        // Set here because the adapter creates this view in code, so it needs full width and a
        // height that wraps its content.
        layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The 12dp radius is turned into pixels for the current screen density.
        iconView.setCornerRadius(DensityUtils.dpToPx(12f).toFloat())
    }

    fun update(productEntity: ProductEntity) {
        appNameView.text = productEntity.summary
        // A null or empty icon hides the view, and visibility is set in both branches because a
        // recycled view may keep an old state.
        if (TextUtils.isEmpty(productEntity.appIcon)) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            iconView.load(productEntity.appIcon ?: "") {
                crossfade(true)
            }
        }
        productNameView.text = productEntity.name
        updatePrice(productEntity.formatPrice, productEntity.originPrice)
    }

    fun updatePrice(
        realPrice: String?,
        originPrice: String?
    ) {
        realPriceView.text = realPrice
        // A null or empty original price hides the struck-out text, as notifyPrice causes with a
        // zero discount.
        if (TextUtils.isEmpty(originPrice)) {
            originPriceView.visibility = View.GONE
        } else {
            originPriceView.visibility = View.VISIBLE
            originPriceView.text = originPrice
        }
    }

}
