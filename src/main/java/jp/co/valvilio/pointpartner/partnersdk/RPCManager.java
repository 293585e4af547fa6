package jp.co.valvilio.pointpartner.partnersdk;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;

import jp.co.valvilio.point.view.barcode.RPCBarcodeListener;
import jp.co.valvilio.pointpartner.partnersdk.data.remote.BarcodeNumberListener;
import jp.co.valvilio.pointpartner.partnersdk.data.remote.TermsAndConditionListener;

import kotlinx.coroutines.Deferred;

/**
 * Management of member login, access token, and barcode. Until the configuration is applied,
 * every method of this base instance throws an {@link IllegalStateException}.
 */
public class RPCManager {

    /**
     * Singleton instance
     */
    public static volatile RPCManager INSTANCE = new RPCManager();

    /**
     * Initialize the builder to configure the LoginManager.
     *
     * @param context the current context
     * @return the builder to proceed configuration
     */
    public static Configuration initialize(Context context) {
        // Each call returns a fresh builder. INSTANCE changes only when apply() succeeds.
        return new Configuration(context);
    }

    /*
     *
     * Configuration and Initialization
     *
     */

    /**
     * Builder for configuration of the RPCManager
     */
    public static class Configuration {

        final Context context;

        /**
         * false means production.
         */
        boolean staging = false;

        boolean disableSignup = false;

        boolean linkageOnly = false;

        /**
         * All three credentials stay null until set, and apply() refuses to build while any of
         * them is null.
         */
        String barcodeClientId;

        String barcodeClientSecret;

        String appClientId;

        private Configuration(Context applicationContext) {
            // Only the application context is stored, whatever context is passed, so the manager
            // cannot keep an Activity alive.
            this.context = applicationContext.getApplicationContext();
        }

        /**
         * Has no effect.
         *
         * @param debug ignored
         * @return {@link Configuration} for further configuration
         */
        public Configuration debug(boolean debug) {
            // The flag is discarded, because no field records it.
            return this;
        }

        /**
         * Set the staging (testing) status. Defaults to production mode.
         *
         * @param staging whether staging is in effect (true) or not (false)
         * @return {@link Configuration} for further configuration
         */
        public Configuration staging(boolean staging) {
            this.staging = staging;
            return this;
        }

        /**
         * Set whether to disable signup. Defaults to false.
         *
         * @param disableSignup whether signup should be disabled
         * @return {@link Configuration} for further configuration
         */
        public Configuration disableSignup(boolean disableSignup) {
            this.disableSignup = disableSignup;
            return this;
        }

        /**
         * Set whether the app only supports member linkage login. Defaults to false.
         *
         * @param linkageOnly whether the app only allows member linkage login
         * @return {@link Configuration} for further configuration
         */
        public Configuration linkageOnly(boolean linkageOnly) {
            this.linkageOnly = linkageOnly;
            return this;
        }

        /**
         * Set the barcode service client credentials
         *
         * @param clientId     the client id
         * @param clientSecret the client secret
         * @return {@link Configuration} for further configuration
         */
        public Configuration barcodeClient(String clientId, String clientSecret) {
            // apply() requires both values; setting only one still fails there.
            this.barcodeClientId = clientId;
            this.barcodeClientSecret = clientSecret;
            return this;
        }

        /**
         * Set the application client credentials
         *
         * @param clientId the client id
         * @return {@link Configuration} for further configuration
         */
        public Configuration appClient(String clientId) {
            // apply() requires this value and checks it after the barcode credentials.
            this.appClientId = clientId;
            return this;
        }

        /**
         * Apply the configuration
         *
         * @return the LoginManager, initialized and configured
         */
        public synchronized RPCManager apply() {
            // Only the first successful apply() installs a manager. Any later call throws, even
            // with identical settings.
            if (INSTANCE instanceof DefaultRPCManager) {
                throw new IllegalStateException("LoginManager already initialized!");
            } else if (barcodeClientId != null && barcodeClientSecret != null) {
                if (appClientId != null) {
                    DefaultRPCManager impl = new DefaultRPCManager(this);

                    // INSTANCE is volatile, so other threads that read it see the configured
                    // manager after this write.
                    INSTANCE = impl;

                    // The new manager is both stored and returned, so callers may use either one.
                    return impl;
                } else {
                    throw new IllegalStateException(
                            "Application client credentials not set. Did you forget to call appClient()?");
                }
            } else {
                throw new IllegalStateException(
                        "Barcode client credentials not set. Did you forget to call barcodeClient()?");
            }
        }
    }

    /**
     * Throw an exception that states the LoginManager has not been initialized/configured
     */
    private static void throwNotInitialized() {
        // Always throws, and every method below relies on that to never return normally.
        throw new IllegalStateException("Not initialized! Forgot to call "
                + RPCManager.class.getName() + ".initialize(...) and .apply()?");
    }

    /*
     *
     * Access Token
     *
     */

    /**
     * Returns the access token of the current session
     *
     * @return the access token
     */
    String getAccessToken() {
        // A reference to INSTANCE taken before apply() stays this base object and keeps throwing,
        // so read INSTANCE again after apply().
        throwNotInitialized();
        // Never reached, since throwNotInitialized always throws. The trailing throw lets a
        // non-void method compile without a return value.
        throw new IllegalStateException();
    }

    RequestQueue getRequestQueue() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    public Deferred getBarcodeDeferred() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    public void cancelGetCurrentBarcodeNumber() {
        // Void methods need no trailing throw.
        throwNotInitialized();
    }

    public boolean isBarcodeCacheValid() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    public void getBarcodeNumberWithoutCache(BarcodeNumberListener listener) {
        throwNotInitialized();
    }

    /**
     * Returns the current barcode number.
     *
     * @return the current barcode number
     */
    public String getCurrentBarcodeNumber() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Get the current barcode number.
     *
     * @param listener listener for responses containing the barcode number
     */
    public void getCurrentBarcodeNumberWithoutCache(RPCBarcodeListener listener) throws RPCNotLoggedInException {
        // On this base instance the declared RPCNotLoggedInException is never thrown, because
        // IllegalStateException comes first.
        throwNotInitialized();
    }

    /**
     * Fetches the remaining points of the logged in user
     *
     * @param listener    listener for responses containing the point information
     * @throws RPCNotLoggedInException if the user is not logged in
     */
    public RPCPointRequest getPointInformation(RPCPointRequest.OnPointListener listener) throws RPCNotLoggedInException {
        // Here too, IllegalStateException is thrown instead of RPCNotLoggedInException.
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Fetches the remaining points of the logged in user
     *
     * @param listener    listener for responses containing the point information
     * @throws RPCNotLoggedInException if the user is not logged in
     */
    public RPCPointRequest getPointInformationWithoutCache(RPCPointRequest.OnPointListener listener) throws RPCNotLoggedInException {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Return whether the manager is configured to be linkage only
     *
     * @return whether the app only allows member linkage login
     */
    public boolean isLinkageOnly() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Return whether the user is logged in or not
     *
     * @return true if the user is logged in, and false if the user is not logged in
     */
    public boolean isLoggedIn() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Return whether the manager is configured to use staging - testing environment, or
     * production
     *
     * @return true if the manager is in staging mode and false if production mode
     */
    public boolean isStaging() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Return whether the user accepted Terms and Condition or not
     *
     * @return true if the user accepted the Terms and Condition
     */
    public boolean isTermsAndConditionsAccepted() {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Logout
     */
    public void logout() {
        throwNotInitialized();
    }

    /**
     * Logout with a logout listener
     *
     * @param listener the logout listener
     */
    public void logout(RPCLogoutListener listener) {
        throwNotInitialized();
    }

    /**
     * Create an intent for displaying a barcode.
     *
     * @param from context initiating the barcode page
     * @return an intent for displaying a barcode
     */
    public Intent newBarcodeIntent(Context from) {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Create an intent for the login page.
     *
     * @param from context initiating the login page
     * @return an intent for the login page
     */
    public Intent newLoginIntent(Context from) {
        throwNotInitialized();
        throw new IllegalStateException();
    }

    /**
     * Set a logout listener
     *
     * @param listener the logout listener
     */
    public void setLogoutListener(RPCLogoutListener listener) {
        throwNotInitialized();
    }

    /**
     * Set the access token to be used.
     *
     * @param accessToken  the access token that grants access to the user's barcode
     * @param refreshToken the refresh token to be used to refresh the user session
     * @throws RPCNotLoggedInException if the user is not logged in
     */
    public void setAccessToken(String accessToken, String refreshToken) throws RPCNotLoggedInException {
        // Here too, IllegalStateException is thrown instead of RPCNotLoggedInException.
        throwNotInitialized();
    }

    /**
     * Show the terms and condition page
     *
     * @param context                   context initiating the page
     * @param termsAndConditionListener listener informed about the result
     */
    public void showTermsAndCondition(Context context, TermsAndConditionListener termsAndConditionListener) {
        throwNotInitialized();
    }
}
