/*
 * Holds a JSON "regions" array as a mutable RegionBean list, which is empty when the key is
 * missing.
 */
package com.taptap.payment.checkout.net.bean

import com.taptap.payment.protocol.bean.RegionBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegionsListBean(@SerialName("regions") var list: MutableList<RegionBean> = mutableListOf())
