package jp.co.valvilio.point.data.repository.database

import jp.co.valvilio.point.model.auth.TokenData

/**
 * The `tokens` table; the SDK keeps one row, id 1.
 */
interface TokenServiceDao {
    fun deleteToken()

    fun getToken(): TokenData?

    suspend fun insertTokenData(tokenData: TokenData): Long
}
