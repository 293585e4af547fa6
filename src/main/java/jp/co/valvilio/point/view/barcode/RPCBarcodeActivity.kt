/*
 * Hosts the barcode screen. Once the partner is set up, it shows the points, banner and barcode
 * fragments; otherwise it launches the init activity and reacts to its result. A tap on the screen
 * toggles full brightness, which resets itself after 20 seconds and also on stop or loss of focus.
 * In onCreate it wires a view-model router to preference updates and an error dialog, then starts
 * ResultSelector in that view model's scope. FLAG_SECURE keeps the window out of screenshots.
 */
package jp.co.valvilio.point.view.barcode

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit
import jp.co.valvilio.point.view.dialog.BarcodeDialogs
import jp.co.valvilio.pointpartner.barcode.utility.BarcodeUtility
import jp.co.valvilio.pointpartner.partnersdk.BannerFragment
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity
import jp.co.valvilio.sdtd.analytics.AnalyticsEvent
import jp.co.valvilio.sdtd.analytics.AnalyticsManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

@SuppressLint("SourceLockedOrientationActivity")
internal open class RPCBarcodeActivity : AppCompatActivity(), View.OnClickListener,
    BarcodeEventListener, BarcodeDisplayContract {

    /**
     * Handler bound to the thread that creates the activity; it schedules and cancels the
     * brightness reset.
     */
    private val handler = Handler()
    private var isFirstLaunch = false
    /**
     * Posted 20 seconds after brightness is raised; each new raise cancels it and posts it again.
     */
    private val resetBrightnessTask = BarcodeActivityResetTask(this)
    /**
     * Records whether full brightness is on, so that a tap can flip it.
     */
    var brightnessBoosted = false
    /**
     * Forces full brightness and marks it on, which starts a fresh 20-second reset timer.
     */
    fun onBarcodeRefreshed() {
        brightnessBoosted = true
        applyScreenBrightness(enabled = true)
    }

    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * Full when enabled, otherwise the window returns to the user's brightness. Any pending reset
     * is cancelled first, so repeated calls restart the 20-second countdown instead of stacking
     * resets.
     */
    fun applyScreenBrightness(enabled: Boolean) {
        val layoutParams = window.attributes
        layoutParams.screenBrightness =
            if (enabled) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
            else WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = layoutParams

        handler.removeCallbacks(resetBrightnessTask)
        if (enabled) {
            handler.postDelayed(resetBrightnessTask, TimeUnit.SECONDS.toMillis(20))
        }
    }

    /**
     * Shows the main content and reports RESULT_OK when the barcode is available. Otherwise it
     * launches the init activity, whose result comes back through onInitResult.
     */
    private fun showBarcodeOrInit() {
        val prefUtils = RPCPreferenceUtilsImpl(this@RPCBarcodeActivity)
        if (prefUtils.isBarcodeAvailable()) {
            showMainContent()

            val fragmentManager = supportFragmentManager
            // The lookup by tag keeps a recreated activity from adding a second barcode fragment
            // or logging another page view.
            var barcodeFragment = fragmentManager.findFragmentByTag("barcode")
            if (barcodeFragment == null) {
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frag_barcode, BarcodeFragment(), "barcode")
                transaction.commit()
                val props = HashMap<String, String>()
                props["pgn"] = "barcode"
                // page view event
                val event = AnalyticsEvent("rat.pv", props)
                AnalyticsManager.instance.track(event)
            }
            setResult(Activity.RESULT_OK)
            return
        }
        resultLauncher.launch(Intent(this@RPCBarcodeActivity, RPCInitActivity::class.java))
    }

    /**
     * A logged-in partner gets another showBarcodeOrInit pass, which launches init again if the
     * barcode is still unavailable; otherwise the screen closes.
     */
    private val onInitResult: (result: ActivityResult) -> Unit = {
        if (RPCPreferenceUtilsImpl(applicationContext).isPartnerLoggedIn()) {
            runOnUiThread {
                showBarcodeOrInit()
            }
        } else {
            finish()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the content view, so the window is secure from its first frame.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        super.onCreate(savedInstanceState)
        setContentView(R.layout.rpcsdk_activity_mycard)
        setFinishOnTouchOutside(false)

        findViewById<View>(R.id.rpcsdk_main_activity).setOnClickListener(this)
        findViewById<View>(R.id.rpcsdk_barcode_container).setOnClickListener(this)
        findViewById<View>(R.id.rpcsdk_btn_main_close).setOnClickListener(this)

        // A null bundle means a fresh start rather than a recreation, so the launch click is
        // tracked only once.
        if (savedInstanceState == null) {
            isFirstLaunch = true
            val props = HashMap<String, String>()
            props["cp.target"] = "launch"
            // click event
            val event = AnalyticsEvent("rat.click", props)
            AnalyticsManager.instance.track(event)
        } else {
            isFirstLaunch = false
        }

        // Registered in onCreate because the activity result API requires registration before the
        // activity is started.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onInitResult(result) }

        // Stays hidden until showMainContent makes it visible.
        findViewById<View>(R.id.rpcsdk_main_activity).visibility = View.GONE

        val prefUtils = RPCPreferenceUtilsImpl(this)
        // Init is launched here only on first launch, so a recreation does not start a second init
        // activity.
        if (prefUtils.isPartnerLoggedIn() && prefUtils.isTermsAccepted() && prefUtils.isSetupCompleted()) {
            showBarcodeOrInit()
        } else if (isFirstLaunch) {
            resultLauncher.launch(Intent(this, RPCInitActivity::class.java))
        }

        // The router outlives recreation, so every onCreate reassigns its callbacks to this
        // instance and replaces its deferreds with new ones.
        val routeViewModel = ViewModelProvider(this).get(BarcodeApiRouter::class.java)
        routeViewModel.onAllApisCompleted = { resetPartnerFlagOnApiSuccess() }
        routeViewModel.onBothApisFailed = { showInitOnApiFailure() }
        routeViewModel.primaryDeferred = CompletableDeferred()
        routeViewModel.secondaryDeferred = CompletableDeferred()

        // Runs in the router's scope, so it continues across recreation until the view model is
        // cleared.
        routeViewModel.viewModelScope.launch {
            ResultSelector(routeViewModel)()
        }

    }

    /**
     * The points request lost its authorization: back to sign-in.
     */
    fun handleAuthFailure() {
        showInitScreen()
    }

    private fun resetPartnerFlagOnApiSuccess() {
        RPCPreferenceUtilsImpl(applicationContext).setRefreshRequired(false)
    }

    /**
     * Clears the refresh flag as the success path does, then shows the error dialog.
     */
    private fun showInitOnApiFailure() {
        RPCPreferenceUtilsImpl(applicationContext).setRefreshRequired(false)
        BarcodeDialogs.showErrorDialog(this@RPCBarcodeActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        resultLauncher.unregister()
        // Clears the static references in BarcodeDialogs so they no longer point at this activity.
        BarcodeDialogs.dialog = null
        BarcodeDialogs.activity = null
    }

    override fun onStop() {
        super.onStop()
        // Dropping every callback cancels any pending reset before brightness is restored
        // directly.
        handler.removeCallbacksAndMessages(null)
        brightnessBoosted = false
        applyScreenBrightness(false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus drops full brightness at once and clears the flag, so the next tap raises
        // it again.
        if (!hasFocus) {
            brightnessBoosted = false
            applyScreenBrightness(false)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // With the lock preference on, taps leave brightness unchanged.
            R.id.rpcsdk_main_activity, R.id.rpcsdk_barcode_container -> {
                // flip and remember the state
                if (!RPCPreferenceUtilsImpl(this@RPCBarcodeActivity).isBrightnessLocked()) {
                    brightnessBoosted = !brightnessBoosted
                    applyScreenBrightness(brightnessBoosted)
                }
            }

            R.id.rpcsdk_btn_main_close -> finish()
        }
    }

    private fun onSnackbarClose(snackbar: Snackbar, view: View) {
        BarcodeUtility.hideRakutenCashInfo(this)
        snackbar.dismiss()
    }

    private fun showMainContent() {
        findViewById<View>(R.id.rpcsdk_main_activity).visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frag_points, PointsFragment())
        transaction.replace(R.id.rpcsdk_banner_container, BannerFragment())
        transaction.commit()
        // The snackbar shows only while this flag is true; the flag reads as true when it has
        // never been written.
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        if (prefs.getBoolean("rpc.barcode.rakuten.cash.info", true)) {
            val snackbarRakutenCashContainer =
                findViewById<FrameLayout>(R.id.snackbar_rakuten_cash)
            snackbarRakutenCashContainer.visibility = View.VISIBLE
            // Indefinite length keeps the snackbar up until it is dismissed, for example by its
            // close action.
            val snackbar = Snackbar.make(
                snackbarRakutenCashContainer,
                R.string.rpcsdk_rakuten_cash_snackbar,
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar.addCallback(SnackbarDismissCallback(snackbarRakutenCashContainer))
            // Restyles Material's own text views: the message gets up to four lines at 11dp, and
            // the action gets bold 13dp.
            val tv =
                snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            tv.maxLines = 4
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            val tvSnackbar =
                snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
            tvSnackbar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            tvSnackbar.setTypeface(tvSnackbar.typeface, Typeface.BOLD)
            snackbar.setAction(R.string.rpcsdk_close) { onSnackbarClose(snackbar, it) }
            snackbar.setActionTextColor(resources.getColor(R.color.rpcsdk_white))
            snackbar.show()
        }
    }

    /**
     * commitNow empties all three fragment slots synchronously, so the old fragments are gone
     * before the init activity is launched.
     */
    override fun showInitScreen() {
        findViewById<View>(R.id.rpcsdk_main_activity).visibility = View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frag_points, Fragment())
        transaction.replace(R.id.rpcsdk_banner_container, Fragment())
        transaction.replace(R.id.frag_barcode, Fragment())
        transaction.commitNow()
        resultLauncher.launch(Intent(this, RPCInitActivity::class.java))
    }

}
