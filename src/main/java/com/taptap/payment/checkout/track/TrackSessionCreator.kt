/*
 * Makes a new random UUID session id and keeps the latest one.
 */
package com.taptap.payment.checkout.track

import java.util.UUID

object TrackSessionCreator {
    private var sessionId: String = ""

    fun createSessionId(): String {
        sessionId = UUID.randomUUID().toString()
        return sessionId
    }
}
