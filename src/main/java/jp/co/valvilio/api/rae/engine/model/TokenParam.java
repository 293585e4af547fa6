package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import java.util.Set;

import x0.a_2;

/**
 * A parameter object class for getting the token.
 */
@a_2
public abstract class TokenParam implements Parcelable {

    public abstract Set<String> getScopes();

    public abstract GrantType getGrantType();

    public abstract String getUsername();

    public abstract String getPassword();

    public abstract String getRefreshToken();

    public abstract String getAuthorizationCode();

    @Deprecated
    public abstract String getMallId();

    public abstract String getServiceId();

    public abstract String getLoginRoute();

    /**
     * Returns an {@link TokenParam} builder instance.
     *
     * @return {@link TokenParam.Builder}
     */
    public static Builder builder() {
        // Nothing is preset. Both scopes and grantType must be supplied before build().
        return new AutoParcelGson_TokenParam.Builder();
    }

    /**
     * Return an {@link TokenParam.Builder} instance with client credentials.
     *
     * @return {@link TokenParam.Builder}
     */
    public static Builder clientCredentialsToken() {
        // Only grantType is preset. As with every factory here, build() still throws
        // IllegalStateException until scopes is set.
        return builder().grantType(GrantType.CLIENT_CREDENTIALS);
    }

    /**
     * Return an {@link TokenParam.Builder} instance with authorization code.
     *
     * @param authorizationCode
     *         the authorization code
     * @return {@link TokenParam.Builder}
     */
    public static Builder authorizationCodeToken(String authorizationCode) {
        // The code is passed through as given. Neither this method nor build() rejects a null
        // value.
        return builder().grantType(GrantType.AUTHORIZATION_CODE).authorizationCode(
                authorizationCode);
    }

    /**
     * Return an {@link TokenParam.Builder} instance with username and password.
     *
     * @param username
     *         the username of the credentials
     * @param password
     *         the password of the credentials
     * @return {@link TokenParam.Builder}
     */
    public static Builder passwordToken(String username, String password) {
        // Neither credential is checked here, and build() accepts null for both.
        return builder().grantType(GrantType.PASSWORD).username(username).password(password);
    }

    /**
     * Return an {@link TokenParam.Builder} instance with username and password for global id.
     *
     * @param username
     *         the username of the credentials
     * @param password
     *         the password of the credentials
     * @return {@link TokenParam.Builder}
     */
    @Deprecated
    public static Builder globalIdToken(String username, String password) {
        return builder().grantType(GrantType.GLOBAL_ID).username(username).password(password);
    }

    /**
     * Return an {@link TokenParam.Builder} instance with refresh token.
     *
     * @param refreshToken
     *         the refresh token to reauthenticate
     * @return {@link TokenParam.Builder}
     */
    public static Builder refreshToken(String refreshToken) {
        return builder().grantType(GrantType.REFRESH_TOKEN).refreshToken(refreshToken);
    }

    /**
     * Returns a {@link TokenParam.Builder} instance filled with this object's values.
     *
     * @return {@link TokenParam.Builder}
     */
    public Builder edit() {
        // The returned builder already has both required properties marked as set. Calling build()
        // without changes gives an equal object.
        return new AutoParcelGson_TokenParam.Builder(this);
    }

    /**
     * Builder class for {@link TokenParam}.
     */
    public static abstract class Builder {

        /**
         * Required. build() fails unless this has been called.
         */
        public abstract Builder scopes(Set<String> scopes);

        /**
         * Required. The factory methods above set it for you.
         */
        public abstract Builder grantType(GrantType grantType);

        public abstract Builder username(String username);

        public abstract Builder password(String password);

        public abstract Builder refreshToken(String refreshToken);

        public abstract Builder authorizationCode(String authorizationCode);

        @Deprecated
        public abstract Builder mallId(String mallId);

        public abstract Builder serviceId(String serviceId);

        public abstract Builder loginRoute(String loginRoute);

        public abstract TokenParam build();
    }
}
