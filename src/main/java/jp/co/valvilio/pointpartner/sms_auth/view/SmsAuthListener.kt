package jp.co.valvilio.pointpartner.sms_auth.view

/** Host of the completion page. */
interface SmsAuthListener {
    fun finishWithAuthResult()
}
