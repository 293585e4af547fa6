/*
 * Declares the issued-token value type as abstract getters and an abstract builder.
 * AutoParcelGson_TokenResult supplies the concrete fields, Parcel support and builder.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import java.util.Set;

import x0.a_2;

@a_2
public abstract class TokenResult implements Parcelable {

    public abstract String getAccessToken();

    public abstract String getRefreshToken();

    public abstract String getTokenType();

    public abstract int getExpiresIn();

    public abstract Set<String> getScopes();

    @Deprecated
    public abstract boolean isFirstTime();

    /**
     * Returns an {@link TokenResult} builder instance.
     *
     * @return {@link TokenResult.Builder}.
     */
    public static Builder builder() {
        // Presets tokenType to "BEARER" and firstTime to false. A caller then only has to set
        // accessToken, refreshToken, expiresIn and scopes for build() to pass its
        // required-property check.
        return new AutoParcelGson_TokenResult.Builder().tokenType("BEARER").firstTime(false);
    }

    /**
     * Returns a {@link TokenResult.Builder} instance filled with this object's values.
     *
     * @return {@link TokenResult.Builder}.
     */
    public Builder edit() {
        // Starts from every current value, so changing one field and calling build() yields a new
        // instance and leaves this one unchanged.
        return new AutoParcelGson_TokenResult.Builder(this);
    }

    /**
     * Builder class for {@link TokenResult}.
     */
    public static abstract class Builder {

        public abstract Builder accessToken(String accessToken);

        public abstract Builder refreshToken(String refreshToken);

        public abstract Builder tokenType(String tokenType);

        public abstract Builder expiresIn(int expirationInSeconds);

        public abstract Builder scopes(Set<String> scopes);

        @Deprecated
        public abstract Builder firstTime(boolean firstTime);

        public abstract TokenResult build();
    }
}
