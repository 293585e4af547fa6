/*
 * Loads, refreshes and observes the app's tokens, which are encrypted in AppDatabase.
 * refreshAccessToken sends a refresh_token grant and saves any non-blank access token it gets
 * back. Each save result first goes through SavePreferenceCollector, which stores the partner
 * login state. It then goes through StoredTokenValidator, which checks that the stored token
 * decrypts before emitting true. tokenEvents is the shared channel that the validator signals on.
 */
package jp.co.valvilio.point.util

import android.content.Context

import java.security.MessageDigest

import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.model.auth.TokenData
import jp.co.valvilio.point.model.auth.TokenRequest
import jp.co.valvilio.point.security.TokenCipher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn

class TokenManager(val appContext: Context, val keystoreManager: TokenCipher, val tokenDataRepository: TokenDataRepositoryImpl) {
    /**
     * Returns null when no refresh token is stored or when decryption yields null.
     */
    suspend fun loadRefreshToken(): String? {
        return AppDatabase
            .getInstance(appContext)
            .let { tokenDataRepository.getRefreshTokenFromDb(it) }
            ?.let { keystoreManager.decryptToken(it) }
    }

    /**
     * AccessTokenFlow gets this manager and the flow's collector, and flowOn runs its emissions on
     * Dispatchers.IO.
     */
    fun observeTokens()= flow { AccessTokenFlow(this@TokenManager).emitAccessToken(this) }.flowOn(Dispatchers.IO)

    @OptIn(ExperimentalCoroutinesApi::class)
    fun refreshAccessToken(refreshToken: String?): Flow<Boolean> = kotlinx.coroutines.flow.flow {
        val appDatabase = AppDatabase.getInstance(appContext)
        tokenDataRepository.getRefreshTokenData(
            TokenRequest().apply {
                client_id     = AuthConfig.appId
                grant_type    = "refresh_token"
                // A null refreshToken becomes the text "null" through toString().
                this.refresh_token = refreshToken.toString()
            }
        )
            .catch { EmptyTokenFlow()(this, it) }
            .flatMapConcat {
                // A null response or a blank access token gives false without saving anything, and
                // StoredTokenValidator then forwards that false.
                if (it?.accessToken.isNullOrBlank()) {
                    flowOf(false)
                } else {
                    // The token is always saved under id 1, with all four token fields copied from
                    // the response.
                    tokenDataRepository.saveAccessToken(
                        TokenData(
                            id = 1,
                            accessToken = it!!.accessToken,
                            refreshToken = it.refreshToken,
                            tokenType = it.tokenType,
                            idToken = it.idToken
                        ),
                        AppDatabase.getInstance(appContext),
                        keystoreManager
                    )
                        .let { saved ->
                            flow<Boolean> {
                                // Each save result passes through setPartnerLoggedIn before reaching
                                // StoredTokenValidator.
                                saved.collect(SavePreferenceCollector(this, this@TokenManager))
                            }
                        }
                }
            }
            .collect(StoredTokenValidator(this@TokenManager, appDatabase, this))
    }
    val ioScope = CoroutineScope(Dispatchers.IO)
    /**
     * It has a replay of 1 and uses DROP_OLDEST, so emit never suspends and only the newest value
     * is kept for late subscribers.
     */
    val tokenEvents = MutableSharedFlow<Boolean>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        MutableStateFlow<Any?>(null)
    }

    companion object {
        /**
         * Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 digest gives a
         * 64-character string. For example, the byte 0x0a becomes "0a".
         */
        @JvmStatic
        fun hashSha256(input: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(input.toByteArray())
                .fold("") { acc, b -> acc + "%02x".format(b) }
    }
}
