package jp.co.valvilio.pointpartner.sms_auth.tracker

import android.util.Log

/**
 * Analytics of the SMS authentication screen: each event goes to the log with its parameters.
 */
class SmsAuthTracker {

    val logger = Logger()

    class Logger {
        fun send(event: String, params: Map<String, String>) {
            Log.i("SmsAuthTracker", "$event $params")
        }
    }
}
