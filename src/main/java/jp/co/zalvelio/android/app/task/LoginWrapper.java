/*
 * Performs the member login, allowing only one login request in flight across all instances.
 * request() takes the single static semaphore permit without blocking; the owner signs in to
 * ShopifyAPI for a customer id unless one was supplied, then queues a LoginRequest answered by
 * this object's onResponse or onErrorResponse. Instances that find the permit taken join a static
 * wait list and receive the owner's result instead of sending their own. Each completion path
 * notifies the owner's listener, then the waiters, and releases the permit; on success the
 * credentials and session are saved to preferences.
 */
package jp.co.zalvelio.android.app.task;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.customerapi.Listener;
import jp.co.zalvelio.android.app.customerapi.LoginRequest;
import jp.co.zalvelio.android.app.customerapi.ShopifyAPI;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelMemberInfo;
import jp.co.zalvelio.android.app.utils.BrazeManager;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class LoginWrapper implements Response.Listener<ModelLoginResponse>, Response.ErrorListener {

    private static final String TAG = LoginWrapper.class.getSimpleName();

    private Context mContext;
    private RequestQueue mQueue;
    private String mLoginId;
    private String mPassword;
    /**
     * Set only by the first constructor; when true, favorite shop codes are sent with the login,
     * login failures also log out of ShopifyAPI, and the flag is passed to Braze.
     */
    private boolean mIsLoginOperation;
    /**
     * When non-null, request() skips the ShopifyAPI login and uses this id directly.
     */
    private String mCustomerId;
    private Listener<ModelLoginResponse> mListener;

    /**
     * LOCK guards the permit check, the wait list and result delivery; the semaphore has one
     * permit, which stays taken from a successful tryAcquire until the result is delivered.
     */
    private static final Object LOCK = new Object();
    private static final Semaphore sSemaphore = new Semaphore(1);
    /**
     * Instances waiting on another instance's login; they are added and drained only while LOCK is
     * held, and the list is cleared after each delivery so every waiter is told once.
     */
    private static final List<LoginWrapper> sWaitList = Collections.synchronizedList(new ArrayList<LoginWrapper>());

    public LoginWrapper(Context context, RequestQueue queue,
                        String loginId, String password,
                        boolean isLoginOperation, Listener<ModelLoginResponse> listener) {
        mContext = context;
        mQueue = queue;
        mLoginId = loginId;
        mPassword = password;
        mIsLoginOperation = isLoginOperation;
        mListener = listener;
    }

    /**
     * Supplying a customer id always makes this a non-login-operation request, so no shop codes
     * are sent and failures don't log out of ShopifyAPI.
     */
    public LoginWrapper(Context context, RequestQueue queue,
                        String loginId, String password, String customerId,
                        Listener<ModelLoginResponse> listener) {
        this(context, queue, loginId, password, false, listener);
        mCustomerId = customerId;
    }

    /**
     * Returns an empty list unless this is a login operation; otherwise each of the three favorite
     * shops adds its landmark tag, in favorite order, when one is found. The shop id is the text
     * before the first "///", so "A12///Main" yields "A12", while a value starting with "///"
     * yields an empty id and is skipped.
     */
    private List<String> getShopCodes() {
        List<String> shopCodes = new ArrayList<>();
        if (mIsLoginOperation) {
            String favoriteShop1 = PreferenceUtil.getFavoriteShop1(mContext);
            if (!TextUtils.isEmpty(favoriteShop1)) {
                String[] shopIds = favoriteShop1.split("///");
                String shopId = shopIds[0];
                if (!TextUtils.isEmpty(shopId)) {
                    String shopCode = getLandmarkShopCode(shopId);
                    if (!TextUtils.isEmpty(shopCode)) {
                        shopCodes.add(shopCode);
                    }
                }
            }
            String favoriteShop2 = PreferenceUtil.getFavoriteShop2(mContext);
            if (!TextUtils.isEmpty(favoriteShop2)) {
                String[] shopIds = favoriteShop2.split("///");
                String shopId = shopIds[0];
                if (!TextUtils.isEmpty(shopId)) {
                    String shopCode = getLandmarkShopCode(shopId);
                    if (!TextUtils.isEmpty(shopCode)) {
                        shopCodes.add(shopCode);
                    }
                }
            }
            String favoriteShop3 = PreferenceUtil.getFavoriteShop3(mContext);
            if (!TextUtils.isEmpty(favoriteShop3)) {
                String[] shopIds = favoriteShop3.split("///");
                String shopId = shopIds[0];
                if (!TextUtils.isEmpty(shopId)) {
                    String shopCode = getLandmarkShopCode(shopId);
                    if (!TextUtils.isEmpty(shopCode)) {
                        shopCodes.add(shopCode);
                    }
                }
            }
        }
        return shopCodes;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The finally block releases the permit even if a listener throws, so later logins are not
        // blocked forever.
        synchronized (LOCK) {
            try {
                if (mIsLoginOperation) {
                    //ログイン操作の失敗時はshopifyからもログアウトする
                    ShopifyAPI.shared.logout();
                }

                if (error != null) {
                    LogUtil.d(TAG, error.toString());
                }

                if (mListener != null) {
                    mListener.onFailure(null, error);
                }
                sendFailureWaitList(null, error);
            } finally {
                sSemaphore.release();
            }
        }
    }

    /**
     * Iterates the synchronized list without locking the list itself, which depends on every
     * caller, like every add, holding LOCK.
     */
    private void sendFailureWaitList(ModelLoginResponse error, VolleyError networkError) {
        for (LoginWrapper loginWrapper : sWaitList) {
            if (loginWrapper.getListener() != null) {
                loginWrapper.getListener().onFailure(error, networkError);
            }
        }
        sWaitList.clear();
    }

    private void sendSuccessWaitList(ModelLoginResponse response) {
        for (LoginWrapper loginWrapper : sWaitList) {
            if (loginWrapper.getListener() != null) {
                loginWrapper.getListener().onSuccess(response);
            }
        }
        sWaitList.clear();
    }

    /**
     * Returns the tag of the NswBaaSManager landmark with this id, or null for an empty id or an
     * unknown landmark.
     */
    protected String getLandmarkShopCode(String shopId) {

        String shopCode = null;
        if (!TextUtils.isEmpty(shopId)) {
            Landmark landmark = NswBaaSManager.getInstanse(mContext).getLandmarkFromId(shopId);
            if (landmark != null) {
                shopCode = landmark.tag;
            }
        }

        return shopCode;
    }

    public Listener<ModelLoginResponse> getListener() {
        return mListener;
    }

    public void request() {
        LogUtil.logStartFunc();

        //多重ログインを避けるため排他する
        synchronized (LOCK) {
            // tryAcquire returns at once: true makes this instance the owner of the login, false
            // sends it to the wait list.
            boolean isLock = sSemaphore.tryAcquire();
            if (isLock) {
                if (mCustomerId == null) {
                    // The Shopify callback may run after request() returns, which is why its
                    // failure branch takes LOCK again before touching the wait list and the
                    // permit.
                    ShopifyAPI.shared.login(mLoginId, mPassword, (customerId, status) -> {
                        if (status == ShopifyAPI.Status.NO_ERROR) {
                            // Success releases nothing here; the permit is freed when LoginRequest
                            // answers through onResponse or onErrorResponse.
                            mQueue.add(new LoginRequest(NswBaaSManager.getInstanse(mContext), mLoginId, mPassword, customerId, getShopCodes(), this, this));
                        } else {
                            ModelLoginResponse response = null;
                            // An unauthorized status clears account data, resets the analytics
                            // membership number and builds a login-shaped response with the
                            // localized auth error; other statuses report null.
                            if (status == ShopifyAPI.Status.UNAUTHORIZED) {
                                Utilitys.clearAccountData(mContext);
                                //ログアウトトラッキング
                                ZalvelioFirebaseAnalytics.getInstance(mContext).setMembershipNumber("");

                                response = new ModelLoginResponse();
                                response.result = "11";//認証エラーとする
                                ModelMemberInfo info = new ModelMemberInfo();
                                info.message = mContext.getString(R.string.dialog_error_auth_message);
                                response.response = Arrays.asList(info);
                            }

                            //request error
                            if (mListener != null) {
                                mListener.onFailure(response, null);
                            }

                            synchronized (LOCK) {
                                sendFailureWaitList(response, null);
                                sSemaphore.release();
                            }
                        }
                    });
                } else {
                    // A customer id from the constructor skips ShopifyAPI, and getShopCodes
                    // returns an empty list here because mIsLoginOperation is false.
                    mQueue.add(new LoginRequest(NswBaaSManager.getInstanse(mContext), mLoginId, mPassword, mCustomerId, getShopCodes(), this, this));
                }
            } else {
                LogUtil.d(TAG, "add loginwrapper wait list");
                // Waiting instances never send their own request; their listener gets the owner's
                // response even if this instance's credentials differ.
                sWaitList.add(this);
            }
        }
    }

    @Override
    public void onResponse(ModelLoginResponse response) {
        // The failure checks run in order: an invalid response, an empty member list, then a
        // message on the first entry. Each notifies its own listener and then the waiters before
        // returning, and the finally block frees the permit on every path.
        synchronized (LOCK) {
            try {
                if (response == null || !response.isValid()) {
                    if (mIsLoginOperation) {
                        ShopifyAPI.shared.logout();
                    }

                    if (mListener != null) {
                        mListener.onFailure(null, null);
                    }

                    sendFailureWaitList(null, null);

                    return;
                }

                if (response.response == null || response.response.isEmpty()) {
                    //request error
                    if (mListener != null) {
                        mListener.onFailure(response, null);
                    }

                    sendFailureWaitList(response, null);
                    return;
                }

                ModelMemberInfo info = response.response.get(0);
                if (!TextUtils.isEmpty(info.message)) {
                    if (mIsLoginOperation) {
                        ShopifyAPI.shared.logout();
                    }

                    // Account data is cleared only when CustomerSiteApis judges the response an
                    // authentication failure; other messages leave the stored credentials intact.
                    if (CustomerSiteApis.isAuthFailure(response)) {
                        Utilitys.clearAccountData(mContext);
                        //ログアウトトラッキング
                        ZalvelioFirebaseAnalytics.getInstance(mContext).setMembershipNumber("");
                    }

                    //request error
                    if (mListener != null) {
                        mListener.onFailure(response, null);
                    }

                    sendFailureWaitList(response, null);
                    return;
                }

                //会員番号設定
                ZalvelioFirebaseAnalytics.getInstance(mContext).setMembershipNumber(info.getCardNo());

                BrazeManager brazeManager = BrazeManager.shared;
                // The Braze user is keyed by the member's external id and the mail address used to
                // log in.
                brazeManager.setUser(info.getExternalUserId(), mLoginId, mIsLoginOperation);

                //ログイン情報保存
                PreferenceUtil.setMailAddress(mContext, mLoginId);
                PreferenceUtil.setPassword(mContext, mPassword);
                PreferenceUtil.setPointCardLogin(mContext, false);
                PreferenceUtil.setServerId(mContext, info.server_id);
                PreferenceUtil.setSessionData(mContext, info.session_data);
                PreferenceUtil.setSessionDataLastUsedTime(mContext, System.currentTimeMillis());

                if (mListener != null) {
                    mListener.onSuccess(response);
                }
                // Waiters get the same response object as the owner.
                sendSuccessWaitList(response);
            } finally {
                sSemaphore.release();
            }
        }
    }
}
