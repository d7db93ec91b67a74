/*
 * Queries product details. Up to 100 ids are sent as one batch, while larger sets are split into
 * concurrent batches of 100 whose results are merged into one ProductDetailListBean. The whole
 * fan-out is bounded by a timeout.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun queryProducts(ids: Array<String>, clientId: String): Result<ProductDetailListBean> {
    if (ids.size <= 100) {
        return IAPNet.Products.queryBatch(ids, clientId)
    } else {
        // For example, 250 ids become batches of 100, 100 and 50. On timeout, withTimeoutOrNull
        // returns null, which falls through to the NETWORK_ERROR failure at the end.
        return withTimeoutOrNull(
            DEFAULT_QUERY_PRODUCTS_TIMEOUT
        ) {
            ids.asSequence()
                .asIterable()
                .chunked(100)
                .map {
                    async {
                        IAPNet.Products.queryBatch(productIds = it.toTypedArray(), clientId = clientId)
                    }
                }
                .awaitAll()
        }?.map {
            // This non-local return exits queryProducts with the first failed batch's error,
            // discarding the results of every other batch.
            it.getOrElse {
                return Result.failure(it)
            }
        }?.run {
            Result.success(
                ProductDetailListBean(
                    list = flatMap { it?.list ?: emptyList() },
                    unavailableProductIds = flatMap { it?.unavailableProductIds ?: emptyList() },
                    appInfo = firstNotNullOfOrNull { it?.appInfo }
                )
            )
        } ?: Result.failure(PaymentException(ErrorCode.NETWORK_ERROR, "Query products timeout"))
    }
}

/**
 * Timeout in milliseconds, giving 30 seconds.
 */
private const val DEFAULT_QUERY_PRODUCTS_TIMEOUT = 30 * 1000L
