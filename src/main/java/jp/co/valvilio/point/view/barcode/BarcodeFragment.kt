/*
 * Drives a barcode card screen from the LiveData streams of a BarcodeViewModel. setupViewModels
 * routes apiState, status, level1, level2 and completionEvent to handler methods, and
 * onStateChanged first hides the card, spinner, missing and blacklisted views and then shows the
 * one that fits the new state. On resume, and from the retry button, the fragment either runs a
 * pending device compatibility check, whose result comes back through onCompatibilityLoaded, or
 * loads barcode data directly; applyCompatibility then decides whether to load, renew or stop. A
 * main-thread Handler posts a refresh for the barcode's renewAfter time, and refreshIfNeeded holds
 * that refresh back until onVisibilityChanged reports the fragment visible. Outcomes also go to
 * the activity-scoped BarcodeApiRouter, whose secondaryDeferred is completed only if it is not
 * already complete.
 */
package jp.co.valvilio.point.view.barcode

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.point.data.repository.BarcodeRepositoryImpl
import jp.co.valvilio.point.data.repository.BeginnerLimitRepositoryImpl
import jp.co.valvilio.point.data.repository.CompatibilityRepositoryImpl
import jp.co.valvilio.point.data.repository.PointRepositoryImpl
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse
import jp.co.valvilio.point.model.beginnerlimit.Level1
import jp.co.valvilio.point.model.beginnerlimit.Level2
import jp.co.valvilio.point.model.compatibility.AppDetails
import jp.co.valvilio.point.model.compatibility.CompatibilityInfo
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.ApiConstants
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.point.view.compatibility.CompatibilityListener
import jp.co.valvilio.point.view.dialog.BarcodeDialogs
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointsViewModelFactory
import jp.co.valvilio.pointpartner.partnersdk.utility.ConnectivityReceiver
import jp.co.valvilio.pointpartner.partnersdk.utility.VisibilityListener
import jp.co.valvilio.pointpartner.partnersdk.web.RPCWebViewActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class BarcodeFragment : Fragment(), View.OnClickListener, CompatibilityListener, VisibilityListener {

    /**
     * Registered in onStart and unregistered and cleared in onStop, so null means no receiver is
     * registered.
     */
    var connectivityReceiver: ConnectivityReceiver? = null
    /**
     * Assigned in onAttach; onBarcodeLoaded also casts it to RPCBarcodeActivity, so the host must
     * be of that type when a refresh is reported.
     */
    var barcodeListener: BarcodeEventListener? = null

    /**
     * The alert that is currently showing; every builder in this class dismisses it before showing
     * a new one, so these alerts never stack.
     */
    var alertDialog: AlertDialog? = null
    lateinit var cardLayout: RPCPointCardLayout
    lateinit var missingView: View
    lateinit var blacklistedView: View
    lateinit var spinner: View

    /**
     * Set by the retry button so that the next onBarcodeLoaded tells the activity a refresh
     * finished; onBarcodeLoaded then clears it.
     */
    @JvmField var pendingRefresh = false

    /**
     * The last value passed to applyCompatibility, including null.
     */
    var compatibilityInfo: CompatibilityInfo? = null
    /**
     * After showLevel1Limit or showLevel2Limit receives data, at most one of these two limits is
     * non-null.
     */
    @JvmField var level1Limit: Level1? = null
    @JvmField var level2Limit: Level2? = null
    /**
     * Built once in onCreateView and reused; showLevel1Limit fills in its text before showing it.
     */
    var primaryDialog: Dialog? = null
    var secondaryDialog: Dialog? = null
    lateinit var viewModel: BarcodeViewModel
    lateinit var activityViewModel: BarcodeApiRouter
    lateinit var preferences: RPCPreferenceUtilsImpl
    /**
     * Bound to the main looper so refreshRunnable runs on the UI thread; onStop removes every
     * callback posted to it.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val refreshRunnable = Runnable { this.refreshIfNeeded() }
    /**
     * True only after the beginner limit notice is first recorded while the current view exists;
     * onDestroyView resets it.
     */
    var limitNoticeShown = false
    /**
     * The renewAfter value the timer was last scheduled for; scheduleRenewal skips rescheduling
     * when it has not changed.
     */
    var lastRenewAfter: String? = null
    /**
     * Mirrors onVisibilityChanged; refreshes that come due while this is false are deferred.
     */
    @JvmField var visible = false
    /**
     * Records that a refresh came due while the fragment was hidden, so onVisibilityChanged can
     * run it once.
     */
    @JvmField var refreshPending = false

    fun scheduleRenewal() {
        // Starts a barcode info fetch but does not wait for it; the lines below read whatever info
        // value is current right now.
        viewModel.viewModelScope.launch { FetchBarcodeInfo(viewModel)() }
        val info = viewModel.info.value
        val renewAfter = info?.renewAfter ?: ""
        // An unchanged renewAfter keeps the timer already posted. A missing renewAfter maps to "",
        // so two missing values also count as unchanged.
        if (lastRenewAfter == renewAfter) return
        lastRenewAfter = renewAfter
        // Removes the old timer first, so at most one refresh stays queued on the handler.
        handler.removeCallbacks(refreshRunnable)
        // Example: if renewAfter parses to now plus 30000 ms, the refresh is posted 30 s later; a
        // time already past gives delay <= 0 and refreshes at once.
        val delay = BarcodeViewModel.parseTimestamp(renewAfter) - System.currentTimeMillis()
        if (delay <= 0) {
            refreshIfNeeded()
        } else {
            handler.postDelayed(refreshRunnable, delay)
        }
    }

    fun refreshIfNeeded() {
        // When hidden, the refresh is only remembered; onVisibilityChanged replays it once the
        // fragment is visible.
        if (!visible) {
            refreshPending = true
            return
        }
        // While a compatibility check is pending, no barcode load starts here; onResume and the
        // retry button run the check first and onCompatibilityLoaded loads afterwards.
        if (preferences.isCompatibilityCheckPending()) return
        // Timed refreshes pass true for the header flag, whereas resume and retry loads pass
        // false.
        loadBarcodeData(true)
    }

    fun showPrimaryDialog(context: Context) {
        // The dialog is built only once. requestFeature must run before setContentView, so the
        // window is set up before the layout is added. The dialog is not shown here.
        if (primaryDialog == null) {
            val dialog = Dialog(context).also { primaryDialog = it }
            dialog.window?.let { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
            dialog.setContentView(R.layout.layout_beginner_primary_dialog)
            dialog.findViewById<Button>(R.id.btn_dialog_close)?.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * Each call builds a new TokenManager from the application context and hands the flag, the
     * preferences and the manager to CompatInfoObserver in the view model scope; the results come
     * back through the observed LiveData.
     */
    fun loadBarcodeData(isAddHeader: Boolean) {
        val repository = TokenDataRepositoryImpl()
        val tokenIssuanceManager =
            TokenManager(requireContext().applicationContext, TokenCipher(requireContext().applicationContext), repository)
        // The preferences are copied to a local value so the coroutine captures the current
        // instance.
        val mPreferences = preferences
        viewModel.viewModelScope.launch {
            CompatInfoObserver(viewModel, isAddHeader, mPreferences, tokenIssuanceManager).observe()
        }
    }

    fun onStatusChanged(status: Int) {
        val currentContext = context
        // Status 2 reloads with the header flag set; status 3 below clears the stored
        // authorization and shows the session error dialog. Any other status does nothing.
        if (status == 2) {
            // 再度APIコール
            loadBarcodeData(true)
            return
        }
        if (status == 3 && activity != null) {
            spinner.visibility = View.GONE
            RPCPreferenceUtilsImpl(context!!.applicationContext).setAuthorized(false)
            activity?.let { BarcodeDialogs.showSessionErrorDialog(it) }
        }
        if (currentContext != null) {
            val pre = RPCPreferenceUtilsImpl(currentContext.applicationContext)
            // When result callbacks are enabled, status 3 also completes the router's pending
            // result as OtherFailedResult. This happens even when no activity is attached, as long
            // as a context exists.
            if (pre.isResultCallbackEnabled() && status == 3) {
                val router = activityViewModel
                val result = OtherFailedResult
                val deferred = router.secondaryDeferred
                if (deferred != null && !deferred.isCompleted) {
                    deferred.complete(result)
                }
            }
        }
    }

    /**
     * The level must be a Level1 or a Level2, because any other type fails the cast. The details
     * URL is fixed when the dialog is first built, and later calls only replace the title and
     * body.
     */
    fun showSecondaryDialog(level: Any) {
        if (secondaryDialog == null) {
            val context = context ?: return
            val url = if (level is Level1) level.detailsUrl else (level as Level2).detailsUrl
            val dialog = Dialog(context).also { secondaryDialog = it }
            dialog.window?.let { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
            dialog.setContentView(R.layout.layout_beginner_secondary_dialog)
            dialog.findViewById<Button>(R.id.btn_dialog_view_details)?.setOnClickListener {
                // The details button opens the help URL in the SDK web view with a fixed title
                // extra, then closes the dialog.
                val currentContext = this.context
                val intent = Intent(currentContext, RPCWebViewActivity::class.java)
                intent.data = Uri.parse(url)
                intent.putExtra("rpcsdk.intent.extra.TITLE", "サンプルポイントカード ヘルプ")
                startActivity(intent)
                dialog.dismiss()
            }
            dialog.findViewById<Button>(R.id.btn_dialog_close)?.setOnClickListener {
                dialog.dismiss()
            }
        }
        val title: String?
        val message: String?
        if (level is Level1) {
            title = level.secondaryTitle
            message = level.secondaryBody
        } else {
            val level2 = level as Level2
            title = level2.secondaryTitle
            message = level2.secondaryBody
        }
        val titleText: TextView? = secondaryDialog?.findViewById(R.id.rpcsdk_beginner_limit_dialog_title)
        val bodyText: TextView? = secondaryDialog?.findViewById(R.id.rpcsdk_beginner_limit_dialog_body)
        titleText?.text = title
        bodyText?.text = message
        secondaryDialog?.show()
    }

    /**
     * Maps a result-detail code to a dialog. Every code except API_MAINTENANCE also calls
     * viewModel.refresh(). An unknown or null code falls through to the system error alert.
     */
    fun showErrorForCode(code: String?) {
        if ("CLIENT_CLOCK" == code) {
            viewModel.refresh()
            showAlert(null, getString(R.string.rpcsdk_barcode_dialog_clock_error))
            return
        } else if ("PERSONA_NON_GRATA" == code) {
            viewModel.refresh()
            showPersonaNonGrataDialog()
            return
        } else if ("API_MAINTENANCE" == code) {
            showAlert(
                getString(R.string.rpcsdk_barcode_dialog_maintenance_title),
                getString(R.string.rpcsdk_barcode_dialog_maintenance_message)
            )
            // Under maintenance, cached barcode info stays in use, and onBarcodeLoaded reschedules
            // its renewal without a refresh.
            if (viewModel.info.value != null) {
                onBarcodeLoaded()
            }
            return
        }
        viewModel.refresh()
        showAlert(null, getString(R.string.rpcsdk_barcode_dialog_system_error))
    }

    /**
     * A null title leaves the alert without a title. The positive button has no listener, so
     * tapping it only closes the alert.
     */
    fun showAlert(title: String?, message: String?) {
        val builder = AlertDialog.Builder(requireContext(), R.style.RPCSDKTheme_Dialog_Alert)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.rpcsdk_close, null)

        alertDialog?.dismiss()
        alertDialog = builder.show()
    }

    fun showLevel1Limit(level1Data: Level1?) {
        // A null level clears the level 2 limit. It also hides the level 1 banner unless the
        // notice was first recorded in this view, in which case the banner stays.
        if (level1Data == null) {
            if (!limitNoticeShown) {
                level1Limit = null
                cardLayout.setBeginnerLimitVisibility(View.GONE)
            }
            level2Limit = null
            val info = viewModel.info.value
            // Points count as usable when pointsUsable is null or equals 1. Usable points hide the
            // warning, either INVISIBLE or GONE depending on whether the notice was shown in this
            // view, and unusable points show it.
            if (info != null && (info.pointsUsable == null || info.pointsUsable!!.toInt() == 1)) {
                if (!limitNoticeShown) {
                    // Reserve a little vertical space below the card
                    cardLayout.setWarningVisibility(View.INVISIBLE)
                } else {
                    cardLayout.setWarningVisibility(View.GONE)
                }
            } else {
                cardLayout.setWarningVisibility(View.VISIBLE)
            }
            return
        }

        // Flag as having seen, and store a flag so we don't show it again
        if (!preferences.isBeginnerLimitNoticed()) {
            limitNoticeShown = true
            preferences.setBeginnerLimitNoticed()
        }

        level1Limit = level1Data
        level2Limit = null

        cardLayout.setWarningVisibility(View.GONE)
        cardLayout.setBeginnerLimitVisibility(View.VISIBLE)
        cardLayout.setBeginnerLimitMessage(level1Data.msg)

        // The primary dialog is shown at most once across launches, and only when both its title
        // and body are present. primaryDialog already exists here because onCreateView built it.
        if (!preferences.isPrimaryDialogShown() && level1Data.primaryBody != null && level1Data.primaryTitle != null) {
            val titleText: TextView? =
                primaryDialog?.findViewById(R.id.rpcsdk_beginner_limit_dialog_title)
            val bodyText: TextView? = primaryDialog?.findViewById(R.id.rpcsdk_beginner_limit_dialog_body)

            val title = level1Limit!!.primaryTitle
            val message = level1Limit!!.primaryBody
            titleText?.text = title
            bodyText?.text = message
            primaryDialog?.show()
            preferences.setPrimaryDialogShown()
        }
    }

    /**
     * A level 2 limit replaces any level 1 limit and hides the points warning in favour of the
     * limit banner.
     */
    fun showLevel2Limit(level2Data: Level2) {
        level1Limit = null
        level2Limit = level2Data

        cardLayout.setWarningVisibility(View.GONE)
        cardLayout.setBeginnerLimitVisibility(View.VISIBLE)
        cardLayout.setBeginnerLimitMessage(level2Data.msg)
    }

    fun applyCompatibility(data: CompatibilityInfo?) {
        compatibilityInfo = data

        // A null result means the check produced no data; the card is hidden and the missing view
        // with its retry button is shown.
        if (data == null) {
            showAlert(null, getString(R.string.rpcsdk_barcode_dialog_no_network_error))
            viewModel.refresh()
            cardLayout.visibility = View.GONE
            missingView.visibility = View.VISIBLE
            spinner.visibility = View.GONE
            return
        }

        when (data.apiStatus) {
            "MAINTENANCE" -> {
                viewModel.refresh()
                // The maintenance alert cannot be cancelled, so it closes only through its button.
                val builder = AlertDialog.Builder(requireContext(), R.style.RPCSDKTheme_Dialog_Alert)
                    .setTitle(R.string.rpcsdk_barcode_dialog_maintenance_title)
                    .setMessage(R.string.rpcsdk_barcode_dialog_maintenance_message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.rpcsdk_option_close), null)

                alertDialog?.dismiss()
                alertDialog = builder.show()

                missingView.visibility = View.VISIBLE
                return
            }
            "SYSTEM_ERROR" -> {
                viewModel.refresh()
                missingView.visibility = View.VISIBLE
                showAlert(null, getString(R.string.rpcsdk_barcode_dialog_system_error))
                return
            }
            "INPUT_ERROR" -> {
                // The gray-device alert appears only while the compatibility check is still marked
                // pending, and the pending mark is cleared right after, so it appears once per
                // pending check.
                if (preferences.isCompatibilityCheckPending()) {
                    showAlert(
                        getString(R.string.rpcsdk_barcode_dialog_device_gray_title),
                        getString(R.string.rpcsdk_barcode_dialog_device_gray_message)
                    )
                }
                // Cached barcode info keeps the card visible; without it, the missing view is
                // shown.
                if (viewModel.info.value != null) {
                    cardLayout.visibility = View.VISIBLE
                } else {
                    missingView.visibility = View.VISIBLE
                }
                preferences.clearCompatibilityCheckPending()
                return
            }
            "SUCCESS" -> {
                preferences.clearCompatibilityCheckPending()

                when (data.compatibility) {
                    // A blacklisted device persists the flag, shows the blacklist view and stops
                    // without loading a barcode.
                    1 -> { //blacklisted
                        preferences.setBlacklisted(true)
                        blacklistedView.visibility = View.VISIBLE
                        val message = compatibilityInfo?.message ?: ""
                        val blackListMsg: TextView = blacklistedView.findViewById(R.id.blacklist_txt)
                        val lineSep = System.lineSeparator()
                        // The message source is chosen in order: an empty message uses the
                        // built-in text, a message containing the line separator is shown as plain
                        // text, and any other message is parsed as HTML.
                        if (TextUtils.isEmpty(message)) {
                            blackListMsg.setText(R.string.rpcsdk_barcode_device_black_message)
                        } else if (message.contains(lineSep)) {
                            blackListMsg.text = message
                        } else {
                            blackListMsg.text = Html.fromHtml(message)
                        }
                        viewModel.refresh()
                        return
                    }
                    2 -> { //suspects_gray
                        // Shown at most once until onCompatibilityLoaded sets the flag again.
                        if (preferences.shouldShowGrayDialog()) {
                            showAlert(
                                getString(R.string.rpcsdk_barcode_dialog_device_gray_title),
                                if (TextUtils.isEmpty(data.message)) getString(R.string.rpcsdk_barcode_dialog_device_gray_message) else data.message
                            )
                            preferences.setShowGrayDialog(false)
                        }
                    }
                    0 //normal
                    -> {}
                    else -> {
                        preferences.setBlacklisted(false)
                        viewModel.refresh()
                        return
                    }
                }
                // For a normal or gray device: with no cached info, a first load starts without
                // the header flag. Cached info with a non-empty barcode number only renews on
                // schedule. An empty number does neither.
                val info = viewModel.info.value
                if (info == null) {
                    loadBarcodeData(false)
                } else if (info.barcodeNumber != null && !info.barcodeNumber!!.isEmpty()) {
                    scheduleRenewal()
                }
                preferences.setBlacklisted(false)
                return
            }
            "BUSINESS_ERROR" -> {
                viewModel.refresh()
                showAlert(null, getString(R.string.rpcsdk_barcode_dialog_no_network_error))
                missingView.visibility = View.VISIBLE
                return
            }
        }

        // default
        showAlert(null, getString(R.string.rpcsdk_barcode_dialog_system_error))
        missingView.visibility = View.VISIBLE
    }

    /**
     * Called for a success state. applyCompatibility runs first; the barcode result is examined
     * only when the device is not blacklisted (compatibility != 1).
     */
    fun handleCompatibilityResult(r: CompatSuccess) {
        val compat = r.compatibilityInfo
        applyCompatibility(compat)

        if (compat != null && compat.compatibility != 1) {
            val bii = r.barcodeInfo
            if (bii != null && bii.resultStatus != null) {
                if ("SUCCESS" == bii.resultStatus) {
                    onBarcodeLoaded()
                } else {
                    // Only the first result-detail entry is used as the error code, and a
                    // non-success result is expected to carry at least one entry.
                    showErrorForCode(bii.resultDetail!![0])
                }
            } else {
                // A missing result or result status goes through the generic system error path.
                showErrorForCode(null)
            }
            updateBarcodeView()
        }
        // The card is shown for a null compatibility result, for SUCCESS and for INPUT_ERROR,
        // after applyCompatibility has set the other views.
        if (compat == null || compat.apiStatus == "SUCCESS" || compat.apiStatus == "INPUT_ERROR") {
            cardLayout.visibility = View.VISIBLE
        }
    }

    fun onStateChanged(s: ApiStatus) {
        // Every state change starts by hiding all four views, so each branch below only has to
        // make its own view visible.
        spinner.visibility = View.GONE
        missingView.visibility = View.GONE
        cardLayout.visibility = View.GONE
        blacklistedView.visibility = View.GONE

        if (s is IdleStatus) {
            spinner.visibility = View.VISIBLE
            return
        }

        if (s is CompatSuccess) {
            val baseInfo = s.barcodeInfo
            // callApi marks a state produced by an API call, and only such a state completes the
            // router's pending result as SuccessResult.
            if (s.callApi) {
                val router = activityViewModel
                val result = SuccessResult
                val deferred = router.secondaryDeferred
                if (deferred != null && !deferred.isCompleted) {
                    deferred.complete(result)
                }
            }

            // A success state must carry compatibility info. Blacklisted devices and successful
            // barcode results both go through handleCompatibilityResult.
            if (s.compatibilityInfo!!.compatibility == 1 || baseInfo != null && "SUCCESS" == baseInfo.resultStatus) {
                handleCompatibilityResult(s)
                return
            }

            // A maintenance result whose first detail is API_MAINTENANCE keeps cached info on
            // screen and renews it; with nothing cached, the maintenance alert and the missing
            // view are shown.
            if (baseInfo != null && "MAINTENANCE" == baseInfo.resultStatus && "API_MAINTENANCE" == baseInfo.resultDetail!![0]) {
                if (viewModel.info.value == null) {
                    showAlert(
                        getString(R.string.rpcsdk_barcode_dialog_maintenance_title),
                        getString(R.string.rpcsdk_barcode_dialog_maintenance_message)
                    )
                    missingView.visibility = View.VISIBLE
                } else {
                    handleCompatibilityResult(s)
                    scheduleRenewal()
                }
            } else {
                // Any other non-success barcode result is reported as a network problem.
                missingView.visibility = View.VISIBLE
                showAlert(null, getString(R.string.rpcsdk_barcode_dialog_no_network_error))
            }
            return
        }

        if (s is CompatError) {
            val router = activityViewModel
            val result = FailedResult
            val deferred = router.secondaryDeferred
            if (deferred != null && !deferred.isCompleted) {
                deferred.complete(result)
            }
            // For an error state onErrorCode maps the view model's errorCode, set before this
            // state, to a dialog.
            onErrorCode(s, viewModel.errorCode.value)
        }
    }

    /**
     * The host activity must implement BarcodeEventListener, or attaching throws
     * IllegalArgumentException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BarcodeEventListener) {
            barcodeListener = context
        } else {
            throw IllegalArgumentException(
                context.javaClass.name +
                        " does not implement " + BarcodeEventListener::class.java.name
            )
        }
    }

    override fun onClick(v: View) {
        // Retry runs the pending compatibility check, with this fragment as its listener, instead
        // of a direct load; otherwise it loads the barcode without the header flag.
        if (v.id == R.id.rpcsdk_btn_barcode_missing_refresh) {
            if (preferences.isCompatibilityCheckPending()) {
                val dfi = preferences.getDfi()
                val version = "3.1.0"
                val appDetails = AppDetails(
                    ApiConstants.PRODUCT_CODE,
                    ApiConstants.SDK_ID,
                    0,
                    dfi,
                    version
                )
                val tm = requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val mPreferences = preferences
                viewModel.viewModelScope.launch {
                    FetchCompatibilityInfo(
                        viewModel, tm, wm, appDetails, this@BarcodeFragment, mPreferences
                    )()
                }
            } else {
                loadBarcodeData(false)
            }
            // Set on both paths, so whichever load finishes next reports the refresh to the
            // activity.
            pendingRefresh = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, s: Bundle?): View {
        val view = inflater.inflate(R.layout.rpcsdk_fragment_barcode, container, false)

        cardLayout = view.findViewById(R.id.barcode_card)
        cardLayout.setPresenter(this)

        spinner = view.findViewById(R.id.barcode_spinner)

        missingView = view.findViewById(R.id.barcode_missing)
        view.findViewById<View>(R.id.rpcsdk_btn_barcode_missing_refresh).setOnClickListener(this)

        blacklistedView = view.findViewById(R.id.barcode_blacklisted)
        // preferences is assigned only in onViewCreated, after this method. The observers
        // registered here are tied to viewLifecycleOwner, so LiveData delivers to them only once
        // that lifecycle is started, which comes after onViewCreated.
        setupViewModels()

        // The primary dialog is built here so showLevel1Limit can fill in and show it later.
        showPrimaryDialog(requireContext())
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view then treats the beginner notice as not yet shown in that view.
        limitNoticeShown = false
    }

    override fun onResume() {
        super.onResume()
        // A pending compatibility check replaces the barcode load on resume; the load follows from
        // onCompatibilityLoaded.
        if (preferences.isCompatibilityCheckPending()) {
            val dfi = preferences.getDfi()
            val version = "3.1.0"
            val appDetails = AppDetails(
                ApiConstants.PRODUCT_CODE,
                ApiConstants.SDK_ID,
                0,
                dfi,
                version
            )
            val tm = requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val mPreferences = preferences
            viewModel.viewModelScope.launch {
                FetchCompatibilityInfo(
                    viewModel, tm, wm, appDetails, this@BarcodeFragment, mPreferences
                )()
            }
            return
        }
        // With no check pending, each resume reloads the barcode without the header flag.
        loadBarcodeData(false)
    }

    override fun onStart() {
        super.onStart()

        // The null check keeps the receiver from being registered twice.
        if (connectivityReceiver == null) {
            connectivityReceiver = ConnectivityReceiver(this)
            val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            context!!.registerReceiver(connectivityReceiver, intentFilter)
        }

        // Without cached info there is nothing to renew. lastRenewAfter is left unchanged, so a
        // later scheduleRenewal with the same renewAfter keeps this timer instead of posting a
        // second one.
        val info = viewModel.info.value ?: return
        val renewAfter = info.renewAfter ?: ""
        val delay = BarcodeViewModel.parseTimestamp(renewAfter) - System.currentTimeMillis()
        // As in scheduleRenewal, a renewAfter that has already passed triggers an immediate
        // refresh, which is still deferred if the fragment is hidden.
        if (delay <= 0) {
            refreshIfNeeded()
        } else {
            handler.postDelayed(refreshRunnable, delay)
        }
    }

    override fun onStop() {
        super.onStop()

        if (connectivityReceiver != null) {
            context!!.unregisterReceiver(connectivityReceiver)
            connectivityReceiver = null
        }

        // Passing null removes all pending callbacks and messages, including refreshRunnable;
        // onStart posts the refresh again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        preferences = RPCPreferenceUtilsImpl(requireContext())
    }

    /**
     * s must be a CompatError or null; with a null s, the 400 branch fails on the non-null
     * assertion. After the dialog, the card or the missing view is shown depending on whether
     * barcode info is cached, except in the early return below.
     */
    fun onErrorCode(s: ApiStatus, statusCode: Int?) {
        val error = s as CompatError?

        when (statusCode) {
            -201 -> {
                showAlert(null, getString(R.string.rpcsdk_barcode_dialog_no_network_error))
            }
            400 -> {
                var errorCode: String? = null
                val bii: BarcodeNumberInfoResponse?
                bii = error!!.barcodeInfo
                // Only a BUSINESS_ERROR result is inspected, and only its first detail.
                // PERSONA_NON_GRATA returns early with the missing view. INVALID_CLIENT with
                // cached info redraws the card before the system error alert.
                if (bii != null && "BUSINESS_ERROR" == bii.resultStatus) {
                    errorCode = bii.resultDetail!![0]
                    if ("PERSONA_NON_GRATA" == errorCode) {
                        missingView.visibility = View.VISIBLE
                        showErrorForCode("PERSONA_NON_GRATA")
                        return
                    }
                    if ("INVALID_CLIENT" == errorCode && viewModel.info.value != null) {
                        updateBarcodeView()
                    }
                }
                showAlert(null, getString(R.string.rpcsdk_barcode_dialog_system_error))
            }
            500 -> {
                // Unlike showAlert, this alert and the maintenance alert below cannot be cancelled
                // and use the close option as a negative button.
                val builder = AlertDialog.Builder(requireContext(), R.style.RPCSDKTheme_Dialog_Alert)
                    .setTitle(R.string.system_error_title)
                    .setMessage(R.string.system_error_body)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.rpcsdk_option_close), null)
                alertDialog?.dismiss()
                alertDialog = builder.show()
            }
            503 -> {
                val builder = AlertDialog.Builder(requireContext(), R.style.RPCSDKTheme_Dialog_Alert)
                    .setTitle(R.string.rpcsdk_barcode_dialog_maintenance_title)
                    .setMessage(R.string.rpcsdk_barcode_dialog_maintenance_message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.rpcsdk_option_close), null)
                alertDialog?.dismiss()
                alertDialog = builder.show()
            }
            else -> {
                showAlert(null, getString(R.string.rpcsdk_barcode_dialog_system_error))
            }
        }

        if (viewModel.info.value != null) {
            cardLayout.visibility = View.VISIBLE
        } else {
            missingView.visibility = View.VISIBLE
        }
    }

    /**
     * The completion event completes the router's pending result as CacheHitAndSkippedResult,
     * unless it is already complete.
     */
    fun onCompletionEvent(event: Unit) {
        val router = activityViewModel
        val result = CacheHitAndSkippedResult
        val deferred = router.secondaryDeferred
        if (deferred != null && !deferred.isCompleted) {
            deferred.complete(result)
        }
    }

    fun onBarcodeLoaded() {
        scheduleRenewal()
        val info = viewModel.info.value
        // The not-usable dialog needs three conditions: info is missing or pointsUsable is present
        // and not 1, the info is not from cache, and the user has not opted out. Example: a fresh
        // response with pointsUsable 0 shows it; pointsUsable null does not.
        if ((info == null || info.pointsUsable != null && info.pointsUsable!!.toInt() != 1)
            && (info == null || !info.fromCacheData) && preferences.shouldShowPointsNotUsableDialog()
        ) {
            showPointsNotUsableDialog(true)
        }
        // The barcode listener is cast to RPCBarcodeActivity here, so a refresh started by retry
        // reaches the activity only through that type.
        if (pendingRefresh) {
            (barcodeListener as RPCBarcodeActivity).onBarcodeRefreshed()
            pendingRefresh = false
        }
    }

    override fun onCompatibilityLoaded(info: CompatibilityInfo?) {
        // Re-enables the gray-device alert for the compatibility result that follows.
        preferences.setShowGrayDialog(true)
        if (info != null) {
            val barcodeInfo = viewModel.info.value
            if (barcodeInfo != null) {
                // Cached info must have a renewAfter here. The header flag is true only when that
                // time has already passed; for example, a renewAfter 5 s in the past gives a
                // non-positive difference and passes true.
                val renewAfter = barcodeInfo.renewAfter!!
                loadBarcodeData(BarcodeViewModel.parseTimestamp(renewAfter) - System.currentTimeMillis() <= 0)
            } else {
                loadBarcodeData(false)
            }
            viewModel.viewModelScope.launch { FetchBarcodeInfo(viewModel)() }
            return
        }
        // Only a null result reaches this call, which then shows the network error and the missing
        // view.
        applyCompatibility(info)
    }

    fun showPointsNotUsableDialog(withDontShowOption: Boolean) {
        val builder = AlertDialog.Builder(requireContext(), R.style.RPCSDKTheme_Dialog_Alert)
            .setTitle(R.string.rpcsdk_dialog_points_not_usable_title)
            .setPositiveButton(R.string.rpcsdk_option_close, null)
            .setNegativeButton(R.string.rpcsdk_option_contact_us) { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://pointcard.example/link/help/ask3/?scid=wi_rpc_app_help_ppb_p")
                startActivity(intent)
            }
        // With the opt-out option, a custom layout carries the checkbox; without it, a plain
        // message is shown.
        if (withDontShowOption) {
            builder.setView(R.layout.rpcsdk_dialog_points_not_usable)
        } else {
            builder.setMessage(R.string.rpcsdk_dialog_points_not_usable_message)
        }
        alertDialog?.dismiss()
        val dialog = builder.show()
        alertDialog = dialog
        if (withDontShowOption) {
            // Checking the box stores false, so later onBarcodeLoaded calls skip the dialog;
            // unchecking it turns the dialog back on.
            dialog.findViewById<CheckBox>(R.id.checkbox_points_not_usable_dont_show)!!.setOnClickListener { view ->
                val checked = (view as CheckBox).isChecked
                preferences.setShowPointsNotUsableDialog(!checked)
            }
        }
    }

    fun updateBarcodeView() {
        val info = viewModel.info.value
        // A missing barcode number is drawn as an empty string.
        val barcodeNumber = info?.barcodeNumber ?: ""
        cardLayout.setBarcodeNumber(barcodeNumber)
        // Points count as usable when pointsUsable is null or equals 1, and only if info exists at
        // all.
        val pointsUsable = info != null && (info.pointsUsable == null || info.pointsUsable!!.toInt() == 1)
        cardLayout.setWarningVisible(pointsUsable)
        if (pointsUsable) {
            cardLayout.setWarningVisibility(View.INVISIBLE)
            cardLayout.setBeginnerLimitVisibility(View.GONE)
            val limitNoticed = preferences.isBeginnerLimitNoticed()
            val context = requireContext()
            val currentInfo = viewModel.info.value
            if (currentInfo != null) {
                val beginnerLimitLevel = currentInfo.beginnerLimitLevel
                // Without a known limit level, clear the level 1 notice once it has been noticed
                if (limitNoticed && (beginnerLimitLevel == null
                            || beginnerLimitLevel != "level_1" && beginnerLimitLevel != "level_2")
                ) {
                    viewModel.mutableLevel1.postValue(null)
                    return
                }
                // Any other non-null level, including an unknown one before the notice is seen, is
                // passed in an ObjectRef to InitBeginnerLimit, which runs in the view model scope.
                if (beginnerLimitLevel != null) {
                    viewModel.viewModelScope.launch {
                        InitBeginnerLimit(limitNoticed, Ref.ObjectRef<String>().apply { element = beginnerLimitLevel }, context, viewModel)()
                    }
                }
            }
            return
        }
        // Points that are not usable show the warning and never show the beginner limit banner.
        cardLayout.setWarningVisibility(View.VISIBLE)
        cardLayout.setBeginnerLimitVisibility(View.GONE)
    }

    fun setupViewModels() {
        val viewModelClass = BarcodeViewModel::class.java
        // All repositories share one database instance and one TokenCipher built from the
        // application context.
        val database = AppDatabase.getInstance(requireContext().applicationContext)
        val cipher = TokenCipher(requireContext().applicationContext)
        val barcodeRepository = BarcodeRepositoryImpl(database.barcodeInfoDao())
        val compatibilityRepository = CompatibilityRepositoryImpl(database.compatibilityDao())
        val beginnerLimitRepository = BeginnerLimitRepositoryImpl(database.beginnerLimitDao())
        val pointRepository = PointRepositoryImpl(database, cipher)
        val factory = PointsViewModelFactory(
            viewModelClass,
            pointRepository,
            barcodeRepository,
            compatibilityRepository,
            beginnerLimitRepository,
            null,
            cipher
        )
        // The barcode view model is scoped to this fragment, whereas the router below is scoped to
        // the activity and shared with it.
        viewModel = ViewModelProvider(this, factory).get(BarcodeViewModel::class.java)
        viewModel.apiState.observe(viewLifecycleOwner) { onStateChanged(it) }
        viewModel.status.observe(viewLifecycleOwner) { onStatusChanged(it) }
        viewModel.level1.observe(viewLifecycleOwner) { showLevel1Limit(it) }
        viewModel.level2.observe(viewLifecycleOwner) { showLevel2Limit(it) }
        viewModel.completionEvent.observe(viewLifecycleOwner) { onCompletionEvent(it) }
        activityViewModel = ViewModelProvider(requireActivity()).get(BarcodeApiRouter::class.java)
    }

    /**
     * The close button only dismisses the dialog; the details button opens the help page in an
     * external viewer.
     */
    fun showPersonaNonGrataDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.RPCSDKTheme_Dialog_Alert)
            .setMessage(getString(R.string.rpcsdk_barcode_dialog_persona_non_grata))
            .setPositiveButton(R.string.rpcsdk_close, null)
            .setNegativeButton(R.string.rpcsdk_click_for_details) { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://pointcard.example/link/help/ask3/?scid=wi_rpc_app_help_ppb_p")
                startActivity(intent)
            }
        alertDialog?.dismiss()
        alertDialog = builder.show()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        this.visible = visible
        // A refresh deferred while the fragment was hidden runs once, when it becomes visible
        // again.
        if (visible && refreshPending) {
            refreshPending = false
            refreshIfNeeded()
        }
    }
}
