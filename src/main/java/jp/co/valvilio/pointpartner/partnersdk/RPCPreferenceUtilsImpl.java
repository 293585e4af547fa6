/*
 * Keeps the SDK's flags, user id hash and installation id in one private preferences file opened
 * from the application context. Each getter supplies its own default when a key was never written:
 * most default to false, but the authorized, compatibility-check, gray-dialog,
 * points-not-usable-dialog and auto-renew flags default to true. Setters go through putBoolean or
 * a direct editor and write with apply(), so later reads in the process see the new value at once.
 * whenTermsAccepted adds a one-shot change listener, and getDfi creates the installation id on its
 * first call.
 */
package jp.co.valvilio.pointpartner.partnersdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's settings in one private SharedPreferences file. Setters write with apply();
 * commitPreferences() writes synchronously.
 */
public class RPCPreferenceUtilsImpl implements PartnerPreferences {

    /**
     * Renaming the file would leave every stored setting behind, including the login flag and the
     * installation id.
     */
    private static final String PREFERENCES_NAME = "jp.co.valvilio.pointpartner.partnersdk.preferences";

    /**
     * These strings are the stored key names; renaming one makes existing installs lose that value
     * and fall back to its default.
     */
    private static final String PARTNER_LOGGED_IN = "partner_logged_in";
    private static final String TERMS_ACCEPTED = "terms_accepted";
    private static final String SETUP_COMPLETED = "setup_completed";
    private static final String USER_GUIDE_SHOWN = "user_guide_shown";
    private static final String USER_ID_HASH = "user_id_hash";
    private static final String AUTHORIZED = "authorized";
    private static final String REFRESH_REQUIRED = "refresh_required";
    private static final String BRIGHTNESS_LOCKED = "brightness_locked";
    private static final String BEGINNER_LIMIT_PENDING = "beginner_limit_pending";
    private static final String POINT_REQUEST_IN_PROGRESS = "point_request_in_progress";
    private static final String SYNCHRONOUS_PROCESSING = "synchronous_processing";
    private static final String COMPATIBILITY_CHECK_PENDING = "compatibility_check_pending";
    private static final String RESULT_CALLBACK_ENABLED = "result_callback_enabled";
    private static final String BEGINNER_LIMIT_NOTICED = "beginner_limit_noticed";
    private static final String PRIMARY_DIALOG_SHOWN = "primary_dialog_shown";
    private static final String BLACKLISTED = "blacklisted";
    private static final String SHOW_GRAY_DIALOG = "show_gray_dialog";
    private static final String DFI = "dfi";
    private static final String SHOW_POINTS_NOT_USABLE_DIALOG = "show_points_not_usable_dialog";
    private static final String AUTO_RENEW_ENABLED = "auto_renew_enabled";
    private static final String MAIL_MAGAZINE_SUBSCRIBED = "mail_magazine_subscribed";
    private static final String MAIL_MAGAZINE_RETRIED = "mail_magazine_retried";

    private final SharedPreferences preferences;

    public RPCPreferenceUtilsImpl(Context context) {
        // Taking the application context keeps this object from holding on to an Activity.
        this.preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void putBoolean(String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so no
        // write error is reported.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean isPartnerLoggedIn() {
        return preferences.getBoolean(PARTNER_LOGGED_IN, false);
    }

    /**
     * A new sign-in also makes the session authorized again.
     */
    public void setPartnerLoggedIn(boolean loggedIn) {
        // One editor changes both keys together, so a logout (false) also clears the authorized
        // flag.
        preferences.edit().putBoolean(PARTNER_LOGGED_IN, loggedIn).putBoolean(AUTHORIZED, loggedIn).apply();
    }

    public boolean isTermsAccepted() {
        return preferences.getBoolean(TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean accepted) {
        putBoolean(TERMS_ACCEPTED, accepted);
    }

    /**
     * Runs onAccepted once, when the terms become accepted. SharedPreferences keeps listeners
     * weakly, so the caller holds the returned one.
     */
    SharedPreferences.OnSharedPreferenceChangeListener whenTermsAccepted(final Runnable onAccepted) {
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Other keys are ignored, and so is writing false to the terms key; only an
                // accepted state fires.
                if (TERMS_ACCEPTED.equals(key) && isTermsAccepted()) {
                    // Unregistering before the callback runs means it fires at most once, even if
                    // the flag is written again.
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                    onAccepted.run();
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(listener);
        return listener;
    }

    public boolean isSetupCompleted() {
        return preferences.getBoolean(SETUP_COMPLETED, false);
    }

    public void markInitCompleted() {
        putBoolean(SETUP_COMPLETED, true);
    }

    public void commitPreferences() {
        // Commits an empty editor on the calling thread; it adds no values of its own and ignores
        // the result.
        preferences.edit().commit();
    }

    /**
     * The barcode screen can show its content once a signed-in user finished the setup.
     */
    public boolean isBarcodeAvailable() {
        // Both are needed: a logged-in user who has not finished setup gets false.
        return isPartnerLoggedIn() && isSetupCompleted();
    }

    public boolean isUserGuideShown() {
        return preferences.getBoolean(USER_GUIDE_SHOWN, false);
    }

    public void setUserGuideShown(boolean shown) {
        putBoolean(USER_GUIDE_SHOWN, shown);
    }

    /**
     * SHA-256 hex of the signed-in user's id.
     */
    public void setUserIdHash(String hash) {
        preferences.edit().putString(USER_ID_HASH, hash).apply();
    }

    public boolean isAuthorized() {
        // Defaults to true, so a key that was never written counts as authorized.
        return preferences.getBoolean(AUTHORIZED, true);
    }

    public void setAuthorized(boolean authorized) {
        putBoolean(AUTHORIZED, authorized);
    }

    public void setRefreshRequired(boolean required) {
        putBoolean(REFRESH_REQUIRED, required);
    }

    /**
     * A manual refresh waits while a required refresh is still running.
     */
    public boolean isRefreshBlocked() {
        // Reads the same key that setRefreshRequired writes.
        return preferences.getBoolean(REFRESH_REQUIRED, false);
    }

    public boolean isBrightnessLocked() {
        return preferences.getBoolean(BRIGHTNESS_LOCKED, false);
    }

    /**
     * True while a beginner-limit download started by the manager has not been awaited.
     */
    public boolean isBeginnerLimitPending() {
        return preferences.getBoolean(BEGINNER_LIMIT_PENDING, false);
    }

    public void setBeginnerLimitPending(boolean pending) {
        putBoolean(BEGINNER_LIMIT_PENDING, pending);
    }

    public void setPointRequestInProgress(boolean inProgress) {
        putBoolean(POINT_REQUEST_IN_PROGRESS, inProgress);
    }

    public boolean getForSynchronousProcessing() {
        return preferences.getBoolean(SYNCHRONOUS_PROCESSING, false);
    }

    @Override
    public boolean shouldRefreshCompatibility() {
        // Delegates to the pending flag, which defaults to true, so a fresh install reports that a
        // refresh is needed.
        return isCompatibilityCheckPending();
    }

    public boolean isCompatibilityCheckPending() {
        return preferences.getBoolean(COMPATIBILITY_CHECK_PENDING, true);
    }

    public void clearCompatibilityCheckPending() {
        putBoolean(COMPATIBILITY_CHECK_PENDING, false);
    }

    public boolean isResultCallbackEnabled() {
        return preferences.getBoolean(RESULT_CALLBACK_ENABLED, false);
    }

    public boolean isBeginnerLimitNoticed() {
        return preferences.getBoolean(BEGINNER_LIMIT_NOTICED, false);
    }

    public void setBeginnerLimitNoticed() {
        putBoolean(BEGINNER_LIMIT_NOTICED, true);
    }

    public boolean isPrimaryDialogShown() {
        return preferences.getBoolean(PRIMARY_DIALOG_SHOWN, false);
    }

    public void setPrimaryDialogShown() {
        putBoolean(PRIMARY_DIALOG_SHOWN, true);
    }

    public void setBlacklisted(boolean blacklisted) {
        putBoolean(BLACKLISTED, blacklisted);
    }

    public boolean shouldShowGrayDialog() {
        return preferences.getBoolean(SHOW_GRAY_DIALOG, true);
    }

    public void setShowGrayDialog(boolean show) {
        putBoolean(SHOW_GRAY_DIALOG, show);
    }

    /**
     * The installation id sent with compatibility checks: made once, then kept.
     */
    public String getDfi() {
        String dfi = preferences.getString(DFI, null);
        // On the first call a UUID is created and stored. Later calls, including calls in later
        // launches, return that same value.
        if (dfi == null) {
            dfi = UUID.randomUUID().toString();
            preferences.edit().putString(DFI, dfi).apply();
        }
        return dfi;
    }

    public boolean shouldShowPointsNotUsableDialog() {
        return preferences.getBoolean(SHOW_POINTS_NOT_USABLE_DIALOG, true);
    }

    public void setShowPointsNotUsableDialog(boolean show) {
        putBoolean(SHOW_POINTS_NOT_USABLE_DIALOG, show);
    }

    public boolean isAutoRenewEnabled() {
        return preferences.getBoolean(AUTO_RENEW_ENABLED, true);
    }

    public void setMailMagazineSubscribed(boolean subscribed) {
        putBoolean(MAIL_MAGAZINE_SUBSCRIBED, subscribed);
    }

    /**
     * The mail magazine is asked about until an answer is stored.
     */
    public boolean shouldCheckMailMagazine() {
        // Uses contains, so storing either true or false ends the asking; only a missing key
        // returns true.
        return !preferences.contains(MAIL_MAGAZINE_SUBSCRIBED);
    }

    public boolean isMailMagazineRetried() {
        return preferences.getBoolean(MAIL_MAGAZINE_RETRIED, false);
    }

    public void setMailMagazineRetried(boolean retried) {
        putBoolean(MAIL_MAGAZINE_RETRIED, retried);
    }
}
