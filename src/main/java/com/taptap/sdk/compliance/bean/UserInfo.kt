/*
 * Bound user's id, age limit and the token sent as access_token.
 */
package com.taptap.sdk.compliance.bean

data class UserInfo(
    val userId: String,
    val clientToken: String,
    val ageLimit: Int,
)
