/*
 * Holds the open id and client id for a purchase query, taken from Builder in init and read-only
 * afterwards.
 */
package com.taptap.payment.iap.api

/**
 * 待确认的消耗品订单查询的请求参数
 */
class QueryPurchasesParams private constructor(builder: Builder) {

    //用户标识，用来标记用户；如果没有用户需求，可自行生成一个标识
    val openId: String?

    //发行商服务器client_id
    val clientId: String?

    //QueryPurchasesParams Builder 类
    class Builder internal constructor() {
        internal var openId: String? = null
        internal var clientId: String? = null
        fun setOpenId(openId: String?): Builder {
            this.openId = openId
            return this
        }

        fun setClientId(clientId: String?): Builder {
            this.clientId = clientId
            return this
        }

        // No validation happens here, so either id may be null.
        fun build(): QueryPurchasesParams {
            return QueryPurchasesParams(this)
        }
    }

    init {
        openId = builder.openId
        clientId = builder.clientId
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
