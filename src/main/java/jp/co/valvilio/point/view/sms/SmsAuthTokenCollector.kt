package jp.co.valvilio.point.view.sms

import jp.co.valvilio.point.util.RefreshTokenFlowLambda
import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

class SmsAuthTokenCollector(
    private val tokenFetcher: TokenManager,
    private val action: suspend () -> Unit,
    private val viewModel: SmsAuthViewModel,
) {
    /**
     * Suspends until the refresh-token flow completes; collectLatest cancels an unfinished
     * dispatch block whenever a newer value is emitted.
     */
    suspend fun collect() {
        val token = tokenFetcher.loadRefreshToken()
        flow(RefreshTokenFlowLambda(tokenFetcher, token, null))
            .collectLatest (ConditionalDispatchTask(action, viewModel, null))
    }
}
