/*
 * Immutable request to validate an access token, with an optional scope set. The Builder requires
 * accessToken() to have been called and the constructor rejects a null token, while scopes may
 * stay null. CREATOR rebuilds an instance from a Parcel in the order writeToParcel wrote it.
 * equals and hashCode both treat a null scope set as equal only to another null.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;
import java.util.Set;

final class AutoParcelGson_TokenValidateParam extends TokenValidateParam {

    private final String accessToken;
    
    private final Set<String> scopes;

    private AutoParcelGson_TokenValidateParam(
            String accessToken,
            Set<String> scopes) {
        // Only accessToken is checked. scopes may be null, as when the instance comes from
        // TokenValidateParam.fromToken, which sets only the token.
        if (accessToken == null) {
            throw new NullPointerException("Null accessToken");
        }
        this.accessToken = accessToken;
        this.scopes = scopes;
    }

    @Override public String getAccessToken() {
        return accessToken;
    }

    @Override public Set<String> getScopes() {
        return scopes;
    }

    @Override
    public String toString() {
        return "TokenValidateParam{" + "accessToken=" + accessToken + ", scopes=" + scopes + "}";
    }

    @Override
    public boolean equals(Object _that) {
        if (_that == this) {
            return true;
        }
        if (!(_that instanceof TokenValidateParam)) {
            return false;
        }
        TokenValidateParam that = (TokenValidateParam) _that;
        // The token needs no null guard because the constructor ensures it; scopes uses a
        // null-aware comparison.
        return (this.accessToken.equals(that.getAccessToken()))
                && ((this.scopes == null) ? (that.getScopes() == null) : this.scopes.equals(that.getScopes()));
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= accessToken.hashCode();
        h *= 1000003;
        // A null scope set contributes 0, which keeps the hash consistent with equals treating two
        // nulls as equal.
        h ^= (scopes == null) ? 0 : this.scopes.hashCode();
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(accessToken);
        // The order written here, token and then scopes, is the order createFromParcel reads back.
        dest.writeValue(scopes);
    }

    private static final ClassLoader CL = AutoParcelGson_TokenValidateParam.class.getClassLoader();

    public static final Parcelable.Creator<AutoParcelGson_TokenValidateParam> CREATOR
            = new Parcelable.Creator<AutoParcelGson_TokenValidateParam>() {
        @Override
        public AutoParcelGson_TokenValidateParam createFromParcel(Parcel in) {
            // Reads in the same order as writeToParcel. writeValue records nulls, so a null scope
            // set reads back as null.
            return new AutoParcelGson_TokenValidateParam(
                    (String) in.readValue(CL),
                    (Set<String>) in.readValue(CL));
        }

        @Override
        public AutoParcelGson_TokenValidateParam[] newArray(int size) {
            return new AutoParcelGson_TokenValidateParam[size];
        }
    };

    static final class Builder extends TokenValidateParam.Builder {
        private String accessToken;
        private Set<String> scopes;
        /**
         * Only bit 0, for accessToken, is tracked; scopes() sets no bit, which is what makes
         * scopes optional.
         */
        private final BitSet setFields = new BitSet();

        Builder() {
        }

        Builder(TokenValidateParam source) {
            accessToken(source.getAccessToken());
            scopes(source.getScopes());
        }

        @Override public TokenValidateParam.Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            setFields.set(0);
            return this;
        }

        @Override public TokenValidateParam.Builder scopes(Set<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        @Override
        public TokenValidateParam build() {
            // Example: builder().scopes(s).build() leaves bit 0 clear, so the message is "Missing
            // required properties: accessToken". By contrast, accessToken(null) sets the bit,
            // passes this check, and then fails in the constructor.
            if (setFields.cardinality() < 1) {
                String[] fields = {"accessToken", };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 1; i++) {
                    if (!setFields.get(i)) {
                        builder.append(' ').append(fields[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_TokenValidateParam(
                    this.accessToken,
                    this.scopes);
        }

    }

}
