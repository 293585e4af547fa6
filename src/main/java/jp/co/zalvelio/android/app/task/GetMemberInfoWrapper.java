/*
 * Fetches the signed-in member's info, answering from a cached response when the last fetch is
 * under five minutes old. Otherwise request() reuses the stored server id and session data, or
 * first runs LoginWrapper to get them. It then signs in to ShopifyAPI for a customer id and queues
 * a GetMemberInfoRequest that answers through this object's onResponse or onErrorResponse. A valid
 * response is saved with its fetch time, which the cache check reads, and goes to Braze before
 * onSuccess; login problems go to onLoginFailure and member-info problems to onFailure.
 */
package jp.co.zalvelio.android.app.task;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Arrays;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.customerapi.GetMemberInfoRequest;
import jp.co.zalvelio.android.app.customerapi.Listener;
import jp.co.zalvelio.android.app.customerapi.ListenerWithLogin;
import jp.co.zalvelio.android.app.customerapi.ShopifyAPI;
import jp.co.zalvelio.android.app.customerapi.model.ModelGetMemberInfoResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelMemberInfo;
import jp.co.zalvelio.android.app.utils.BrazeManager;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class GetMemberInfoWrapper implements Response.Listener<ModelGetMemberInfoResponse>, Response.ErrorListener {

    private static final String TAG = GetMemberInfoWrapper.class.getSimpleName();

    private NswBaaSManager mManager;
    private RequestQueue mQueue;
    private Context mContext;
    private ListenerWithLogin<ModelGetMemberInfoResponse> mListener;
    private boolean mRetry;
    /**
     * When true, a successful network response also sends the member's point balance to Braze;
     * answers from the cache never do.
     */
    private boolean mIsLoggingPointBalance;//ポイント残高をログ出力

    /**
     * Same as the four-argument form with point balance logging off.
     */
    public GetMemberInfoWrapper(Context context, RequestQueue queue,
                                ListenerWithLogin<ModelGetMemberInfoResponse> listener) {
        this(context, queue, false, listener);
    }

    public GetMemberInfoWrapper(Context context, RequestQueue queue, boolean isLoggingPointBalance,
                                ListenerWithLogin<ModelGetMemberInfoResponse> listener) {
        mManager = NswBaaSManager.getInstanse(context);
        mQueue = queue;
        mContext = context;
        mIsLoggingPointBalance = isLoggingPointBalance;
        mListener = listener;
    }

    /**
     * Network failures are logged and passed on with a null response, while rejections found in
     * onResponse carry the response object instead.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null) {
            LogUtil.d(TAG, error.toString());
        }

        if (mListener != null) {
            mListener.onFailure(null, error);
        }
    }

    @Override
    public void onResponse(ModelGetMemberInfoResponse response) {
        if (mListener != null) {
            // Three failure cases are checked in order: a null or invalid response reports null,
            // while an empty member list or a first entry with a message reports the response
            // itself.
            if(response == null || !response.isValid()){
                mListener.onFailure(null, null);
                return;
            }

            if(response.response == null || response.response.isEmpty()){
                mListener.onFailure(response, null);
                return;
            }

            ModelMemberInfo info = response.response.get(0);
            if(!TextUtils.isEmpty(info.message)){
                mListener.onFailure(response, null);
                return;
            }

            // Both timestamps take the current time in milliseconds; request() reads this fetch
            // time and the Gson JSON stored next to decide whether to answer from the cache.
            PreferenceUtil.setSessionDataLastUsedTime(mContext, System.currentTimeMillis());//最終使用時刻保存
            PreferenceUtil.setMemberInfoGetDate(mContext, System.currentTimeMillis());
            PreferenceUtil.setMemberInfoResponse(mContext, new Gson().toJson(response));

            //Brazeのタグと属性の設定
            BrazeManager brazeManager = BrazeManager.shared;
            // The user is identified by the member's external id and the stored mail address; the
            // false flag here differs from LoginWrapper, which passes its login-operation flag.
            brazeManager.setUser(info.getExternalUserId(),  PreferenceUtil.getMailAddress(mContext), false);
            if (mIsLoggingPointBalance) {
                brazeManager.setPointBalance(info.point);
            }

            mListener.onSuccess(response);
        }
    }

    public void request() {
        //直前に会員情報取得してて5分以内なら会員情報キャッシュから返す
        long last = System.currentTimeMillis() - PreferenceUtil.getMemberInfoGetDate(mContext);
        // Example: a fetch stored 120000 ms ago gives last = 120000, within the 300000 ms limit,
        // so the cached JSON is deserialized and returned without updating preferences or Braze; a
        // stored time in the future gives last ≤ 0 and falls through to a fresh request.
        if (0 < last && last <= 5  * 60 * 1000) {
            //キャッシュされたAPIレスポンスを返す
            ModelGetMemberInfoResponse response = new Gson().fromJson(PreferenceUtil.getMemberInfoResponse(mContext), ModelGetMemberInfoResponse.class);
            mListener.onSuccess(response);
            return;
        }

        String serverId = null;
        String sessionData = null;
        // Stored session values are read only when CustomerSiteApis reports them usable; otherwise
        // both stay null and force a new login below.
        if (CustomerSiteApis.isSessionDataAvailable(mContext)) {
            serverId = PreferenceUtil.getServerId(mContext);
            sessionData = PreferenceUtil.getSessionData(mContext);
        }
        final String loginId = PreferenceUtil.getMailAddress(mContext);
        final String password = PreferenceUtil.getPassword(mContext);
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(sessionData)) {
            LoginWrapper loginTask = new LoginWrapper(mContext, mQueue, loginId, password, false, new Listener<ModelLoginResponse>() {
                @Override
                public void onFailure(ModelLoginResponse response, VolleyError error) {
                    if (mListener != null) {
                        mListener.onLoginFailure(response, error);
                    }
                }

                @Override
                public void onSuccess(ModelLoginResponse response) {
                    // LoginWrapper reports success only after checking that the member list is
                    // non-empty, so the first entry is present here.
                    String serverId = response.response.get(0).server_id;
                    String sessionData = response.response.get(0).session_data;
                    request(loginId, password, serverId, sessionData);
                }
            });
            loginTask.request();
        } else {
            request(loginId, password, serverId, sessionData);
        }
    }

    /**
     * Signs in to ShopifyAPI with the stored credentials to get the customer id that the
     * member-info request needs, then queues that request with this object as both its success and
     * its error listener.
     */
    private void request(String loginId, String password, final String serverId, final String sessionData) {
        final String finalServerId = serverId;
        final String finalSessionData = sessionData;
        ShopifyAPI.shared.login(loginId, password, (customerId, status) -> {
            if (status == ShopifyAPI.Status.NO_ERROR) {
                mQueue.add(new GetMemberInfoRequest(mManager, customerId, finalServerId, finalSessionData, this, this));
            } else {
                if (mListener != null) {
                    ModelLoginResponse response = null;
                    if (status == ShopifyAPI.Status.UNAUTHORIZED) {
                        // An unauthorized status wipes stored account data and builds a response
                        // shaped like a login response, carrying the localized auth error message;
                        // any other failure status reports a null response.
                        Utilitys.clearAccountData(mContext);

                        response = new ModelLoginResponse();
                        response.result = "11";//認証エラーとする
                        ModelMemberInfo info = new ModelMemberInfo();
                        info.message = mContext.getString(R.string.dialog_error_auth_message);
                        response.response = Arrays.asList(info);
                    }

                    mListener.onLoginFailure(response, null);
                }
            }
        });
    }
}
