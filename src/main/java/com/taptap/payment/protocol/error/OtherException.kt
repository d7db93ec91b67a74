/*
 * Internal exception constructed from an ErrorCode and a message text.
 */
package com.taptap.payment.protocol.error

internal class OtherException(code: ErrorCode, message: String) : Exception(message)
