/*
 * Manages one customer session against the Shopify Storefront GraphQL API: it signs a customer in
 * with email and password, keeps the issued access token and its expiry in memory, renews the
 * token shortly before it expires, and resolves the customer's numeric id. The public login and
 * forceLogin go through loginInternal, which creates, renews or reuses a token based on the stored
 * times and then chains to queryCustomerId; their results are reposted to the main thread. The
 * three token fields are written together by setAccessToken and cleared together by
 * clearAccessToken. Every network call uses the same retry policy from retryHandler.
 */
package jp.co.zalvelio.android.app.customerapi;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.RetryHandler;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.AbstractResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.utils.LogUtil;

import kotlin.Unit;

import org.joda.time.DateTime;

public enum ShopifyAPI {
    /**
     * The single constant makes the class a process-wide singleton, so every caller shares one
     * client and one stored token.
     */
    shared;

    private static final String TAG = ShopifyAPI.class.getSimpleName();

    /**
     * UNAUTHORIZED comes only from token creation when the server returns customer user errors;
     * RATE_LIMITED means an HTTP 429 was still returned after the retries; ERRORED covers every
     * other failure.
     */
    public enum Status {
        NO_ERROR,
        UNAUTHORIZED,
        RATE_LIMITED,
        ERRORED
    }

    /**
     * customerId is non-null only when status is NO_ERROR, and it is the last path segment of the
     * customer's global id.
     */
    public interface CompletionHandler {
        void completion(String customerId, Status status);
    }

    /**
     * Used by the token steps, which report only a status because the new token is stored in the
     * fields rather than passed on.
     */
    private interface CompletionStatusHandler {
        void completion(Status status);
    }

    private static final int HTTP_STATUS_CODE_TOO_MANY_REQUESTS = 429;
    /**
     * A token becomes due for renewal this many minutes before it expires; see
     * needsAccessTokenRenew for the window.
     */
    private static final int RENEW_ACCESS_TOKEN_MINUTES = 10;
    /**
     * Spacing between retries and the count handed to the retry builder; retries happen only for
     * HTTP 429.
     */
    private static final int RETRY_INTERVAL_MS = 2000;
    private static final int MAX_RETRY_COUNT = 4;

    private final GraphClient mClient;
    /**
     * Null when there is no session; queryCustomerId and the renew and delete mutations read it at
     * the moment they are built.
     */
    private String mAccessToken;
    private DateTime mAccessTokenExpiresAt;
    /**
     * Always expiresAt minus RENEW_ACCESS_TOKEN_MINUTES, set in setAccessToken.
     */
    private DateTime mRenewAccessTokenAt;
    /**
     * Main-looper handler used only by login and forceLogin to deliver their completions.
     */
    private final Handler mHandler;

    /**
     * The enum constant is built on first access, so DemoApp.getContext() must already return a
     * context by then; the client is created once and reused for every call.
     */
    ShopifyAPI() {
        mClient = GraphClient.Companion
                .build(
                        DemoApp.getContext(),
                        CustomerSiteApis.getShopifyDomain(),
                        "YOUR_STOREFRONT_ACCESS_TOKEN",
                        config -> Unit.INSTANCE,
                        "ja_JP"
                );

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * logout runs first so any held token is discarded, and force=true then always creates a new
     * token instead of renewing or reusing one.
     */
    public void forceLogin(String email, String password, CompletionHandler completion) {
        logout();
        loginInternal(email, password, true, (customerId, status) -> {
            // enqueue is given a null handler, so the result is reposted here and the caller
            // always receives it on the main thread.
            mHandler.post(() -> {
                completion.completion(customerId, status);
            });
        });
    }

    /**
     * Unlike forceLogin, this keeps a stored token and reuses or renews it when its times allow.
     */
    public void login(String email, String password, CompletionHandler completion) {
        loginInternal(email, password, false, (customerId, status) -> {
            mHandler.post(() -> {
                completion.completion(customerId, status);
            });
        });
    }

    /**
     * A still-valid token is also deleted on the server; an expired or missing one is only
     * forgotten locally. No result is reported to the caller.
     */
    public void logout() {
        if (isAccessTokenValid()) {
            deleteCustomerAccessToken();
        } else {
            clearAccessToken();
        }
    }

    private void clearAccessToken() {
        mAccessToken = null;
        mAccessTokenExpiresAt = null;
        mRenewAccessTokenAt = null;
    }

    /**
     * Exchanges email and password for a new token. On success the token is stored before
     * completion is called, so the next step can use mAccessToken at once.
     */
    private void createCustomerAccessToken(String email, String password, CompletionStatusHandler completion) {
        LogUtil.d(TAG, "[Shopify] CustomerAccessTokenCreate");
        Storefront.MutationQuery query = mutationForLogin(email, password);
        mClient.mutateGraph(query).enqueue(null, retryHandler(), response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> r = (GraphCallResult.Success<Storefront.Mutation>) response;
                Storefront.Mutation mutation = r.getResponse().getData();
                if (mutation == null) {
                    LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenCreate mutation is null");
                    completion.completion(Status.ERRORED);
                    return Unit.INSTANCE;
                }
                Storefront.CustomerAccessTokenCreatePayload payload = mutation.getCustomerAccessTokenCreate();
                if (payload == null) {
                    LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenCreate payload is null");
                    completion.completion(Status.ERRORED);
                    return Unit.INSTANCE;
                }
                Storefront.CustomerAccessToken customerAccessToken = payload.getCustomerAccessToken();
                // A returned token means success; otherwise the payload's error list decides
                // between UNAUTHORIZED and ERRORED.
                if (customerAccessToken != null) {
                    setAccessToken(customerAccessToken);
                    LogUtil.d(TAG, "[Shopify] [Succeeded] CustomerAccessTokenCreate ExpiresAt: " + mAccessTokenExpiresAt);
                    completion.completion(Status.NO_ERROR);
                } else {
                    // Any non-null error list, even an empty one, maps to UNAUTHORIZED; the error
                    // codes are only logged. Unlike the renew and query paths, failures here leave
                    // the stored token fields as they were.
                    List<Storefront.CustomerUserError> userErrors = payload.getCustomerUserErrors();
                    if (userErrors != null) {
                        List<String> userErrorCodes = new ArrayList<>();
                        for (Storefront.CustomerUserError userError : userErrors) {
                            userErrorCodes.add(userError.getCode().name());
                        }
                        LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenCreate UserErrors: " + TextUtils.join(",", userErrorCodes));
                        completion.completion(Status.UNAUTHORIZED);
                    } else {
                        completion.completion(Status.ERRORED);
                    }
                }
            } else if (response instanceof GraphCallResult.Failure) {
                GraphCallResult.Failure<Storefront.Mutation> r = (GraphCallResult.Failure<Storefront.Mutation>) response;
                GraphError graphQLError = r.getError();
                LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenCreate Error: " + graphQLError);
                // A 429 reaching this point means the retry handler has already used up its
                // retries.
                if (graphQLError instanceof GraphError.HttpError) {
                    if (((GraphError.HttpError) graphQLError).getStatusCode() == HTTP_STATUS_CODE_TOO_MANY_REQUESTS) {
                        completion.completion(Status.RATE_LIMITED);
                    } else {
                        completion.completion(Status.ERRORED);
                    }
                } else {
                    completion.completion(Status.ERRORED);
                }
            } else {
                // Any result type other than Success or Failure is treated as an error.
                completion.completion(Status.ERRORED);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The server result is only logged; no caller is told whether the delete succeeded.
     */
    private void deleteCustomerAccessToken() {
        LogUtil.d(TAG, "[Shopify] CustomerAccessTokenDelete");
        // The query is built before clearAccessToken runs below, so it still names the token being
        // deleted.
        Storefront.MutationQuery query = mutationForLogout(mAccessToken);
        mClient.mutateGraph(query).enqueue(null, retryHandler(), response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> r = (GraphCallResult.Success<Storefront.Mutation>) response;
                Storefront.Mutation mutation = r.getResponse().getData();
                if (mutation == null) {
                    LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenDelete mutation is null");
                    return Unit.INSTANCE;
                }
                Storefront.CustomerAccessTokenDeletePayload payload = mutation.getCustomerAccessTokenDelete();
                if (payload == null) {
                    LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenDelete payload is null");
                    return Unit.INSTANCE;
                }
                if (payload.getDeletedAccessToken() != null) {
                    LogUtil.d(TAG, "[Shopify] [Succeeded] CustomerAccessTokenDelete");
                } else {
                    List<Storefront.UserError> userErrors = payload.getUserErrors();
                    if (userErrors != null) {
                        List<Object> userErrorCodes = new ArrayList<>();
                        for (Storefront.UserError userError : userErrors) {
                            userErrorCodes.add(userError.getMessage());
                        }
                        LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenDelete UserErrors: " + TextUtils.join(",", userErrorCodes));
                    }
                }
            } else if (response instanceof GraphCallResult.Failure) {
                GraphCallResult.Failure<Storefront.Mutation> r = (GraphCallResult.Failure<Storefront.Mutation>) response;
                GraphError graphQLError = r.getError();
                LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenDelete Error: " + graphQLError);
            }
            return Unit.INSTANCE;
        });
        // Runs right after enqueue rather than in the callback, so the local session ends
        // immediately whatever the server answers.
        clearAccessToken();
    }

    /**
     * A missing expiry counts as invalid; the comparison is strict, so a token is already invalid
     * at the exact millisecond of expiresAt.
     */
    private boolean isAccessTokenValid() {
        if (mAccessTokenExpiresAt == null) {
            return false;
        }
        long ms = mAccessTokenExpiresAt.getMillis();
        return DateTime.now().getMillis() < ms;
    }

    /**
     * The checks run in this order because any token inside the renewal window is also valid, so
     * testing validity first would never renew. Example with expiresAt 12:00 and renewAt 11:50: at
     * 11:55 it renews, at 11:40 it reuses the token, and at 12:00 or with no token it creates a
     * new one.
     */
    private void loginInternal(String email, String password, boolean force, CompletionHandler completion) {
        if (force) {
            createCustomerAccessToken(email, password, status -> {
                if (status == Status.NO_ERROR) {
                    queryCustomerId(completion);
                } else {
                    completion.completion(null, status);
                }
            });
        } else if (needsAccessTokenRenew()) {
            renewAccessToken(status -> {
                if (status == Status.NO_ERROR) {
                    queryCustomerId(completion);
                } else if (status == Status.RATE_LIMITED) {
                    completion.completion(null, status);
                } else {
                    // Other renewal failures have already cleared the token, so the stored
                    // credentials are used to create a new one.
                    createCustomerAccessToken(email, password, status1 -> {
                        if (status1 == Status.NO_ERROR) {
                            queryCustomerId(completion);
                        } else {
                            completion.completion(null, status1);
                        }
                    });
                }
            });
        } else if (isAccessTokenValid()) {
            // The stored token is tried as is; any failure except 429 has cleared it inside
            // queryCustomerId, and a new token is then created.
            queryCustomerId((customerId, status) -> {
                if (status == Status.NO_ERROR) {
                    completion.completion(customerId, status);
                } else if (status == Status.RATE_LIMITED) {
                    completion.completion(null, status);
                } else {
                    createCustomerAccessToken(email, password, status1 -> {
                        if (status1 == Status.NO_ERROR) {
                            queryCustomerId(completion);
                        } else {
                            completion.completion(null, status1);
                        }
                    });
                }
            });
        } else {
            // Reached when there is no token or it has expired.
            createCustomerAccessToken(email, password, status -> {
                if (status == Status.NO_ERROR) {
                    queryCustomerId(completion);
                } else {
                    completion.completion(null, status);
                }
            });
        }
    }

    /**
     * Requests accessToken and expiresAt, the two fields setAccessToken reads, plus field and
     * message of any user errors, which renewAccessToken logs.
     */
    private static Storefront.MutationQuery mutationForAccessTokenRenew(String token) {
        return Storefront.mutation(mutation -> {
            mutation.customerAccessTokenRenew(token, payload -> {
                payload.customerAccessToken(accessToken -> accessToken.accessToken().expiresAt());
                payload.userErrors(errors -> errors.field().message());
            });
        });
    }

    /**
     * customerUserErrors asks for code as well, because createCustomerAccessToken logs the error
     * codes by name.
     */
    private static Storefront.MutationQuery mutationForLogin(String email, String password) {
        final Storefront.CustomerAccessTokenCreateInput input = new Storefront.CustomerAccessTokenCreateInput(email, password);
        return Storefront.mutation(mutation -> {
            mutation.customerAccessTokenCreate(input, payload -> {
                payload.customerAccessToken(accessToken -> accessToken.accessToken().expiresAt());
                payload.customerUserErrors(errors -> errors
                        .code().field()
                        .message()
                );
            });
        });
    }

    /**
     * deletedAccessToken is requested because its non-null value is what the delete callback
     * treats as success.
     */
    private static Storefront.MutationQuery mutationForLogout(String token) {
        return Storefront.mutation(mutation -> mutation
                .customerAccessTokenDelete(token, payload -> payload.deletedAccessToken().userErrors(errors -> errors.field().message()))
        );
    }

    /**
     * True only inside the half-open window from renewAt up to but not including expiresAt; with
     * either time missing there is nothing to renew.
     */
    private boolean needsAccessTokenRenew() {
        if (mRenewAccessTokenAt == null || mAccessTokenExpiresAt == null) {
            return false;
        }
        long now = DateTime.now().getMillis();
        return mRenewAccessTokenAt.getMillis() <= now && now < mAccessTokenExpiresAt.getMillis();
    }

    /**
     * Resolves the signed-in customer for the current token. Every failure path clears the token
     * first, so a later login starts with a fresh create instead of reusing a token that did not
     * work.
     */
    private void queryCustomerId(CompletionHandler completion) {
        LogUtil.d(TAG, "[Shopify] QueryCustomer");
        Storefront.QueryRootQuery query = queryForCustomer(mAccessToken);
        mClient.queryGraph(query).enqueue(null, retryHandler(), response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> r = (GraphCallResult.Success<Storefront.QueryRoot>) response;
                Storefront.QueryRoot queryRoot = r.getResponse().getData();
                if (queryRoot == null) {
                    LogUtil.d(TAG, "[Shopify] [Failed] QueryCustomer queryRoot is null");
                    clearAccessToken();
                    completion.completion(null, Status.ERRORED);
                    return Unit.INSTANCE;
                }
                Storefront.Customer customer = queryRoot.getCustomer();
                if (customer != null) {
                    // The global id is parsed as a URI and its last path segment is the id
                    // returned; for example an id ending in /Customer/123 yields 123.
                    Uri uri = Uri.parse(customer.getId().toString());
                    // A missing or empty last segment is reported as ERRORED rather than passing
                    // an empty id on.
                    if (uri != null && !TextUtils.isEmpty(uri.getLastPathSegment())) {
                        LogUtil.d(TAG, "[Shopify] [Succeeded] QueryCustomer");
                        completion.completion(uri.getLastPathSegment(), Status.NO_ERROR);
                    } else {
                        LogUtil.d(TAG, "[Shopify] [Failed] QueryCustomer CustomerId is invalid: " + customer.getId().toString());
                        clearAccessToken();
                        completion.completion(null, Status.ERRORED);
                    }
                } else {
                    LogUtil.d(TAG, "[Shopify] [Failed] QueryCustomer customer is null");
                    clearAccessToken();
                    completion.completion(null, Status.ERRORED);
                }
            } else if (response instanceof GraphCallResult.Failure) {
                GraphCallResult.Failure<Storefront.QueryRoot> r = (GraphCallResult.Failure<Storefront.QueryRoot>) response;
                GraphError graphQLError = r.getError();
                LogUtil.d(TAG, "[Shopify] [Failed] QueryCustomer Error: " + graphQLError);
                // Cleared for both the 429 and the non-429 case, so even a rate-limited lookup
                // drops the stored token.
                clearAccessToken();
                if (graphQLError instanceof GraphError.HttpError) {
                    if (((GraphError.HttpError) graphQLError).getStatusCode() == HTTP_STATUS_CODE_TOO_MANY_REQUESTS) {
                        completion.completion(null, Status.RATE_LIMITED);
                    } else {
                        completion.completion(null, Status.ERRORED);
                    }
                } else {
                    completion.completion(null, Status.ERRORED);
                }
            } else {
                completion.completion(null, Status.ERRORED);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Builds the customer query for the given token; queryCustomerId reads the id from the
     * returned customer.
     */
    private static Storefront.QueryRootQuery queryForCustomer(String token) {
        return Storefront.query(root -> {
            root.customer(token, customer -> customer.email());
        });
    }

    /**
     * Exchanges the current token for a new one. Every failure path clears the token before
     * completing, so the fallback create in loginInternal starts from an empty state.
     */
    private void renewAccessToken(CompletionStatusHandler completion) {
        LogUtil.d(TAG, "[Shopify] CustomerAccessTokenRenew");
        Storefront.MutationQuery query = mutationForAccessTokenRenew(mAccessToken);
        mClient.mutateGraph(query).enqueue(null, retryHandler(), response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> r = (GraphCallResult.Success<Storefront.Mutation>) response;
                Storefront.Mutation mutation = r.getResponse().getData();
                if (mutation == null) {
                    LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenRenew mutation is null");
                    clearAccessToken();
                    completion.completion(Status.ERRORED);
                    return Unit.INSTANCE;
                }
                Storefront.CustomerAccessTokenRenewPayload payload = mutation.getCustomerAccessTokenRenew();
                if (payload == null) {
                    LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenRenew payload is null");
                    clearAccessToken();
                    completion.completion(Status.ERRORED);
                    return Unit.INSTANCE;
                }
                // A returned token replaces all three fields; a missing one, with or without user
                // errors, is treated as ERRORED, never UNAUTHORIZED.
                Storefront.CustomerAccessToken customerAccessToken = payload.getCustomerAccessToken();
                if (customerAccessToken != null) {
                    setAccessToken(customerAccessToken);
                    LogUtil.d(TAG, "[Shopify] [Succeeded] CustomerAccessTokenRenew ExpiresAt: " + mAccessTokenExpiresAt);
                    completion.completion(Status.NO_ERROR);
                } else {
                    List<Storefront.UserError> userErrors = payload.getUserErrors();
                    if (userErrors != null) {
                        List<Object> userErrorCodes = new ArrayList<>();
                        for (Storefront.UserError userError : userErrors) {
                            userErrorCodes.add(userError.getMessage());
                        }
                        LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenRenew UserErrors: " + TextUtils.join(",", userErrorCodes));
                        clearAccessToken();
                        completion.completion(Status.ERRORED);
                    } else {
                        clearAccessToken();
                        completion.completion(Status.ERRORED);
                    }
                }
            } else if (response instanceof GraphCallResult.Failure) {
                GraphCallResult.Failure<Storefront.Mutation> r = (GraphCallResult.Failure<Storefront.Mutation>) response;
                GraphError graphQLError = r.getError();
                LogUtil.d(TAG, "[Shopify] [Failed] CustomerAccessTokenRenew Error: " + graphQLError);
                // Cleared before the status is chosen, so even a rate-limited renewal leaves no
                // token behind.
                clearAccessToken();
                if (graphQLError instanceof GraphError.HttpError) {
                    if (((GraphError.HttpError) graphQLError).getStatusCode() == HTTP_STATUS_CODE_TOO_MANY_REQUESTS) {
                        completion.completion(Status.RATE_LIMITED);
                    } else {
                        completion.completion(Status.ERRORED);
                    }
                } else {
                    completion.completion(Status.ERRORED);
                }
            } else {
                completion.completion(Status.ERRORED);
            }
            return Unit.INSTANCE;
        });
    }

    // Retries only when the server answers 429 (rate limited)
    private static <T extends AbstractResponse<T>> RetryHandler<T> retryHandler() {
        // Attempts are spaced RETRY_INTERVAL_MS apart and capped by MAX_RETRY_COUNT; a Success is
        // never retried, and neither is a Failure whose error is not an HTTP error.
        return RetryHandler.Companion.delay(RETRY_INTERVAL_MS, TimeUnit.MILLISECONDS, builder -> {
            builder.maxCount(MAX_RETRY_COUNT);
            builder.retryWhen(r -> {
                if (r instanceof GraphCallResult.Failure) {
                    GraphError graphQLError = ((GraphCallResult.Failure<?>) r).getError();
                    if (graphQLError instanceof GraphError.HttpError) {
                        return ((GraphError.HttpError) graphQLError).getStatusCode() == HTTP_STATUS_CODE_TOO_MANY_REQUESTS;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Assumes the server returns expiresAt, which both token mutations request. Example: a token
     * expiring at 12:00 gets a renewal time of 11:50.
     */
    private void setAccessToken(Storefront.CustomerAccessToken customerAccessToken) {
        mAccessToken = customerAccessToken.getAccessToken();
        mAccessTokenExpiresAt = customerAccessToken.getExpiresAt();
        mRenewAccessTokenAt = mAccessTokenExpiresAt.minusMinutes(RENEW_ACCESS_TOKEN_MINUTES);
    }

}
