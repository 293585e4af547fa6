// Stand-in for the vendor analytics library's event (not served by Maven Central): the members
// the point SDK calls, written from its callers.
package jp.co.valvilio.sdtd.analytics

/**
 * One analytics event: its name (e.g. "rat.pv", "rat.click") and its parameters.
 */
class AnalyticsEvent(val name: String, val parameters: Map<String, String?>) {
    override fun toString() = "$name $parameters"
}
