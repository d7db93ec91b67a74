/*
 * Holds an id; updatedAt is transient and defaults to construction time.
 */
package com.taptap.sdk.gid.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Gid(val id: String, @Transient val updatedAt: Long = System.currentTimeMillis())
