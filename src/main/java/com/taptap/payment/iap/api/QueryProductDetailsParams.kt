/*
 * Describes which products a details query asks for: a list of Product entries, each with an id
 * and a type string marked with ITapIAP.ProductType. Both classes take their values from their
 * builders in init and keep the same list object the builder held. Nothing is validated, so a null
 * or empty list and null ids reach the query as given.
 */
package com.taptap.payment.iap.api

class QueryProductDetailsParams(builder: Builder) {

    //要查询的商品列表
    val productList: List<Product>?

    //QueryProductDetailsParams Builder 类
    class Builder internal constructor() {
        internal var productList: List<Product>? = null

        //设置商品列表
        fun setProductList(productList: List<Product>?): Builder {
            this.productList = productList
            return this
        }

        //创建 QueryProductDetailsParams 对象
        fun build(): QueryProductDetailsParams {
            return QueryProductDetailsParams(this)
        }
    }

    //包含商品 ID 的对象，用于查询商品列表
    class Product private constructor(builder: Builder) {
        val productId: String? //产品id
        val productType: String? //商品服务类型

        //Product Builder 类
        class Builder {
            internal var productId: String? = null

            // The annotation has source retention only, so any string, including null, is stored
            // here.
            @ITapIAP.ProductType
            internal var productType: String? = null

            //设置商品 ID
            fun setProductId(productId: String?): Builder {
                this.productId = productId
                return this
            }

            //设置商品服务类型
            fun setProductType(productType: String?): Builder {
                this.productType = productType
                return this
            }

            //创建 Product 对象
            fun build(): Product {
                // The Product constructor is private, so this build call or newBuilder is the only
                // path to an instance.
                return Product(this)
            }
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder {
                return Builder()
            }
        }

        //构造方法
        init {
            productId = builder.productId
            productType = builder.productType
        }
    }

    /**
     * The outer Builder's constructor is internal, so callers outside the module start here.
     */
    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    init {
        productList = builder.productList
    }
}
