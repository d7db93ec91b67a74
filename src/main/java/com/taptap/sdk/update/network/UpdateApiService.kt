/*
 * Retrofit endpoint that fetches the latest-version config for an app, keyed by its package
 * identifier and version code.
 */
package com.taptap.sdk.update.network

import com.taptap.sdk.base.network.annotation.Module
import retrofit2.http.GET
import retrofit2.http.Query
import com.taptap.sdk.update.bean.ForceUpdateResult

@Module(name = "TapUpdate", version = "4.10.5")
interface UpdateApiService {

    /**
     * As a suspend call, it returns the parsed result or surfaces errors as exceptions.
     */
    @GET("/app/v1/get-latest")
    suspend fun checkForceUpdate(
        @Query("identifier") identifier: String,
        @Query("app_version_code") appVersionCode: Int,
    ): ForceUpdateResult
}
