/*
 * Stand-in for com.shopify.buy3.Storefront of the Shopify Mobile Buy SDK (not served by Maven Central): the
 * Storefront API types the app uses (customer access token create / renew / delete, customer query). The query
 * classes write GraphQL text; the response classes read the JSON answer.
 */
package com.shopify.buy3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Query;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Storefront {

    private Storefront() {
    }

    public static MutationQuery mutation(MutationQueryDefinition definition) {
        MutationQuery query = new MutationQuery(new StringBuilder("mutation{"));
        definition.define(query);
        query.end();
        return query;
    }

    public static QueryRootQuery query(QueryRootQueryDefinition definition) {
        QueryRootQuery query = new QueryRootQuery(new StringBuilder("{"));
        definition.define(query);
        query.end();
        return query;
    }

    // ---- queries ----

    public interface MutationQueryDefinition {
        void define(MutationQuery query);
    }

    public interface QueryRootQueryDefinition {
        void define(QueryRootQuery query);
    }

    public interface CustomerAccessTokenCreatePayloadQueryDefinition {
        void define(CustomerAccessTokenCreatePayloadQuery query);
    }

    public interface CustomerAccessTokenRenewPayloadQueryDefinition {
        void define(CustomerAccessTokenRenewPayloadQuery query);
    }

    public interface CustomerAccessTokenDeletePayloadQueryDefinition {
        void define(CustomerAccessTokenDeletePayloadQuery query);
    }

    public interface CustomerAccessTokenQueryDefinition {
        void define(CustomerAccessTokenQuery query);
    }

    public interface CustomerUserErrorQueryDefinition {
        void define(CustomerUserErrorQuery query);
    }

    public interface UserErrorQueryDefinition {
        void define(UserErrorQuery query);
    }

    public interface CustomerQueryDefinition {
        void define(CustomerQuery query);
    }

    public static final class CustomerAccessTokenCreateInput {
        private final String email;
        private final String password;

        public CustomerAccessTokenCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        void addTo(JsonObject request) {
            request.addProperty("email", email);
            request.addProperty("password", password);
        }

        void appendTo(StringBuilder builder) {
            builder.append("{email:");
            Query.appendQuotedString(builder, email);
            builder.append(",password:");
            Query.appendQuotedString(builder, password);
            builder.append('}');
        }
    }

    public static final class MutationQuery extends Query<MutationQuery> {
        /** the operation and its arguments, as the stand-in sends them */
        final JsonObject request = new JsonObject();

        MutationQuery(StringBuilder builder) {
            super(builder);
        }

        void end() {
            _queryBuilder.append('}');
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input,
                                                       CustomerAccessTokenCreatePayloadQueryDefinition definition) {
            request.addProperty("op", "customerAccessTokenCreate");
            input.addTo(request);
            startField("customerAccessTokenCreate");
            _queryBuilder.append("(input:");
            input.appendTo(_queryBuilder);
            _queryBuilder.append("){");
            definition.define(new CustomerAccessTokenCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenRenew(String customerAccessToken,
                                                      CustomerAccessTokenRenewPayloadQueryDefinition definition) {
            startTokenField("customerAccessTokenRenew", customerAccessToken);
            definition.define(new CustomerAccessTokenRenewPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenDelete(String customerAccessToken,
                                                       CustomerAccessTokenDeletePayloadQueryDefinition definition) {
            startTokenField("customerAccessTokenDelete", customerAccessToken);
            definition.define(new CustomerAccessTokenDeletePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        private void startTokenField(String name, String customerAccessToken) {
            request.addProperty("op", name);
            request.addProperty("customerAccessToken", customerAccessToken);
            startField(name);
            _queryBuilder.append("(customerAccessToken:");
            appendQuotedString(_queryBuilder, customerAccessToken);
            _queryBuilder.append("){");
        }

        @Override
        public String toString() {
            return _queryBuilder.toString();
        }
    }

    public static final class QueryRootQuery extends Query<QueryRootQuery> {
        /** the operation and its arguments, as the stand-in sends them */
        final JsonObject request = new JsonObject();

        QueryRootQuery(StringBuilder builder) {
            super(builder);
        }

        void end() {
            _queryBuilder.append('}');
        }

        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition definition) {
            request.addProperty("op", "customer");
            request.addProperty("customerAccessToken", customerAccessToken);
            startField("customer");
            _queryBuilder.append("(customerAccessToken:");
            appendQuotedString(_queryBuilder, customerAccessToken);
            _queryBuilder.append("){");
            definition.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        @Override
        public String toString() {
            return _queryBuilder.toString();
        }
    }

    public static final class CustomerAccessTokenCreatePayloadQuery extends Query<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder builder) {
            super(builder);
        }

        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            startField("customerAccessToken{");
            definition.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startField("customerUserErrors{");
            definition.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public static final class CustomerAccessTokenRenewPayloadQuery extends Query<CustomerAccessTokenRenewPayloadQuery> {
        CustomerAccessTokenRenewPayloadQuery(StringBuilder builder) {
            super(builder);
        }

        public CustomerAccessTokenRenewPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            startField("customerAccessToken{");
            definition.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenRenewPayloadQuery userErrors(UserErrorQueryDefinition definition) {
            startField("userErrors{");
            definition.define(new UserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public static final class CustomerAccessTokenDeletePayloadQuery extends Query<CustomerAccessTokenDeletePayloadQuery> {
        CustomerAccessTokenDeletePayloadQuery(StringBuilder builder) {
            super(builder);
        }

        public CustomerAccessTokenDeletePayloadQuery deletedAccessToken() {
            startField("deletedAccessToken");
            return this;
        }

        public CustomerAccessTokenDeletePayloadQuery userErrors(UserErrorQueryDefinition definition) {
            startField("userErrors{");
            definition.define(new UserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public static final class CustomerAccessTokenQuery extends Query<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder builder) {
            super(builder);
        }

        public CustomerAccessTokenQuery accessToken() {
            startField("accessToken");
            return this;
        }

        public CustomerAccessTokenQuery expiresAt() {
            startField("expiresAt");
            return this;
        }
    }

    public static final class CustomerUserErrorQuery extends Query<CustomerUserErrorQuery> {
        CustomerUserErrorQuery(StringBuilder builder) {
            super(builder);
        }

        public CustomerUserErrorQuery code() {
            startField("code");
            return this;
        }

        public CustomerUserErrorQuery field() {
            startField("field");
            return this;
        }

        public CustomerUserErrorQuery message() {
            startField("message");
            return this;
        }
    }

    public static final class UserErrorQuery extends Query<UserErrorQuery> {
        UserErrorQuery(StringBuilder builder) {
            super(builder);
        }

        public UserErrorQuery field() {
            startField("field");
            return this;
        }

        public UserErrorQuery message() {
            startField("message");
            return this;
        }
    }

    /** Customer is a Node: its id is always selected. */
    public static final class CustomerQuery extends Query<CustomerQuery> {
        CustomerQuery(StringBuilder builder) {
            super(builder);
            startField("id");
        }

        public CustomerQuery email() {
            startField("email");
            return this;
        }
    }

    // ---- responses ----

    private static JsonObject object(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || !value.isJsonObject() ? null : value.getAsJsonObject();
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static <R> List<R> list(JsonObject json, String name, Function<JsonObject, R> reader) {
        JsonElement value = json.get(name);
        if (value == null || !value.isJsonArray()) {
            return null;
        }
        List<R> list = new ArrayList<>();
        for (JsonElement element : (JsonArray) value) {
            list.add(reader.apply(element.getAsJsonObject()));
        }
        return list;
    }

    public static final class Mutation extends AbstractResponse<Mutation> {
        private final CustomerAccessTokenCreatePayload customerAccessTokenCreate;
        private final CustomerAccessTokenRenewPayload customerAccessTokenRenew;
        private final CustomerAccessTokenDeletePayload customerAccessTokenDelete;

        Mutation(JsonObject json) {
            JsonObject create = object(json, "customerAccessTokenCreate");
            JsonObject renew = object(json, "customerAccessTokenRenew");
            JsonObject delete = object(json, "customerAccessTokenDelete");
            customerAccessTokenCreate = create == null ? null : new CustomerAccessTokenCreatePayload(create);
            customerAccessTokenRenew = renew == null ? null : new CustomerAccessTokenRenewPayload(renew);
            customerAccessTokenDelete = delete == null ? null : new CustomerAccessTokenDeletePayload(delete);
        }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() {
            return customerAccessTokenCreate;
        }

        public CustomerAccessTokenRenewPayload getCustomerAccessTokenRenew() {
            return customerAccessTokenRenew;
        }

        public CustomerAccessTokenDeletePayload getCustomerAccessTokenDelete() {
            return customerAccessTokenDelete;
        }
    }

    public static final class QueryRoot extends AbstractResponse<QueryRoot> {
        private final Customer customer;

        QueryRoot(JsonObject json) {
            JsonObject value = object(json, "customer");
            customer = value == null ? null : new Customer(value);
        }

        public Customer getCustomer() {
            return customer;
        }
    }

    public static final class CustomerAccessTokenCreatePayload extends AbstractResponse<CustomerAccessTokenCreatePayload> {
        private final CustomerAccessToken customerAccessToken;
        private final List<CustomerUserError> customerUserErrors;

        CustomerAccessTokenCreatePayload(JsonObject json) {
            JsonObject token = object(json, "customerAccessToken");
            customerAccessToken = token == null ? null : new CustomerAccessToken(token);
            customerUserErrors = list(json, "customerUserErrors", CustomerUserError::new);
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return customerAccessToken;
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return customerUserErrors;
        }
    }

    public static final class CustomerAccessTokenRenewPayload extends AbstractResponse<CustomerAccessTokenRenewPayload> {
        private final CustomerAccessToken customerAccessToken;
        private final List<UserError> userErrors;

        CustomerAccessTokenRenewPayload(JsonObject json) {
            JsonObject token = object(json, "customerAccessToken");
            customerAccessToken = token == null ? null : new CustomerAccessToken(token);
            userErrors = list(json, "userErrors", UserError::new);
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return customerAccessToken;
        }

        public List<UserError> getUserErrors() {
            return userErrors;
        }
    }

    public static final class CustomerAccessTokenDeletePayload extends AbstractResponse<CustomerAccessTokenDeletePayload> {
        private final String deletedAccessToken;
        private final List<UserError> userErrors;

        CustomerAccessTokenDeletePayload(JsonObject json) {
            deletedAccessToken = string(json, "deletedAccessToken");
            userErrors = list(json, "userErrors", UserError::new);
        }

        public String getDeletedAccessToken() {
            return deletedAccessToken;
        }

        public List<UserError> getUserErrors() {
            return userErrors;
        }
    }

    public static final class CustomerAccessToken extends AbstractResponse<CustomerAccessToken> {
        private final String accessToken;
        private final DateTime expiresAt;

        CustomerAccessToken(JsonObject json) {
            accessToken = string(json, "accessToken");
            String expires = string(json, "expiresAt");
            expiresAt = expires == null ? null : DateTime.parse(expires);
        }

        public String getAccessToken() {
            return accessToken;
        }

        public DateTime getExpiresAt() {
            return expiresAt;
        }
    }

    public enum CustomerErrorCode {
        UNIDENTIFIED_CUSTOMER,
        CUSTOMER_DISABLED,
        INVALID,
        BLANK,
        UNKNOWN_VALUE;

        static CustomerErrorCode fromGraphQl(String value) {
            for (CustomerErrorCode code : values()) {
                if (code.name().equals(value)) {
                    return code;
                }
            }
            return UNKNOWN_VALUE;
        }
    }

    public static final class CustomerUserError extends AbstractResponse<CustomerUserError> {
        private final CustomerErrorCode code;

        CustomerUserError(JsonObject json) {
            code = CustomerErrorCode.fromGraphQl(string(json, "code"));
        }

        public CustomerErrorCode getCode() {
            return code;
        }
    }

    public static final class UserError extends AbstractResponse<UserError> {
        private final String message;

        UserError(JsonObject json) {
            message = string(json, "message");
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class Customer extends AbstractResponse<Customer> {
        private final ID id;

        Customer(JsonObject json) {
            id = new ID(string(json, "id"));
        }

        public ID getId() {
            return id;
        }
    }
}
