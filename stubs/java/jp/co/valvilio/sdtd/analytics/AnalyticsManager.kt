// Stand-in for the vendor analytics library's tracker (not served by Maven Central): writes each
// tracked event to the log instead of sending it.
package jp.co.valvilio.sdtd.analytics

import android.util.Log

class AnalyticsManager {

    fun track(event: AnalyticsEvent) {
        Log.i("Analytics", event.toString())
    }

    companion object {
        @JvmStatic
        val instance = AnalyticsManager()
    }
}
