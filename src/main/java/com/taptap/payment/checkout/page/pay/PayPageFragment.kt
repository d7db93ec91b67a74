/*
 * On view creation it renders the view model's saved status, collects status changes into render,
 * and starts pay with the method passed by CheckOutPageFragment. render moves the text through
 * processing, confirming, succeeded or failed. On a confirming status it starts confirm once. A
 * final status sends the result once to the activity-scoped PaymentActivityViewModel.
 */
package com.taptap.payment.checkout.page.pay

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.CheckoutResult
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.page.PaymentActivityViewModel
import com.taptap.payment.checkout.page.base.BaseFragment
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.launch

/**
 * The result page: pays with the chosen method, asks "did you pay?" when the provider cannot
 * tell, then shows success or failure and hands the result to PaymentActivity once.
 */
internal class PayPageFragment : BaseFragment(R.layout.tc_pay_page) {

    private val viewModel: PayPageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val checkOutParams = requireArguments().getParcelable<TapTapCheckOutParams>("checkout_params")
        ViewModelProvider(this, PayPageViewModel.Factory(checkOutParams))[PayPageViewModel::class.java]
    }

    /**
     * Keeps confirm to one call per fragment instance, even when a confirming status is rendered
     * more than once.
     */
    private var confirmStarted = false
    /**
     * Keeps sendResult to one delivery per fragment instance, whichever final status comes first.
     */
    private var resultSent = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CheckOutBusinessTrack.StatusPage.pageView()
        view.findViewById<View>(R.id.close).setOnClickListener { requireActivity().finish() }
        // The saved status is drawn before the flow is collected, so the page shows the last known
        // state straight away.
        render(viewModel.savePurchaseStatus)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.purchaseStateChangeEvent.collect { render(it) }
        }
        viewModel.pay(requireActivity(), requireArguments().getParcelable<PaymentMethodBean>("payment_method"))
    }

    private fun render(status: PurchaseStatusEnum) {
        // Events that arrive after the view is gone are ignored.
        val view = view ?: return
        val state = view.findViewById<TextView>(R.id.status)
        when (status) {
            is PurchaseStatusEnum.PurchaseConfirming -> {
                state.setText(R.string.tc_checkout_confirming)
                if (!confirmStarted) {
                    confirmStarted = true
                    viewModel.confirm(requireActivity(), status.tapTapTransaction, status.channel)
                }
            }
            is PurchaseStatusEnum.PurchaseSucceed -> {
                state.setText(R.string.tc_checkout_succeed)
                view.findViewById<View>(R.id.close).visibility = View.VISIBLE
                // A null error code is what marks the result as successful in tracking.
                sendResult(status.channel.method, null, CheckoutResult.Succeed(status.tapTapTransaction))
            }
            is PurchaseStatusEnum.PurchaseError -> {
                state.setText(R.string.tc_checkout_failed)
                view.findViewById<TextView>(R.id.message).text = status.throwable?.message
                view.findViewById<View>(R.id.close).visibility = View.VISIBLE
                // The code is null when the throwable is not a PaymentException. In that case an
                // IOException, say, gives error code "" (tracked as a failure) and Failed(ERROR,
                // its message).
                val code = (status.throwable as? PaymentException)?.code
                sendResult(
                    status.channel?.method ?: "", code?.name ?: "",
                    CheckoutResult.Failed(code?.to() ?: TapPaymentResponseCode.ERROR, status.throwable?.message)
                )
            }
            else -> state.setText(R.string.tc_checkout_processing)
        }
    }

    private fun sendResult(method: String, errorCode: String?, result: CheckoutResult) {
        if (resultSent) return
        resultSent = true
        CheckOutBusinessTrack.StatusPage.paymentResult(method, errorCode == null, errorCode)
        // The view model is scoped to the activity, so the result reaches PaymentActivity rather
        // than this fragment.
        ViewModelProvider(requireActivity())[PaymentActivityViewModel::class.java].sendCheckoutResult(result)
    }
}
