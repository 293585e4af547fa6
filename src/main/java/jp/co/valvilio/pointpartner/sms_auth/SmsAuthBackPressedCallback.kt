package jp.co.valvilio.pointpartner.sms_auth

import androidx.activity.OnBackPressedCallback

/**
 * Back closes the SMS authentication screen like its close button.
 */
internal class SmsAuthBackPressedCallback(private val activity: SmsAuthActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
