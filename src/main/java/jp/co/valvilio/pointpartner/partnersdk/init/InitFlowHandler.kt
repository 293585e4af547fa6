/*
 * Decides and runs the next step of the SDK's start-up flow. onStart reads the login, terms,
 * user-guide and mail-magazine flags from the preferences. It then either finishes at once, starts
 * a mail magazine subscription fetch, or asks the activity to open terms, authorize or show the
 * user guide. Results of those screens come back through handleActivityResult under fixed request
 * codes. The fetch reports through two LiveData streams observed in init, and each new handler
 * replaces the view model and context that the previous one left in the companion.
 */
package jp.co.valvilio.pointpartner.partnersdk.init

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import jp.co.valvilio.point.data.repository.MailMagazineRepositoryImpl
import jp.co.valvilio.point.view.mailmagazine.MailMagazineViewModel
import jp.co.valvilio.point.view.mailmagazine.MailMagazineViewModelFactory
import jp.co.valvilio.pointpartner.partnersdk.RPCManager
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.userguide.RPCUserGuideActivity

internal class InitFlowHandler(
    val preferences: RPCPreferenceUtilsImpl,
    val activity: RPCInitActivity,
    lifecycleOwner: RPCInitActivity
) {

    /**
     * These fields are shared, not per instance. launchMailMagazineSync reads these lateinit
     * fields, so it throws UninitializedPropertyAccessException if called before any
     * InitFlowHandler has run its init.
     */
    companion object {
        lateinit var appContext: Context
        lateinit var mailMagazineViewModel: MailMagazineViewModel

        fun launchMailMagazineSync() {
            mailMagazineViewModel.fetchSubscription(appContext)
        }
    }

    init {
        appContext = lifecycleOwner.applicationContext

        mailMagazineViewModel = ViewModelProvider(
            lifecycleOwner,
            MailMagazineViewModelFactory(MailMagazineRepositoryImpl())
        ).get(MailMagazineViewModel::class.java)
        // Any response finishes init. Only subscribed == true writes the flag, so false or null
        // leaves the stored value as it is.
        mailMagazineViewModel.subscriptionResponse.observe(
            lifecycleOwner,
            Observer {
                if (it.subscribed == true) {
                    preferences.setMailMagazineSubscribed(true)
                }
                finishInit()
            }
        )
        // Status 0 is ignored. Status 2 fetches again as long as isMailMagazineRetried() is false.
        // Any other nonzero status, or 2 once retried, stores "not subscribed" and finishes.
        mailMagazineViewModel.fetchStatus.observe(
            lifecycleOwner,
            Observer {
                if (it != 0) {
                    if (it == 2 && !preferences.isMailMagazineRetried()) {
                        launchMailMagazineSync()
                    } else {
                        preferences.setMailMagazineSubscribed(false)
                        finishInit()
                    }
                }
            }
        )
    }

    /**
     * Reached from both observers, from onStart and from the 1002 result. It marks init complete
     * and commits before finishing the activity.
     */
    fun finishInit() {
        preferences.markInitCompleted()
        preferences.commitPreferences()
        activity.finish()
    }

    fun onStart() {
        if (preferences.isPartnerLoggedIn && preferences.isTermsAccepted()) {
            // Init ends at once without a fetch when the preferences say no check is needed or the
            // manager is in linkage-only mode.
            if (!preferences.shouldCheckMailMagazine() ||
                RPCManager.INSTANCE.isLinkageOnly
            ) {
                finishInit()
            } else {
                launchMailMagazineSync()
            }
        } else if (preferences.isPartnerLoggedIn) {
            activity.showProgress()
            activity.openTermsAndConditions()
        } else if (preferences.isUserGuideShown()) {
            activity.showProgress()
            activity.startAuthorization()
        } else {
            // The guide's result arrives in RPCInitActivity.onPointCardResult and comes back here
            // as request code 1005.
            activity.userGuideLauncher.launch(
                Intent(
                    activity,
                    RPCUserGuideActivity::class.java
                )
            )
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 1004 is forwarded from registerLauncher. RESULT_OK must carry data, since the !!
            // throws otherwise. A true "register" extra starts authorization; otherwise
            // onPartnerLoggedIn decides what follows.
            1004 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data!!.getBooleanExtra("register", false)) {
                        // Trigger the login from PartnerApp
                        activity.startAuthorization()
                    } else {
                        data.getStringExtra("code")
                        activity.onPartnerLoggedIn()
                    }
                } else {
                    activity.finish()
                }
            }

            // 1002 is the terms screen's result. Acceptance continues to the mail magazine check
            // or finishes; refusal logs out before closing.
            1002 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (preferences.shouldCheckMailMagazine()) {
                        launchMailMagazineSync()
                    } else {
                        finishInit()
                    }
                } else {
                    RPCManager.INSTANCE.logout()
                    activity.finish()
                }
            }

            1005 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Show a progress view
                    activity.showProgress()
                    // A missing extra reads as 0, so only an explicit 1 takes plain authorization.
                    // A value of 0, or any other value, uses the login-prompt variant.
                    val buttonValue = data!!.getIntExtra(
                        "rakuten.pointcard.intent.extra.BUTTON",
                        0
                    )
                    if (buttonValue == 1) {
                        activity.startAuthorization()
                    } else {
                        activity.startAuthorizationWithLoginPrompt()
                    }
                } else {
                    activity.finish()
                }
            }

            1006 -> {
                if (resultCode == Activity.RESULT_OK) {
                    activity.startAuthorization()
                } else {
                    activity.finish()
                }
            }
        }
    }
}
