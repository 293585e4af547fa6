package jp.co.valvilio.pointpartner.sms_auth

import jp.co.valvilio.point.util.ApiConstants
import jp.co.valvilio.pointpartner.sms_auth.tracker.SmsAuthTracker

/**
 * Values the SMS authentication requests send: the same app id, key and device id as the other
 * gateway calls (set by DefaultRPCManager).
 */
internal object SmsAuthConfig {
    fun tracker(): SmsAuthTracker = SmsAuthTracker()

    fun appId(): String = ApiConstants.clientId

    fun version(): Int = ApiConstants.appVersion

    fun appKey(): String = ApiConstants.partnerId

    fun deviceId(): String = ApiConstants.deviceId

    fun isToolbarVisible(): Boolean = true
}
