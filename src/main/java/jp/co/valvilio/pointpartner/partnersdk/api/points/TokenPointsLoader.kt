/*
 * Builds a TokenManager and feeds every token it observes to a PointStringCollector bound to the
 * view model.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points

import android.content.Context
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager

class TokenPointsLoader(
    private val context: Context,
    private val keystoreManager: TokenCipher,
    private val viewModel: PointsViewModel
) {
    suspend operator fun invoke() {
        val tokenProvider = TokenManager(
            context,
            keystoreManager,
            TokenDataRepositoryImpl()
        )
        // collect suspends for as long as observeTokens keeps emitting, so this call returns only
        // when that flow ends.
        tokenProvider.observeTokens().collect(
            PointStringCollector(viewModel)
        )
    }
}
