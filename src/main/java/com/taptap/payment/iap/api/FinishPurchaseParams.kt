/*
 * Parameters for finishing a consumable purchase: an order id and a purchase token, set through
 * Builder and fixed once built because the setters are private.
 */
package com.taptap.payment.iap.api

/**
 * 待确认的消耗品购买订单相关的请求参数
 */
class FinishPurchaseParams private constructor() {
    //消耗品订单id，用于识别待确认的订单
    var id: String? = null
        private set

    //消耗品凭据，用于验证商品状态，确保只有已支付订单可以被确认
    var purchaseToken: String? = null
        private set

    class Builder {
        private var id: String? = null
        private var purchaseToken: String? = null

        //设置消耗品订单id
        fun setId(id: String?): Builder {
            this.id = id
            return this
        }

        //设置消耗品凭据
        fun setPurchaseToken(purchaseToken: String?): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        /**
         * 创建 FinishPurchaseParams 对象
         */
        fun build(): FinishPurchaseParams {
            // Only the token is required: build throws IllegalArgumentException if it was never
            // set or was set to null, while a null id is accepted.
            if (purchaseToken == null) {
                throw IllegalArgumentException("Purchase token must be set")
            }
            // The private constructor means build is the only way to obtain an instance.
            val finishPurchaseParams = FinishPurchaseParams()
            finishPurchaseParams.id = id
            finishPurchaseParams.purchaseToken = purchaseToken
            return finishPurchaseParams
        }
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
