package jp.co.valvilio.pointpartner.sms_auth.view

/** Host of the PIN code page. */
interface SmsAuthPinListener {
    fun setPinCode(pinCode: String)
}
