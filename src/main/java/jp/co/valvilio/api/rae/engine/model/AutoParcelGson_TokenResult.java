/*
 * Immutable value holding an issued token: access and refresh tokens, token type, expiry, scopes
 * and a deprecated first-time flag. The nested Builder requires all six setters to have been
 * called before build() hands the values to the private constructor, which also rejects null for
 * the four object fields. CREATOR rebuilds an instance from a Parcel in writeToParcel's order.
 * equals and hashCode cover all six fields.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;
import java.util.Set;

final class AutoParcelGson_TokenResult extends TokenResult {

    private final String accessToken;
    
    private final String refreshToken;
    
    private final String tokenType;
    
    /**
     * Primitive, so it can never be null and starts at 0 in the builder. build() still requires
     * expiresIn() to have been called.
     */
    private final int expiresIn;
    
    private final Set<String> scopes;
    
    private final boolean firstTime;

    private AutoParcelGson_TokenResult(
            String accessToken,
            String refreshToken,
            String tokenType,
            int expiresIn,
            Set<String> scopes,
            boolean firstTime) {
        // Only expiresIn and firstTime skip a null check, since they are primitives. Every object
        // field must therefore be non-null, whether it comes from the builder or from a Parcel.
        if (accessToken == null) {
            throw new NullPointerException("Null accessToken");
        }
        this.accessToken = accessToken;
        if (refreshToken == null) {
            throw new NullPointerException("Null refreshToken");
        }
        this.refreshToken = refreshToken;
        if (tokenType == null) {
            throw new NullPointerException("Null tokenType");
        }
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        if (scopes == null) {
            throw new NullPointerException("Null scopes");
        }
        this.scopes = scopes;
        this.firstTime = firstTime;
    }

    @Override public String getAccessToken() {
        return accessToken;
    }

    @Override public String getRefreshToken() {
        return refreshToken;
    }

    @Override public String getTokenType() {
        return tokenType;
    }

    @Override public int getExpiresIn() {
        return expiresIn;
    }

    @Override public Set<String> getScopes() {
        return scopes;
    }

    @Deprecated
    @Override public boolean isFirstTime() {
        return firstTime;
    }

    @Override
    public String toString() {
        return "TokenResult{"
                + "accessToken=" + accessToken
                + ", refreshToken=" + refreshToken
                + ", tokenType=" + tokenType
                + ", expiresIn=" + expiresIn
                + ", scopes=" + scopes
                + ", firstTime=" + firstTime
                + "}";
    }

    @Override
    public boolean equals(Object _that) {
        if (_that == this) {
            return true;
        }
        if (!(_that instanceof TokenResult)) {
            return false;
        }
        TokenResult that = (TokenResult) _that;
        // No null guards are needed because the constructor guarantees non-null object fields; the
        // primitives are compared with ==.
        return (this.accessToken.equals(that.getAccessToken()))
                && (this.refreshToken.equals(that.getRefreshToken()))
                && (this.tokenType.equals(that.getTokenType()))
                && (this.expiresIn == that.getExpiresIn())
                && (this.scopes.equals(that.getScopes()))
                && (this.firstTime == that.isFirstTime());
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= accessToken.hashCode();
        h *= 1000003;
        h ^= refreshToken.hashCode();
        h *= 1000003;
        h ^= tokenType.hashCode();
        h *= 1000003;
        // expiresIn is XOR-ed in as its own hash. firstTime contributes 1231 for true and 1237 for
        // false, the values Boolean.hashCode returns.
        h ^= expiresIn;
        h *= 1000003;
        h ^= scopes.hashCode();
        h *= 1000003;
        h ^= firstTime ? 1231 : 1237;
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(accessToken);
        dest.writeValue(refreshToken);
        dest.writeValue(tokenType);
        // writeValue boxes the two primitives as Integer and Boolean, which are the types
        // createFromParcel casts and unboxes back.
        dest.writeValue(expiresIn);
        dest.writeValue(scopes);
        dest.writeValue(firstTime);
    }

    private static final ClassLoader CL = AutoParcelGson_TokenResult.class.getClassLoader();

    public static final Parcelable.Creator<AutoParcelGson_TokenResult> CREATOR
            = new Parcelable.Creator<AutoParcelGson_TokenResult>() {
        @Override
        public AutoParcelGson_TokenResult createFromParcel(Parcel in) {
            // Reads in the same order as writeToParcel. The Integer and Boolean casts are unboxed
            // at once, so a null read at either position throws NullPointerException.
            return new AutoParcelGson_TokenResult(
                    (String) in.readValue(CL),
                    (String) in.readValue(CL),
                    (String) in.readValue(CL),
                    ((Integer) in.readValue(CL)).intValue(),
                    (Set<String>) in.readValue(CL),
                    ((Boolean) in.readValue(CL)).booleanValue());
        }

        @Override
        public AutoParcelGson_TokenResult[] newArray(int size) {
            return new AutoParcelGson_TokenResult[size];
        }
    };

    static final class Builder extends TokenResult.Builder {
        private String accessToken;
        private String refreshToken;
        private String tokenType;
        private int expiresIn;
        private Set<String> scopes;
        private boolean firstTime;
        /**
         * Holds one bit per property, indices 0 to 5, in the order of the names array in build().
         * Every setter sets its bit, so all six properties are required.
         */
        private final BitSet setFields = new BitSet();

        Builder() {
        }

        /**
         * Copies all six values and so sets every bit, which lets build() on an unchanged copy
         * succeed.
         */
        Builder(TokenResult source) {
            accessToken(source.getAccessToken());
            refreshToken(source.getRefreshToken());
            tokenType(source.getTokenType());
            expiresIn(source.getExpiresIn());
            scopes(source.getScopes());
            firstTime(source.isFirstTime());
        }

        @Override public TokenResult.Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            setFields.set(0);
            return this;
        }

        @Override public TokenResult.Builder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            setFields.set(1);
            return this;
        }

        @Override public TokenResult.Builder tokenType(String tokenType) {
            this.tokenType = tokenType;
            setFields.set(2);
            return this;
        }

        @Override public TokenResult.Builder expiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
            setFields.set(3);
            return this;
        }

        @Override public TokenResult.Builder scopes(Set<String> scopes) {
            this.scopes = scopes;
            setFields.set(4);
            return this;
        }

        @Deprecated
        @Override public TokenResult.Builder firstTime(boolean firstTime) {
            this.firstTime = firstTime;
            setFields.set(5);
            return this;
        }

        @Override
        public TokenResult build() {
            // Example: TokenResult.builder() presets tokenType and firstTime (bits 2 and 5).
            // Adding only accessToken leaves bits 1, 3 and 4 clear, which gives "Missing required
            // properties: refreshToken expiresIn scopes".
            if (setFields.cardinality() < 6) {
                String[] fields = {"accessToken", "refreshToken", "tokenType", "expiresIn", "scopes", "firstTime", };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    if (!setFields.get(i)) {
                        builder.append(' ').append(fields[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_TokenResult(
                    this.accessToken,
                    this.refreshToken,
                    this.tokenType,
                    this.expiresIn,
                    this.scopes,
                    this.firstTime);
        }

    }

}
