/*
 * Declares token storage and retrieval. Access and refresh tokens are read from a given
 * AppDatabase, and the refresh read is a suspend function. Save and delete run as Flows that
 * report success as a Boolean, with saving also taking a TokenCipher. Further Flows turn a
 * TokenRequest into TokenData.
 */
package jp.co.valvilio.point.data.repository;

import jp.co.valvilio.point.data.repository.database.AppDatabase;
import jp.co.valvilio.point.model.auth.TokenData;
import jp.co.valvilio.point.model.auth.TokenRequest;
import jp.co.valvilio.point.security.TokenCipher;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface TokenDataRepository {

    String getAccessTokenFromDb(AppDatabase appDatabase);

    Object getRefreshTokenFromDb(AppDatabase appDatabase, Continuation<? super String> continuation);

    Flow<Boolean> saveAccessToken(TokenData tokenData, AppDatabase appDatabase, TokenCipher tokenCipher);

    Flow<TokenData> getTokenData(TokenRequest tokenRequest);

    Flow<TokenData> getRefreshTokenData(TokenRequest tokenRequest);

    Flow<Boolean> deleteToken(AppDatabase appDatabase);

    Flow<TokenData> getIdTokenData(TokenRequest tokenRequest);
}
