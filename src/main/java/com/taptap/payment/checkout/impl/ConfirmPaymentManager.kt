/*
 * Runs a second confirmation step for a payment: the user confirms or cancels in a dialog, and the
 * matching TapTapPayment transaction call decides the result. confirmPaid records tracking fields
 * and checks the transaction id. It then hands a CompletableDeferred to retryConfirmPurchase and
 * suspends until something completes it. The dialog's two button callbacks complete it, and so
 * does confirmError, which is reached on a confirm failure or when the dialog cannot be shown. All
 * network work runs in the shared IO scope.
 */
package com.taptap.payment.checkout.impl

import android.content.Context
import android.text.TextUtils
import com.taptap.payment.checkout.page.pay.dialog.ConfirmPaymentDialog
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ConfirmPaymentManager {

  /**
   * SupervisorJob keeps one failed launch from cancelling the scope or the other launches in it.
   */
  private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

  /**
   * Every field may be null. Only transactionId is checked before use, and the rest go to
   * TapTapPayment unchanged.
   */
  data class Params(
      val orderId: String?,
      val method: PaymentMethodBean?,
      val transactionId: String?,
      val merchantId: String?,
  )

  /**
   * Shows the confirmation dialog and wires its buttons to confirm or cancel the transaction. The
   * deferred is completed only from those button callbacks or from confirmError, so confirmPaid
   * stays suspended until the user presses a button or the dialog fails to show.
   */
  private fun retryConfirmPurchase(
      context: Context,
      params: Params,
      deferred: CompletableDeferred<Result<Boolean>>
  ) {
    CheckOutTechnologyTrack.ConfirmPayment.doubleCheckStart()
    try {
      val dialog =
          ConfirmPaymentDialog(
              context,
              {
                CheckOutBusinessTrack.StatusPage.clickConfirmDialogSureButton(
                    params.transactionId)
                scope.launch {
                  val result =
                      TapTapPayment.confirmTransaction(
                          params.merchantId,
                          params.transactionId,
                          params.orderId,
                      )
                  // A Result is either success or failure, so exactly one of this branch and the
                  // exceptionOrNull branch below runs.
                  if (result.isSuccess) {
                    deferred.complete(result)
                    CheckOutTechnologyTrack.ConfirmPayment.succeed()
                  }
                  // A failed confirm is not passed straight back. confirmError first tries to
                  // cancel the transaction.
                  result.exceptionOrNull()?.let {
                    confirmError(
                        params,
                        deferred,
                        it.message ?: "confirm order failed, confirm error",
                    )
                  }
                }
              },
              {
                CheckOutBusinessTrack.StatusPage.clickConfirmDialogCancelButton(
                    params.transactionId)
                CheckOutTechnologyTrack.ConfirmPayment.cancel()
                scope.launch {
                  val result =
                      TapTapPayment.cancelTransaction(
                          params.merchantId,
                          params.transactionId,
                          params.orderId,
                      )
                  // Pressing cancel always ends in a failure for the caller. The code is
                  // PAYMENT_FAILED when the cancel call failed and PAYMENT_CANCEL when it went
                  // through.
                  if (result.isFailure) {
                    deferred.complete(
                        Result.failure(
                            PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                "cancel order failed",
                            ),
                        ),
                    )
                  }
                  if (result.isSuccess) {
                    deferred.complete(
                        Result.failure(
                            PaymentException(
                                ErrorCode.PAYMENT_CANCEL,
                                "confirm order failed, user cancel",
                            ),
                        ),
                    )
                  }
                }
              })
      dialog.show()
      CheckOutBusinessTrack.StatusPage.viewConfirmPaymentDialog(params.transactionId)
    } catch (t: Throwable) {
      confirmError(
          params,
          deferred,
          "confirm order failed, dialog show error",
      )
    }
  }

  // Cancels the transaction, then fails the pending confirmation with the given message.
  private fun confirmError(
      params: Params,
      deferred: CompletableDeferred<Result<Boolean>>,
      message: String
  ) {
    // CompletableDeferred keeps only its first value, so a complete call here after the deferred
    // is already completed has no effect.
    scope.launch {
      // runCatching turns an exception thrown by cancelTransaction, or its failed result, into a
      // failed cancelResult instead of ending the coroutine.
      val cancelResult = runCatching {
        TapTapPayment.cancelTransaction(
            params.merchantId,
            params.transactionId,
            params.orderId,
        ).getOrThrow()
      }
      // If the cancel failed, the result is PAYMENT_FAILED. If it went through, the result is
      // PAYMENT_DOUBLE_CONFIRM_ERROR. Either way the confirmation fails with the caller's message.
      if (cancelResult.isFailure) {
        CheckOutTechnologyTrack.ConfirmPayment.error(
            false,
            message,
            ErrorCode.PAYMENT_FAILED.toString(),
        )
        deferred.complete(
            Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    message,
                ),
            ),
        )
      }
      if (cancelResult.isSuccess) {
        CheckOutTechnologyTrack.ConfirmPayment.error(
            false,
            message,
            ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString(),
        )
        deferred.complete(
            Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR,
                    message,
                ),
            ),
        )
      }
    }
  }

  /**
   * Returns the first Result put into the deferred. For example, a transactionId of null is
   * recorded as "", and TextUtils.isEmpty(null) is true, so it fails with PAYMENT_FAILED without
   * showing the dialog.
   */
  suspend fun confirmPaid(
      context: Context,
      params: Params,
  ): Result<Boolean> {
    CheckOutTechnologyTrack.ConfirmPayment.confirmOrderStart()
    // Tracking fields are set before the empty-id check, so even a rejected call records its
    // method and provider.
    CheckOutTechnologyTrack.ConfirmPayment.setPaymentMethod(
        params.method?.method ?: "",
        params.method?.provider ?: "",
    )
    CheckOutTechnologyTrack.ConfirmPayment.setTransactionId(params.transactionId ?: "")
    val deferred = CompletableDeferred<Result<Boolean>>()
    if (TextUtils.isEmpty(params.transactionId)) {
      return Result.failure(
          PaymentException(
              ErrorCode.PAYMENT_FAILED,
              "confirm order failed, purchaseId is empty",
          ),
      )
    }
    retryConfirmPurchase(context, params, deferred)
    return deferred.await()
  }
}
