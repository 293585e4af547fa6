/*
 * Builds a TokenManager for the given context and cipher, then runs the token-refresh flow on the
 * IO dispatcher.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points

import android.content.Context
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TokenLoaderLauncher(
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
        // The caller suspends until TokenFlowCollector returns. Dispatchers.IO keeps token loading
        // and refresh off the calling thread.
        withContext(Dispatchers.IO) {
            TokenFlowCollector(
                tokenProvider,
                viewModel,
                context,
                keystoreManager
            ).invoke()
        }
    }
}
