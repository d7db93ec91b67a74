/*
 * Shows a checkout list that mixes one product summary, payment channel rows, a "view all" entry
 * and offer text, picking each row's view holder by the item's class. setList replaces the whole
 * list and redraws every row. notifyPrice and notifyPaymentChannelCheck instead send a payload
 * with notifyItemChanged, and the payload overload then refreshes only the price or the check
 * state on top of a full bind. Channel and view-all holders keep the item and position from their
 * last full bind, so a click reports those to the listener.
 */
package com.taptap.payment.checkout.page.checkout.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.net.entity.OfferEntity
import com.taptap.payment.checkout.net.entity.PaymentItem
import com.taptap.payment.checkout.net.entity.PaymentMethodWrapper
import com.taptap.payment.checkout.net.entity.PaymentViewAllChannelEntity
import com.taptap.payment.checkout.net.entity.ProductEntity
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.protocol.bean.TapTapPriceBean

/**
 * dataList is public and is changed in place by setList and notifyPrice, so every holder reads the
 * current item at dataList[position].
 */
class PaymentMethodAdapter(
    val dataList: MutableList<PaymentItem> = mutableListOf(),
    private val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each callback gets the clicked row view, its item and the adapter position stored at that
     * row's last full bind.
     */
    interface OnItemClickListener {
        fun onPaymentChannelClick(
            view: View,
            paymentChannelEntity: PaymentMethodWrapper,
            position: Int
        )

        fun onViewAllPaymentChannelClick(
            view: View,
            paymentViewAllChannelEntity: PaymentViewAllChannelEntity,
            position: Int
        )
    }

    /**
     * The values only need to be distinct from each other and from -1, which getItemViewType
     * returns for unknown items.
     */
    companion object {
        const val TYPE_PRODUCT_DETAIL = 0
        const val TYPE_PAYMENT_CHANNEL = 2
        const val TYPE_PAYMENT_VIEW_ALL_CHANNEL = 4
        const val TYPE_PAYMENT_OFFER = 5
    }

    /**
     * The product detail view is built in code, while the other rows are inflated without
     * attaching them to parent, as RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PRODUCT_DETAIL -> {
                val view = PaymentProductDetailView(parent.context)
                PaymentProductDetailViewHolder(view)
            }

            TYPE_PAYMENT_CHANNEL -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.tc_payment_channel_item, parent, false)
                PaymentMethodViewHolder(view.rootView)
            }

            TYPE_PAYMENT_VIEW_ALL_CHANNEL -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.tc_payment_view_all_channel, parent, false)
                PaymentViewAllChannelViewHolder(view.rootView)
            }

            TYPE_PAYMENT_OFFER -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.tc_payment_offer_detail_item, parent, false)
                PaymentOfferViewHolder(view.rootView)
            }

            else -> {
                // Unknown item classes get an empty view so the list still lays out, and neither
                // bind method touches this holder.
                NotSupportedViewHolder(View(parent.context))
            }
        }
    }

    /**
     * The existing list is cleared and refilled rather than replaced, so any outside reference to
     * dataList stays current. A full redraw also reruns every visible row's tracking call.
     */
    fun setList(dataList: List<PaymentItem>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * For example, a PaymentMethodWrapper maps to 2, so onCreateViewHolder inflates a channel row
     * for it.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is ProductEntity -> TYPE_PRODUCT_DETAIL
            is PaymentMethodWrapper -> TYPE_PAYMENT_CHANNEL
            is PaymentViewAllChannelEntity -> TYPE_PAYMENT_VIEW_ALL_CHANNEL
            is OfferEntity -> TYPE_PAYMENT_OFFER
            else -> -1
        }
    }


    /**
     * Reached for both plain and payload binds, and the payload contents are never read: the
     * refresh always uses dataList[position].
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base implementation calls the two-argument bind, so a payload update still runs
        // setData before the price or selection refresh below.
        super.onBindViewHolder(holder, position, payloads)
        when (holder) {
            is PaymentProductDetailViewHolder -> {
                (dataList[position] as? ProductEntity)?.let {
                    holder.updatePrice(it)
                }
            }

            is PaymentMethodViewHolder -> {
                (dataList[position] as? PaymentMethodWrapper)?.let {
                    holder.setSelected(it)
                }
            }
        }
    }

    /**
     * The safe casts make a holder whose item class does not match skip binding silently instead
     * of throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PaymentProductDetailViewHolder -> {
                (dataList[position] as? ProductEntity)?.let {
                    holder.setData(it)
                }
            }

            is PaymentMethodViewHolder -> {
                (dataList[position] as? PaymentMethodWrapper)?.let {
                    holder.setData(it, position)
                }
            }

            is PaymentViewAllChannelViewHolder -> {
                (dataList[position] as? PaymentViewAllChannelEntity)?.let {
                    holder.setData(it, position)
                }
            }

            is PaymentOfferViewHolder -> {
                (dataList[position] as? OfferEntity)?.let {
                    holder.setData(it)
                }
            }
        }
    }

    /**
     * The caller must already have set selected on the wrapper stored in dataList, because binding
     * reads the list, not this payload.
     */
    fun notifyPaymentChannelCheck(position: Int, paymentChannelEntity: PaymentMethodWrapper) {
        notifyItemChanged(position, paymentChannelEntity)
    }

    class NotSupportedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    inner class PaymentProductDetailViewHolder(private val detailView: PaymentProductDetailView) :
        RecyclerView.ViewHolder(detailView) {

        fun setData(productEntity: ProductEntity) {
            detailView.update(productEntity)
        }

        fun updatePrice(productEntity: ProductEntity) {
            detailView.updatePrice(productEntity.formatPrice, productEntity.originPrice)
        }
    }

    /**
     * Caches child views once per holder, and data stays null until the first setData, so clicks
     * before that are ignored.
     */
    inner class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val channelName = itemView.findViewById<TextView>(R.id.channel_name)
        private val channelIcon = itemView.findViewById<ImageView>(R.id.channel_icon)
        private val channelHint = itemView.findViewById<TextView>(R.id.channel_hint)
        private val over = itemView.findViewById<View>(R.id.over)
        private val checkChannel = itemView.findViewById<View>(R.id.check_channel)
        private var data: PaymentMethodWrapper? = null
        private var position = -1

        init {
            itemView.setOnClickListener {
                // The outer it is the clicked row view and result is the bound item.
                data?.let { result -> itemClickListener.onPaymentChannelClick(it, result, position) }
            }
        }

        /**
         * Resets every style that setUnavailableChannel changes, since a recycled holder may have
         * shown a disabled channel before.
         */
        private fun setAvailableChannel() {
            channelName.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    com.taptap.payment.protocol.R.color.tc_TapInternational_Color_PrimaryWhite
                )
            )
            channelHint.visibility = View.GONE
            over.visibility = View.GONE
            // Setting enabled back matters because a disabled row does not deliver touch clicks to
            // the listener.
            itemView.isEnabled = true
            checkChannel.background = ContextCompat.getDrawable(
                itemView.context,
                R.drawable.tc_payment_channel_checkbox_bg
            )
        }

        /**
         * A disabled channel shows the "over" overlay and a gray checkbox and stops taking clicks.
         */
        private fun setUnavailableChannel() {
            channelName.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    com.taptap.payment.protocol.R.color.tc_TapInternational_Color_Black40
                )
            )
            channelHint.visibility = View.GONE
            over.visibility = View.VISIBLE
            itemView.isEnabled = false
            checkChannel.background = ContextCompat.getDrawable(
                itemView.context,
                R.drawable.tc_payment_channel_checkbox_gray
            )
        }

        /**
         * The position is saved for the click callback and goes stale if items shift without a
         * rebind.
         */
        fun setData(paymentChannelEntity: PaymentMethodWrapper, position: Int) {
            this.data = paymentChannelEntity
            this.position = position
            channelName.text = paymentChannelEntity.paymentMethod.text
            channelIcon.load(paymentChannelEntity.paymentMethod.icon ?: "")
            setSelected(paymentChannelEntity)
            if (paymentChannelEntity.enabled) {
                setAvailableChannel()
            } else {
                setUnavailableChannel()
            }

            // Fires on every full bind, including scroll recycling, setList redraws and payload
            // updates, so a channel can be tracked many times.
            CheckOutBusinessTrack.CheckoutPage.viewPaymentMethod(paymentChannelEntity.paymentMethod.method)

        }


        fun setSelected(paymentChannelEntity: PaymentMethodWrapper) {
            itemView.findViewById<View>(R.id.check_channel).isSelected = paymentChannelEntity.selected
        }
    }

    /**
     * Has no content to fill: it only stores the entry and position for the click callback and
     * records a view event.
     */
    inner class PaymentViewAllChannelViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private var data: PaymentViewAllChannelEntity? = null
        private var position = -1

        init {
            itemView.setOnClickListener {
                data?.let { result ->
                    itemClickListener.onViewAllPaymentChannelClick(
                        it,
                        result,
                        position
                    )
                }
            }
        }

        fun setData(
            paymentViewAllChannelEntity: PaymentViewAllChannelEntity,
            position: Int
        ) {
            this.data = paymentViewAllChannelEntity
            this.position = position

            CheckOutBusinessTrack.CheckoutPage.viewPaymentMethod("view_all_payment_methods")
        }
    }

    inner class PaymentOfferViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The offer number gets a percent sign before it fills the template, so an offer of 15 is
         * inserted as "15%".
         */
        fun setData(offerEntity: OfferEntity) {
            itemView.findViewById<TextView>(R.id.offer_text).text = String.format(
                itemView.context.getString(R.string.tc_page_payment_offer_detail),
                "${offerEntity.offer}%"
            )
        }
    }

    /**
     * Only the first ProductEntity is updated, and the loop stops there. The item is changed in
     * place, then rebound with a payload so the detail view's prices refresh.
     */
    fun notifyPrice(price: TapTapPriceBean) {
        for ((index, item) in dataList.withIndex()) {
            if (item is ProductEntity) {
                item.formatPrice = price.formatPrice
                // A zero discount clears the original price, which hides the struck-out text. Any
                // other rate shows originalPrice beside the new formatted price.
                item.originPrice = if (price.discountRate == 0) {
                    null
                } else {
                    price.originalPrice
                }
                notifyItemChanged(index, item)
                break
            }
        }
    }
}
