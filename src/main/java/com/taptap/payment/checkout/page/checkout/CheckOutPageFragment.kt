/*
 * Loads checkout data through CheckOutPageViewModel and shows it as rows in a RecyclerView behind
 * a loading widget. Clicks on method rows move the single selection and the shown price. Clicks on
 * the view-all row expand the hidden methods in place. Each change to the list is handed back to
 * the view model with saveRestoreData. Buy passes the checkout params and the selected enabled
 * method to the result page.
 */
package com.taptap.payment.checkout.page.checkout

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.entity.PaymentMethodWrapper
import com.taptap.payment.checkout.net.entity.PaymentViewAllChannelEntity
import com.taptap.payment.checkout.page.base.BaseFragment
import com.taptap.payment.checkout.page.checkout.CheckOutPageViewModel.UIState
import com.taptap.payment.checkout.page.checkout.adapter.PaymentMethodAdapter
import com.taptap.payment.checkout.page.widget.LoadingWidget
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import kotlinx.coroutines.launch

/**
 * The start page: the product with its price and the server's payment methods; buy opens the
 * result page with the chosen method.
 */
internal class CheckOutPageFragment : BaseFragment(R.layout.tc_checkout_page) {

    /**
     * requireArguments throws when the fragment has no arguments. A missing key yields null, which
     * is passed on to the factory and to the next page.
     */
    private val checkOutParams: TapTapCheckOutParams? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable("checkout_params")
    }

    /**
     * ViewModelProvider keeps one view model per fragment across recreation; the factory is only
     * used when none exists yet.
     */
    private val viewModel: CheckOutPageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this, CheckOutPageViewModel.Factory(checkOutParams))[CheckOutPageViewModel::class.java]
    }

    private val adapter: PaymentMethodAdapter = PaymentMethodAdapter(itemClickListener = object : PaymentMethodAdapter.OnItemClickListener {
        override fun onPaymentChannelClick(view: View, paymentChannelEntity: PaymentMethodWrapper, position: Int) {
            // A disabled method neither changes the selection nor is tracked.
            if (!paymentChannelEntity.enabled) return
            CheckOutBusinessTrack.CheckoutPage.clickPaymentMethod(paymentChannelEntity.paymentMethod.method)
            // Every selected method row is cleared first, so at most one stays selected after the
            // click.
            adapter.dataList.forEachIndexed { index, item ->
                if (item is PaymentMethodWrapper && item.selected) {
                    item.selected = false
                    adapter.notifyPaymentChannelCheck(index, item)
                }
            }
            paymentChannelEntity.selected = true
            adapter.notifyPaymentChannelCheck(position, paymentChannelEntity)
            // The shown price follows the chosen method's own price.
            adapter.notifyPrice(paymentChannelEntity.paymentMethod.price)
            viewModel.saveRestoreData(adapter.dataList)
        }

        override fun onViewAllPaymentChannelClick(view: View, paymentViewAllChannelEntity: PaymentViewAllChannelEntity, position: Int) {
            // Copies the list so the adapter's current list is not changed before setList. For
            // example, [product, A, B, viewAll] with the click at 3 and hidden [C, D] becomes
            // [product, A, B, C, D].
            val items = adapter.dataList.toMutableList()
            items.removeAt(position)
            items.addAll(position, paymentViewAllChannelEntity.hideChannels)
            adapter.setList(items)
            viewModel.saveRestoreData(items)
        }
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val loadingWidget = view.findViewById<LoadingWidget>(R.id.loading_widget)
        val list = view.findViewById<RecyclerView>(R.id.payment_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        loadingWidget.setRetryListener { viewModel.checkOut() }
        view.findViewById<View>(R.id.buy).setOnClickListener { buy() }
        // A recreated page has saved state and does not request checkout again.
        if (savedInstanceState == null) {
            viewModel.checkOut()
        }
        // Collection is tied to the view's lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.pageSate.collect { state ->
                when (state) {
                    is UIState.Loading -> loadingWidget.switchState(LoadingWidget.PageState.Loading)
                    is UIState.Failed -> loadingWidget.switchState(LoadingWidget.PageState.Failed)
                    is UIState.Success -> {
                        // Each success replaces the whole list and logs one page view.
                        adapter.setList(state.data)
                        loadingWidget.switchState(LoadingWidget.PageState.Completed)
                        CheckOutBusinessTrack.CheckoutPage.pageView()
                    }
                }
            }
        }
    }

    private fun buy() {
        val selected = adapter.dataList.firstOrNull { it is PaymentMethodWrapper && it.selected } as? PaymentMethodWrapper
        // The buy click is tracked even when no enabled method is selected and nothing happens.
        CheckOutBusinessTrack.CheckoutPage.clickBuy(selected?.paymentMethod?.method, selected?.enabled == true)
        if (selected == null || !selected.enabled) return
        // PayPageFragment reads these two keys from its arguments.
        NavHostFragment.findNavController(this).navigate(
            R.id.payment_result_page,
            bundleOf("checkout_params" to checkOutParams, "payment_method" to selected.paymentMethod)
        )
    }
}
