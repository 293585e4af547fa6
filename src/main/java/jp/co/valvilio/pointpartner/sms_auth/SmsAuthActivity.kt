/*
 * Runs a three-page SMS authentication flow in which a view pager holds the phone number, PIN code
 * and completion fragments, and a view model built in setupObservers pushes LiveData values that
 * this activity routes to its handlers. User input arrives through the listener callbacks
 * setPhoneNumber and setPinCode, is reduced to digits and posted into the view model, whose
 * expired and session values then start the request and verify launchers. Results come back
 * through further LiveData: a resultStatus of "SUCCESS" goes to handleStatusResponse with a step
 * number, and anything else goes to the token or verify handlers or to error dialogs. Lock pages
 * hide the pager and put a fragment into the error container, and showMainPages undoes that. The
 * last result and request type are written to shared preferences on every onStop and whenever the
 * code LiveData reports a value.
 */
package jp.co.valvilio.pointpartner.sms_auth

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson

import jp.co.valvilio.point.data.repository.SmsAuthRepositoryImpl
import jp.co.valvilio.point.view.sms.SmsAuthViewModel
import jp.co.valvilio.point.view.sms.RequestSmsAuthLauncher
import jp.co.valvilio.point.view.sms.SmsAuthSetupTask
import jp.co.valvilio.point.view.sms.VerifySmsAuthLauncher
import jp.co.valvilio.point.view.dialog.BarcodeDialogs
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointsViewModelFactory
import jp.co.valvilio.pointpartner.partnersdk.utility.VisibilityListener
import jp.co.valvilio.pointpartner.partnersdk.utility.ConnectivityReceiver
import jp.co.valvilio.pointpartner.sms_auth.tracker.SmsAuthTracker
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthCompletedFragment
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthListener
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthLockedListener
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthLockedFragment
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthPhoneFragment
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthPhoneListener
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthPinFragment
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthPinListener
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthStateListener
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthUserLockedFragment
import jp.co.valvilio.pointpartner.sms_auth.widget.SmsAuthTabLayout
import jp.co.valvilio.pointpartner.sms_auth.widget.SmsAuthViewPager


/**
 * Screen that leads the user through SMS authentication: phone number page, PIN code page and
 * completion page.
 */
open class SmsAuthActivity :
        AppCompatActivity(),
        SmsAuthPhoneListener,
        SmsAuthPinListener,
        SmsAuthListener,
        SmsAuthStateListener,
        SmsAuthLockedListener,
        VisibilityListener {
    /**
     * Views must be looked up before setupListeners and setupObservers run, because both read the
     * lateinit fields, and tracker must be assigned before any handler logs. LiveData observers
     * registered here only receive values once the activity is started, so no handler runs before
     * this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window: Window = getWindow()
        // With decor fitting off, content draws behind the system bars; the insets listener on the
        // root layout then adds the bar sizes back as padding, so the layout is not covered.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.rpcsdk_sms_auth_activity_main)
        val rootLayout = findViewById<View?>(R.id.activity_root_login_sms_auth_linear_layout)
        if (rootLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view: View, it1: WindowInsetsCompat ->
                applyWindowInsets(view, it1)
            }
        }
        // The light status and navigation bar appearance is set only on API 35 and above; on older
        // releases the bars keep whatever the theme defines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val controller: WindowInsetsControllerCompat =
                    WindowCompat.getInsetsController(window, window.getDecorView())!!
            controller.setAppearanceLightStatusBars(true)
            controller.setAppearanceLightNavigationBars(true)
        }
        pagerAdapter = SmsAuthPagerAdapter(getSupportFragmentManager())
        viewPager = findViewById(R.id.sms_auth_viewpager)
        tabLayout = findViewById(R.id.sms_auth_tabs)
        closeButton = findViewById(R.id.sms_auth_img_close)
        toolbar = findViewById(R.id.sms_auth_toolbar)
        pageTitle = findViewById(R.id.sms_auth_page_title)
        errorFragmentContainer = findViewById(R.id.sms_auth_error_fragment_container)
        val phoneInputFragment = SmsAuthPhoneFragment()
        val pinDlgFragment = SmsAuthPinFragment()
        val completedPage = SmsAuthCompletedFragment()
        // Titles and pages are set before the adapter is attached to the pager. The page order
        // fixes the indices 0 (phone), 1 (PIN) and 2 (completion) that other methods use with
        // pages[...], getTabAt and setCurrentItem.
        pagerAdapter.titles = getResources().getStringArray(R.array.rpcsdk_sms_auth_tab_title)
        pagerAdapter.pages = arrayOf<Fragment>(phoneInputFragment, pinDlgFragment, completedPage)
        pagerAdapter.notifyDataSetChanged()
        viewPager.setAdapter(pagerAdapter)
        tabLayout.setupWithViewPager(viewPager)
        // Added after setupWithViewPager, so this listener runs alongside the one that
        // setupWithViewPager installs.
        tabLayout.addOnTabSelectedListener(SmsAuthTabListener(this, viewPager))
        // Must be set before any tracking call; every logging path reads tracker.logger.
        tracker = SmsAuthConfig.tracker()
        setupListeners()
        setupObservers()
    }

    /**
     * A single intent instance is reused for every broadcast, so an extra added by
     * setAuthenticatedExtra stays on it for each later broadcast from onAuthComplete or
     * finishWithAuthResult.
     */
    private val authCompleteIntent: Intent = Intent("rakuten.intent.action.AUTHENTICATION_COMPLETE")
    private lateinit var pagerAdapter: SmsAuthPagerAdapter
    private lateinit var viewPager: SmsAuthViewPager
    private lateinit var tabLayout: SmsAuthTabLayout
    private lateinit var closeButton: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var pageTitle: TextView
    private lateinit var errorFragmentContainer: FrameLayout
    /**
     * Holds the most recently shown progress dialog; see showLoading for how it is replaced and
     * dismissed.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * Assigned only by the resetStatus observer; onStop and onStateChanged save this value rather
     * than any other result.
     */
    private var lastResult: SmsAuthDto? = null
    /**
     * Updated only by onStateChanged. It stays 0 if the code LiveData never reports a value, and 0
     * is then what onStop saves.
     */
    private var requestType: Int = 0
    /**
     * Null means no receiver is registered. onResume registers only when it is null and onPause
     * sets it back to null, so at most one registration exists at a time.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null
    /**
     * Set through the setAuthenticated callback. saveState writes the real resultStatus only when
     * this is true and a partner is logged in.
     */
    private var authenticated = false
    private lateinit var viewModel: SmsAuthViewModel
    private lateinit var tracker: SmsAuthTracker
    /**
     * Filled by handlePhoneSubmit and handlePinSubmit. handleResendPhone and handleRequestType
     * reuse them with !!, so a submit must come before a type-2 retry value, otherwise those calls
     * throw.
     */
    private var phoneNumber: String? = null
    private var pinCode: String? = null

    /**
     * Saves state on every stop, not only when the flow finishes, so the preferences always hold
     * the last known result and request type.
     */
    override fun onStop() {
        super.onStop()
        saveState(lastResult, requestType)
    }

    /**
     * The loading dialog is dismissed before super.onDestroy so it does not outlive its window.
     * The BarcodeDialogs static fields are then cleared so that no reference to this activity
     * remains after destruction.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
        BarcodeDialogs.dialog = null
        BarcodeDialogs.activity = null
    }

    override fun onPause() {
        super.onPause()
        // Unregisters from the application context, the same context used to register in onResume;
        // the two calls must stay on one context.
        connectivityReceiver?.let {
            applicationContext.unregisterReceiver(it)
            connectivityReceiver = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The null check keeps a second receiver from being registered when onResume runs again
        // without an onPause in between.
        if (connectivityReceiver == null) {
            connectivityReceiver = ConnectivityReceiver(this)
            applicationContext.registerReceiver(
                connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    private fun setupListeners() {
        closeButton.setOnClickListener { view: View ->
            onCloseClicked(view)
        }
        // The callback is tied to this activity's lifecycle, so the dispatcher stops calling it
        // once the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, SmsAuthBackPressedCallback(this))
    }

    private fun setupObservers() {
        // The factory receives only a repository, and every other argument is null.
        // ViewModelProvider returns the same view model instance to this activity after a
        // configuration change.
        viewModel = ViewModelProvider(
            this,
            PointsViewModelFactory(
                SmsAuthViewModel::class.java,
                null, null, null, null,
                SmsAuthRepositoryImpl(),
                null
            )
        )[SmsAuthViewModel::class.java]
        // The launching intent must carry "checkSmsAuthExtra"; without it the !! throws. Its
        // string form is parsed by Gson as an SmsAuthDto and passed on with step 1 before any
        // observer is attached.
        val token = intent.getSerializableExtra("checkSmsAuthExtra")!!.toString()
        viewModel.handleStatusResponse(Gson().fromJson(token, SmsAuthDto::class.java), 1)
        // Each LiveData below is routed to one handler. The handler chosen for each value, not the
        // value's name, decides what happens, so check the handler body before rewiring a line.
        viewModel.loading.observe(this) { o: SmsAuthDto? -> handleCheckResult(o) }
        viewModel.sending.observe(this) { result: SmsAuthDto? -> onUnexpectedError(result) }
        viewModel.retrying.observe(this) { x: Int -> handleSendCodeRequest(x) }
        viewModel.pending.observe(this) { o: SmsAuthDto? -> handleSendResult(o) }
        viewModel.smsSent.observe(this) { o: SmsAuthDto? -> handleErrorResult(o) }
        viewModel.tokenState.observe(this) { x: Int -> handleResendPhone(x) }
        viewModel.dialog.observe(this) { o: SmsAuthDto? -> handleCompleteResult(o) }
        viewModel.success.observe(this) { o: SmsAuthDto? -> handleStatusResult(o) }
        viewModel.complete.observe(this) { x: Int -> handleRequestType(x) }
        viewModel.authenticated.observe(this) { bool: Boolean -> setAuthenticatedExtra(bool) }
        viewModel.authNotNeeded.observe(this) { finish: Boolean -> onFinishRequested(finish) }
        viewModel.locked.observe(this) { isLocked: Boolean -> onAuthComplete(isLocked) }
        viewModel.needAuthentication.observe(this) { authOff: Boolean -> onSessionEnd(authOff) }
        viewModel.needVerification.observe(this) { showMainPage: Boolean ->
            showCodeEntryPage(
                showMainPage
            )
        }
        viewModel.auditLocked.observe(this) { isAuditLocked: Boolean ->
            showAuthLockedPage(
                isAuditLocked
            )
        }
        viewModel.smsLocked.observe(this) { isPinLocked: Boolean -> showPinLockedPage(isPinLocked) }
        viewModel.authOff.observe(this) { x: Int -> showAuthOffError(x) }
        viewModel.invalidPhoneNumber.observe(this) { phoneInvalid: Boolean ->
            showPhoneError(
                phoneInvalid
            )
        }
        viewModel.wrongCode.observe(this) { pinInvalid: Boolean -> showPinError(pinInvalid) }
        viewModel.requestOngoing.observe(this) { x: Int -> showOngoingRequestError(x) }
        viewModel.needAuthenticationLimited.observe(this) { timedOut: Boolean ->
            onSessionTimeout(
                timedOut
            )
        }
        viewModel.authenticatedAfterPhone.observe(this) { authenticated: Boolean ->
            onAuthenticatedAfterPhone(
                authenticated
            )
        }
        viewModel.maintenance.observe(this) { x: Int -> showMaintenanceError(x) }
        viewModel.unknownError.observe(this) { x: Int -> showApiOtherError(x) }
        viewModel.businessError.observe(this) { x: Int -> showDefaultError(x) }
        viewModel.errorStatus.observe(this) { x: Int -> showNetworkError(x) }
        // Each new result replaces lastResult, and the code observer is removed and added again so
        // that its lambda captures this latest result. Without the removal, every resetStatus
        // value would stack another observer, and each one would call saveState.
        viewModel.resetStatus.observe(this) { result: SmsAuthDto? ->
            lastResult = result
            viewModel.code.removeObservers(this)
            viewModel.code.observe(this) { x: Int? ->
                onStateChanged(result, x)
            }
        }
        // expired carries the phone number to submit and session carries the PIN code; both lead
        // to the launchers in the submit handlers.
        viewModel.expired.observe(this) { phone: String -> handlePhoneSubmit(phone) }
        viewModel.session.observe(this) { pin: String -> handlePinSubmit(pin) }
        viewModel.networkError.observe(this) { isOnline: Boolean ->
            onLoadingEnded(
                isOnline
            )
        }
    }

    // Page 0 is the phone number page (tracked as 2), page 1 the PIN code page (tracked as 3).
    private fun onCloseClicked(v: View?) {
        // Only the phone and PIN pages can be closed here; on the completion page (index 2) the
        // click does nothing.
        when (viewPager.getCurrentItem()) {
            0 -> closeWithTarget(2)
            1 -> closeWithTarget(3)
        }
    }

    /**
     * Sends the tracking event, and closes the activity.
     */
    fun closeWithTarget(pgn: Int) {
        // The activity is finished first and the click is tracked afterwards. For example,
        // closeWithTarget(3) sends "_rpc_click" with pgn "rpc_auth_pin" and target "auth_close".
        // Unlike finishWithAuthResult, this path sets no result and sends no broadcast.
        finish()
        val ctx = HashMap<String, String>()
        ctx["pgn"] = when (pgn) {
            2 -> "rpc_auth_phone"
            3 -> "rpc_auth_pin"
            else -> "unknown"
        }
        ctx["target"] = "auth_close"
        tracker.logger.send("_rpc_click", ctx)
    }

    /**
     * Positive-button handler of showAuthenticatedDialog; it ends the flow with RESULT_OK and the
     * completion broadcast.
     */
    private fun onCloseConfirmed(dialog: DialogInterface?, which: Int) {
        finishWithAuthResult()
        dialog!!.dismiss()
    }

    /**
     * Performs the same steps as showCodeEntryPage(true): main pages are restored, the PIN page
     * error text is cleared and tab 1 is selected. It then dismisses the previous-request dialog.
     */
    private fun onPreviousRequestNext(dialog: DialogInterface?, which: Int) {
        showMainPages()
        val pinFragment = pagerAdapter.pages[1] as SmsAuthPinFragment
        pinFragment.errorText?.text = ""
        val tab = tabLayout.getTabAt(1)!!
        tab.select()
        viewPager.setCurrentItem(1)
        dialog!!.dismiss()
    }

    /**
     * Positive-button handler of showTimeoutDialog; it sends the user back to the phone number
     * page.
     */
    private fun onTimeoutConfirmed(dialog: DialogInterface?, which: Int) {
        showPhoneInputPage()
        dialog!!.dismiss()
    }

    /**
     * Positive-button handler of showAuthOffDialog; it ends the flow through finishWithAuthResult.
     */
    private fun onAuthOffConfirmed(dialog: DialogInterface?, which: Int) {
        finishWithAuthResult()
        dialog!!.dismiss()
    }

    /**
     * Hides the loading dialog and passes the raw result to SmsAuthErrors.show, which chooses what
     * to display.
     */
    private fun onUnexpectedError(result: SmsAuthDto?) {
        showLoading(false)
        SmsAuthErrors.show(this, result)
    }

    /**
     * Shows the barcode dialog only when the value is false; a true value does nothing.
     */
    private fun onLoadingEnded(isOnline: Boolean) {
        if (!isOnline) {
            BarcodeDialogs.show(this)
        }
    }

    private fun onAuthenticatedAfterPhone(authenticated: Boolean) {
        if (authenticated) {
            showAuthenticatedDialog()
        }
    }

    private fun onSessionEnd(authOff: Boolean) {
        if (authOff) {
            showPhoneInputPage()
        }
    }

    /**
     * Shows the timeout dialog and logs "_rpc_auth_error" with pgn "rpc_auth_pin" and error_code
     * "session_timeout".
     */
    private fun onSessionTimeout(onSessionTimeout: Boolean) {
        if (onSessionTimeout) {
            showTimeoutDialog()
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_pin"
            ctx["error_code"] = "session_timeout"
            tracker.logger.send("_rpc_auth_error", ctx)
        }
    }

    /**
     * On true, this hides the keyboard, restores the main pages and moves to the completion page
     * (index 2). The close button is made invisible, which keeps its space in the layout. It then
     * sends the completion broadcast, limited to this app's package, and logs a page view for
     * "rpc_auth_complete". The activity is not finished here.
     */
    private fun onAuthComplete(isLocked: Boolean) {
        if (isLocked) {
            // The keyboard is hidden only when some view has focus, because hiding it needs a
            // window token.
            val inputManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (currentFocus != null && inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken, 0
                )
            }
            showMainPages()
            closeButton.visibility = View.INVISIBLE
            val tab = tabLayout.getTabAt(2)!!
            tab.select()
            viewPager.setCurrentItem(2)
            authCompleteIntent.setPackage(applicationContext.packageName)
            applicationContext.sendBroadcast(authCompleteIntent)
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_complete"
            tracker.logger.send("_rpc_pv", ctx)
        }
    }

    /**
     * A true value finishes through finishWithAuthResult; a false value is ignored.
     */
    private fun onFinishRequested(isBackAvailable: Boolean) {
        if (isBackAvailable) {
            finishWithAuthResult()
        }
    }

    /**
     * result serves only as a null guard. The value saved is the lastResult field, and the new
     * request type is stored first so onStop later saves the same type.
     */
    private fun onStateChanged(result: SmsAuthDto?, requestType: Int?) {
        if (result != null && requestType != null) {
            this.requestType = requestType
            saveState(lastResult, this.requestType)
        }
    }

    /**
     * On true, this logs a page view for "rpc_auth_audit_lock", hides the keyboard, records the
     * lock state as true and hides the tabs, pager and page title. The toolbar's visibility
     * follows SmsAuthConfig. The locked fragment then goes into the error container with replace,
     * so repeated values do not stack fragments.
     */
    private fun showAuthLockedPage(isAuditLocked: Boolean) {
        if (isAuditLocked) {
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_audit_lock"
            tracker.logger.send("_rpc_pv", ctx)
            val inputManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (currentFocus != null && inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken, 0
                )
            }
            SmsAuthLockState.update(this, true)
            tabLayout.visibility = View.GONE
            viewPager.visibility = View.GONE
            toolbar.visibility =
                    if (SmsAuthConfig.isToolbarVisible()) View.VISIBLE else View.GONE
            pageTitle.visibility = View.GONE
            errorFragmentContainer.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                    .replace(R.id.sms_auth_error_fragment_container, SmsAuthLockedFragment())
                    .commit()
        }
    }

    /**
     * Differs from the audit lock page in three ways: the lock state is recorded as false, the
     * toolbar and page title keep their current visibility, and SmsAuthUserLockedFragment is
     * shown.
     */
    private fun showPinLockedPage(isPinLocked: Boolean) {
        if (isPinLocked) {
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_lock"
            tracker.logger.send("_rpc_pv", ctx)
            val inputManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (currentFocus != null && inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken, 0
                )
            }
            SmsAuthLockState.update(this, false)
            tabLayout.visibility = View.GONE
            viewPager.visibility = View.GONE
            errorFragmentContainer.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.sms_auth_error_fragment_container, SmsAuthUserLockedFragment()
                    )
                    .commit()
        }
    }

    /**
     * Clears the lock state, sends the completion broadcast (with any extra already added by
     * setAuthenticatedExtra), returns RESULT_OK to the caller and finishes.
     */
    override fun finishWithAuthResult() {
        SmsAuthLockState.update(this, false)
        authCompleteIntent.setPackage(applicationContext.packageName)
        applicationContext.sendBroadcast(authCompleteIntent)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * The extra is only ever added, never removed, so once set it stays on authCompleteIntent for
     * the rest of this activity's life.
     */
    private fun setAuthenticatedExtra(authenticated: Boolean) {
        if (authenticated) {
            authCompleteIntent.putExtra("rakuten.intent.extra.AUTHENTICATED", true)
        }
    }

    /**
     * Both branches write the same three keys to "SMS_AUTH_PREF"; only ResultStatus differs. For
     * example, with authenticated false and a result whose resultStatus is "SUCCESS", the value
     * "SYSTEM_ERROR" is stored. When result is null, putString receives null, which removes the
     * AuthStatus key. apply writes in the background.
     */
    private fun saveState(result: SmsAuthDto?, requestType: Int) {
        val pref = getSharedPreferences(
            "SMS_AUTH_PREF", Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        if (RPCPreferenceUtilsImpl(
                        this
                ).isPartnerLoggedIn()
            && authenticated
        ) {
            editor.putString(
                "AuthStatus", result?.authStatus
            )
            editor.putString("ResultStatus", result?.resultStatus)
            editor.putInt("RequestType", requestType)
            editor.apply()
        } else {
            editor.putString(
                "AuthStatus", result?.authStatus
            )
            editor.putString("ResultStatus", "SYSTEM_ERROR")
            editor.putInt("RequestType", requestType)
            editor.apply()
        }
    }

    /**
     * Called by the listener interface; the value only affects what saveState stores.
     */
    override fun setAuthenticated(authenticated: Boolean) {
        this.authenticated = authenticated
    }

    /**
     * On "SUCCESS" the result goes back to the view model with step 1 and the loading dialog stays
     * up. Any other status, or a null result, hides the loading dialog and shows the error through
     * SmsAuthErrors.
     */
    private fun handleCheckResult(result: SmsAuthDto?) {
        if (result?.resultStatus != null && result.resultStatus == "SUCCESS") {
            viewModel.handleStatusResponse(result, 1)
        } else {
            showLoading(false)
            SmsAuthErrors.show(this, result)
        }
    }

    /**
     * Always hides the loading dialog, then lets the view model interpret the result as a token
     * response.
     */
    private fun handleErrorResult(result: SmsAuthDto?) {
        showLoading(false)
        viewModel.handleTokenResponse(result)
    }

    /**
     * On "SUCCESS" the result is passed on with step 3. Otherwise it is treated as a verify
     * response, including a null result.
     */
    private fun handleCompleteResult(result: SmsAuthDto?) {
        showLoading(false)
        if (result?.resultStatus != null && result.resultStatus == "SUCCESS") {
            viewModel.handleStatusResponse(result, 3)
        } else {
            viewModel.handleVerifyResponse(result)
        }
    }

    /**
     * Hides the loading dialog and always passes the result to the verify handler, whatever its
     * status.
     */
    private fun handleStatusResult(result: SmsAuthDto?) {
        showLoading(false)
        viewModel.handleVerifyResponse(result)
    }

    /**
     * On "SUCCESS" the result is passed on with step 2; otherwise it is handled as a token
     * response.
     */
    private fun handleSendResult(result: SmsAuthDto?) {
        showLoading(false)
        if (result?.resultStatus != null && result.resultStatus == "SUCCESS") {
            viewModel.handleStatusResponse(result, 2)
        } else {
            viewModel.handleTokenResponse(result)
        }
    }

    /**
     * Value 2 sends the stored PIN code for verification again, and value 3 shows the barcode
     * dialog. Any other value is ignored.
     */
    private fun handleRequestType(requestType: Int) {
        when (requestType) {
            2 -> {
                VerifySmsAuthLauncher(
                    viewModel, this, SmsAuthConfig.appId(),
                    SmsAuthConfig.version(), SmsAuthConfig.appKey(), SmsAuthConfig.deviceId(),
                    pinCode!!
                )()
            }

            3 -> BarcodeDialogs.show(this)
        }
    }

    /**
     * Value 2 requests an SMS again for the stored phone number, and value 3 shows the barcode
     * dialog. Other values are ignored.
     */
    private fun handleResendPhone(requestType: Int) {
        when (requestType) {
            2 -> {
                RequestSmsAuthLauncher(
                    viewModel, this, SmsAuthConfig.appId(),
                    SmsAuthConfig.version(), SmsAuthConfig.appKey(), SmsAuthConfig.deviceId(),
                    phoneNumber!!
                )()
            }

            3 -> BarcodeDialogs.show(this)
        }
    }

    /**
     * Keeps only digits and accepts exactly 4 or 6 of them. For example, "12-34" posts "1234",
     * while "12345" has 5 digits and posts "". postValue delivers on the main thread, and if
     * several values are posted before delivery, only the last one arrives.
     */
    override fun setPinCode(pinCode: String) {
        val numericPin =
                pinCode.filter { c: Char ->
                    Character.isDigit(
                        c
                    )
                }
        if (numericPin.length == 4 || numericPin.length == 6) {
            viewModel.pinCodeInput.postValue(numericPin)
        } else {
            viewModel.pinCodeInput.postValue("")
        }
    }

    /**
     * Keeps only digits and accepts exactly 11. For example, "012-3456-7890" becomes "01234567890"
     * and is posted, while a 10-digit input posts "".
     */
    override fun setPhoneNumber(phoneNumber: String) {
        val filteredNumber =
                phoneNumber.filter { c: Char ->
                    Character.isDigit(
                        c
                    )
                }
        if (filteredNumber.length == 11) {
            viewModel.phoneNumberInput.postValue(filteredNumber)
        } else {
            viewModel.phoneNumberInput.postValue("")
        }
    }

    /**
     * A non-empty number shows the loading dialog, keeps its digits, sets stepState to 1, starts
     * the SMS request and logs the send click. An empty value shows the phone error dialog and
     * logs "invalid_phone_number" instead.
     */
    private fun handlePhoneSubmit(phoneNumber: String) {
        if (phoneNumber.isNotEmpty()) {
            showLoading(true)
            this.phoneNumber = phoneNumber.replace("[^0-9]".toRegex(), "").trim { it <= ' ' }
            viewModel.stepState = 1
            RequestSmsAuthLauncher(
                viewModel, this, SmsAuthConfig.appId(),
                SmsAuthConfig.version(), SmsAuthConfig.appKey(),
                SmsAuthConfig.deviceId(), this.phoneNumber!!
            )()
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_phone"
            ctx["target"] = "auth_send"
            tracker.logger.send("_rpc_click", ctx)
        } else {
            showErrorDialog(
                getString(R.string.rpcsdk_sms_auth_error_phone_number_title),
                getString(R.string.rpcsdk_sms_auth_error_phone_number_message),
                getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorPhoneNumberDialog"
            )
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_phone"
            ctx["error_code"] = "invalid_phone_number"
            tracker.logger.send("_rpc_auth_error", ctx)
        }
    }

    /**
     * Works like handlePhoneSubmit for the PIN code: it stores the digits, starts verification and
     * logs the send click, or on an empty value shows the PIN error dialog and logs
     * "invalid_pin_code".
     */
    private fun handlePinSubmit(pinCode: String) {
        if (pinCode.isNotEmpty()) {
            showLoading(true)
            this.pinCode = pinCode.replace("[^0-9]".toRegex(), "").trim { it <= ' ' }
            viewModel.stepState = 1
            VerifySmsAuthLauncher(
                viewModel, this, SmsAuthConfig.appId(),
                SmsAuthConfig.version(), SmsAuthConfig.appKey(),
                SmsAuthConfig.deviceId(), this.pinCode!!
            )()
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_pin"
            ctx["target"] = "auth_send"
            tracker.logger.send("_rpc_click", ctx)
        } else {
            showErrorDialog(
                getString(R.string.rpcsdk_sms_auth_error_pin_code_title),
                getString(R.string.rpcsdk_sms_auth_error_pin_code_message),
                getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorPinCodeDialog"
            )
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_pin"
            ctx["error_code"] = "invalid_pin_code"
            tracker.logger.send("_rpc_auth_error", ctx)
        }
    }

    /**
     * Value 2 runs the setup task again and value 3 shows the barcode dialog; other values are
     * ignored.
     */
    private fun handleSendCodeRequest(retryType: Int) {
        when (retryType) {
            2 -> {
                // Unlike the other tasks, the setup task gets the application context rather than
                // the activity.
                SmsAuthSetupTask(
                    viewModel, applicationContext, SmsAuthConfig.appId(),
                    SmsAuthConfig.version(), SmsAuthConfig.appKey(), SmsAuthConfig.deviceId()
                )()
            }

            3 -> BarcodeDialogs.show(this)
        }
    }

    /**
     * Returns to the phone number page and clears its text.
     */
    fun showPhoneInputPage() {
        // Restores the main views, which also records the lock state as false, before switching
        // pages.
        showMainPages()
        (pagerAdapter.pages[0] as SmsAuthPhoneFragment).errorText?.text = ""
        val tab = tabLayout.getTabAt(0)!!
        tab.select()
        viewPager.setCurrentItem(0)
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            // Each show call dismisses any earlier dialog, creates a new one and replaces the
            // stored reference. A hide call dismisses only the dialog that reference currently
            // points to.
            loadingDialog?.dismiss()
            loadingDialog = ProgressDialog.show(
                this,
                null,
                getString(R.string.rpcsdk_sms_auth_loading),
                true
            )
        } else {
            // The reference is not cleared here, so a later show call dismisses this
            // already-dismissed dialog again before creating a new one.
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Inverse of the lock pages. It records the lock state as false, hides the error container and
     * makes the toolbar, title, pager and tabs visible again. A locked fragment left in the
     * container stays there, only hidden.
     */
    private fun showMainPages() {
        SmsAuthLockState.update(this, false)
        errorFragmentContainer.visibility = View.GONE
        toolbar.visibility = View.VISIBLE
        pageTitle.visibility = View.VISIBLE
        viewPager.visibility = View.VISIBLE
        tabLayout.visibility = View.VISIBLE
    }

    /**
     * A true value restores the main pages, clears the PIN page error text and moves to tab 1; a
     * false value does nothing.
     */
    private fun showCodeEntryPage(showMainPage: Boolean) {
        if (showMainPage) {
            showMainPages()
            val pinFragment = pagerAdapter.pages[1] as SmsAuthPinFragment
            pinFragment.errorText?.text = ""
            val tab = tabLayout.getTabAt(1)!!
            tab.select()
            viewPager.setCurrentItem(1)
        }
    }

    /**
     * Shows the previous-request dialog and logs the error under the page given by the value: 2
     * maps to "rpc_auth_phone", 3 to "rpc_auth_pin" and anything else to "unknown".
     */
    private fun showOngoingRequestError(error: Int) {
        showPreviousRequestDialog()
        val ctx = HashMap<String, String>()
        ctx["pgn"] = when (error) {
            2 -> "rpc_auth_phone"
            3 -> "rpc_auth_pin"
            else -> "unknown"
        }
        ctx["error_code"] = "previous_request_ongoing"
        tracker.logger.send("_rpc_auth_error", ctx)
    }

    /**
     * Uses the same value-to-page mapping as showOngoingRequestError, but shows the
     * authentication-off dialog and logs "authentication_off".
     */
    private fun showAuthOffError(error: Int) {
        showAuthOffDialog()
        val ctx = HashMap<String, String>()
        ctx["pgn"] = when (error) {
            2 -> "rpc_auth_phone"
            3 -> "rpc_auth_pin"
            else -> "unknown"
        }
        ctx["error_code"] = "authentication_off"
        tracker.logger.send("_rpc_auth_error", ctx)
    }

    /**
     * Shows the same dialog and sends the same tracking event as the empty-input branch of
     * handlePhoneSubmit.
     */
    private fun showPhoneError(invalid: Boolean) {
        if (invalid) {
            showErrorDialog(
                getString(R.string.rpcsdk_sms_auth_error_phone_number_title),
                getString(R.string.rpcsdk_sms_auth_error_phone_number_message),
                getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorPhoneNumberDialog"
            )
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_phone"
            ctx["error_code"] = "invalid_phone_number"
            tracker.logger.send("_rpc_auth_error", ctx)
        }
    }

    /**
     * Shows the same dialog and sends the same tracking event as the empty-input branch of
     * handlePinSubmit.
     */
    private fun showPinError(invalid: Boolean) {
        if (invalid) {
            showErrorDialog(
                getString(R.string.rpcsdk_sms_auth_error_pin_code_title),
                getString(R.string.rpcsdk_sms_auth_error_pin_code_message),
                getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorPinCodeDialog"
            )
            val ctx = HashMap<String, String>()
            ctx["pgn"] = "rpc_auth_pin"
            ctx["error_code"] = "invalid_pin_code"
            tracker.logger.send("_rpc_auth_error", ctx)
        }
    }

    /**
     * The value is not read. The dialog has no title and uses the tag "ErrorNoNetworkDialog".
     */
    override fun showNetworkError(result: Int) {
        showErrorDialog(
            null,
            getString(R.string.rpcsdk_sms_auth_error_network_down),
            getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorNoNetworkDialog"
        )
    }

    fun showMaintenanceError(result: Int) {
        showErrorDialog(
            getString(R.string.rpcsdk_sms_auth_error_maintenance_title),
            getString(R.string.rpcsdk_sms_auth_error_maintenance_message),
            getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorMaintenanceDialog"
        )
    }

    /**
     * Shows the same message and tag as showApiOtherError; the value is not read.
     */
    override fun showDefaultError(result: Int) {
        showErrorDialog(
            null,
            getString(R.string.rpcsdk_sms_auth_error_api_other_errors),
            getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorDefaultDialog"
        )
    }

    override fun showApiOtherError(result: Int) {
        showErrorDialog(
            null,
            getString(R.string.rpcsdk_sms_auth_error_api_other_errors),
            getString(R.string.rpcsdk_sms_auth_option_ok), "ErrorDefaultDialog"
        )
    }

    /**
     * Displays the authentication off dialog; confirming it finishes the activity.
     */
    fun showAuthOffDialog() {
        // Only the positive button finishes the activity; closing the dialog in any other way
        // leaves the user on the current page.
        val dialog = AlertDialog.Builder(
            this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert
        )
        dialog.setTitle(null)
            .setMessage(R.string.rpcsdk_sms_auth_error_authentication_off_message)
            .setPositiveButton(
                R.string.rpcsdk_sms_auth_option_ok, this::onAuthOffConfirmed
            )
        dialog.show()
    }

    /**
     * Shows the session timeout dialog; confirming it returns to the phone number page.
     */
    fun showTimeoutDialog() {
        val dialog = AlertDialog.Builder(
            this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert
        )
        dialog.setTitle(null)
            .setMessage(
                getString(R.string.rpcsdk_sms_auth_error_authentication_timeout)
            )
            .setPositiveButton(
                getString(R.string.rpcsdk_sms_auth_option_ok), this::onTimeoutConfirmed
            )
        dialog.show()
    }

    /**
     * Displays an error dialog when a previous authentication request is still ongoing, with an
     * option to go on to the PIN code page.
     */
    fun showPreviousRequestDialog() {
        val dialog = AlertDialog.Builder(
            this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert
        )
        // The negative button has no listener, so it only closes the dialog; the positive button
        // moves on to the PIN page.
        dialog.setTitle(null)
            .setMessage(R.string.rpcsdk_sms_auth_error_previous_request_ongoing)
            .setNegativeButton(R.string.rpcsdk_sms_auth_option_close, null)
            .setPositiveButton(
                R.string.rpcsdk_sms_auth_option_next,
                this::onPreviousRequestNext
            )
        dialog.show()
    }

    /**
     * Tells the user that they were already authenticated after entering the phone number;
     * confirming it finishes the activity.
     */
    fun showAuthenticatedDialog() {
        val dialog = AlertDialog.Builder(
            this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert
        )
        dialog.setTitle(null)
            .setMessage(R.string.rpcsdk_sms_auth_error_authenticated_after_phone_input)
            .setPositiveButton(R.string.rpcsdk_sms_auth_option_ok, this::onCloseConfirmed)
        dialog.show()
    }

    /**
     * Displays an error dialog with a specific title and message.
     */
    fun showErrorDialog(title: String?, message: String?, action: String?, tag: String?) {
        // The dialog fragment is added with its tag rather than replacing anything, so two calls
        // with the same tag show two dialogs. Title, message and action are read back from the
        // arguments bundle, and any of them may be null.
        val transaction = supportFragmentManager.beginTransaction()
        val errorDialog: Fragment = SmsAuthErrorDialogFragment()
        val arguments = Bundle()
        arguments.putString("title", title)
        arguments.putString("message", message)
        arguments.putString("action", action)
        errorDialog.setArguments(arguments)
        transaction.add(errorDialog, tag).commit()
    }

    /**
     * Starts the sms authentication process by calling the [SmsAuthViewModel.startAuthentication] method.
     */
    override fun startAuthCheck() {
        // stepState is set before the start call, and the application context is passed, not the
        // activity.
        viewModel.stepState = 1
        viewModel.startAuthentication(
            applicationContext, SmsAuthConfig.appId(), SmsAuthConfig.version(),
            SmsAuthConfig.appKey(), SmsAuthConfig.deviceId()
        )
    }

    companion object {
        // Pads the root layout by the system bar insets and consumes them.
        private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // The root view is padded by the system bar insets, and CONSUMED is returned so its
            // children do not apply the same insets again.
            val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            return WindowInsetsCompat.CONSUMED
        }
    }
}
