package jp.co.valvilio.pointpartner.sms_auth.view

import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * PIN code page: the code from the SMS.
 */
class SmsAuthPinFragment : SmsAuthInputFragment(R.string.rpcsdk_sms_auth_pin_hint) {
    override fun submit(text: String) = (requireActivity() as SmsAuthPinListener).setPinCode(text)
}
