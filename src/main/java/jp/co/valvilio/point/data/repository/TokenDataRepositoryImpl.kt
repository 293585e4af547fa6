/*
 * Fetches token responses from a remote login service and saves, deletes or reads tokens through a
 * local database DAO. Each of the three fetch methods wraps one service call in a cold Flow that
 * runs on the IO dispatcher and emits null if the call throws, so callers see failure as a null
 * value, not an exception. Saving encrypts both tokens in place with the supplied cipher before
 * inserting. Save and delete report their outcome as a single Boolean.
 */
package jp.co.valvilio.point.data.repository

import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.data.repository.remote.TokenService
import jp.co.valvilio.point.model.auth.TokenData
import jp.co.valvilio.point.model.auth.TokenRequest
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.encodeAppKey
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class TokenDataRepositoryImpl : TokenDataRepository {

    /**
     * Built on first use from the shared login Retrofit instance, so no service is created until a
     * token method is collected.
     */
    private val apiRequest by lazy {
        RetrofitRequestFactory.retrofitLoginInstance.create(TokenService::class.java)
    }

    private val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO

    override fun getTokenData(tokenRequest: TokenRequest): Flow<TokenData?> {
        // catch sits before flowOn, so it handles exceptions thrown by the request inside this
        // block but not ones thrown by the collector downstream.
        return flow {
            emit(
                apiRequest?.getToken(
                    encodeAppKey(),
                    tokenRequest.client_id,
                    tokenRequest.code,
                    tokenRequest.code_verifier,
                    tokenRequest.grant_type,
                    tokenRequest.redirect_uri
                )
            )
        }.catch { emit(null) }.flowOn(ioDispatcher)
    }

    override fun getRefreshTokenData(tokenRequest: TokenRequest): Flow<TokenData?> {
        // Sends the stored refresh token instead of the code, verifier and redirect URI used by
        // the other two requests.
        return flow {
            emit(
                apiRequest?.refreshToken(
                    encodeAppKey(),
                    tokenRequest.client_id,
                    tokenRequest.refresh_token,
                    tokenRequest.grant_type
                )
            )
        }.catch { emit(null) }.flowOn(ioDispatcher)
    }

    override fun getIdTokenData(tokenRequest: TokenRequest): Flow<TokenData?> {
        return flow {
            emit(
                apiRequest?.getIdToken(
                    encodeAppKey(),
                    tokenRequest.client_id,
                    tokenRequest.code,
                    tokenRequest.code_verifier,
                    tokenRequest.grant_type,
                    tokenRequest.redirect_uri
                )
            )
        }.catch { emit(null) }.flowOn(ioDispatcher)
    }

    override fun saveAccessToken(
        tokenData: TokenData,
        database: AppDatabase?,
        keystoreManager: TokenCipher
    ): Flow<Boolean> {
        // No flowOn here, so the insert runs in the collector's coroutine context.
        return flow {
            if (database == null) {
                emit(false)
                return@flow
            }

            val tokenServiceDao = database.tokenServiceDao()

            // Tokens are stored encrypted
            tokenData.apply {
                // The caller's TokenData is changed, so after collection it holds the encrypted
                // values.
                accessToken = keystoreManager.encryptToken(accessToken.toString())
                refreshToken = keystoreManager.encryptToken(refreshToken.toString())
            }

            val saveToken = tokenServiceDao.insertTokenData(tokenData)
            // A returned row id of -1 counts as a failed insert.
            emit(saveToken != -1L)
        }.catch { emit(false) }
    }

    override fun deleteToken(database: AppDatabase?): Flow<Boolean> {
        return flow {
            if (database == null) {
                emit(false)
                return@flow
            }

            val tokenServiceDao = database.tokenServiceDao()

            tokenServiceDao.deleteToken()
            // Emits true whenever deleteToken returns without throwing.
            emit(true)
        }.catch { emit(false) }
    }

    /**
     * Not suspend, so the query runs on the calling thread; returns null if the database or the
     * stored row is absent.
     */
    override fun getAccessTokenFromDb(database: AppDatabase?): String? {
        return database?.tokenServiceDao()?.getToken()?.accessToken
    }

    override suspend fun getRefreshTokenFromDb(database: AppDatabase?): String? {
        return database?.tokenServiceDao()?.getToken()?.refreshToken
    }
}
