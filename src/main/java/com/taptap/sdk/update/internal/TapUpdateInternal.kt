/*
 * Checks for a forced update. init builds a Retrofit client whose interceptor strips the server's
 * envelope. checkForceUpdate runs the repository call in a main-thread scope and shows either the
 * update dialog or an error dialog that retries. init has to run first; without it, or without the
 * server property, checkForceUpdate only logs.
 */
package com.taptap.sdk.update.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.dialog.TapForceUpdateDialog
import com.taptap.sdk.update.dialog.TapForceUpdateErrorDialog
import com.taptap.sdk.update.network.UpdateApiService
import com.taptap.sdk.update.network.UpdateRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException

internal object TapUpdateInternal {

    /** The server's update type that asks for a forced update; 0 means nothing to do. */
    private const val UPDATE_TYPE_FORCE = 1

    private val jsonType = "application/json".toMediaType()

    /** Main thread: Retrofit's suspend call waits off it, and the callbacks show the dialogs on it. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var repository: UpdateRepository? = null

    /** The check in flight, if any. */
    internal var checkJob: Job? = null
        private set

    /** The server wraps each answer as {success, data}: hands on data, or fails with the error's message. */
    private val unwrapEnvelope = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        // Reading the body consumes it, so a new body is attached below. A missing body becomes an
        // empty string, which fails to parse.
        val body = response.body?.string().orEmpty()
        // A reply that is not JSON, or not a JSON object, leaves the envelope null.
        val envelope = runCatching { TapJson.json.parseToJsonElement(body).jsonObject }.getOrNull()
        val data = envelope?.get("data") ?: JsonNull
        // Any envelope without success true, including a null one, fails the call.
        if ((envelope?.get("success") as? JsonPrimitive)?.booleanOrNull != true) {
            val error = runCatching { TapJson.json.decodeFromJsonElement<TapHttpResponseError>(data) }.getOrNull()
            // The message is the error's msg, else its error, else the status, for example "HTTP
            // 502". The IOException fails the call.
            throw IOException(error?.msg ?: error?.error ?: "HTTP ${response.code}")
        }
        // Only data is passed on. When data is absent on a successful reply, the new body is the
        // text null.
        response.newBuilder().body(data.toString().toResponseBody(jsonType)).build()
    }

    fun init(options: TapTapSdkOptions) {
        // The API interface's module name and version label the client, and the annotation is
        // required.
        val module = UpdateApiService::class.java.getAnnotation(Module::class.java)!!
        // Extends TapHttp's OkHttp client with the envelope interceptor.
        val client = TapHttp.newBuilder(module.name, module.version).build().okHttpClient.newBuilder()
            .addInterceptor(unwrapEnvelope)
            .build()
        // Returning here leaves repository null, so later checks only log that TapUpdate is not
        // initialized.
        val server = System.getProperty(TapHttp.SERVER_PROPERTY)
            ?: return logError("TapUpdate: no server, system property ${TapHttp.SERVER_PROPERTY} is not set")
        val apiService = Retrofit.Builder()
            .baseUrl(server)
            .client(client)
            .addConverterFactory(TapJson.json.asConverterFactory(jsonType))
            .build()
            .create(UpdateApiService::class.java)
        repository = UpdateRepository(apiService)
        logInfo("TapUpdate initialized, region ${options.region}")
    }

    fun checkForceUpdate() {
        val repository = repository ?: return logError("TapUpdate is not initialized")
        // The links of the result take this id, so it is set before the request.
        UpdateTracker.sessionId = generateSessionId()
        // Each call replaces checkJob; an earlier job is not cancelled.
        checkJob = scope.launch {
            repository.checkForceUpdate(object : TapTapCallback<ForceUpdateResult> {
                override fun onSuccess(result: ForceUpdateResult) {
                    // Any type other than 1, such as 0, ends the check without a dialog.
                    if (result.updateType != UPDATE_TYPE_FORCE) return
                    val activity = currentActivity() ?: return
                    TapForceUpdateDialog(activity, result) { openUpdateLink(activity, result) }.show()
                }

                override fun onFail(exception: TapTapException) {
                    logError("TapUpdate check failed", exception)
                    val activity = currentActivity() ?: return
                    // The retry runs the whole check again, with a new session id.
                    TapForceUpdateErrorDialog(activity) { checkForceUpdate() }.show()
                }
            })
        }
    }

    private fun currentActivity(): Activity? {
        val activity = TapActivityLifecycleTracker.currentActivity
        if (activity == null) logError("TapUpdate: no activity to show the dialog on")
        return activity
    }

    /** The store client's link when it is installed, else the web page, else the package itself. */
    private fun openUpdateLink(activity: Activity, result: ForceUpdateResult) {
        // If Tap is installed and updateUri is non-blank, updateUri is used; otherwise updateUrl,
        // and if that is blank, the download url.
        val link = result.updateUri.takeIf { isTapInstalled() && it.isNotBlank() }
            ?: result.updateUrl.ifBlank { result.download.url }
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
