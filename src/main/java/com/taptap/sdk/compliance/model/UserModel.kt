package com.taptap.sdk.compliance.model

import com.taptap.sdk.compliance.bean.UserInfo

/**
 * The bound user: whose compliance token payments and play time are counted under.
 */
object UserModel {
    var currentUserInfo: UserInfo? = null
        private set

    fun updateCurrentUserInfo(userInfo: UserInfo) {
        currentUserInfo = userInfo
    }
}
