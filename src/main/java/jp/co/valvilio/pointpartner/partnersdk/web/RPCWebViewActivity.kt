/*
 * Sets up the single WebView that subclasses reach through webView. Back first walks the page
 * history and leaves the screen only when there is none.
 */
package jp.co.valvilio.pointpartner.partnersdk.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * Shows the page of Intent.data, titled by the extra "rpcsdk.intent.extra.TITLE".
 */
open class RPCWebViewActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, so subclasses must call super.onCreate before they touch it.
     */
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rpcsdk_activity_web_view)
        title = intent.getStringExtra("rpcsdk.intent.extra.TITLE")
        webView = findViewById(R.id.rpcsdk_web_view)
        // Setting a WebViewClient keeps followed links loading inside this view instead of handing
        // them to another app.
        webView.webViewClient = WebViewClient()
        intent.data?.let { webView.loadUrl(it.toString()) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
