/*
 * Turns each refresh result into a final yes or no for downstream. Downstream gets true only when
 * the refresh succeeded and the stored access token can be read from the database and decrypted.
 * Every other case sends false.
 */
package jp.co.valvilio.point.util

import jp.co.valvilio.point.data.repository.database.AppDatabase

import kotlinx.coroutines.flow.FlowCollector

class StoredTokenValidator(
    private val manager: TokenManager,
    private val database: AppDatabase,
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = validateStoredToken(value)

    suspend fun validateStoredToken(refreshed: Boolean) {
        if (!refreshed) {
            downstream.emit(false)
            return
        }
        val accessTokenFromDb = manager.tokenDataRepository.getAccessTokenFromDb(database)
        val decryptedToken = accessTokenFromDb?.let { manager.keystoreManager.decryptToken(it) }
        if (decryptedToken == null) {
            downstream.emit(false)
            return
        } else {
            // On success, false is first emitted on tokenEvents, before downstream receives true.
            manager.tokenEvents.emit(false)
        }
        downstream.emit(true)
    }
}
