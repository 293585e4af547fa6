/*
 * Hosts the SDK's start-up screen and carries out the steps InitFlowHandler asks for. onCreate
 * builds the AppAuth AuthorizationService, creates the handler, registers the result launchers
 * and, only on first creation, calls the handler's onStart. Results from registerLauncher,
 * termsLauncher and userGuideLauncher return through small forwarders into handleActivityResult
 * with codes 1004, 1002 and 1005. Authorization opens a browser request through authLauncher. Its
 * result either exchanges the code via AuthResponseHandler or shows a connection error dialog
 * whose dismissal starts authorization again. onDestroy unregisters every launcher and disposes
 * the service.
 */
package jp.co.valvilio.pointpartner.partnersdk.init

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import java.net.HttpURLConnection
import java.net.URL

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import jp.co.valvilio.point.util.AuthConfig
import jp.co.valvilio.point.view.auth.AuthResponseHandler
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCManager
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.web.RPCTermsAndConditionsRPCWebViewActivity

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService

open class RPCInitActivity : FragmentActivity() {

    private lateinit var registerLauncher: ActivityResultLauncher<Intent>
    private lateinit var termsLauncher: ActivityResultLauncher<Intent>
    /**
     * This is public because InitFlowHandler.onStart launches the user guide with it; its results
     * go to onPointCardResult.
     */
    lateinit var userGuideLauncher: ActivityResultLauncher<Intent>
    private lateinit var authResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Both startAuthorization variants launch the AppAuth request intent through this launcher.
     */
    private lateinit var authLauncher: ActivityResultLauncher<Intent>

    private lateinit var progressView: View
    private lateinit var initFlowHandler: InitFlowHandler

    /**
     * Created in onCreate before any launch and disposed in onDestroy. AuthResponseHandler also
     * receives it to exchange codes.
     */
    private lateinit var authService: AuthorizationService

    /**
     * Login is rechecked from a newly created preferences object, while terms are read through the
     * handler's own instance. With both satisfied, the activity finishes directly, without
     * InitFlowHandler.finishInit. With terms pending, the terms screen opens. Otherwise the
     * connection error dialog appears, and its dismissal retries authorization.
     */
    fun onPartnerLoggedIn() {
        val preferenceUtils = RPCPreferenceUtilsImpl(this)

        if (preferenceUtils.isPartnerLoggedIn) {
            // User is already logged into the PartnerApp
            if (initFlowHandler.preferences.isTermsAccepted()) {
                finish()
            } else {
                openTermsAndConditions()
            }
        } else {
            showConnectionErrorDialog()
        }
    }

    /**
     * The three forwarders map each launcher to the request code InitFlowHandler switches on:
     * register to 1004, terms to 1002 and user guide to 1005.
     */
    private fun onRegisterResult(result: ActivityResult) {
        initFlowHandler.handleActivityResult(
            1004,
            result.resultCode,
            result.data
        )
    }

    private fun onLoginResult(result: ActivityResult) {
        initFlowHandler.handleActivityResult(
            1002,
            result.resultCode,
            result.data
        )
    }

    private fun onPointCardResult(result: ActivityResult) {
        initFlowHandler.handleActivityResult(
            1005,
            result.resultCode,
            result.data
        )
    }

    /**
     * A cancelled result or one with no data finishes the activity. A RESULT_OK whose response is
     * null, or whose authorization code is null, takes no further step here.
     */
    private fun onAuthResult(result: ActivityResult) {
        val intent = result.data
        if (result.resultCode == Activity.RESULT_OK && intent != null) {
            val authResponse = AuthorizationResponse.fromIntent(intent)
            if (authResponse != null) {
                if (authResponse.authorizationCode != null) {
                    AuthResponseHandler(this, authService).exchangeToken(authResponse, this)
                }
            }
        } else {
            finish()
        }
    }

    /**
     * authLauncher delivers its results here. They are handled as in onAuthResult, except that a
     * RESULT_OK without a response or authorization code shows the connection error dialog.
     */
    private fun onAuthResultFallback(result: ActivityResult) {
        val intent = result.data
        if (result.resultCode == Activity.RESULT_OK && intent != null) {
            val authResponse = AuthorizationResponse.fromIntent(intent)
            if (authResponse != null) {
                if (authResponse.authorizationCode != null) {
                    AuthResponseHandler(this, authService).exchangeToken(authResponse, this)
                } else {
                    handleAuthFailure()
                }
            } else {
                handleAuthFailure()
            }
        } else {
            finish()
        }
    }

    /**
     * The code could not be exchanged for tokens: the connection error dialog offers a new try.
     */
    fun handleAuthFailure() {
        showConnectionErrorDialog()
    }

    /**
     * This only shows the overlay. onStart and the 1005 result call it before leaving for terms or
     * authorization.
     */
    fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    fun openTermsAndConditions() {
        val intent = Intent(this, RPCTermsAndConditionsRPCWebViewActivity::class.java)
        termsLauncher.launch(intent)
    }

    /**
     * Builds an OAuth authorization-code request with AuthConfig's client id and redirect URI and
     * the authorization service config.
     */
    fun startAuthorization() {
        val serviceConfig = AuthConfig.authorizationServiceConfig()
        AuthConfig.registrationServiceConfig()
        try {
            authLauncher.launch(
                authService
                    .getAuthorizationRequestIntent(
                        AuthorizationRequest.Builder(
                            serviceConfig,
                            AuthConfig.appId,
                            "code",
                            Uri.parse(AuthConfig.redirectUri())
                        )
                            .setScope(
                                if (RPCManager.INSTANCE.isStaging)
                                    "point_partner_barcode point_partner_mail_magazine point_partner_content v4-simpleget-rtoken openid profile email"
                                else
                                    "point_partner_barcode point_partner_mail_magazine v4-simpleget-rtoken openid profile email"
                            )
                            .build()
                    )
            )
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException is thrown when no browser can take the request. The user
            // is then told, and the activity ends when the dialog is closed.
            showNoBrowserDialog()
        }
    }

    /**
     * Same request as startAuthorization, but built from registrationServiceConfig and with
     * the "login" prompt.
     */
    fun startAuthorizationWithLoginPrompt() {
        AuthConfig.authorizationServiceConfig()
        val serviceConfig = AuthConfig.registrationServiceConfig()
        try {
            authLauncher.launch(
                authService
                    .getAuthorizationRequestIntent(
                        AuthorizationRequest.Builder(
                            serviceConfig,
                            AuthConfig.appId,
                            "code",
                            Uri.parse(AuthConfig.redirectUri())
                        )
                            .setScope(
                                if (RPCManager.INSTANCE.isStaging)
                                    "point_partner_barcode point_partner_mail_magazine point_partner_content v4-simpleget-rtoken openid profile email"
                                else
                                    "point_partner_barcode point_partner_mail_magazine v4-simpleget-rtoken openid profile email"
                            )
                            .setPrompt("login")
                            .build()
                    )
            )
        } catch (e: ActivityNotFoundException) {
            showNoBrowserDialog()
        }
    }

    fun showConnectionErrorDialog() {
        // A finishing activity shows no dialog, which also means no retry is started from here.
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this, R.style.RPCSDKTheme_Dialog_Alert)
            builder.setMessage(R.string.rpcsdk_connot_connext_message)
            builder.setPositiveButton(android.R.string.ok, null)
            // Cancelling with back also dismisses, so closing the dialog either by OK or by back
            // starts authorization again.
            builder.setOnDismissListener { _: DialogInterface? ->
                // listener for the dismiss event. This event is done whenever
                // the OK button is clicked
                startAuthorization()
            }
            builder.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rpcsdk_activity_init)

        // This must be found before initFlowHandler.onStart runs, since showProgress writes to it.
        progressView = findViewById(R.id.rpcsdk_init_progress)

        val preferenceUtils = RPCPreferenceUtilsImpl(applicationContext)

        // Created before InitFlowHandler, because initFlowHandler.onStart can call
        // startAuthorization, which needs it.
        // AppAuth talks https only; a plain http sign-in host (point.signin.url) needs a connection
        // builder that allows it.
        authService = if (System.getProperty("point.signin.url", "").startsWith("http:"))
            // The connection builder opens the URL as given with a plain HttpURLConnection. With
            // the property unset, the standard service is used.
            AuthorizationService(this, AppAuthConfiguration.Builder()
                .setConnectionBuilder { URL(it.toString()).openConnection() as HttpURLConnection }.build())
        else AuthorizationService(this)

        // The activity serves as both the callback target and the lifecycle owner. The handler's
        // init immediately creates the view model and starts observing its LiveData.
        initFlowHandler = InitFlowHandler(preferenceUtils, this, this)

        // Launchers are registered in onCreate, as the Activity Result API requires before the
        // activity is started. They are also registered before onStart below, which can launch
        // termsLauncher, authLauncher or userGuideLauncher.
        registerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onRegisterResult)
        termsLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onLoginResult)
        userGuideLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onPointCardResult)
        authResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onAuthResult)
        authLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onAuthResultFallback)

        // Only a fresh start runs the flow. After recreation, results of screens launched earlier
        // are delivered to the newly registered launchers, so the flow continues without starting
        // over.
        if (savedInstanceState == null) {
            initFlowHandler.onStart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering drops the callbacks that refer to this instance. dispose releases what the
        // AuthorizationService holds, so it cannot be used afterwards.
        registerLauncher.unregister()
        termsLauncher.unregister()
        userGuideLauncher.unregister()
        authResultLauncher.unregister()
        authLauncher.unregister()
        authService.dispose()
    }

    private fun showNoBrowserDialog() {
        val noBrowserDialog = Dialog(this)
        noBrowserDialog.setContentView(R.layout.layout_no_browser_dialog)
        // The dialog is not cancelable, so the close button is the only way out of it, and that
        // button always ends the activity.
        noBrowserDialog.setCancelable(false)
        noBrowserDialog.show()

        noBrowserDialog.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismissDialogAndFinish(noBrowserDialog, it)
        }
    }

    private fun dismissDialogAndFinish(dialog: Dialog, view: View) {
        dialog.dismiss()
        finish()
    }
}
