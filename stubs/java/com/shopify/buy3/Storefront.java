/*
 * Stand-in for com.shopify.buy3.Storefront of the Shopify Mobile Buy SDK (not served by Maven Central): the
 * Storefront API types the app uses (customer access token create / renew / delete, customer query). A query keeps
 * the operation and its arguments that the stand-in sends (the field selections are not sent); the response classes
 * read the JSON answer.
 */
package com.shopify.buy3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.ID;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Storefront {

    private Storefront() {
    }

    public static MutationQuery mutation(MutationQueryDefinition definition) {
        MutationQuery query = new MutationQuery();
        definition.define(query);
        return query;
    }

    public static QueryRootQuery query(QueryRootQueryDefinition definition) {
        QueryRootQuery query = new QueryRootQuery();
        definition.define(query);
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
    }

    /**
     * Each operation method overwrites "op" and its arguments in the one request object. When
     * several are chained on one query, only the last is sent and answered, unlike the SDK, which
     * sends every selected root field in one document.
     */
    public static final class MutationQuery {
        /** the operation and its arguments, as the stand-in sends them */
        final JsonObject request = new JsonObject();

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input,
                                                       CustomerAccessTokenCreatePayloadQueryDefinition definition) {
            request.addProperty("op", "customerAccessTokenCreate");
            request.addProperty("email", input.email);
            request.addProperty("password", input.password);
            definition.define(new CustomerAccessTokenCreatePayloadQuery());
            return this;
        }

        public MutationQuery customerAccessTokenRenew(String customerAccessToken,
                                                      CustomerAccessTokenRenewPayloadQueryDefinition definition) {
            tokenOperation("customerAccessTokenRenew", customerAccessToken);
            definition.define(new CustomerAccessTokenRenewPayloadQuery());
            return this;
        }

        public MutationQuery customerAccessTokenDelete(String customerAccessToken,
                                                       CustomerAccessTokenDeletePayloadQueryDefinition definition) {
            tokenOperation("customerAccessTokenDelete", customerAccessToken);
            definition.define(new CustomerAccessTokenDeletePayloadQuery());
            return this;
        }

        private void tokenOperation(String name, String customerAccessToken) {
            request.addProperty("op", name);
            request.addProperty("customerAccessToken", customerAccessToken);
        }
    }

    /**
     * As in MutationQuery, a second customer call replaces the first's token rather than adding a
     * second field.
     */
    public static final class QueryRootQuery {
        /** the operation and its arguments, as the stand-in sends them */
        final JsonObject request = new JsonObject();

        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition definition) {
            request.addProperty("op", "customer");
            request.addProperty("customerAccessToken", customerAccessToken);
            definition.define(new CustomerQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenCreatePayloadQuery {
        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            definition.define(new CustomerAccessTokenQuery());
            return this;
        }

        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            definition.define(new CustomerUserErrorQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenRenewPayloadQuery {
        public CustomerAccessTokenRenewPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            definition.define(new CustomerAccessTokenQuery());
            return this;
        }

        public CustomerAccessTokenRenewPayloadQuery userErrors(UserErrorQueryDefinition definition) {
            definition.define(new UserErrorQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenDeletePayloadQuery {
        public CustomerAccessTokenDeletePayloadQuery deletedAccessToken() {
            return this;
        }

        public CustomerAccessTokenDeletePayloadQuery userErrors(UserErrorQueryDefinition definition) {
            definition.define(new UserErrorQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenQuery {
        public CustomerAccessTokenQuery accessToken() {
            return this;
        }

        public CustomerAccessTokenQuery expiresAt() {
            return this;
        }
    }

    public static final class CustomerUserErrorQuery {
        public CustomerUserErrorQuery code() {
            return this;
        }

        public CustomerUserErrorQuery field() {
            return this;
        }

        public CustomerUserErrorQuery message() {
            return this;
        }
    }

    public static final class UserErrorQuery {
        public UserErrorQuery field() {
            return this;
        }

        public UserErrorQuery message() {
            return this;
        }
    }

    public static final class CustomerQuery {
        public CustomerQuery email() {
            return this;
        }
    }

    // ---- responses ----

    private static JsonObject object(JsonObject json, String name) {
        // A missing or non-object value gives null here, where the SDK's generated readers throw a
        // SchemaViolationError for a value of the wrong type.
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

    /**
     * Only three codes exist here, so a code the SDK names, such as TAKEN or BLANK, comes back as
     * UNKNOWN_VALUE. A missing code reaches fromGraphQl as null and also yields UNKNOWN_VALUE.
     */
    public enum CustomerErrorCode {
        UNIDENTIFIED_CUSTOMER,
        INVALID,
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

        /**
         * Only code is read, so the field and message that CustomerUserErrorQuery lets the caller
         * select are dropped. The SDK's CustomerUserError also has getField and getMessage.
         */
        CustomerUserError(JsonObject json) {
            code = CustomerErrorCode.fromGraphQl(string(json, "code"));
        }

        public CustomerErrorCode getCode() {
            return code;
        }
    }

    public static final class UserError extends AbstractResponse<UserError> {
        private final String message;

        /**
         * Only message is read; the field that UserErrorQuery lets the caller select is dropped,
         * and there is no getField as in the SDK.
         */
        UserError(JsonObject json) {
            message = string(json, "message");
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class Customer extends AbstractResponse<Customer> {
        private final ID id;

        /**
         * Only id is read, though CustomerQuery offers only email() to select. With no id in the
         * answer the ID wraps null, and there is no getEmail as in the SDK's Customer.
         */
        Customer(JsonObject json) {
            id = new ID(string(json, "id"));
        }

        public ID getId() {
            return id;
        }
    }
}
