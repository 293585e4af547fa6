/*
 * Implements the SDK manager on top of shared app code. The constructor copies the configuration
 * into ApiConstants and AuthConfig, and loads any stored barcode when the login flag is set. The
 * cipher, token manager and repositories are built lazily by synchronized getters that share one
 * AppDatabase, so creating the manager does not touch the keystore. Login state combines a
 * preference flag with a token stored in the database. setAccessToken writes that token and blocks
 * until the write is done. logout deletes it on an IO coroutine. The remaining methods start the
 * barcode, login and terms screens through intents that name each activity class.
 */
package jp.co.valvilio.pointpartner.partnersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

import jp.co.valvilio.point.data.repository.BarcodeRepositoryImpl;
import jp.co.valvilio.point.data.repository.BeginnerLimitRepositoryImpl;
import jp.co.valvilio.point.data.repository.PointRepositoryImpl;
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl;
import jp.co.valvilio.point.data.repository.database.AppDatabase;
import jp.co.valvilio.point.model.auth.TokenData;
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfo;
import jp.co.valvilio.point.security.TokenCipher;
import jp.co.valvilio.point.util.ApiConstants;
import jp.co.valvilio.point.util.AuthConfig;
import jp.co.valvilio.point.util.DeleteTokenAction;
import jp.co.valvilio.point.util.TokenManager;
import jp.co.valvilio.point.view.barcode.RPCBarcodeListener;
import jp.co.valvilio.pointpartner.barcode.utility.BarcodeDateFormats;
import jp.co.valvilio.pointpartner.partnersdk.data.remote.BarcodeNumberListener;
import jp.co.valvilio.pointpartner.partnersdk.data.remote.TermsAndConditionListener;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The manager that {@link RPCManager.Configuration#apply()} installs. The keystore key, the
 * database and the repositories are made on first use.
 */
class DefaultRPCManager extends RPCManager {

    /**
     * A cached barcode stays valid for 30 days after it was issued.
     */
    private static final long BARCODE_CACHE_VALIDITY = 2592000000L;

    /**
     * Application or caller context from the configuration, used for the cipher, the Volley cache
     * directory and the point requests.
     */
    private final Context context;

    private final boolean staging;

    private final boolean linkageOnly;

    private final RPCPreferenceUtilsImpl preferences;

    private final AppDatabase database;

    private final TokenDataRepositoryImpl tokenDataRepository = new TokenDataRepositoryImpl();

    /**
     * Null until tokenCipher() first runs; read it only through that getter.
     */
    private TokenCipher tokenCipher;

    /**
     * Null until tokenManager() first runs; it is built with the lazily created cipher.
     */
    private TokenManager tokenManager;

    /**
     * Null until barcodeRepository() first runs; the constructor forces it when the user is logged
     * in.
     */
    private BarcodeRepositoryImpl barcodeRepository;

    private PointRepositoryImpl pointRepository;

    /**
     * Null until getRequestQueue() first runs; once built and started it is reused.
     */
    private RequestQueue requestQueue;

    /**
     * Fallback for logout calls that pass no listener; it is read when logout is called, not when
     * the deletion finishes.
     */
    private RPCLogoutListener logoutListener;

    /**
     * Replaced by every newBarcodeIntent call and stays null before the first one.
     */
    private Deferred barcodeDeferred;

    /**
     * Keeps a strong reference to the terms listener, because SharedPreferences holds it only
     * weakly; each showTermsAndCondition call replaces it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener termsListener;

    DefaultRPCManager(Configuration configuration) {
        this.context = configuration.context;
        this.staging = configuration.staging;
        this.linkageOnly = configuration.linkageOnly;
        this.preferences = new RPCPreferenceUtilsImpl(context);
        this.database = AppDatabase.Companion.getInstance(context);
        // Static calls on ApiConstants, so these values are not tied to this manager instance.
        ApiConstants.setStaging(staging);
        ApiConstants.setClientId(configuration.barcodeClientId);
        ApiConstants.setPartnerId(configuration.barcodeClientSecret);
        // getDfi creates and stores a random UUID on its first call, so the device id stays the
        // same across launches.
        ApiConstants.setDeviceId(preferences.getDfi());
        // The system property point.app.id, when set, replaces the app client id (sign-in client_id).
        AuthConfig.appId = System.getProperty("point.app.id", configuration.appClientId);
        if (preferences.isPartnerLoggedIn()) {
            // Loads the stored barcode, so isBarcodeCacheValid and getCurrentBarcodeNumber can
            // answer without a request.
            barcodeRepository().getBarcodeNumberFromDB(tokenCipher());
        }
    }

    /**
     * The key is created on first use, before anything is encrypted with it.
     */
    private synchronized TokenCipher tokenCipher() {
        // The null check runs under the instance lock, so concurrent first callers share one
        // TokenCipher and ensureKey runs once per manager.
        if (tokenCipher == null) {
            tokenCipher = new TokenCipher(context);
            tokenCipher.ensureKey();
        }
        return tokenCipher;
    }

    private synchronized TokenManager tokenManager() {
        if (tokenManager == null) {
            // tokenCipher() takes the same monitor again; Java locks are reentrant, so this nested
            // call does not block.
            tokenManager = new TokenManager(context, tokenCipher(), tokenDataRepository);
        }
        return tokenManager;
    }

    private synchronized BarcodeRepositoryImpl barcodeRepository() {
        if (barcodeRepository == null) {
            barcodeRepository = new BarcodeRepositoryImpl(database.barcodeInfoDao());
        }
        return barcodeRepository;
    }

    private synchronized PointRepositoryImpl pointRepository() {
        if (pointRepository == null) {
            pointRepository = new PointRepositoryImpl(database, tokenCipher());
        }
        return pointRepository;
    }

    @Override
    String getAccessToken() {
        String stored = tokenDataRepository.getAccessTokenFromDb(database);
        // Returns null when no token is stored; otherwise returns the decrypted stored value.
        return stored == null ? null : tokenCipher().decryptToken(stored);
    }

    /**
     * The queue of the banner images; failed requests are logged by LoggingNetwork.
     */
    @Override
    synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Responses are cached on disk in the "rpcsdk_volley" subfolder of the app cache dir.
            // LoggingNetwork wraps the plain HurlStack network.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "rpcsdk_volley")),
                    new LoggingNetwork(new BasicNetwork(new HurlStack())));
            // Volley dispatches requests only after start(), so without it queued image requests
            // would never run.
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * The beginner-limit download started by the last newBarcodeIntent, or null.
     */
    @Override
    public Deferred getBarcodeDeferred() {
        return barcodeDeferred;
    }

    @Override
    public void cancelGetCurrentBarcodeNumber() {
        barcodeRepository().cancelBarcodeRequest();
    }

    @Override
    public boolean isBarcodeCacheValid() {
        BarcodeNumberInfo info = barcodeRepository().getBarcodeNumberFromRepository();
        // A missing number, missing issue time or missing record counts as stale, so callers fetch
        // a new barcode.
        if (info == null || info.getBarcodeNumber() == null || info.getIssueAt() == null) {
            return false;
        }
        try {
            // The server writes the zone as "+09:00"; the format reads "+0900".
            Date issued = BarcodeDateFormats.DATE_TIME_FORMAT.parse(info.getIssueAt().replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2"));
            // The barcode is valid while now < issued + 2,592,000,000 ms (30 × 24 × 3600 × 1000).
            // At exactly 30 days the strict comparison returns false.
            return issued.getTime() + BARCODE_CACHE_VALIDITY > System.currentTimeMillis();
        } catch (ParseException e) {
            // An issue time that cannot be parsed is treated like an expired cache.
            return false;
        }
    }

    @Override
    public void getBarcodeNumberWithoutCache(BarcodeNumberListener listener) {
        if (!isLoggedIn()) {
            // This variant reports "not logged in" through the listener, synchronously on the
            // calling thread. getCurrentBarcodeNumberWithoutCache throws instead.
            listener.onError();
            return;
        }
        // Success passes the full answer on. The error value is dropped, and the listener only
        // learns that the fetch failed.
        barcodeRepository().getBarcodeNumberWithOutCache(tokenManager(), tokenCipher(),
                listener::onSuccess, error -> listener.onError());
    }

    @Override
    public String getCurrentBarcodeNumber() {
        BarcodeNumberInfo info = barcodeRepository().getBarcodeNumberFromRepository();
        // Reads the repository's in-memory record without a request; returns null when nothing is
        // loaded.
        return info == null ? null : info.getBarcodeNumber();
    }

    @Override
    public void getCurrentBarcodeNumberWithoutCache(RPCBarcodeListener listener) throws RPCNotLoggedInException {
        if (!isLoggedIn()) {
            throw new RPCNotLoggedInException();
        }
        barcodeRepository().getBarcodeNumberWithOutCache(tokenManager(), tokenCipher(),
                info -> listener.onSuccess(info.getBarcodeNumber()), error -> listener.onError());
    }

    @Override
    public RPCPointRequest getPointInformation(RPCPointRequest.OnPointListener listener) throws RPCNotLoggedInException {
        if (!isLoggedIn()) {
            throw new RPCNotLoggedInException();
        }
        // The in-progress flag is set before the request starts. Unlike the barcode variant, the
        // login check above throws.
        preferences.setPointRequestInProgress(true);
        pointRepository().getTotalPoint(context, listener);
        // cancel() on the returned handle calls the shared point repository, not a per-request
        // object.
        return new RPCPointRequest(pointRepository());
    }

    @Override
    public RPCPointRequest getPointInformationWithoutCache(RPCPointRequest.OnPointListener listener) throws RPCNotLoggedInException {
        if (!isLoggedIn()) {
            throw new RPCNotLoggedInException();
        }
        preferences.setPointRequestInProgress(true);
        pointRepository().getTotalPointWithoutCache(context, listener);
        return new RPCPointRequest(pointRepository());
    }

    @Override
    public boolean isLinkageOnly() {
        return linkageOnly;
    }

    /**
     * Logged in means the login flag is set and a token is stored.
     */
    @Override
    public boolean isLoggedIn() {
        // The stored token is read from the database on every call. A set flag with no stored
        // token counts as logged out.
        return preferences.isPartnerLoggedIn() && tokenDataRepository.getAccessTokenFromDb(database) != null;
    }

    @Override
    public boolean isStaging() {
        return staging;
    }

    @Override
    public boolean isTermsAndConditionsAccepted() {
        return preferences.isTermsAccepted();
    }

    @Override
    public void logout() {
        logout(null);
    }

    /**
     * Deletes the stored tokens and barcode, then clears the login flag; the listener (or the one
     * set with setLogoutListener) hears about it on the main thread.
     */
    @Override
    public void logout(RPCLogoutListener listener) {
        // The listener passed in takes precedence; with null, the logoutListener current at this
        // moment is used.
        final DeleteTokenAction action = new DeleteTokenAction(tokenManager(), database, barcodeRepository(),
                listener != null ? listener : logoutListener);
        // Each call launches the action in a new IO scope without waiting, so logout returns
        // before the tokens are deleted.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), Dispatchers.getIO(),
                CoroutineStart.DEFAULT, (scope, continuation) -> action.invoke(continuation));
    }

    /**
     * Also starts the beginner-limit download that the barcode screen awaits.
     */
    @Override
    public Intent newBarcodeIntent(Context from) {
        // Starts a new beginner-limit download on each call and keeps only the newest Deferred.
        barcodeDeferred = new BeginnerLimitRepositoryImpl(database.beginnerLimitDao())
                .fetchBeginnerLimitJsonAsync(ApiConstants.BEGINNER_LIMIT_URL);
        // Marks the download as not yet awaited, so the barcode screen knows to wait for
        // barcodeDeferred.
        preferences.setBeginnerLimitPending(true);
        return new Intent().setClassName(from, "jp.co.valvilio.point.view.barcode.RPCBarcodeActivity");
    }

    @Override
    public Intent newLoginIntent(Context from) {
        return new Intent().setClassName(from, "jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity");
    }

    @Override
    public void setLogoutListener(RPCLogoutListener listener) {
        this.logoutListener = listener;
    }

    /**
     * Stores both tokens encrypted and marks the user logged in.
     */
    @Override
    public void setAccessToken(String accessToken, String refreshToken) throws RPCNotLoggedInException {
        // An empty or null access token is rejected before anything is written; the refresh token
        // may be null.
        if (accessToken == null || accessToken.isEmpty()) {
            throw new RPCNotLoggedInException();
        }
        // The record always uses id 1; the remaining fields stay null.
        TokenData tokenData = new TokenData(1, accessToken, refreshToken, null, null, null, null, null);
        try {
            // runBlocking holds the calling thread until the save flow emits its first value on
            // the IO dispatcher.
            Boolean saved = (Boolean) BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) ->
                    FlowKt.first(tokenDataRepository.saveAccessToken(tokenData, database, tokenCipher()), continuation));
            // A false or null result clears the login flag. Through setPartnerLoggedIn it also
            // sets the authorized flag to the same value.
            preferences.setPartnerLoggedIn(Boolean.TRUE.equals(saved));
        } catch (InterruptedException e) {
            // Restores the interrupt status; the login flag keeps its earlier value in this case.
            Thread.currentThread().interrupt();
        }
        // This final check re-reads both the flag and the stored token, so a failed or interrupted
        // save ends in the exception.
        if (!isLoggedIn()) {
            throw new RPCNotLoggedInException();
        }
    }

    /**
     * Opens the terms screen; the listener hears when the user accepts.
     */
    @Override
    public void showTermsAndCondition(Context context, TermsAndConditionListener termsAndConditionListener) {
        // Registered before the screen opens, so acceptance stored by that screen triggers the
        // callback once.
        termsListener = preferences.whenTermsAccepted(termsAndConditionListener::onTermsAndConditionAccepted);
        Intent intent = new Intent().setClassName(context,
                "jp.co.valvilio.pointpartner.partnersdk.web.RPCTermsAndConditionsRPCWebViewActivity");
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
            // Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
