/*
 * Fetches the force-update config for the running app and delivers it through a callback. The
 * package name and version code come from TapTapKit.context. Each response is post-processed
 * inside the retry block, so a result is returned only after its URLs have been rewritten.
 */
package com.taptap.sdk.update.network

import com.taptap.sdk.common.network.retry.RetryStrategy
import com.taptap.sdk.common.network.retry.RetryUtils
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.extension.appendSessionPlaceholder

/**
 * 处理网络请求、URL 占位符注入、异常包装。
 * 使用 RetryUtils 提供的 retry 执行重试。
 */
class UpdateRepository(private val apiService: UpdateApiService) {

    /**
     * Mutates the result in place, giving each of the three URLs its own parameter name, then
     * calls updateSessionId.
     */
    private fun preprocessResult(result: ForceUpdateResult) {
        result.updateUri = result.updateUri.appendSessionPlaceholder("sess_id")
        result.updateUrl = result.updateUrl.appendSessionPlaceholder("utm_sid")
        result.download.url = result.download.url.appendSessionPlaceholder("sid")
        // 更新 sessionId
        result.updateSessionId()
    }

    suspend fun checkForceUpdate(
        callback: TapTapCallback<ForceUpdateResult>
    ) {
        val identifier = TapTapKit.context.packageName
        val versionCode = DeviceUtils.getPackageVersionCode(TapTapKit.context)
        val result = try {
            RetryUtils.retry(RetryStrategy.Fixed()) {
                val result = apiService.checkForceUpdate(
                    identifier = identifier,
                    appVersionCode = versionCode,
                )
                preprocessResult(result)
                result
            }
        } catch (e: Throwable) {
            // Whatever escapes the retry call ends in one onFail, using the exception message or
            // the fixed fallback text. The return keeps onSuccess from also firing.
            callback.onFail(TapTapException(e.message ?: "获取强更配置失败"))
            return
        }
        callback.onSuccess(result)
    }
}
