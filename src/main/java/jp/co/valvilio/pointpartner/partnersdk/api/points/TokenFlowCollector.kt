/*
 * Loads the stored refresh token, requests a new access token, and passes each login state it
 * emits to KeystoreStateCollector.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points

import android.content.Context
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.flow.collectLatest

class TokenFlowCollector(
    private val tokenProvider: TokenManager,
    private val viewModel: PointsViewModel,
    private val context: Context,
    private val keystoreManager: TokenCipher,
) {
    suspend operator fun invoke() {
        val refreshToken = tokenProvider.loadRefreshToken()
        // collectLatest cancels an unfinished handler when a newer login state arrives.
        tokenProvider.refreshAccessToken(refreshToken)
            .collectLatest { isLoggedIn ->
                KeystoreStateCollector(context, keystoreManager, viewModel).invoke(isLoggedIn)
            }
    }
}
