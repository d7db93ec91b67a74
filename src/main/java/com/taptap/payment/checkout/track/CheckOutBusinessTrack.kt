/*
 * Builds analytics events for the checkout flow and hands each one, as a map, to
 * PaymentTrackManager.traceBusiness. Session id, order id, business type, client id and open id
 * live in this singleton, and getCtx reads them at the moment each event is built. paymentStart
 * and the setters must therefore run before later events for those fields to carry values. Nested
 * objects group events by page, and each one stamps its own page constant as currentPage. Events
 * with extra details pass them in a properties JSONObject.
 */
package com.taptap.payment.checkout.track

import android.text.TextUtils
import com.taptap.payment.checkout.initializer.TapCheckoutStarter
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.track.PaymentTrackManager
import org.json.JSONException
import org.json.JSONObject

object CheckOutBusinessTrack {
    /**
     * It is written into every context even while empty, and only setSessionId sets it.
     */
    private var sessionId = ""
    private var referenceOrderId = ""
    private var clientId = ""
    /**
     * Stays "DEFAULT" until paymentStart stores the enum constant's name.
     */
    private var businessType: String = "DEFAULT"
    /**
     * Set by setOpenId or paymentLoginSucceedResult, and getCtx leaves open_id out while it is
     * empty.
     */
    private var openId = ""

    fun setOpenId(openId: String) {
        this.openId = openId
    }

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    /**
     * 付款流程打开成功
     */
    fun paymentStart(referenceOrderId: String, businessType: PaymentBusinessType) {
        // These fields are stored before the event is built, so paymentStart's own context already
        // carries them. The client id is read from TapCheckoutStarter on each call, and a null
        // becomes "", which makes getCtx omit client_id.
        this.referenceOrderId = referenceOrderId
        this.businessType = businessType.name
        clientId = TapCheckoutStarter.clientId ?: ""
        PaymentTrackManager.traceBusiness(
            EventTrackingData(
                eventId = "paymentStart",
                context = getCtx()
            ).toMap()
        )
    }

    /**
     * 登录取消
     */
    fun paymentLoginCancelResult() {
        PaymentTrackManager.traceBusiness(
            EventTrackingData(
                eventId = "sdkLoginCancel",
                context = getCtx()
            ).toMap()
        )
    }


    /**
     * 登录失败
     */
    fun paymentLoginFailedResult() {
        PaymentTrackManager.traceBusiness(
            EventTrackingData(
                eventId = "sdkLoginFailed",
                context = getCtx()
            ).toMap()
        )
    }

    /**
     * 登录成功
     */
    fun paymentLoginSucceedResult(openId: String) {
        // The open id is stored before getCtx runs, so this success event is the first login event
        // to carry open_id.
        this.openId = openId
        PaymentTrackManager.traceBusiness(
            EventTrackingData(
                eventId = "sdkLoginSuccess",
                context = getCtx()
            ).toMap()
        )
    }


    /**
     * 支付页面加载打开
     */
    fun paymentPageLoad() {
        PaymentTrackManager.traceBusiness(
            EventTrackingData(
                eventId = "paymentLoad",
                context = getCtx()
            ).toMap()
        )
    }

    /**
     * 在TapTap login页面加载
     */
    fun paymentToLogin(hasTapTap: Boolean) {
        val properties = JSONObject()
        properties.put("store_type", "TapTap")
        // The boolean is sent as 1 or 0, the same encoding as is_available in the page events.
        properties.put("is_has_taptap", if (hasTapTap) 1 else 0)
        PaymentTrackManager.traceBusiness(
            EventTrackingData(
                eventId = "sdkRedirect",
                properties = properties,
                context = getCtx()
            ).toMap()
        )
    }

    /**
     * session_id, reference_order_id and business_type are always written, even as empty strings.
     * client_id, open_id and location are written only when non-empty. For example, with clientId
     * "", openId "u1" and location "payment_desk_dialog", the context gets five keys: the three
     * fixed keys plus open_id and location.
     */
    private fun getCtx(location: String = ""): JSONObject {
        val context = JSONObject()
        context.put("session_id", sessionId)
        context.put("reference_order_id", referenceOrderId)
        context.put("business_type", businessType)
        if (!TextUtils.isEmpty(clientId)) {
            context.put("client_id", clientId)
        }
        if (openId.isNotEmpty()) {
            context.put("open_id", openId)
        }
        if (!TextUtils.isEmpty(location)) {
            context.put("location", location)
        }
        return context
    }

    private const val TAG = "TapPaymentBusinessTrack"

    /**
     * Events from the checkout page, each tagged with currentPage payment_desk_page.
     */
    object CheckoutPage {

        private const val PAGE = "payment_desk_page"

        /**
         * 付款页面曝光
         */
        fun pageView() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "page_view",
                    currentPage = PAGE,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 用户访问付款 UI 的时长
         */
        fun pageTime() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "pageTime",
                    currentPage = PAGE,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 查看付款选项对话框
         */
        fun viewDialog() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "view",
                    currentPage = PAGE,
                    eventObject = "payment_method_list",
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 查看每种付款方式弹窗
         */
        fun viewPaymentMethod(method: String) {
            // This shares eventId "view" with viewDialog, and only eventObject tells them apart:
            // the method name here, payment_method_list there.
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "view",
                    currentPage = PAGE,
                    eventObject = method,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 每种付款方式的点击事件
         */
        fun clickPaymentMethod(method: String) {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "click",
                    currentPage = PAGE,
                    eventObject = method,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 购买按钮事件
         */
        fun clickBuy(paymentMethod: String?, isAvailable: Boolean) {
            val properties = JSONObject()
            // A null paymentMethod leaves payment_method out, because JSONObject.put with a null
            // value removes the key instead of storing null.
            properties.put("payment_method", paymentMethod)
            properties.put("is_available", if (isAvailable) 1 else 0)
            // The arguments are positional. The context's location is set to payment_desk_dialog
            // while currentPage stays payment_desk_page, and the properties carry the method and
            // availability.
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    "appButtonClick",
                    PAGE,
                    "buy_button",
                    null,
                    getCtx("payment_desk_dialog"),
                    properties
                ).toMap()
            )
        }

        /**
         * 点击新建付款方式事件
         */
        fun navToCreateNewPage(isAvailable: Boolean) {
            val properties = JSONObject()
            // This has the same shape as clickBuy, but the eventId is "click" and payment_method
            // is always add_new_card.
            properties.put("payment_method", "add_new_card")
            properties.put("is_available", if (isAvailable) 1 else 0)
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    "click",
                    PAGE,
                    "buy_button",
                    null,
                    getCtx("payment_desk_dialog"),
                    properties
                ).toMap()
            )
        }
    }

    /**
     * Events from the add-card page, each tagged with currentPage add_card_page.
     */
    object CreateNewPage {

        private const val PAGE = "add_card_page"

        /**
         * 查看新建卡界面曝光
         */
        fun pageView() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "page_view",
                    currentPage = PAGE,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 用户访问新建卡界面的时长
         */
        fun pageTime() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "pageTime",
                    currentPage = PAGE,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 查看购买按钮事件
         */
        fun clickBuy(isAvailable: Boolean) {
            val properties = JSONObject()
            properties.put("payment_method", "add_new_card")
            properties.put("is_available", if (isAvailable) 1 else 0)
            // currentPage is add_card_page, while the context's location is payment_desk_dialog,
            // as in the checkout page's clickBuy.
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    "appButtonClick",
                    PAGE,
                    "buy_button",
                    null,
                    getCtx("payment_desk_dialog"),
                    properties
                ).toMap()
            )
        }

        /**
         * 查看绑定卡弹窗
         */
        fun viewDialog() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "view",
                    currentPage = PAGE,
                    eventObject = "add_card_dialog",
                    context = getCtx()
                ).toMap()
            )
        }
    }

    /**
     * Events from the payment status page, each tagged with currentPage payment_status_page.
     */
    object StatusPage {

        private const val PAGE = "payment_status_page"

        /**
         * 付款结果页曝光
         */
        fun pageView() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "page_view",
                    currentPage = PAGE,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 用户付款结果页的时长
         */
        fun pageTime() {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "pageTime",
                    currentPage = PAGE,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 付款结果
         */
        fun paymentResult(paymentMethod: String, success: Boolean, errCode: String?) {
            val properties = JSONObject()
            properties.put("payment_method", paymentMethod)
            // TextUtils.isEmpty is true for both null and "", so error_code is added only when a
            // real code is given.
            if (!TextUtils.isEmpty(errCode)) {
                properties.put("error_code", errCode)
            }
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = if (success) "paySuccess" else "payFailed",
                    currentPage = PAGE,
                    properties = properties,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 绑卡结果
         */
        fun addCardResult(success: Boolean, errCode: String? = null) {
            val properties = JSONObject()
            // With the default null errCode, the properties object is sent empty.
            if (!TextUtils.isEmpty(errCode)) {
                properties.put("error_code", errCode)
            }

            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = if (success) "addCardSuccess" else "addCardFailed",
                    currentPage = PAGE,
                    eventObject = "add_card_dialog",
                    context = getCtx(),
                    properties = properties
                ).toMap()
            )
        }

        /**
         * 查看所有的状态界面弹窗事件
         */
        fun viewState(objectType: String) {
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    eventId = "view",
                    currentPage = PAGE,
                    eventObject = objectType,
                    context = getCtx()
                ).toMap()
            )
        }

        /**
         * 付款结果页查看付款确认
         */
        @Throws(JSONException::class)
        fun viewConfirmPaymentDialog(orderId: String?) {
            // JSONObject.put is declared to throw JSONException, and the annotation passes that on
            // to Java callers. A null orderId leaves order_id out.
            val properties = JSONObject()
            properties.put("order_id", orderId)
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    "view",
                    PAGE,
                    "confirm_payment_dialog",
                    null,
                    getCtx(),
                    properties
                ).toMap()
            )
        }

        /**
         * 付款结果页查看付款确认点击确定
         */
        fun clickConfirmDialogSureButton(orderId: String?) {
            val properties = JSONObject()
            properties.put("order_id", orderId)
            // The confirm and cancel clicks share page, location and properties, and differ only
            // in eventObject: confirm_button here, cancel_button below.
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    "click",
                    PAGE,
                    "confirm_button",
                    null,
                    getCtx("confirm_payment_dialog"),
                    properties
                ).toMap()
            )
        }

        /**
         * 付款结果页查看付款确认落地页点击返回
         */
        fun clickConfirmDialogCancelButton(orderId: String?) {
            val properties = JSONObject()
            properties.put("order_id", orderId)
            PaymentTrackManager.traceBusiness(
                EventTrackingData(
                    "click",
                    PAGE,
                    "cancel_button",
                    null,
                    getCtx("confirm_payment_dialog"),
                    properties
                ).toMap()
            )
        }
    }
}
