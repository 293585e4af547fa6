package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import java.util.Set;

import x0.a_2;

@a_2
public abstract class TokenValidateParam implements Parcelable {

    public abstract String getAccessToken();

    public abstract Set<String> getScopes();

    /**
     * Returns an {@link TokenValidateParam} builder instance.
     *
     * @return {@link TokenValidateParam.Builder}
     */
    public static Builder builder() {
        return new AutoParcelGson_TokenValidateParam.Builder();
    }

    /**
     * Creates an {@link TokenValidateParam} instance from token.
     *
     * @param accessToken
     *         the access token to validate.
     * @return the {@link TokenValidateParam} for the token.
     */
    public static TokenValidateParam fromToken(String accessToken) {
        // scopes stays null. A null accessToken still counts as set and then fails with
        // NullPointerException in the constructor.
        return builder().accessToken(accessToken).build();
    }

    /**
     * Returns a {@link TokenValidateParam.Builder} instance filled with this object's values.
     *
     * @return {@link TokenValidateParam.Builder}
     */
    public Builder edit() {
        // The copied accessToken marks the required property as set, so build() succeeds directly.
        return new AutoParcelGson_TokenValidateParam.Builder(this);
    }

    /**
     * Builder class for {@link TokenValidateParam}.
     */
    public static abstract class Builder {

        public abstract Builder accessToken(String accessToken);

        public abstract Builder scopes(Set<String> scopes);

        public abstract TokenValidateParam build();
    }
}
