/*
 * Hosts the checkout pages and reports a single CheckoutResult back to the caller. On creation it
 * makes sure the user is logged in, then installs the navigation graph with the launch intent's
 * extras as arguments. A cancelled or failed login, a tap outside the content, and the back key
 * each push a result into the view model. The collector in onCreate takes that result, sets
 * paymentComplete, attaches the extra string and hands it to the registered callback. After that,
 * taps outside the content behave differently.
 */
package com.taptap.payment.checkout.page

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.CheckoutResult
import com.taptap.payment.checkout.impl.tapCheckoutResultCallback
import com.taptap.payment.checkout.page.base.BaseActivity
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.checkout.utils.KeyboardUtil
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.payment.protocol.utils.report
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.coroutines.flow.collectLatest
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

/**
 * 支付页面承载 Activity
 */
internal class PaymentActivity :
    BaseActivity(R.layout.tc_activity_payment) {

    /**
     * Stays null until showContent runs after login, so before then the root click's result-page
     * check never matches.
     */
    private var navigationController: NavController? = null

    private var paymentViewModel: PaymentActivityViewModel? = null

    /**
     * Set by the result collector; once it is true, a tap outside the content only closes the page
     * and sends no second result.
     */
    internal var paymentComplete = false

    private val rootView: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.root)
    }

    private val mainView: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.main)
    }

    private val checkOutParams: TapTapCheckOutParams? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra("checkout_params")
    }

    /**
     * Falls back to an empty string when the intent carries no checkout params, so collected
     * results always get a non-null extra.
     */
    internal val extra: String by lazy(LazyThreadSafetyMode.NONE) {
        checkOutParams?.extra ?: ""
    }

    /**
     * Returns false when the context is null or the package lookup throws because the package is
     * not installed.
     */
    private fun isTapClientInstalled(context: Context?): Boolean {
        try {
            return context?.packageManager?.getPackageInfo("com.taptap.global", 0) != null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun requestLogin() {
        val callback = object : TapTapCallback<String> {
            override fun onCancel() {
                super.onCancel()
                CheckOutBusinessTrack.paymentLoginCancelResult()
                paymentViewModel?.sendCheckoutResult(
                    CheckoutResult.Failed(
                        TapPaymentResponseCode.LOGIN_CANCEL,
                        "User login cancel"
                    )
                )
                finish()
            }

            override fun onFail(exception: TapTapException) {
                exception.report()
                CheckOutBusinessTrack.paymentLoginFailedResult()
                paymentViewModel?.sendCheckoutResult(
                    CheckoutResult.Failed(
                        TapPaymentResponseCode.LOGIN_ERROR,
                        exception.message ?: "User login error"
                    )
                )
                finish()
            }

            override fun onSuccess(result: String) {
                // A result that is not valid JSON throws here; a missing openid key yields an
                // empty string.
                val openId = JSONObject(result).optString("openid")
                showContent(openId)
                CheckOutBusinessTrack.paymentLoginSucceedResult(openId)
            }
        }

        // With a cached openId the pages open at once, and no login tracking events are sent.
        if (TapPaymentLoginUtils.openId.isBlank()) {
            TapPaymentLoginUtils.login(this, callback)
            CheckOutBusinessTrack.paymentToLogin(isTapClientInstalled(this))
        } else {
            showContent(TapPaymentLoginUtils.openId)
        }
    }

    private fun showContent(openId: String) {
        // 定位导航组件
        val navHost =
            supportFragmentManager.findFragmentById(R.id.navigation_host_fragment) as NavHostFragment
        navigationController =
            navHost.navController
        // The intent extras become the start destination's arguments, so the first page also
        // receives checkout_params.
        navigationController?.setGraph(R.navigation.graph, intent.extras)
        CheckOutBusinessTrack.setOpenId(openId)
        CheckOutTechnologyTrack.setOpenId(openId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paymentViewModel =
            ViewModelProvider(this)[PaymentActivityViewModel::class.java]

        CheckOutBusinessTrack.paymentPageLoad()
        // 软键盘弹出时平移窗口
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // 获取登录信息
        requestLogin()

        // 拦截内容区域点击，避免触发根布局的关闭逻辑
        mainView.setOnClickListener {

        }
        // The checks run in this order: a finished payment closes the page, the result page
        // ignores taps, an open keyboard is hidden, and only otherwise is the checkout cancelled.
        rootView.setOnClickListener {
            if (paymentComplete) {
                finish()
                return@setOnClickListener
            }
            // 支付结果页面点击空白不处理
            if (navigationController?.currentDestination?.id == R.id.payment_result_page) {
                return@setOnClickListener
            }

            // 键盘显示时隐藏软键盘
            if (KeyboardUtil.isSoftShowing(this@PaymentActivity)) {
                // This tap only hides the keyboard; a second tap is needed to cancel.
                KeyboardUtil.hideSoftInput(it)
            } else {// 点击空白销毁页面
                CheckOutTechnologyTrack.SessionDuration.sessionEndTime(
                    "USER_CANCELED", message = "User canceled"
                )
                paymentViewModel?.sendCheckoutResult(CheckoutResult.Cancel())
                finish()
            }
        }
        // The back key ends the page the way a tap outside it does, so the caller gets a result.
        onBackPressedDispatcher.addCallback(this) { rootView.performClick() }
        // The collector runs only while the activity is at least started, and collectLatest drops
        // a result still being handled when a newer one arrives.
        lifecycleScope.launchWhenStarted {
            paymentViewModel?.checkoutResultFlow?.collectLatest { result ->
                paymentComplete = true
                result.extra = extra
                // With no callback registered, the result is silently skipped.
                tapCheckoutResultCallback?.onResult(result = result)
            }
        }
    }
}
