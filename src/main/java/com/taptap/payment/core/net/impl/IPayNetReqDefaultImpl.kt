/*
 * Implements INetReq order authorization by forwarding each request to PaymentNetProxy.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.INetReq
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.servicemanager.annotation.Service

@Service
internal class IPayNetReqDefaultImpl : INetReq {
    override suspend fun authorOrder(
        transactionId: String,
        paramsNonce: String
    ): Result<TapTapTransaction> {
        // The proxy's Result is returned unchanged, with no retry or error mapping here.
        return PaymentNetProxy.authorize(transactionId, paramsNonce)
    }
}
