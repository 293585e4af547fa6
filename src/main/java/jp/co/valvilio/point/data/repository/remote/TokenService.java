/*
 * Declares Retrofit suspend calls to the token endpoint, each posting form-encoded fields and
 * decoding the reply into TokenData. getIdToken and getToken send the same fields, an
 * authorization code with its code_verifier and redirect_uri, and differ only in name.
 * refreshToken sends a refresh_token instead. The caller supplies grant_type each time.
 */
package jp.co.valvilio.point.data.repository.remote;

import jp.co.valvilio.point.model.auth.TokenData;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TokenService {
    @FormUrlEncoded
    @POST("sso/token")
    Object getIdToken(@Header("Authorization") String authorization, @Field("client_id") String clientId, @Field("code") String code, @Field("code_verifier") String codeVerifier, @Field("grant_type") String grantType, @Field("redirect_uri") String redirectUri, Continuation<? super TokenData> continuation);

    @FormUrlEncoded
    @POST("sso/token")
    Object getToken(@Header("Authorization") String authorization, @Field("client_id") String clientId, @Field("code") String code, @Field("code_verifier") String codeVerifier, @Field("grant_type") String grantType, @Field("redirect_uri") String redirectUri, Continuation<? super TokenData> continuation);

    /**
     * With a leading slash this path resolves from the host root, while sso/token above resolves
     * relative to the base URL's path. The two reach the same endpoint only when the base URL has
     * no path.
     */
    @FormUrlEncoded
    @POST("/sso/token")
    Object refreshToken(@Header("Authorization") String authorization, @Field("client_id") String clientId, @Field("refresh_token") String refreshToken, @Field("grant_type") String grantType, Continuation<? super TokenData> continuation);
}
