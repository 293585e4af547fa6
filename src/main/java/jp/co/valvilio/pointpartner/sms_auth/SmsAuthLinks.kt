package jp.co.valvilio.pointpartner.sms_auth

/**
 * Help pages opened from the SMS authentication screens.
 */
internal object SmsAuthLinks {
    fun auditLockedLinkUrl(): String = "https://pointcard.example/link/help/ask3/?scid=wi_rpc_app_help_ppb_p"
}
