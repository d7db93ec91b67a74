/*
 * Shows a titled page in a WebView. The title and URL come from intent extras under the companion
 * keys, the close button finishes the activity, and Back steps through the WebView history before
 * leaving. onCreate must set the content view before the lazy view lookups run, because each
 * findViewById runs on first access. onDestroy destroys the WebView after the activity's own
 * teardown.
 */
package com.taptap.payment.checkout.page.checkout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.taptap.payment.checkout.R
import kotlin.LazyThreadSafetyMode

class PaymentWebViewActivity : Activity() {

    private val closeView by lazy {
        findViewById<ImageView>(R.id.close)
    }

    private val titleView by lazy {
        findViewById<TextView>(R.id.title)
    }

    private val webView by lazy {
        findViewById<WebView>(R.id.web_view)
    }


    /**
     * NONE mode skips locking, and these values are read only from onCreate.
     */
    private val intentTitle by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(INTENT_PARAMS_TITLE)
    }

    private val url by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(INTENT_PARAMS_URL)
    }

    companion object{
        const val INTENT_PARAMS_TITLE = "intent_params_title"
        const val INTENT_PARAMS_URL = "intent_params_url"
    }



    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        val rootView = LayoutInflater.from(this).inflate(R.layout.tc_activity_payment_webview, null)
        setContentView(rootView)

        closeView.setOnClickListener {
            finish()
        }

        titleView.text = intentTitle
        // An empty or missing URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url ?: "")
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        webView.apply {
            setBackgroundColor(Color.TRANSPARENT)
            settings.apply {
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the Back press, so the activity stays open while history
        // remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
