/*
 * Keeps all compliance state in one object that its methods share. startup resets the flags and
 * session and requests the real-name config. notifyMessageInternal ends a run: it clears isRunning
 * and, for code 500, starts the play-time heartbeat. Every server call goes through the private
 * request, which posts JSON and calls back from MainScope, so callbacks and the shared vars are
 * used on the main thread. Heartbeat timing rests on lastReportTime: noticeGamePlayable sets it,
 * reportPlayTime advances it, and leaveGame or a refused heartbeat zeroes it.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.TimingModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.compliance.widget.RealNameDialog
import com.taptap.sdk.compliance.widget.ReminderDialog
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

/**
 * Joins the compliance flow: startup → real-name config → identification → bindUser (user config) →
 * check playable → a code to every registered callback; play-time heartbeats while in the foreground;
 * payment limit and payment reports.
 */
internal object TapComplianceInternal {
    /**
     * Used as the message when a server error has no msg, or a failure has no message, and as the
     * description sent with code 1200.
     */
    const val NETWORK_ERROR = "网络异常，请稍后重试"

    var userId: String = ""
    /**
     * Set true only by code 500; startup and a refused heartbeat set it false.
     */
    var canPlay = false
    /**
     * Guards startup against re-entry; every notifyMessageInternal clears it, whatever the code.
     */
    var isRunning = false
    var currentSessionId: String = ""
    var isManuallyVerify = false
    /**
     * Read by notifyMessageInternal to show the success toast once, on the next code 500.
     */
    var isFirstUseTapRealName = false
    val complianceCallbacks = mutableListOf<TapTapComplianceCallback>()
    val appLifecycleCallback = AppLifecycleCallback()

    private var options: TapTapComplianceOptions? = null
    /**
     * All posted work, including the heartbeat, runs on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val scope = MainScope()
    /**
     * Built on first request, with authorization enabled.
     */
    private val http by lazy { TapHttp.newBuilder("TapCompliance", "4.10.5").enableAuthorization().build() }

    /** When the play time was last reported; 0 while no timing runs. */
    private var lastReportTime = 0L
    /**
     * A heartbeat that allows play schedules the next one. A refusal stops timing and handles the
     * restriction. A failed report also reschedules, so a network error does not stop the timing.
     */
    private val heartbeat: Runnable = Runnable {
        reportPlayTime(object : TapTapCallback<CheckPlayResult> {
            override fun onSuccess(result: CheckPlayResult) {
                if (result.canPlay) {
                    scheduleHeartbeat()
                } else {
                    lastReportTime = 0L
                    canPlay = false
                    handleRestrictedPlay(result)
                }
            }

            override fun onFail(exception: TapTapException) {
                logError(msg = "play time heartbeat fail", throwable = exception)
                scheduleHeartbeat()
            }
        })
    }

    /**
     * With the default interval of 120 seconds the delay is 120 000 ms; postDelayed's boolean is
     * not used by callers.
     */
    private fun scheduleHeartbeat(): Boolean = handler.postDelayed(heartbeat, TimingModel.timingInterval * 1000L)

    fun init(context: Context, sdkOptions: TapTapSdkOptions, options: TapTapComplianceOptions) {
        this.options = options
        logInfo("compliance init: client ${sdkOptions.clientId}, package ${context.packageName}")
    }

    fun startup(activity: Activity, userId: String) {
        if (isRunning) {
            logInfo("compliance startup is already running")
            return
        }
        // Reports and stops any timing still running from the previous run before the state below
        // is reset.
        leaveGame()
        // A new run re-adds the lifecycle callback only after code 500 posts
        // RegisterAppLifecycleCallbacks.
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(appLifecycleCallback)
        this.userId = userId
        isRunning = true
        currentSessionId = generateSessionId()
        canPlay = false
        isManuallyVerify = false
        isFirstUseTapRealName = false
        ComplianceUIHelper.showLoading(activity)
        request<RealNameConfig>("/compliance/v1/config", JSONObject(), StartupWithTapTapCallback(activity))
    }

    /** The signed-in account's identification, from the server; unverified users enter it by hand. */
    fun checkUserIdentification(activity: Activity) {
        val callback = GoTapFastAuthCallback(activity, true)
        request<IdentityVerifyState>(
            "/compliance/v1/identity/fast",
            JSONObject().put("user_id", userId),
            object : TapTapCallback<IdentityVerifyState> {
                // Any status other than verified or under_review, including the empty default,
                // goes to manual entry with false passed as toPhoneAuth.
                override fun onSuccess(result: IdentityVerifyState) = when (result.status) {
                    "verified" -> callback.onRealNameSuccess(result)
                    "under_review" -> callback.goToUnderReview()
                    else -> callback.goToRealNameManual(false)
                }

                override fun onFail(exception: TapTapException) {
                    // Every failure ends the run with 1200 and the fixed description; the
                    // exception itself is dropped.
                    notifyMessageInternal(1200, mapOf("description" to NETWORK_ERROR))
                }
            },
        )
    }

    fun showRealNameDialog(activity: Activity) {
        // The switch-account button stays hidden while options is null, that is before init.
        RealNameDialog(activity, options?.showSwitchAccount == true, RealNameDialogCallback()).show()
    }

    /** Closing the under-review notice cancels the identification. */
    fun showUnderReviewDialog(activity: Activity) {
        ReminderDialog(
            activity,
            activity.getString(R.string.compliance_under_review_title),
            activity.getString(R.string.compliance_under_review_description),
            activity.getString(R.string.compliance_ok),
        ) { GoTapFastAuthCallback(activity, true).onCancel() }.show()
    }

    fun verifyManually(name: String, idNumber: String, callback: TapTapCallback<IdentityVerifyState>) {
        // The result type is inferred from the callback, so the reply decodes as
        // IdentityVerifyState.
        request(
            "/compliance/v1/identity/manual",
            JSONObject().put("user_id", userId).put("name", name).put("id_number", idNumber),
            callback,
        )
    }

    fun bindUser(accessToken: String, callback: TapTapCallback<Any?>? = null) {
        // use_age_range is false when options is null. The decoded config goes to
        // FetchUserAntiConfigCallback with a state holding only the token.
        request<UserAntiConfig>(
            "/compliance/v1/user/config",
            JSONObject().put("access_token", accessToken).put("use_age_range", options?.useAgeRange == true),
            FetchUserAntiConfigCallback(IdentityVerifyState(accessToken = accessToken), BindUserCallback(callback)),
        )
    }

    fun checkPlayable(bindCallback: TapTapCallback<Any?>?) {
        // A duration of 0 only asks whether play is allowed. The decoder hands
        // CheckPlayableCallback a pair of restricted and the full result.
        request("/compliance/v1/play", playBody(0), CheckPlayableCallback(bindCallback)) {
            TapJson.json.decodeFromJsonElement<CheckPlayResult>(it).let { result -> result.restricted to result }
        }
    }

    /** A restricted user plays when the result allows it; otherwise curfew gives 1030, time used up 1050. */
    fun handleRestrictedPlay(result: CheckPlayResult) {
        if (result.canPlay) {
            notifyMessageInternal(500)
            return
        }
        // Any restrictType other than curfew, including null or time_limit, gives 1050.
        val code = if (result.restrictType == "curfew") 1030 else 1050
        showReminderDialog(
            code = code,
            title = result.title,
            description = result.description,
            btnText = TapTapKit.context.getString(R.string.compliance_return_game),
        )
        notifyMessageInternal(code)
    }

    fun notifyMessageInternal(code: Int, extra: Map<String, Any?>? = null) {
        // Every code ends the run, so a later startup is accepted.
        isRunning = false
        if (code == 500) {
            canPlay = true
            // The posts run on the main looper in order, after this call returns: lifecycle
            // registration, then the toast, then the dispatch. noticeGamePlayable runs at once.
            handler.post { RegisterAppLifecycleCallbacks().run() }
            noticeGamePlayable()
            if (isFirstUseTapRealName) {
                isFirstUseTapRealName = false
                handler.post { RealNameSuccessToast().run() }
            }
        }
        // Even when called on the main thread, listeners hear the code only after the current work
        // returns.
        handler.post { DispatchComplianceMessageTask(code, extra).run() }
    }

    fun showReminderDialog(code: Int, title: String?, description: String?, btnText: String) {
        val activity = TapActivityLifecycleTracker.currentActivity
        logInfo("showReminderDialog: code=$code, activity=$activity")
        // With no current activity the dialog is skipped; handleRestrictedPlay still sends the
        // code.
        activity?.let { ReminderDialog(it, title, description, btnText).show() }
    }

    /** Play time counts from now, reported every TimingModel.timingInterval seconds. */
    fun noticeGamePlayable() {
        // Removing first keeps a second call from running two heartbeat chains.
        handler.removeCallbacks(heartbeat)
        lastReportTime = SystemClock.elapsedRealtime()
        scheduleHeartbeat()
    }

    fun enterGame() {
        // Here the decoder reduces the reply to canPlay, the Boolean that EnterGameCallback
        // receives.
        request("/compliance/v1/play", playBody(0), EnterGameCallback()) {
            TapJson.json.decodeFromJsonElement<CheckPlayResult>(it).canPlay
        }
    }

    /** Stops the timing and reports the play time since the last heartbeat. */
    fun leaveGame() {
        // Without running timing nothing is reported, so a second call does nothing.
        if (lastReportTime == 0L) return
        handler.removeCallbacks(heartbeat)
        // reportPlayTime has to read lastReportTime before it is zeroed below, or the duration
        // would be measured from 0.
        reportPlayTime(object : TapTapCallback<CheckPlayResult> {
            override fun onSuccess(result: CheckPlayResult) {}

            override fun onFail(exception: TapTapException) {
                logError(msg = "play time report fail", throwable = exception)
            }
        })
        lastReportTime = 0L
    }

    fun checkPaymentLimit(activity: Activity, amount: Long, callback: TapTapCallback<CheckPaymentResult>?) {
        // With no bound user the token is an empty string, and the request is still sent.
        request<CheckPaymentResult>(
            "/compliance/v1/payment/check",
            JSONObject().put("access_token", currentToken()).put("amount", amount),
            CheckPaymentCallback(callback, activity),
        )
    }

    fun submitPayment(amount: Long, callback: TapTapCallback<JsonElement>?) {
        // The decoder passes the reply through undecoded.
        request(
            "/compliance/v1/payment/submit",
            JSONObject().put("access_token", currentToken()).put("amount", amount),
            callback,
        ) { it }
    }

    private fun reportPlayTime(callback: TapTapCallback<CheckPlayResult>) {
        val now = SystemClock.elapsedRealtime()
        // Whole seconds only. With the last report at 10 000 ms and now 131 500 ms, 121 is sent
        // and the spare 500 ms is dropped, because lastReportTime moves to now.
        val duration = (now - lastReportTime) / 1000
        lastReportTime = now
        request("/compliance/v1/play", playBody(duration), callback)
    }

    private fun currentToken() = UserModel.currentUserInfo?.clientToken ?: ""

    /**
     * Play time goes under PlayLogModel.sessionId, not currentSessionId.
     */
    private fun playBody(duration: Long) = JSONObject()
        .put("access_token", currentToken())
        .put("session_id", PlayLogModel.sessionId)
        .put("duration", duration)

    /**
     * Decodes the reply into T, the callback's type.
     */
    private inline fun <reified T> request(path: String, body: JSONObject, callback: TapTapCallback<T>?) =
        request(path, body, callback) { TapJson.json.decodeFromJsonElement<T>(it) }

    /** Posts [body] to [path] on the server; the result reaches [callback] on the main thread. */
    private fun <T> request(path: String, body: JSONObject, callback: TapTapCallback<T>?, decoder: (JsonElement) -> T) {
        // A server error reaches the callback with its msg, or NETWORK_ERROR when msg is missing.
        val parser = TapHttpParser.SdkDefaultParser(decoder) { error: TapHttpResponseError? ->
            TapTapException(error?.msg ?: NETWORK_ERROR)
        }
        // No retry, so each failure is reported once.
        val call = TapHttpCall(http.postJson(path).addBody(body), parser, TapHttpRetry.NoneRetry())
        scope.launch {
            call.enqueueResult()
                .onSuccess { callback?.onSuccess(it) }
                .onFailure { callback?.onFail(it as? TapTapException ?: TapTapException(it.message ?: NETWORK_ERROR)) }
        }
    }
}
