/*
 * Holds the purchase request passed to launchBillingFlow: an account identifier and a
 * ProductDetailsParams that wraps the product to buy. Both classes are filled through nested
 * builders, and the outer Builder copies its values into a fresh BillingFlowParams whose setters
 * are private, so the fields cannot change after build. Neither builder validates anything, so
 * null fields pass through unchanged.
 */
package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetails

class BillingFlowParams {
    //用户标识
    var obfuscatedAccountId: String? = null
        private set

    // ProductDetailsParams
    var productDetailsParams: ProductDetailsParams? = null
        private set

    //BillingFlowParams Builder 类
    class Builder {
        private var accountId: String? = null
        private var productDetailsParams: ProductDetailsParams? = null

        //设置用户标识
        fun setObfuscatedAccountId(accountId: String?): Builder {
            this.accountId = accountId
            return this
        }

        //设置 ProductDetailsParams
        fun setProductDetailsParams(productDetailsParams: ProductDetailsParams?): Builder {
            this.productDetailsParams = productDetailsParams
            return this
        }

        fun build(): BillingFlowParams {
            val billingFlowParams = BillingFlowParams()
            // Values are taken at build time, so later calls on the same builder do not change an
            // already built instance.
            billingFlowParams.obfuscatedAccountId = accountId
            billingFlowParams.productDetailsParams = productDetailsParams
            return billingFlowParams
        }
    }

    /**
     * 包含要购买的已登记的产品数据
     */
    class ProductDetailsParams private constructor(builder: Builder) {
        val productDetails: ProductDetails? //	要购买的已登记的产品信息

        class Builder {
            internal var productDetails: ProductDetails? = null //	要购买的已登记的产品信息

            /**
             * 设置要购买的已登记的产品信息
             */
            fun setProductDetails(productDetails: ProductDetails?): Builder {
                this.productDetails = productDetails
                return this
            }

            /**
             * 创建 ProductDetailsParams 对象
             */
            fun build(): ProductDetailsParams {
                // The constructor is private and reads productDetails from this builder, so build
                // is the only way to create the object.
                return ProductDetailsParams(this)
            }
        }

        companion object {

            @JvmStatic
            fun newBuilder(): Builder {
                return Builder()
            }
        }

        /**
         * Runs at construction and takes the builder's current value; a builder reused afterwards
         * leaves this instance untouched.
         */
        init {
            productDetails = builder.productDetails
        }
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
