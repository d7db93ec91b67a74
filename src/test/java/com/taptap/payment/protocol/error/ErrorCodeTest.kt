/*
 * Checks how ErrorCode values map to public response codes and to the texts the player sees. The
 * test runs under Robolectric, so getString reads the module's real string resources. fromInt
 * looks a code up by its server number. to() turns an ErrorCode into a TapPaymentResponseCode, and
 * turns a PaymentException into a TapPaymentResult that keeps the exception's message.
 */
package com.taptap.payment.protocol.error

import com.taptap.payment.protocol.R
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ErrorCodeTest {
    /**
     * The Robolectric application is the context toErrorText needs to resolve its resource
     * strings.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun serverCodesBecomeResponseCodes() {
        assertEquals(ErrorCode.ORDER_VERIFY_ERROR, ErrorCode.fromInt(100018))
        // 42 matches no code, so the lookup gives null rather than UNKNOWN.
        assertNull(ErrorCode.fromInt(42))
        assertEquals(TapPaymentResponseCode.BILLING_UNAVAILABLE, ErrorCode.ORDER_VERIFY_ERROR.to())
        assertEquals(TapPaymentResponseCode.SERVICE_UNAVAILABLE, ErrorCode.INTERNAL_SERVER_ERROR.to())
        assertEquals(TapPaymentResponseCode.ITEM_ALREADY_OWNED, ErrorCode.PRODUCT_HAS_UNFINISHED_PURCHASE.to())
        assertEquals(TapPaymentResponseCode.USER_CANCELED, ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.to())
        assertEquals(TapPaymentResponseCode.ERROR, ErrorCode.UNKNOWN.to())
        // The result pairs the mapping of ORDER_TIMEOUT, which is BILLING_UNAVAILABLE, with the
        // exception's message "late".
        assertEquals(
            TapPaymentResult(TapPaymentResponseCode.BILLING_UNAVAILABLE, "late"),
            PaymentException(ErrorCode.ORDER_TIMEOUT, "late").to()
        )
    }

    @Test
    fun errorCodesGiveTheUserTexts() {
        // NETWORK_ERROR has a fixed text, so the message passed in ("ignored") is dropped.
        assertEquals(
            context.getString(R.string.page_purchase_on_network_error),
            ErrorCode.NETWORK_ERROR.toErrorText("ignored", context)
        )
        // A parameter error shows the generic internal-server-error text.
        assertEquals(
            context.getString(R.string.page_purchase_on_internal_server_error),
            ErrorCode.PAYMENT_PARAMS_ERROR.toErrorText(null, context)
        )
        assertEquals(
            context.getString(R.string.page_purchase_on_payment_failed),
            ErrorCode.ORDER_NOT_APPROVED.toErrorText(null, context)
        )
        assertEquals(
            context.getString(R.string.wechat_pay_not_install),
            ErrorCode.PAYMENT_WECHAT_NOT_INSTALLED.toErrorText(null, context)
        )
        // ITEM_NOT_FOUND has no text of its own: it shows the message given, and an empty string
        // when the message is null.
        assertEquals("sold out", ErrorCode.ITEM_NOT_FOUND.toErrorText("sold out", context))
        assertEquals("", ErrorCode.ITEM_NOT_FOUND.toErrorText(null, context))
    }
}
