/*
 * Loads the refresh token, passes it to refreshAccessToken and, through collectLatest, invokes a
 * new ConditionalDispatchTask with the action and view model on each emitted value, cancelling a
 * run still in progress.
 */
package jp.co.valvilio.point.view.sms

import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.flow.collectLatest

class SmsAuthTokenCollector(
    private val tokenFetcher: TokenManager,
    private val action: suspend () -> Unit,
    private val viewModel: SmsAuthViewModel,
) {
    suspend fun collect() {
        val token = tokenFetcher.loadRefreshToken()
        tokenFetcher.refreshAccessToken(token)
            .collectLatest { ConditionalDispatchTask(action, viewModel)(it) }
    }
}
