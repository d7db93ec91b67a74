/*
 * A service that authorizes an order by transaction id and nonce and returns the transaction.
 */
package com.taptap.payment.protocol

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.servicemanager.ServiceManager

interface INetReq : ServiceManager.Service {
    suspend fun authorOrder(transactionId: String, paramsNonce: String): Result<TapTapTransaction>
}
