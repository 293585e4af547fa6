// Stand-in for the vendor login library's helper (not served by Maven Central): ends the user's
// session through the point SDK, which holds the only session of this app.
package jp.co.valvilio.sdtd.user.util

import jp.co.valvilio.pointpartner.partnersdk.RPCLogoutListener
import jp.co.valvilio.pointpartner.partnersdk.RPCManager

object LoginHelper {
    @JvmStatic
    fun logout(listener: RPCLogoutListener?) {
        RPCManager.INSTANCE.logout(listener)
    }
}
