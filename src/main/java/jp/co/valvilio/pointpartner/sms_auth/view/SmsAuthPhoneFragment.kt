/*
 * Passes the typed number to the hosting activity, which must implement SmsAuthPhoneListener or
 * the cast fails.
 */
package jp.co.valvilio.pointpartner.sms_auth.view

import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * Phone number page.
 */
class SmsAuthPhoneFragment : SmsAuthInputFragment(R.string.rpcsdk_sms_auth_phone_hint) {
    override fun submit(text: String) = (requireActivity() as SmsAuthPhoneListener).setPhoneNumber(text)
}
