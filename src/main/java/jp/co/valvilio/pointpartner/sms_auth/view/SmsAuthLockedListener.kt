package jp.co.valvilio.pointpartner.sms_auth.view

/** Host of the audit-locked page: checks the state again when the user comes back. */
interface SmsAuthLockedListener {
    fun startAuthCheck()
}
