/*
 * Builds a TokenManager from the context, a new TokenCipher and a new TokenDataRepositoryImpl,
 * then runs an SmsAuthTokenCollector on Dispatchers.IO, and execute suspends until that collection
 * finishes.
 */
package jp.co.valvilio.point.view.sms

import android.content.Context
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SmsAuthSetupTask2(
    private val context: Context,
    private val viewModel: SmsAuthViewModel,
    private val action: suspend () -> Unit,
) {
    suspend fun execute() {
        val tokenCipher = TokenCipher(context)
        val tokenManager = TokenManager(
            context, tokenCipher, TokenDataRepositoryImpl()
        )
        // Only the collection moves to IO; the cipher and manager are built on the caller's
        // dispatcher.
        withContext(Dispatchers.IO) {
            val collector = SmsAuthTokenCollector(tokenManager, action, viewModel)
            collector.collect()
        }
    }
}
