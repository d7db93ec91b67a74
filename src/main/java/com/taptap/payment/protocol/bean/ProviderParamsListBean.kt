/*
 * Maps a JSON object whose "list" array holds per-provider entries, each pairing a provider string
 * with params, for decoding with kotlinx.serialization.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProviderParamsListBean(
    @SerialName("list") var list: List<ProviderParamsBean> = emptyList(),
) {

    @Serializable
    data class ProviderParamsBean(
        @SerialName("provider") var provider: String = "",
        @SerialName("params") var params: Params = Params(),
    ) {

        /**
         * Both keys default to null, so an entry may omit either one.
         */
        @Serializable
        data class Params(
            @SerialName("client_token") var clientToken: String? = null,
            @SerialName("publishable_key") var publishableKey: String? = null,
        )
    }
}
