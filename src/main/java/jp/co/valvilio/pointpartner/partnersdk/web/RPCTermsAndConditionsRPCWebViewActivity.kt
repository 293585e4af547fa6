/*
 * Builds on the base web screen. The base onCreate sets up webView and loads any Intent.data
 * first. This subclass then replaces the title, supplies the fallback text and shows the agree and
 * disagree buttons, which both end through close.
 */
package jp.co.valvilio.pointpartner.partnersdk.web

import android.app.Activity
import android.os.Bundle
import android.view.View
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl

/**
 * Terms of use: Agree stores the acceptance and returns RESULT_OK, Disagree or back returns
 * RESULT_CANCELED. Shows Intent.data when given, else the built-in text.
 */
class RPCTermsAndConditionsRPCWebViewActivity : RPCWebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.rpcsdk_terms_title)
        // The base class has already loaded Intent.data, so the built-in text is loaded only when
        // no URL was given.
        if (intent.data == null) {
            webView.loadData(getString(R.string.rpcsdk_terms_body), "text/plain; charset=utf-8", "UTF-8")
        }
        findViewById<View>(R.id.rpcsdk_terms_buttons).visibility = View.VISIBLE
        findViewById<View>(R.id.rpcsdk_btn_terms_agree).setOnClickListener {
            RPCPreferenceUtilsImpl(this).setTermsAccepted(true)
            close(Activity.RESULT_OK)
        }
        findViewById<View>(R.id.rpcsdk_btn_terms_disagree).setOnClickListener { close(Activity.RESULT_CANCELED) }
    }

    /**
     * The result is set before finish so that the caller receives this code rather than the
     * default.
     */
    private fun close(resultCode: Int) {
        setResult(resultCode)
        finish()
    }
}
