package jp.co.valvilio.pointpartner.sms_auth.tracker

import jp.co.valvilio.sdtd.analytics.AnalyticsEvent
import jp.co.valvilio.sdtd.analytics.AnalyticsManager

/**
 * Analytics of the SMS authentication screen, sent through the SDK's analytics tracker.
 */
class SmsAuthTracker {

    val logger = Logger()

    class Logger {
        fun send(event: String, params: Map<String, String>) {
            AnalyticsManager.instance.track(AnalyticsEvent(event, params))
        }
    }
}
