/*
 * When the flag is true, it calls onLoggedOut and stores the partner as logged out. Otherwise it
 * calls onError and stores the partner as logged in. A null listener skips only the callbacks.
 */
package jp.co.valvilio.point.util

import jp.co.valvilio.pointpartner.partnersdk.RPCLogoutListener
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl

internal class LogoutAction(
    private val loggedOut: Boolean,
    private val listener: RPCLogoutListener?,
    private val session: TokenManager
) {
    suspend operator fun invoke() {
        if (loggedOut) {
            listener?.onLoggedOut()
            RPCPreferenceUtilsImpl(session.appContext).setPartnerLoggedIn(false)
        } else {
            listener?.onError()
            RPCPreferenceUtilsImpl(session.appContext).setPartnerLoggedIn(true)
        }
    }
}
