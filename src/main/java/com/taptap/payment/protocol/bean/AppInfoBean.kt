package com.taptap.payment.protocol.bean

import kotlinx.serialization.Serializable

/**
 * The game's app info sent with the product list.
 */
@Serializable
data class AppInfoBean(
    var icon: ImageBean? = null,
)
