/*
 * Reads the stored access token from the app database and decrypts it through the session's
 * keystoreManager. It then emits the plain token, or null when no token is stored.
 */
package jp.co.valvilio.point.util

import jp.co.valvilio.point.data.repository.database.AppDatabase
import kotlinx.coroutines.flow.FlowCollector

internal class AccessTokenFlow(val session: TokenManager) {

    suspend fun emitAccessToken(collector: FlowCollector<String?>) {
        val accessToken = session.tokenDataRepository.getAccessTokenFromDb(
            AppDatabase.getInstance(session.appContext)
        )
        collector.emit(accessToken?.let { session.keystoreManager.decryptToken(it) })
    }
}
