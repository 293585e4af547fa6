package jp.co.valvilio.point.util

import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl

import kotlinx.coroutines.flow.FlowCollector

class SavePreferenceCollector(
    private val downstream: FlowCollector<Boolean>,
    private val manager: TokenManager
) : FlowCollector<Boolean> {
    /**
     * setPartnerLoggedIn gets each value before it is forwarded, so downstream only runs after that call returns.
     */
    override suspend fun emit(value: Boolean) {
        RPCPreferenceUtilsImpl(manager.appContext).setPartnerLoggedIn(value)
        downstream.emit(value)
    }
}
