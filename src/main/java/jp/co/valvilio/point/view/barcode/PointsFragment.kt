/*
 * Shows a user's point balances, lets the user hide and show them, and reports the outcome of each
 * point fetch to an activity-wide BarcodeApiRouter. PointsViewModel.result feeds
 * handlePointsResponse, which picks a path by HTTP status. It updates the four balance fields
 * through updatePoints and, where allowed, completes the router's primaryDeferred with a result
 * object. The balances share one UNDEFINED sentinel that updatePointsText turns into error text,
 * and pointsHidden overrides both. A connectivity receiver lives from onStart to onStop and
 * refetches on every network change.
 */
package jp.co.valvilio.point.view.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError

import java.text.NumberFormat
import java.util.HashMap
import java.util.Locale

import jp.co.valvilio.point.data.repository.PointRepositoryImpl
import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.view.dialog.AuthErrorDialog
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfoResponse
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointsViewModel
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointsViewModelFactory
import jp.co.valvilio.pointpartner.partnersdk.utility.ConnectivityReceiver
import jp.co.valvilio.pointpartner.partnersdk.utility.VisibilityListener
import jp.co.valvilio.pointpartner.partnersdk.web.RPCWebViewActivity
import jp.co.valvilio.sdtd.analytics.AnalyticsEvent
import jp.co.valvilio.sdtd.analytics.AnalyticsManager
import jp.co.valvilio.sdtd.user.util.LoginHelper

class PointsFragment : Fragment(), Response.ErrorListener, VisibilityListener, View.OnClickListener {

    lateinit var totalPointsView: TextView
    lateinit var limitedPointsView: TextView
    lateinit var normalPointsView: TextView
    lateinit var rakutenCashView: TextView
    lateinit var hidePointsButton: TextView
    var pointsHidden = false
    var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Int.MIN_VALUE marks a balance as unknown. updatePoints sets all four balances together, so
     * updatePointsText tests only totalPoints.
     */
    private val UNDEFINED = Integer.MIN_VALUE
    var totalPoints = UNDEFINED
    var limitedPoints = UNDEFINED
    var normalPoints = UNDEFINED
    var rakutenCashPoints = UNDEFINED

    lateinit var pointsViewModel: PointsViewModel
    lateinit var resultViewModel: BarcodeApiRouter

    // used to keep track of retries
    var retryCount = 1

    /**
     * Set in onAttach; onErrorResponse casts it to RPCBarcodeActivity.
     */
    var hostCallbacks: BarcodeDisplayContract? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.rpcsdk_fragment_points, container, false)
        totalPointsView = result.findViewById(R.id.rpcsdk_total_points_value)
        limitedPointsView = result.findViewById(R.id.rpcsdk_limited_points_value)
        normalPointsView = result.findViewById(R.id.rpcsdk_normal_points_value)
        rakutenCashView = result.findViewById(R.id.rpcsdk_rakuten_cash_value)
        hidePointsButton = result.findViewById(R.id.rpcsdk_txt_points_hide)
        hidePointsButton.setOnClickListener(this)

        // retrieve points and sync with view model
        val db = AppDatabase.getInstance(requireContext())
        val tokenCipher = TokenCipher(requireContext())
        val pointRepository = PointRepositoryImpl(db, tokenCipher)
        val viewModelFactory =
            PointsViewModelFactory(PointsViewModel::class.java, pointRepository, null, null, null, null, tokenCipher)
        // The points view model is scoped to this fragment, while BarcodeApiRouter comes from the
        // activity scope. Every caller that asks the same activity for it gets this instance and
        // its deferreds.
        pointsViewModel = ViewModelProvider(this, viewModelFactory)[PointsViewModel::class.java]
        resultViewModel = ViewModelProvider(requireActivity())[BarcodeApiRouter::class.java]
        observePoints(tokenCipher)

        val totalPointsHeader = result.findViewById<View>(R.id.rpcsdk_total_points_header)
        totalPointsHeader.setOnClickListener(this)
        return result
    }

    fun observePoints(tokenCipher: TokenCipher) {
        // Bound to viewLifecycleOwner, so emissions stop when the view is destroyed; each value,
        // null included, goes to handlePointsResponse.
        pointsViewModel.result.observe(viewLifecycleOwner) { pointInfo: PointInfoResponse? ->
            handlePointsResponse(tokenCipher,
                pointInfo)
        }
    }

    fun handlePointsResponse(tokenCipher: TokenCipher, pointInfo: PointInfoResponse?) {
        // A null result is treated as lost authorization. The stored flag is cleared, the auth
        // error dialog is shown if an activity is still attached, and the retry count resets.
        if (pointInfo == null) {
            RPCPreferenceUtilsImpl(context!!.applicationContext).setAuthorized(false)
            val activity: Activity? = activity
            if (activity != null) {
                AuthErrorDialog.show(activity)
            }
            retryCount = 1
            return
        }

        when (pointInfo.httpErrorCode) {
            200 -> {
                retryCount = 1
                updatePoints(pointInfo)

                val context: Context? = context
                // primaryDeferred is completed only while the stored auth flag is set, and only
                // once; a later 200 leaves the first outcome in place.
                if (context != null && RPCPreferenceUtilsImpl(context.applicationContext).isAuthorized()) {
                    val deferred = resultViewModel.primaryDeferred
                    if (deferred != null && !deferred.isCompleted) {
                        deferred.complete(SuccessResult)
                    }
                }
            }
            // retryCount goes up before the inner switch, so the first 401 after a reset sees 2
            // and the second sees 3. Trace: a 401 gives 2, a refetch and a token reload. Another
            // 401 gives 3, a refetch and a reported failure, and then the count goes back to 1. A
            // 200 in between resets it to 1.
            401 -> {
                retryCount++
                // first: fetch the points again
                pointsViewModel.fetchPointInfo()
                when (retryCount) {
                    2 -> {
                        // second: re-fetch tokens
                        pointsViewModel.launchTokenLoader(requireContext(), tokenCipher)
                    }
                    3 -> {
                        // third: report a failed result
                        val context = context
                        // With the flag set, the failure goes to the waiting deferred. Without it,
                        // the user gets the auth error dialog instead and nothing here completes
                        // the deferred.
                        if (context != null && RPCPreferenceUtilsImpl(context.applicationContext).isAuthorized()) {
                            val deferred = resultViewModel.primaryDeferred
                            if (deferred != null && !deferred.isCompleted) {
                                deferred.complete(FailedResult)
                            }
                        } else {
                            RPCPreferenceUtilsImpl(context!!.applicationContext).setAuthorized(false)
                            val activity: Activity? = activity
                            if (activity != null) {
                                AuthErrorDialog.show(activity)
                            }
                        }
                        retryCount = 1
                    }
                }
            }
            else -> {
                // report any other failure
                retryCount = 1
                // Any other status, for example 500, completes the deferred with OtherFailedResult
                // without checking the auth flag.
                val deferred = resultViewModel.primaryDeferred
                if (deferred != null && !deferred.isCompleted) {
                    deferred.complete(OtherFailedResult)
                }
            }
        }

    }

    /**
     * Missing breakdown fields become 0, so only a null response, not a partial one, leads to the
     * error text.
     */
    fun updatePoints(pointInfo: PointInfoResponse?) {
        // copy the points from the response
        if (pointInfo != null) {
            totalPoints = pointInfo.totalPoint.toInt()
            limitedPoints = pointInfo._unfixedPoint?.toInt() ?: 0
            normalPoints = pointInfo._fixedPoint?.toInt() ?: 0
            rakutenCashPoints = pointInfo._rCash?.toInt() ?: 0
        } else {
            totalPoints = UNDEFINED
            limitedPoints = UNDEFINED
            normalPoints = UNDEFINED
            rakutenCashPoints = UNDEFINED
        }
        updatePointsText()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attach fails with IllegalArgumentException, carrying the host class name, when the host
        // does not pass this check.
        require(context is BarcodeEventListener) {
            context.javaClass.name + " does not implement " +
                    BarcodeDisplayContract::class.java.name
        }
        hostCallbacks = context as BarcodeDisplayContract
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rpcsdk_txt_points_hide -> {
                pointsHidden = !pointsHidden
                // Showing again starts a fresh fetch. The text below updates at once from the
                // stored values, and the fetched ones arrive later through the observer.
                if (!pointsHidden) {
                    // ensure refreshed result on un-hide
                    val tokenCipher = TokenCipher(requireContext())
                    pointsViewModel.launchPointFetch(requireContext(), tokenCipher)
                }
                hidePointsButton.setText(if (pointsHidden) R.string.rpcsdk_btn_point_show else R.string.rpcsdk_btn_points_hide)
                updatePointsText()
            }
            R.id.rpcsdk_total_points_header -> {
                // The analytics event goes out before the help page opens in RPCWebViewActivity
                // with a title extra.
                sendClickEvent()
                val intent = Intent(requireContext(), RPCWebViewActivity::class.java).apply {
                    data = Uri.parse("https://pointcard.example/link/help/total_points/?scid=wi_rpc_app_help_point_p")
                    putExtra("rpcsdk.intent.extra.TITLE", getString(R.string.rpcsdk_r_point_card_title))
                }
                startActivity(intent)
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        // Volley may deliver after the fragment is detached, and updatePointsText needs an
        // attached fragment for getString, so late errors are dropped.
        if (!isAdded) {
            return
        }
        updatePoints(null)
        // Any error clears the balances; only an auth failure also logs out and passes the failure
        // to the host activity.
        if (error is AuthFailureError) {
            LoginHelper.logout(null)
            (hostCallbacks as RPCBarcodeActivity).handleAuthFailure()
        }
    }

    fun updatePointsText() {
        // Precedence is hidden text first, then formatted numbers, then error text. Numbers use
        // Japanese grouping, so 12345 shows as 12,345.
        if (pointsHidden) {
            totalPointsView.setText(R.string.rpcsdk_total_points_hidden)
            limitedPointsView.setText(R.string.rpcsdk_limited_points_hidden)
            normalPointsView.setText(R.string.rpcsdk_limited_points_hidden)
            rakutenCashView.setText(R.string.rpcsdk_limited_points_hidden)
            return
        }
        if (totalPoints != UNDEFINED) {
            totalPointsView.text = NumberFormat.getInstance(Locale.JAPAN).format(totalPoints.toLong())
            limitedPointsView.text = NumberFormat.getInstance(Locale.JAPAN).format(limitedPoints.toLong())
            normalPointsView.text = NumberFormat.getInstance(Locale.JAPAN).format(normalPoints.toLong())
            rakutenCashView.text = NumberFormat.getInstance(Locale.JAPAN).format(rakutenCashPoints.toLong())
            return
        }
        totalPointsView.text = getString(R.string.rpcsdk_error_total_points)
        limitedPointsView.text = getString(R.string.rpcsdk_error_points)
        normalPointsView.text = getString(R.string.rpcsdk_error_points)
        rakutenCashView.text = getString(R.string.rpcsdk_error_points)
    }

    override fun onStart() {
        super.onStart()
        // The null check keeps a second onStart from registering twice. onStop clears the field so
        // the next start registers again.
        if (connectivityReceiver == null) {
            connectivityReceiver = ConnectivityReceiver(this)
            requireContext().registerReceiver(connectivityReceiver,
                IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        }
    }

    override fun onStop() {
        super.onStop()
        if (connectivityReceiver != null) {
            requireContext().unregisterReceiver(connectivityReceiver)
            connectivityReceiver = null
        }
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        val tokenCipher = TokenCipher(requireContext())
        pointsViewModel.launchPointFetch(requireContext(), tokenCipher)
        // Every change refetches, even a loss of network. A loss also clears the balances, so the
        // error text shows unless the points are hidden.
        if (!isConnected) {
            updatePoints(null)
        }
    }

    private fun sendClickEvent() {
        val params = HashMap<String, String?>()
        params["pgn"] = "barcode"
        params["cp.target"] = "point-hint"
        // The event name is built from two literals and carries the page and target parameters.
        val clickEvent = AnalyticsEvent("rat." + "click", params)
        AnalyticsManager.instance.track(clickEvent)
    }
}
