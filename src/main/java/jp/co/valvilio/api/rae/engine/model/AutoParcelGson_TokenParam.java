/*
 * Immutable value holding a token request: scopes, grant type, and optional credentials, codes and
 * identifiers. Instances come from two places: the nested Builder, which checks that scopes and
 * grantType were set before calling the private constructor, and CREATOR, which reads the fields
 * back from a Parcel in the order writeToParcel wrote them. The constructor rejects a null scopes
 * or grantType, so every instance carries both, while the other seven fields may be null. equals
 * and hashCode cover all nine fields and match any TokenParam through its getters.
 */
package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;
import java.util.Set;

final class AutoParcelGson_TokenParam extends TokenParam {

    private final Set<String> scopes;
    
    private final GrantType grantType;
    
    private final String username;
    
    private final String password;
    
    private final String refreshToken;
    
    private final String authorizationCode;
    
    private final String mallId;
    
    private final String serviceId;
    
    private final String loginRoute;

    private AutoParcelGson_TokenParam(
            Set<String> scopes,
            GrantType grantType,
            String username,
            String password,
            String refreshToken,
            String authorizationCode,
            String mallId,
            String serviceId,
            String loginRoute) {
        // Only scopes and grantType are checked here; the other fields are stored as given, even
        // when null. A Parcel that carries null for either required field fails here with
        // NullPointerException.
        if (scopes == null) {
            throw new NullPointerException("Null scopes");
        }
        this.scopes = scopes;
        if (grantType == null) {
            throw new NullPointerException("Null grantType");
        }
        this.grantType = grantType;
        this.username = username;
        this.password = password;
        this.refreshToken = refreshToken;
        this.authorizationCode = authorizationCode;
        this.mallId = mallId;
        this.serviceId = serviceId;
        this.loginRoute = loginRoute;
    }

    @Override public Set<String> getScopes() {
        return scopes;
    }

    @Override public GrantType getGrantType() {
        return grantType;
    }

    @Override public String getUsername() {
        return username;
    }

    @Override public String getPassword() {
        return password;
    }

    @Override public String getRefreshToken() {
        return refreshToken;
    }

    @Override public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Deprecated
    @Override public String getMallId() {
        return mallId;
    }

    @Override public String getServiceId() {
        return serviceId;
    }

    @Override public String getLoginRoute() {
        return loginRoute;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; a null field prints as null.
        return "TokenParam{"
                + "scopes=" + scopes
                + ", grantType=" + grantType
                + ", username=" + username
                + ", password=" + password
                + ", refreshToken=" + refreshToken
                + ", authorizationCode=" + authorizationCode
                + ", mallId=" + mallId
                + ", serviceId=" + serviceId
                + ", loginRoute=" + loginRoute
                + "}";
    }

    @Override
    public boolean equals(Object _that) {
        if (_that == this) {
            return true;
        }
        // Accepts any TokenParam, not only this class. The other side is read through its getters,
        // so a different implementation with the same values compares equal.
        if (!(_that instanceof TokenParam)) {
            return false;
        }
        TokenParam that = (TokenParam) _that;
        // scopes and grantType are compared directly because the constructor guarantees they are
        // non-null. The other fields use a null-aware comparison, so two nulls count as equal.
        return (this.scopes.equals(that.getScopes()))
                && (this.grantType.equals(that.getGrantType()))
                && ((this.username == null) ? (that.getUsername() == null) : this.username.equals(that.getUsername()))
                && ((this.password == null) ? (that.getPassword() == null) : this.password.equals(that.getPassword()))
                && ((this.refreshToken == null) ? (that.getRefreshToken() == null) : this.refreshToken.equals(that.getRefreshToken()))
                && ((this.authorizationCode == null) ? (that.getAuthorizationCode() == null) : this.authorizationCode.equals(that.getAuthorizationCode()))
                && ((this.mallId == null) ? (that.getMallId() == null) : this.mallId.equals(that.getMallId()))
                && ((this.serviceId == null) ? (that.getServiceId() == null) : this.serviceId.equals(that.getServiceId()))
                && ((this.loginRoute == null) ? (that.getLoginRoute() == null) : this.loginRoute.equals(that.getLoginRoute()));
    }

    @Override
    public int hashCode() {
        // Mixes each field into h by multiplying by 1000003 and XOR-ing in the field's hash, in
        // the same field order as equals. A null optional field contributes 0. Overflow wraps
        // under Java int arithmetic, so equal objects still produce equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= scopes.hashCode();
        h *= 1000003;
        h ^= grantType.hashCode();
        h *= 1000003;
        h ^= (username == null) ? 0 : this.username.hashCode();
        h *= 1000003;
        h ^= (password == null) ? 0 : this.password.hashCode();
        h *= 1000003;
        h ^= (refreshToken == null) ? 0 : this.refreshToken.hashCode();
        h *= 1000003;
        h ^= (authorizationCode == null) ? 0 : this.authorizationCode.hashCode();
        h *= 1000003;
        h ^= (mallId == null) ? 0 : this.mallId.hashCode();
        h *= 1000003;
        h ^= (serviceId == null) ? 0 : this.serviceId.hashCode();
        h *= 1000003;
        h ^= (loginRoute == null) ? 0 : this.loginRoute.hashCode();
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null optional fields survive the round
        // trip. The order here must match the reads in createFromParcel.
        dest.writeValue(scopes);
        dest.writeValue(grantType);
        dest.writeValue(username);
        dest.writeValue(password);
        dest.writeValue(refreshToken);
        dest.writeValue(authorizationCode);
        dest.writeValue(mallId);
        dest.writeValue(serviceId);
        dest.writeValue(loginRoute);
    }

    /**
     * Class loader handed to every readValue call when it resolves the classes of the values it
     * reads.
     */
    private static final ClassLoader CL = AutoParcelGson_TokenParam.class.getClassLoader();

    public static final Parcelable.Creator<AutoParcelGson_TokenParam> CREATOR
            = new Parcelable.Creator<AutoParcelGson_TokenParam>() {
        @Override
        public AutoParcelGson_TokenParam createFromParcel(Parcel in) {
            // Reads the nine values in exactly the order writeToParcel wrote them; any mismatch
            // would put values into the wrong fields. The unchecked casts rely on that order.
            return new AutoParcelGson_TokenParam(
                    (Set<String>) in.readValue(CL),
                    (GrantType) in.readValue(CL),
                    (String) in.readValue(CL),
                    (String) in.readValue(CL),
                    (String) in.readValue(CL),
                    (String) in.readValue(CL),
                    (String) in.readValue(CL),
                    (String) in.readValue(CL),
                    (String) in.readValue(CL));
        }

        @Override
        public AutoParcelGson_TokenParam[] newArray(int size) {
            return new AutoParcelGson_TokenParam[size];
        }
    };

    static final class Builder extends TokenParam.Builder {
        private Set<String> scopes;
        private GrantType grantType;
        private String username;
        private String password;
        private String refreshToken;
        private String authorizationCode;
        private String mallId;
        private String serviceId;
        private String loginRoute;
        /**
         * Bit 0 records that scopes() was called and bit 1 that grantType() was called; the
         * optional setters set no bit. A bit records the call, not a non-null value, so
         * scopes(null) passes build()'s check and then fails in the constructor.
         */
        private final BitSet setFields = new BitSet();

        Builder() {
        }

        /**
         * Copies every field through the setters. This sets bits 0 and 1, so build() on an
         * unchanged copy succeeds.
         */
        Builder(TokenParam source) {
            scopes(source.getScopes());
            grantType(source.getGrantType());
            username(source.getUsername());
            password(source.getPassword());
            refreshToken(source.getRefreshToken());
            authorizationCode(source.getAuthorizationCode());
            mallId(source.getMallId());
            serviceId(source.getServiceId());
            loginRoute(source.getLoginRoute());
        }

        @Override public TokenParam.Builder scopes(Set<String> scopes) {
            this.scopes = scopes;
            setFields.set(0);
            return this;
        }

        @Override public TokenParam.Builder grantType(GrantType grantType) {
            this.grantType = grantType;
            setFields.set(1);
            return this;
        }

        @Override public TokenParam.Builder username(String username) {
            this.username = username;
            return this;
        }

        @Override public TokenParam.Builder password(String password) {
            this.password = password;
            return this;
        }

        @Override public TokenParam.Builder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        @Override public TokenParam.Builder authorizationCode(String authorizationCode) {
            this.authorizationCode = authorizationCode;
            return this;
        }

        @Deprecated
        @Override public TokenParam.Builder mallId(String mallId) {
            this.mallId = mallId;
            return this;
        }

        @Override public TokenParam.Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        @Override public TokenParam.Builder loginRoute(String loginRoute) {
            this.loginRoute = loginRoute;
            return this;
        }

        @Override
        public TokenParam build() {
            // A count below two means a required setter was never called. Example:
            // builder().grantType(PASSWORD).build() has only bit 1 set, so the loop appends "
            // scopes" and the message is "Missing required properties: scopes".
            if (setFields.cardinality() < 2) {
                String[] fields = {"scopes", "grantType", };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    if (!setFields.get(i)) {
                        builder.append(' ').append(fields[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_TokenParam(
                    this.scopes,
                    this.grantType,
                    this.username,
                    this.password,
                    this.refreshToken,
                    this.authorizationCode,
                    this.mallId,
                    this.serviceId,
                    this.loginRoute);
        }

    }

}
