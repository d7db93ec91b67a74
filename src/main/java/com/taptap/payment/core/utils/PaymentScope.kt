/*
 * Shared payment scope; reading it before PaymentCoroutineScope.init() throws
 * UninitializedPropertyAccessException.
 */
package com.taptap.payment.core.utils

lateinit var paymentScope: PaymentCoroutineScope
