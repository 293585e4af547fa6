package jp.co.valvilio.pointpartner.sms_auth.view

/** Host of the phone number page. */
interface SmsAuthPhoneListener {
    fun setPhoneNumber(phoneNumber: String)
}
