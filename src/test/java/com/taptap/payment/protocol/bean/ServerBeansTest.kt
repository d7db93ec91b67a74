/*
 * Checks that server JSON decodes into the payment beans through the shared TapJson configuration.
 * Keys the beans do not declare are ignored. Status and type numbers or names the enums do not
 * know fall back to UNKNOWN and DEFAULT instead of failing. Fields left out take their defaults.
 */
package com.taptap.payment.protocol.bean

import com.taptap.payment.iap.net.NewPaymentCallDecoder
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ServerBeansTest {
    /**
     * The reified type argument picks the serializer, so each call names only the bean it wants.
     */
    private inline fun <reified T> decode(json: String): T = TapJson.json.decodeFromString(json)

    @Test
    fun transactionAndPriceDecode() {
        // Both the top level and the nested price carry keys the beans do not declare
        // ("new_field", "unknown"); the decode would throw if the configuration did not ignore
        // them.
        val paid = decode<TapTapTransaction>(
            """{"transaction_id":"t1","reference_order_id":"r1","status":11,"type":"GAME","create_time":1700000000,
               "price":{"amount":600,"currency":"CNY","formatted_price":"¥6.00","original_price":"¥8.00",
                        "discount_rate":25,"unknown":1},"new_field":true}"""
        )
        assertEquals("t1", paid.transactionId)
        assertEquals("r1", paid.referenceOrderId)
        assertTrue(paid.isPaid)
        assertEquals(PaymentBusinessType.GAME, paid.businessType)
        assertEquals(1700000000L, paid.createTime)
        // Whole-bean equality shows that formatted_price lands in formatPrice and that the unknown
        // price key leaves no trace.
        assertEquals(TapTapPriceBean(amount = 600, currency = "CNY", formatPrice = "¥6.00",
            originalPrice = "¥8.00", discountRate = 25), paid.price)

        // Status 21 marks a refund, and a refunded transaction does not count as paid.
        val refunded = decode<TapTapTransaction>("""{"transaction_id":"t2","reference_order_id":"r2","status":21}""")
        assertFalse(refunded.isPaid)
        assertTrue(refunded.isRefund)
        // Status 30 and type "X" are outside the known values, so they become
        // TransactionState.UNKNOWN and PaymentBusinessType.DEFAULT.
        val newer = decode<TapTapTransaction>("""{"transaction_id":"t3","reference_order_id":"r3","status":30,"type":"X"}""")
        assertEquals(TapTapTransaction.TransactionState.UNKNOWN, newer.status)
        assertEquals(PaymentBusinessType.DEFAULT, newer.businessType)
        // With no price key, price stays null.
        assertNull(decode<TapTapTransaction>("""{"transaction_id":"t4","reference_order_id":"r4"}""").price)
    }

    @Test
    fun paymentCallDataDecodes() {
        // The decoder hands back the same JSON object with its "n" entry still equal to 7.
        assertEquals(JsonPrimitive(7), (NewPaymentCallDecoder(buildJsonObject { put("n", 7) }) as JsonObject)["n"])
    }

    @Test
    fun purchaseOrderDecodes() {
        val order = decode<PurchaseInternalBean>(
            """{"goods_open_id":"gem_60","order_id":"o1","client_id":"c1","open_id":"player1","status":3,
               "extra":"account-7","purchase_token":"pt","price":{"amount":600,"currency":"CNY"},
               "region":{"id":"CN","editable":true}}"""
        )
        assertEquals(PurchaseInternalBean.State.PAID, order.state)
        assertEquals("account-7", order.obfuscatedAccountId)
        // The JSON has no quantity, so it defaults to 1.
        assertEquals(1, order.quantity)
        assertEquals(600L, order.price.amount)
        assertTrue(order.region.regionEditable)
        // This order puts 7 under "state" and gives empty price and region objects. It still
        // decodes, and its state comes out UNKNOWN.
        assertEquals(
            PurchaseInternalBean.State.UNKNOWN,
            decode<PurchaseInternalBean>(
                """{"goods_open_id":"g","order_id":"o2","client_id":"c","open_id":"u","state":7,"price":{},"region":{}}"""
            ).state
        )
    }
}
