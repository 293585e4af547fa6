/*
 * Builds JSON requests for the server's command endpoint and sends them through UtilHttpConnect,
 * either blocking (the SYNC methods) or with a callback, then turns replies into model objects or
 * cached files. Every request is stamped by setHeader with the interface version, command id and
 * the SDK and client-app ids read from preferences, and most commands refuse to send while either
 * id is empty. Each in-flight connection sits in mHttpList, so cancel() can stop them all and the
 * tagged calls (server list, addapp, addpush) can skip a duplicate while one is running. Failures
 * go to the manager's RetryController, and unzip or parse errors are also reported to the server
 * through doError. The content-server list arrives as an encrypted zip, is parsed into mServerList
 * and saved to preferences, so getRandomContentServer can pick a server later.
 */
package jp.co.pelvedex.baassdk;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Package-private and final; each instance is bound to one NswBaaSManager, which supplies the
 * context for the cache directory, the retry controller and the registration callback used below.
 */
final class ApiController {

    /**
     * --------------------------------------------------------------------------------
     * API Controller
     * --------------------------------------------------------------------------------
     */
    // APIバージョン
    private static final String NBSDK_IFVER = "1.0.0";
    // 本番
    private static final String NBSDK_URL_PRODUCT = "https://api.example/wapi/proxy.html";
    // テスト
    static final String NBSDK_URL_DEVELOP = "https://test-api.example/wapi/proxy.html";
    // 接続先 (本番、システムプロパティ baas.url で変更可)
    private static final String NBSDK_URL = System.getProperty("baas.url", NBSDK_URL_PRODUCT);

    /**
     * Command ids written into command_id by setHeader. The strings for addapp and addpush are
     * also used as connection tags, which lets doAddApp and doAddPush find an identical request
     * already in flight.
     */
    static final String NBSDK_CMD_GETUSR = "getusr";
    static final String NBSDK_CMD_ADDAPP = "addapp";
    static final String NBSDK_CMD_ADDPUSH = "addpush";
    static final String NBSDK_CMD_UPDPMT = "updpmt";
    static final String NBSDK_CMD_UPDUSR = "updusr";
    static final String NBSDK_CMD_BCLOG = "bclog";
    static final String NBSDK_CMD_FAVCHG = "favchg";
    static final String NBSDK_CMD_GETBC = "getbc";
    static final String NBSDK_CMD_GETLM = "getlm";
    static final String NBSDK_CMD_GETWF = "getwf";
    static final String NBSDK_CMD_NTFLOG = "ntflog";
    static final String NBSDK_CMD_REQLMMSG = "reqlmmsg";
    static final String NBSDK_CMD_ERROR = "error";
    static final String NBSDK_CMD_CTTCT = "cttct";
    static final String NBSDK_CMD_CTTNM = "cttnm";

    // recommendタイプ
    static final int CTTNM_TYPE_ALL = 0x00;           // 全て
    static final int CTTNM_TYPE_COUPON = 0x01;        // クーポン
    static final int CTTNM_TYPE_INFO = 0x02;          // 店舗情報
    static final int CTTNM_TYPE_FLYER = 0x03;         // フライヤー
    // triggerタイプ
    static final int CTTCT_TYPE_LANDMARK = 0x02;      // ランドマーク
    static final int CTTCT_TYPE_BEACON = 0x03;        // ビーコン
    // favchg
    static final int FAVCHG_KIND_ADD = 0x00;      // お気に入りに追加
    static final int FAVCHG_KIND_DEL = 0x01;      // お気に入りから削除

    // URL (予約語)
    // リリース
    private static final String NBSDK_URL_CONTENT_SERVER_LIST_PRODUCT = "https://storage.example/release/CMN/CDSERVER.zip";
    // 開発
    private static final String NBSDK_URL_CONTENT_SERVER_LIST_DEVELOP = "https://storage.example/develop/CMN/CDSERVER.zip";
    // <選定URL> (システムプロパティ baas.serverlist.url で変更可)
    private static final String NBSDK_URL_CONTENT_SERVER_LIST = System.getProperty("baas.serverlist.url", NBSDK_URL_CONTENT_SERVER_LIST_PRODUCT);

    // 暗号解除鍵
    private static final String NBSDK_JARK = "ZIP_KEY_PLACEHOLDER";

    /**
     * Result codes are compared as strings against receive.result. The handlers here treat only
     * OK, maintenance (6), bad SDK id (4) and bad package (7) differently; any other code falls
     * through without a retry.
     */
    private static final String NBSDK_RESULT_OK = "0"; //API利用正常完了
    private static final String NBSDK_RESULT_SERVER_MAINTE = "6"; //サーバメンテナンス中
    private static final String NBSDK_RESULT_ERROR_SDKID = "4"; //SDK ID異常
    private static final String NBSDK_RESULT_PACKAGE_ERROR = "7"; //パッケージ名が不正です

    // SharedPreferences
    static final String NBSDK_PREF_SERVER_LIST = "pref_server_list";

    // keepAlive tag
    private static final String NBSDK_TAG_SERVERLIST = "serverlist";

        // request data
    private Gson mGson = null;

    // preference data
    private PrefsController mPrefs = null;

        // server list
    private ModelServerList mServerList;

    // httpRequest
    private List<UtilHttpConnect> mHttpList = null;

    // callback
    interface ApiCallbackListener {
        /**
         * Receives the parsed reply, or null when the reply failed or could not be parsed, so
         * implementations must handle null.
         */
        void onCallBack(ModelReceiveBase data); // callBack
    }

    interface ApiFileCallbackListener {
        /**
         * Receives the cached response file on success and null otherwise, including when the ids
         * are missing and nothing was sent.
         */
        void onCallBack(File data); // callBack
    }

    private static final String TAG = "ApiController";

    // parent
    private NswBaaSManager mManager;

    // <コンストラクタ>
    ApiController(NswBaaSManager manager) {
        // The manager is kept so later calls can reach its context, retry controller and
        // registration state; PrefsController is built from the same manager.
        mManager = manager;

        // menbers.
        mPrefs = new PrefsController(manager);
        // One Gson instance handles every request and reply model, and Date fields in those models
        // are written and read in the pattern year/month/day hour:minute:second.
        mGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
        // A plain ArrayList. Each add, remove and iteration below happens inside
        // synchronized(mHttpList), because async callbacks remove their own entries, possibly from
        // other threads.
        mHttpList = new ArrayList<>();
    }

    private void doAddApp(){
        // Starts SDK registration without a listener; all the work is done by
        // doAddApp(ApiCallbackListener).
        doAddApp(null);
    }

    /**
     * <ヘッダ共通情報設定>
     */
    private ModelSendBase setHeader(ModelSendBase data, String commandId) {
        // The header fields are set on the model passed in, and the same object is returned so
        // callers can cast it back to the concrete send type.
        data.ifver = NBSDK_IFVER;
        data.command_id = commandId;
        // The ids are read fresh from preferences on each call, so a client_app_id saved by addapp
        // or addpush is used by the very next request. A missing id becomes an empty string, which
        // callers test with TextUtils.isEmpty.
        data.sdk_id = mPrefs.getString("pref_sdk_id", "");
        data.client_app_id = mPrefs.getString("pref_client_app_id", "");
        return data;
    }

    // <サーバコンテンツデータをすぐに取得したい>
    boolean SYNCUpdateServerList() {
        // request
        UtilHttpConnect http = new UtilHttpConnect();
        // This is a blocking download of the server list: requestSync below returns only when the
        // response is ready, and the method reports success as a boolean.
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL_CONTENT_SERVER_LIST;
        // The list is fetched with GET from the server-list URL rather than posted to the command
        // endpoint like the API commands.
        request.method = "get";

        // list追加
        synchronized (mHttpList) {
            // The connection stays registered for the time of the call, so cancel() can stop it
            // from another thread.
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        try {
            // A non-200 code, any error text or a missing body counts as failure and queues a
            // server-list retry. In this case the body is expected to be raw bytes, not a string.
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                mManager.getRetryController().addServerListRetry();// retryへ

                return false;
            }

            // zip解凍
            String ret;
            try {
                // The body is an encrypted zip. UtilZip opens it with the key bytes and returns
                // the JSON text stored inside, or throws, which the catch below handles.
                ret = UtilZip.getJsonStringFromZipCryptData(NBSDK_JARK.getBytes(), (byte[]) response.value);
            } catch (Exception error) {
                // An unzip failure is reported to the server through doError and is also queued
                // for a server-list retry, so both the report and the retry happen.
                doError(getErrorRequest(error.getMessage() + " SYNCServerListUpdate()"));
                mManager.getRetryController().addServerListRetry();// retryへ
                return false;
            }
            // An empty result from the unzip is treated like a failed download and retried.
            if (ret == null || TextUtils.isEmpty(ret)) {
                mManager.getRetryController().addServerListRetry();// retryへ
                return false;
            }

            // json map
            try {
                // The parsed list replaces the in-memory copy before it is saved, so
                // getRandomContentServer sees the new servers at once.
                mServerList = mGson.fromJson(ret, ModelServerList.class);
            } catch (JsonSyntaxException error) {
                doError(getErrorRequest("SYNCServerListUpdate() Json parse error. exception:" + error.toString()));
                mManager.getRetryController().addServerListRetry();// retryへ
                return false;
            }

            // save json string.
            SharedPreferences.Editor edit = mPrefs.startEdit();
            // The raw JSON text is saved rather than the model, so getRandomContentServer can
            // rebuild mServerList with Gson after the process restarts.
            mPrefs.putString(edit, NBSDK_PREF_SERVER_LIST, ret);
            mPrefs.endEdit(edit);

            // True is returned only after the list has been parsed and saved.
            return true;// success.
        } catch (Exception e) {
            // This catch handles anything else, for example a ClassCastException when the body is
            // not a byte array, and falls back to a retry.
            mManager.getRetryController().addServerListRetry();// retryへ
        }

        return false;
    }

    // <全てのLandmarkをすぐに取得したい>
    File SYNCdoAllGetLm(List<ModelSendGetLmReq> list) {
        // request
        ModelSendGetLm data = (ModelSendGetLm) setHeader(new ModelSendGetLm(), NBSDK_CMD_GETLM);
        // The caller's request entries are sent as the request array of one getlm command.
        data.request = list;
        // Nothing is sent and no retry is queued while either id is empty; the caller just gets
        // null.
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        // The whole model, header included, is serialized as the POST body.
        request.post = mGson.toJson(data, ModelSendGetLm.class);

        // With file caching on, the response body is written under the app cache directory, and
        // response.value holds that File, which is what this method returns.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // Queues an all-landmark retry. SYNCdoGetLm sends the same getlm command but
                // queues the landmark-list retry instead.
                mManager.getRetryController().addAllLandmarkListRetry();// retryへ
                return null;
            }

            // The file is handed to the caller, who reads it; this method does not open it.
            return (File) response.value;// success.

        } catch (Exception e) {

            // A ClassCastException from an unexpected body type, or any other error, ends here and
            // is retried the same way as a failed response.
            mManager.getRetryController().addAllLandmarkListRetry();// retryへ
        }

        return null;
    }

    // <コンテンツ表示クエリをすぐに取得したい>
    ModelReceiveCttCt SYNCdoCttCt(List<ModelSendCttCtReq> list) {
        // request
        ModelSendCttCt data = (ModelSendCttCt) setHeader(new ModelSendCttCt(), NBSDK_CMD_CTTCT);
        // The caller's entries become the cttct request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            // cttct is never queued for retry, neither for missing ids here nor for the failures
            // below; the caller only sees null.
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendCttCt.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        ModelReceiveCttCt receive = null;
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // A failed transport simply yields null with no retry.
                return null;
            }

            try {
                // A parse failure is reported through doError before returning null.
                receive = mGson.fromJson((String) response.value, ModelReceiveCttCt.class);
            } catch (JsonSyntaxException error) {
                doError(getErrorRequest("Json parse error. SYNCdoCttCt()"));
                return null;
            }

            // result.
            try {
                // The result code is only read here, not acted on. A reply whose result is not OK
                // is still returned, and a null result throws into the empty catch, so the caller
                // must check receive.result itself.
                if (receive.result.equals(NBSDK_RESULT_OK)) {
                    // 正常完了
                }
            } catch (Exception error) {  /* NOP */ }
            return receive;
        } catch (Exception e) {  /* NOP */ }

        return null;
    }

    // <コンテンツ表示クエリをすぐに取得したい>(フライヤー・クーポン・店舗情報)
    ModelReceiveCttNm SYNCdoCttNm(List<ModelSendCttNmReq> list) {
        // request
        ModelSendCttNm data = (ModelSendCttNm) setHeader(new ModelSendCttNm(), NBSDK_CMD_CTTNM);
        // Same flow as SYNCdoCttCt, but for the cttnm command and its reply model.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendCttNm.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        ModelReceiveCttNm receive = null;
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // No retry for cttnm: any failure returns null.
                return null;
            }

            try {
                receive = mGson.fromJson((String) response.value, ModelReceiveCttNm.class);
            } catch (JsonSyntaxException error) {
                doError(getErrorRequest("Json parse error. SYNCdoCttNm()"));
                return null;
            }

            // result.
            try {
                // As in SYNCdoCttCt, every parsed reply is returned whatever its result code, so
                // the caller judges receive.result.
                if (receive.result.equals(NBSDK_RESULT_OK)) {
                    // 正常完了
                }
            } catch (Exception error) {  /* NOP */ }
            return receive;
        } catch (Exception e) {  /* NOP */ }

        return null;
    }


    // <全てのBeaconをすぐに取得したい>
    File SYNCdoGetBc(List<ModelSendGetBcReq> list) {
        // request
        ModelSendGetBc data = (ModelSendGetBc) setHeader(new ModelSendGetBc(), NBSDK_CMD_GETBC);
        // The caller's entries become the getbc request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetBc.class);

        // File caching makes response.value a File in the app cache directory, which is returned
        // on success.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // Failure queues a beacon-list retry and returns null.
                mManager.getRetryController().addBeaconListRetry();// retryへ
                return null;
            }

            return (File) response.value;// success.

        } catch (Exception e) {

            // Unexpected errors, such as a body that is not a File, also queue the beacon-list
            // retry.
            mManager.getRetryController().addBeaconListRetry();// retryへ
        }

        return null;
    }

    // <全てのLandmarkをすぐに取得したい>
    File SYNCdoGetLm(List<ModelSendGetLmReq> list) {
        // request
        ModelSendGetLm data = (ModelSendGetLm) setHeader(new ModelSendGetLm(), NBSDK_CMD_GETLM);
        // The caller's entries become the getlm request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetLm.class);

        // File caching makes response.value a File in the app cache directory.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // Failure queues the landmark-list retry; SYNCdoAllGetLm sends the same command
                // but queues the all-landmark retry instead.
                mManager.getRetryController().addLandmarkListRetry();// retryへ
                return null;
            }

            return (File) response.value;// success.

        } catch (Exception e) {

            mManager.getRetryController().addLandmarkListRetry();// retryへ
        }

        return null;
    }

    // <全てのWiFiAPをすぐに取得したい>
    File SYNCdoGetWf(List<ModelSendGetWfReq> list) {
        // request
        ModelSendGetWf data = (ModelSendGetWf) setHeader(new ModelSendGetWf(), NBSDK_CMD_GETWF);
        // The caller's entries become the getwf request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetWf.class);

        // File caching makes response.value a File in the app cache directory.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // Failure queues a Wi-Fi list retry and returns null.
                mManager.getRetryController().addWifiListRetry();// retryへ
                return null;
            }

            return (File) response.value;// success.

        } catch (Exception e) {

            mManager.getRetryController().addWifiListRetry();// retryへ
        }

        return null;
    }

    // <通知顕在化ログをすぐに取得したい>
    ModelReceiveNtfLog SYNCdoNtfLog(List<ModelSendNtfLogReq> list) {
        // request
        ModelSendNtfLog data = (ModelSendNtfLog) setHeader(new ModelSendNtfLog(), NBSDK_CMD_NTFLOG);
        // The caller's entries become the ntflog request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            // Unlike the fetch methods, ntflog hands the whole request model to the retry queue
            // even when the ids are missing, so the log is not dropped.
            mManager.getRetryController().addApiRetry(data);// retryへ
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendNtfLog.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        ModelReceiveNtfLog receive = null;
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // Transport failure also queues the same request model for retry.
                mManager.getRetryController().addApiRetry(data);// retryへ
                return null;
            }

            try {
                receive = mGson.fromJson((String) response.value, ModelReceiveNtfLog.class);
            } catch (JsonSyntaxException error) {
                doError(getErrorRequest("Json parse error. SYNCdoNtfLog()"));
                // A parse failure is reported through doError and the request is queued again.
                mManager.getRetryController().addApiRetry(data);// retryへ
                return null;
            }

            // result.
            try {
                if (receive.result.equals(NBSDK_RESULT_OK)) {
                    // success.

                } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {

                    // Maintenance (6) queues a retry, but the reply is still returned to the
                    // caller below.
                    mManager.getRetryController().addApiRetry(data);// retryへ
                }
            } catch (Exception error) {

                // A reply with a null result throws here and is also queued for retry; the partly
                // parsed reply is still returned.
                mManager.getRetryController().addApiRetry(data);// retryへ
            }
            return receive;
        } catch (Exception e) {

            mManager.getRetryController().addApiRetry(data);// retryへ
        }

        // Reached only from the outer catch, before receive was assigned, so the result here is
        // null.
        return receive;
    }

    /**
     * Sends reqlmmsg and parses the same reply body twice: once as ModelReceiveReqLmMsg for the
     * common fields and once as LmMsgRowRoot, stored in receive.rowRoot, for the message data.
     */
    ModelReceiveReqLmMsg SYNCdoReqLmMsg(List<ModelSendReqLmMsgReq> list) {
        final ModelSendReqLmMsg data = (ModelSendReqLmMsg) setHeader(new ModelSendReqLmMsg(), NBSDK_CMD_REQLMMSG);
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            // Missing ids return null without sending and without a retry.
            return null;
        }

        UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendReqLmMsg.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        UtilHttpConnect.Response response = http.requestSync(request);

        // list削除
        synchronized (mHttpList) {
            this.mHttpList.remove(http);
        }

        // response
        ModelReceiveReqLmMsg receive = null;
        try {
            if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                // reqlmmsg is never retried; a failed transport gives null.
                return null;
            }

            try {
                receive = mGson.fromJson((String) response.value, ModelReceiveReqLmMsg.class);
            } catch (JsonSyntaxException error) {
                doError(getErrorRequest("Json parse error. SYNCdoReqLmMsg()"));
                return null;
            }

            // メッセージデータ抽出
            try {
                // The second parse reads the same JSON string into the row structure, so both
                // views come from one response.
                receive.rowRoot = mGson.fromJson((String)response.value, LmMsgRowRoot.class);
            } catch (JsonSyntaxException error) {
                doError(getErrorRequest("Json parse error. SYNCdoReqLmMsg()"));
                return null;
            }

            // result.
            try {
                // No result code leads to a retry; the reply is returned as parsed, whatever its
                // result.
                if(receive.result.equals(NBSDK_RESULT_OK))
                {
                    // リトライしない
                }
            } catch (Exception error) {
                // リトライしない
            }
            return receive;
        } catch (Exception e) {
            // リトライしない
        }

        // Reached only from the outer catch, so this usually returns null or a reply parsed before
        // the error.
        return receive;
    }

    // cancel (非同期処理中のリクエストの中止)
    void cancel() {
        // The lock is held while every connection is told to cancel, so no callback can change the
        // list during the loop.
        try {
            synchronized (mHttpList) {
                for(UtilHttpConnect http: mHttpList)
                {
                    // This only asks each connection to stop. Entries stay in mHttpList until the
                    // SYNC method or callback that owns them removes them.
                    http.cancel();
                }
            }
        } catch (Exception error) {
            // NOP
        }
    }

    void doAddPush(List<ModelSendAddPushReq> list)
    {
        // Sends addpush with no listener; all the work is done by doAddPush(list, listener).
        doAddPush(list, null);
    }

    /**
     * -------------------------------------
     * 非同期処理
     * -------------------------------------
     */

    // <全てのLandmarkをすぐに取得したい>
    void doAllGetLm(List<ModelSendGetLmReq> list, final ApiFileCallbackListener listener) {
        // request
        final ModelSendGetLm data = (ModelSendGetLm) setHeader(new ModelSendGetLm(), NBSDK_CMD_GETLM);
        // The caller's entries become the getlm request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            // Missing ids report null to the listener at once and queue no retry.
            if (listener != null) listener.onCallBack(null);

            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetLm.class);

        // File caching makes response.value a File in the app cache directory.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            // The connection is registered before the async send, so cancel() can reach it while
            // it is pending.
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // Removal comes first in the callback, so every later path leaves the list
                    // clean.
                    mHttpList.remove(http);
                }

                // response
                File file = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Failure queues the all-landmark retry, as SYNCdoAllGetLm does.
                        mManager.getRetryController().addAllLandmarkListRetry();// retryへ
                    } else {
                        file = (File) response.value;// success.
                    }
                } catch (Exception e) {

                    mManager.getRetryController().addAllLandmarkListRetry();// retryへ
                }
                // The listener is called on every path through this callback: with the File on
                // success and null otherwise.
                if(listener != null) listener.onCallBack(file);
            }
        });
    }

    void doBcLog( final List<ModelSendBcLogReq> list)
    {
        // Sends bclog with no listener, so failures go to the retry queue instead of to a caller.
        doBcLog(list, null);
    }

    // <コンテンツ表示クエリをすぐに取得したい>
    void doCttCt(List<ModelSendCttCtReq> list) {
        // Sends cttct with no listener; the reply is parsed but not passed on.
        doCttCt(list, null);
    }

    // <コンテンツ表示クエリをすぐに取得したい>(フライヤー・クーポン・店舗情報)
    void doCttNm(List<ModelSendCttNmReq> list) {
        // Sends cttnm with no listener; the reply is parsed but not passed on.
        doCttNm(list, null);
    }

    /**
     * Sends error reports to the server and expects no reply. This method itself never calls
     * doError, so a failure here cannot loop back into another report.
     */
    void doError(final List<ModelSendErrorReq> requestData) {

        // request
        final ModelSendError data = (ModelSendError) setHeader(new ModelSendError(), NBSDK_CMD_ERROR);
        data.request = requestData;
        // Only sdk_id is required, so errors can be reported before any client_app_id exists.
        if (TextUtils.isEmpty(data.sdk_id)) {
            Log.e(TAG, "doError() setHeader null.");
            return;
        } // errorcodeなので例外処理しない

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        // The error list is carried as the request array of an error command.
        request.post = mGson.toJson(data, ModelSendError.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The entry is removed, then the reply is ignored.
                    mHttpList.remove(http);
                }

                // response
                try {
                    // The reply is not used beyond this check and no retry is queued, so each
                    // error report is attempted only once.
                    if (response.code == 200 && TextUtils.isEmpty(response.error)) {
                        // errorcodeなので結果は処理しない
                    }
                } catch (Exception e) {
                    // NOP
                }
            }
        });
    }

    void doFavChg(final List<ModelSendFavChgReq> list) {
        // Sends favchg with no listener, so failures are queued for retry.
        doFavChg(list, null);
    }

    // <お気に入りEC対応>
    void doFavChgEc(final String url, final String command_id, final String customer_id, final String server_id, final String session_data, final List<ModelSendFavChgEcReq> data, final String user, final String pass, final ApiCallbackListener listener){

        // Unlike the other commands, the command id and target URL come from the caller. The
        // customer, server and session fields are added to the common header.
        final ModelSendFavChgEc sendModel = (ModelSendFavChgEc) setHeader(new ModelSendFavChgEc(), command_id);
        sendModel.request = data;
        sendModel.customer_id = customer_id;
        sendModel.server_id = server_id;
        sendModel.session_data = session_data;

        // Without ids, the request is queued for retry and not sent. Otherwise, queued retries
        // matching this request are removed before sending, so this send replaces any pending
        // ones.
        if (TextUtils.isEmpty(sendModel.sdk_id) || TextUtils.isEmpty(sendModel.client_app_id)) {
            mManager.getRetryController().addApiRetry(sendModel);// retryへ
            return;
        }
        //類似品の全てのリトライ削除
        mManager.getRetryController().removeApiRetry(sendModel);

        // request
        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = url;
        // The caller's user and pass are set on the request, which goes as JSON with an explicit
        // UTF-8 content type.
        request.user = user;
        request.pass = pass;
        request.post = mGson.toJson(sendModel, ModelSendFavChgEc.class);
        request.contentType = "application/json; charset=UTF-8";
        request.mediaType = UtilHttpConnect.MEDIA_TYPE_JSON;
        // 40 * 1000 gives 40000, matching the 40-second note, so the timeout field is counted in
        // milliseconds.
        request.timeout = 40 * 1000;// 40秒

        // list追加
        synchronized (mHttpList) {
            mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveFavChgEc receive = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Retries are queued only when no listener was given. With a listener the
                        // caller gets null or the reply and decides what to do.
                        if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                    } else {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveFavChgEc.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doFavChgEc()"));
                            if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            // On a parse failure the method returns early, so the listener gets
                            // null here instead of at the end.
                            if(listener != null) listener.onCallBack(null);
                            return;
                        }

                        // result.
                        try {
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 正常完了(server受信完了)
                            } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {
                                // Maintenance (6) is retried only without a listener; with one,
                                // the maintenance reply is passed on below.
                                if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            }
                        } catch (Exception error) {
                            if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                        }
                    }
                } catch (Exception e) {
                    if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                }
                // Reached on every path except the early parse-failure return, with receive either
                // null or the parsed reply.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    // <全てのBeaconをすぐに取得したい>
    void doGetBc(List<ModelSendGetBcReq> list, final ApiFileCallbackListener listener) {
        // request
        final ModelSendGetBc data = (ModelSendGetBc) setHeader(new ModelSendGetBc(), NBSDK_CMD_GETBC);
        // The caller's entries become the getbc request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            // Missing ids report null to the listener at once and queue no retry.
            if(listener != null)listener.onCallBack(null);
            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetBc.class);

        // File caching makes response.value a File in the app cache directory.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    mHttpList.remove(http);
                }

                // response
                File file = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Failure queues a beacon-list retry; the listener still gets null below.
                        mManager.getRetryController().addBeaconListRetry();// retryへ
                    } else {
                        file = (File) response.value;// success.
                    }
                } catch (Exception e) {

                    mManager.getRetryController().addBeaconListRetry();// retryへ
                }
                // The listener is called on every path through this callback, with the File or
                // null.
                if(listener != null) listener.onCallBack(file);
            }
        });
    }

    // <全てのLandmarkをすぐに取得したい>
    void doGetLm(List<ModelSendGetLmReq> list, final ApiFileCallbackListener listener) {
        // request
        final ModelSendGetLm data = (ModelSendGetLm) setHeader(new ModelSendGetLm(), NBSDK_CMD_GETLM);
        // The caller's entries become the getlm request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            // Missing ids report null to the listener at once and queue no retry.
            if (listener != null) listener.onCallBack(null);

            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetLm.class);

        // File caching makes response.value a File in the app cache directory.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    mHttpList.remove(http);
                }

                // response
                File file = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Failure queues the landmark-list retry, as SYNCdoGetLm does.
                        mManager.getRetryController().addLandmarkListRetry();// retryへ
                    } else {
                        file = (File) response.value;// success.
                    }
                } catch (Exception e) {

                    mManager.getRetryController().addLandmarkListRetry();// retryへ
                }
                // The listener is called on every path through this callback, with the File or
                // null.
                if(listener != null) listener.onCallBack(file);
            }
        });
    }

    // <present id = 展開したい>
    void doGetUsr() {
        // Sends getusr with no listener; the reply is parsed but not passed on.
        doGetUsr(null);
    }

    // <全てのWiFiAPをすぐに取得したい>
    void doGetWf(List<ModelSendGetWfReq> list, final ApiFileCallbackListener listener) {
        // request
        final ModelSendGetWf data = (ModelSendGetWf) setHeader(new ModelSendGetWf(), NBSDK_CMD_GETWF);
        // The caller's entries become the getwf request array.
        data.request = list;
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            // Missing ids report null to the listener at once and queue no retry.
            if (listener != null) listener.onCallBack(null);

            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetWf.class);

        // File caching makes response.value a File in the app cache directory.
        request.isFileCache = true;
        request.fileCacheDir = mManager.getContext().getCacheDir();

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    mHttpList.remove(http);
                }

                // response
                File file = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Failure queues a Wi-Fi list retry; the listener still gets null below.
                        mManager.getRetryController().addWifiListRetry();// retryへ
                    } else {
                        file = (File) response.value;// success.
                    }
                } catch (Exception e) {

                    mManager.getRetryController().addWifiListRetry();// retryへ
                }
                // The listener is called on every path through this callback, with the File or
                // null.
                if(listener != null) listener.onCallBack(file);
            }
        });
    }

    // <通知顕在化ログをすぐに取得したい>
    void doNtfLog(final List<ModelSendNtfLogReq> list){
        // Sends ntflog with no listener; the private overload queues retries either way.
        doNtfLog(list, null);
    }

    // <消し込み完了を通知したい>
    void doUpdPmt(final List<ModelSendUpdPmtReq> data) {
        // Sends updpmt with no listener; the private overload queues retries either way.
        doUpdPmt(data, null);
    }

    // <ucode紐付け>
    void doUpdUsr(final List<ModelSendUpdUsrReq> data){
        // Sends updusr with no listener; the private overload queues retries either way.
        doUpdUsr(data, null);
    }

    /**
     * -----------------------------------------
     * helper
     * ------------------------------------------
     */
    // error message 作成
    List<ModelSendErrorReq> getErrorRequest(String message) {
        // Wraps one message in a single-element list, the shape doError sends as its request
        // array; for example getErrorRequest("x") yields a list with one entry whose error is "x".
        List<ModelSendErrorReq> error = new ArrayList<>();
        ModelSendErrorReq data = new ModelSendErrorReq();
        data.error = message;
        error.add(data);
        return error;
    }

    // <拠点サーバIPアドレス選択>
    ModelCds getRandomContentServer() {
        try {
            // When nothing is in memory, for example after a restart, the JSON saved by the last
            // server-list update is parsed; if nothing was saved, null is returned.
            if (mServerList == null) {
                String sList = mPrefs.getString(NBSDK_PREF_SERVER_LIST, "");
                if (TextUtils.isEmpty(sList)) {
                    return null;
                }
                mServerList = mGson.fromJson(sList, ModelServerList.class);
            }

            // ランダム取得
            // java.util.Random(Random クラス)
            Random rnd = new Random(System.currentTimeMillis());
            // nextInt(n) returns a value from 0 to n-1, so with 3 servers randomPos is 0, 1 or 2.
            // An empty cds list makes nextInt throw and a null cds throws as well; the catch turns
            // both into null.
            int randomPos = rnd.nextInt(mServerList.cds.size());

            // The chosen entry is returned as stored; the list itself is not changed.
            return mServerList.cds.get(randomPos);
        } catch (Exception e) {
            // NOP
        }

        return null;
    }

    // <サーバコンテンツデータ更新>
    void updateServerList() {
        // request
        final UtilHttpConnect http = new UtilHttpConnect(NBSDK_TAG_SERVERLIST);
        // The connection is tagged, so the duplicate check below can find an update that is
        // already in flight.
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL_CONTENT_SERVER_LIST;
        request.method = "get";

        // 重複チェック
        synchronized (mHttpList) {
            // The check and the add share one synchronized block, so two callers cannot both pass
            // the check and start two downloads.
            for(UtilHttpConnect temp: mHttpList)
            {
                if(temp.TAG.equals(NBSDK_TAG_SERVERLIST))
                {
                    // Returns without a retry; the download already running will save its result
                    // or queue its own retry.
                    return;
                }
            }

            // list追加
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                try {
                    // list削除
                    synchronized (mHttpList) {
                        // Removing the entry first lets a later updateServerList start again even
                        // if handling below fails.
                        mHttpList.remove(http);
                    }

                    // response
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // A non-200 code, any error text or a missing body queues a server-list
                        // retry.
                        mManager.getRetryController().addServerListRetry();// retryへ

                        return;
                    }

                    // zip解凍
                    String ret;
                    try {
                        // The body is an encrypted zip, opened with the same key and helper as in
                        // SYNCUpdateServerList.
                        ret = UtilZip.getJsonStringFromZipCryptData(NBSDK_JARK.getBytes(), (byte[])response.value);
                    } catch (Exception error) {
                        // An unzip failure is reported through doError and is also retried.
                        doError(getErrorRequest(error.getMessage() + " updateServerList()"));
                        mManager.getRetryController().addServerListRetry();// retryへ
                        return;
                    }
                    // An empty unzip result is treated like a failed download.
                    if (ret == null || TextUtils.isEmpty(ret)) {
                        mManager.getRetryController().addServerListRetry();// retryへ
                        return;
                    }

                    // json map
                    try {
                        // The parsed list replaces the in-memory copy at once; a parse error
                        // leaves the previous list in place.
                        mServerList = mGson.fromJson(ret, ModelServerList.class);
                    } catch (JsonSyntaxException error) {

                        doError(getErrorRequest("Json parse error. updateServerList()"));

                        mManager.getRetryController().addServerListRetry();// retryへ
                        return;
                    }

                    // save json string.
                    SharedPreferences.Editor edit = mPrefs.startEdit();
                    // The raw JSON is saved under the same key getRandomContentServer reads back.
                    mPrefs.putString(edit, NBSDK_PREF_SERVER_LIST, ret);
                    mPrefs.endEdit(edit);

                    return;// success.

                } catch (Exception e) {

                    // Errors such as a body that is not a byte array end here and queue a retry.
                    mManager.getRetryController().addServerListRetry();// retryへ
                }
            }
        });
    }

    // <SDK ID登録>
    private void doAddApp(final ApiCallbackListener listener) {
        // request
        final ModelSendAddApp sendModel = (ModelSendAddApp) setHeader(new ModelSendAddApp(), NBSDK_CMD_ADDAPP);
        // addapp needs the sdk_id; without it nothing is sent and nothing is retried.
        if (TextUtils.isEmpty(sendModel.sdk_id)) {
            Log.e(TAG, "doAddApp() setHeader null.");
            return;// NULLの場合は動作停止
        }

        // Client-App-ID設定済み
        if (!TextUtils.isEmpty(sendModel.client_app_id)) return;

        // request
        final UtilHttpConnect http = new UtilHttpConnect(NBSDK_CMD_ADDAPP);
        // Reached only when no client_app_id is saved yet, since this call exists to obtain one.
        // The connection is tagged with the command id for the duplicate check below.
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(sendModel, ModelSendAddApp.class);

        // 重複チェック
        synchronized (mHttpList) {
            for(UtilHttpConnect temp: mHttpList)
            {
                // Inside one lock, an addapp already in flight makes this call return without
                // sending, so two registrations cannot overlap.
                if(temp.TAG.equals(NBSDK_CMD_ADDAPP))
                {
                    return;
                }
            }

            // list追加
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveAddApp receive = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Transport failure queues the request for retry; the listener still gets
                        // null at the end.
                        mManager.getRetryController().addApiRetry(sendModel);// retryへ
                    } else {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveAddApp.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doAddApp()"));
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ

                            // On a parse failure the listener gets null here, and the method
                            // returns before the call at the end.
                            if(listener != null) listener.onCallBack(receive);
                            return;
                        }

                        // result.
                        try {
                            if (receive.result.equals(NBSDK_RESULT_OK)) {  // success.

                                // The new id is read from the first element of response. A missing
                                // or empty list throws, and the catch below queues a retry.
                                String customerId = receive.response.get(0).client_app_id;
                                if (customerId != null && !TextUtils.isEmpty(customerId)) {
                                    // save
                                    SharedPreferences.Editor edit = mPrefs.startEdit();
                                    // Once saved, setHeader puts this id on every later request,
                                    // and the early return above stops further addapp sends.
                                    mPrefs.putString(edit, "pref_client_app_id", customerId);
                                    mPrefs.endEdit(edit);
                                }
                                else{
                                    // An OK reply without a usable id is reported through doError
                                    // and retried.
                                    doError(getErrorRequest("Client-App-ID is invalid. :" + customerId));
                                    mManager.getRetryController().addApiRetry(sendModel);// retryへ
                                }
                            } else if (receive.result.equals(NBSDK_RESULT_ERROR_SDKID)) {
                                // リトライしない
                                if (NswBaaSManager.getIsDebug()) Log.i(TAG, "SDK IDが不正です。");
                            } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {
                                // Maintenance is retried. A bad SDK id (4) above gets only a debug
                                // log and no retry, and other codes are dropped.
                                mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            }
                        } catch (Exception error) {
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ
                        }
                    }
                } catch (Exception e) {
                    mManager.getRetryController().addApiRetry(sendModel);// retryへ
                }

                // Reached on every path except the parse-failure return, with the parsed reply or
                // null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    // <push token登録>
    private void doAddPush(final List<ModelSendAddPushReq> data, final ApiCallbackListener listener) {
        // request
        final ModelSendAddPush sendModel = (ModelSendAddPush) setHeader(new ModelSendAddPush(), NBSDK_CMD_ADDPUSH);
        // The caller's push entries become the addpush request array.
        sendModel.request = data;
        // Only sdk_id is required, because addpush can itself return a client_app_id. A missing
        // sdk_id queues the request for retry.
        if (TextUtils.isEmpty(sendModel.sdk_id)) {
            mManager.getRetryController().addApiRetry(sendModel);// retryへ
            return;
        }

        // request
        final UtilHttpConnect http = new UtilHttpConnect(NBSDK_CMD_ADDPUSH);
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        // The connection above is tagged with the addpush command id for the duplicate check.
        request.post = mGson.toJson(sendModel, ModelSendAddPush.class);

        // 重複チェック
        synchronized (mHttpList) {
            // An addpush already in flight makes this call return without sending and without a
            // retry.
            for(UtilHttpConnect temp: mHttpList)
            {
                if(temp.TAG.equals(NBSDK_CMD_ADDPUSH))
                {
                    return;
                }
            }

            // list追加
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            // Unlike the other callbacks, this one removes its connection only after the listener
            // has run, so another addpush stays blocked by the duplicate check until this one is
            // fully handled.
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // response
                ModelReceiveAddPush receive = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Transport failure queues the request for retry.
                        mManager.getRetryController().addApiRetry(sendModel);// retryへ

                        // コールバック対応
                        if(mManager.mRegistCallback != null && !mManager.isRegistered())
                        {
                            // onFailRegister(1) fires only while a registration callback is set
                            // and the manager does not yet count as registered; the same rule
                            // guards each failure path below.
                            mManager.mRegistCallback.onFailRegister(1);
                        }
                    } else {
                        try {
                            // The reply body is read as a JSON string.
                            receive = mGson.fromJson((String) response.value, ModelReceiveAddPush.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doAddPush()"));
                            // A parse failure is reported through doError, retried and reported to
                            // the registration callback.
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ

                            // コールバック対応
                            if (mManager.mRegistCallback != null && !mManager.isRegistered()) {
                                mManager.mRegistCallback.onFailRegister(1);
                            }
                            if(listener != null) listener.onCallBack(receive);

                            // list削除
                            synchronized (mHttpList) {
                                // This early-return path must remove the connection itself,
                                // because the removal at the end of the callback is skipped.
                                mHttpList.remove(http);
                            }
                            return;
                        }

                        // result.
                        try {
                            // On OK, a client_app_id is taken from the reply only when the request
                            // went out without one. An id that was already saved is never
                            // replaced.
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 空の場合だけに反映
                                if (TextUtils.isEmpty(sendModel.client_app_id)) {
                                    // <Client-App-ID の取得>
                                    String clientAppId = receive.response.get(0).client_app_id;

                                    // <Client-App-ID の確認>
                                    if (clientAppId != null && !TextUtils.isEmpty(clientAppId)) {
                                        // With a pending registration callback, the id is saved
                                        // first so it is stored before onSuccessRegister runs. It
                                        // is saved again just below together with the sent flag.
                                        if (mManager.mRegistCallback != null && !mManager.isRegistered()) {
                                            // 保存
                                            SharedPreferences.Editor edit = mPrefs.startEdit();
                                            mPrefs.putString(edit, "pref_client_app_id", clientAppId);
                                            mPrefs.endEdit(edit);

                                            mManager.mRegistCallback.onSuccessRegister();
                                        }

                                        // 保存
                                        SharedPreferences.Editor edit = mPrefs.startEdit();
                                        mPrefs.putString(edit, "pref_client_app_id", clientAppId);
                                        // The value "1" marks the push token as delivered.
                                        mPrefs.putString(edit, "pref_registration_id_sended", "1");// 1が登録済み
                                        mPrefs.endEdit(edit);

                                    } else {
                                        // An OK reply without a usable id is reported through
                                        // doError, retried and reported as a failed registration.
                                        doError(getErrorRequest("Client-App-ID is invalid. :" + clientAppId));
                                        mManager.getRetryController().addApiRetry(sendModel);// retryへ

                                        // コールバック対応
                                        if (mManager.mRegistCallback != null && !mManager.isRegistered()) {
                                            mManager.mRegistCallback.onFailRegister(1);
                                        }
                                    }
                                } else {
                                    //　変更しないだけ成功処理
                                    // 保存
                                    SharedPreferences.Editor edit = mPrefs.startEdit();
                                    // When an id already existed, only the sent flag is stored;
                                    // onSuccessRegister is not called on this path.
                                    mPrefs.putString(edit, "pref_registration_id_sended", "1");// 1が登録済み
                                    mPrefs.endEdit(edit);
                                }
                            } else if (receive.result.equals(NBSDK_RESULT_ERROR_SDKID)) {
                                // リトライしない
                                if (NswBaaSManager.getIsDebug()) Log.i(TAG, "SDK IDが不正です。");
                            }else if(receive.result.equals(NBSDK_RESULT_PACKAGE_ERROR))
                            {
                                // リトライしない
                                if (NswBaaSManager.getIsDebug())
                                    Log.i(TAG, "パッケージ名が不正です。ポスモバWebで登録したパッケージ名を使用してください。");
                            }else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {
                                // Maintenance (6) is retried and counts as a failed registration.
                                // The bad SDK id (4) and bad package (7) codes above are only
                                // logged in debug builds and never retried.
                                mManager.getRetryController().addApiRetry(sendModel);// retryへ

                                // コールバック対応
                                if (mManager.mRegistCallback != null && !mManager.isRegistered()) {
                                    mManager.mRegistCallback.onFailRegister(1);
                                }
                            }
                        } catch (Exception error) {
                            // A null result or a missing response list throws here and is handled
                            // as a failure: retry plus failure callback.
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ

                            // コールバック対応
                            if (mManager.mRegistCallback != null && !mManager.isRegistered()) {
                                mManager.mRegistCallback.onFailRegister(1);
                            }
                        }
                    }
                } catch (Exception e) {

                    // Any other error, such as a body that is not a String, is retried and
                    // reported as a failed registration.
                    mManager.getRetryController().addApiRetry(sendModel);// retryへ

                    // コールバック対応
                    if (mManager.mRegistCallback != null && !mManager.isRegistered()) {
                        mManager.mRegistCallback.onFailRegister(1);
                    }
                }

                // callback
                if(listener != null) listener.onCallBack(receive);

                // list削除
                synchronized (mHttpList) {
                    // Removal comes last, after the listener, which keeps the duplicate check
                    // active for the whole handling.
                    mHttpList.remove(http);
                }
            }
        });
    }

    // <コンテンツ表示クエリをすぐに取得したい>
    private void doCttCt(final List<ModelSendCttCtReq> list, final ApiCallbackListener listener) {
        // request
        final ModelSendCttCt data = (ModelSendCttCt) setHeader(new ModelSendCttCt(), NBSDK_CMD_CTTCT);
        // The caller's entries become the cttct request array.
        data.request = list;
        // Missing ids return without a listener call and without a retry.
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendCttCt.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveCttCt receive = null;
                try {
                    // Only a clean 200 with a body is parsed; any other reply leaves receive null,
                    // and no retry is queued.
                    if (response.code == 200 && TextUtils.isEmpty(response.error) && response.value != null) {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveCttCt.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doCttCt()"));
                            return;
                        }

                        // result.
                        try {
                            // The result code is not acted on; any parsed reply is passed to the
                            // listener.
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 正常完了
                            }
                        } catch (Exception error) {  /* NOP */ }
                    }
                } catch (Exception e) {  /* NOP */ }
                // The listener gets the parsed reply or null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    // <コンテンツ表示クエリをすぐに取得したい>(フライヤー・クーポン・店舗情報)
    private void doCttNm(final List<ModelSendCttNmReq> list, final ApiCallbackListener listener) {
        // request
        final ModelSendCttNm data = (ModelSendCttNm) setHeader(new ModelSendCttNm(), NBSDK_CMD_CTTNM);
        // The caller's entries become the cttnm request array.
        data.request = list;
        // Missing ids return without a listener call and without a retry.
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendCttNm.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveCttNm receive = null;
                try {
                    // Only a clean 200 with a body is parsed; any other reply leaves receive null,
                    // and no retry is queued.
                    if (response.code == 200 && TextUtils.isEmpty(response.error) && response.value != null) {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveCttNm.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doCttNm()"));
                            return;
                        }

                        // result.
                        try {
                            // The result code is not acted on; any parsed reply is passed to the
                            // listener.
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 正常完了
                            }
                        } catch (Exception error) {  /* NOP */ }
                    }
                } catch (Exception e) {  /* NOP */ }
                // The listener gets the parsed reply or null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    // <通知顕在化ログをすぐに取得したい>
    private void doNtfLog(final List<ModelSendNtfLogReq> data, final ApiCallbackListener listener){
        // request
        final ModelSendNtfLog sendModel = (ModelSendNtfLog) setHeader(new ModelSendNtfLog(), NBSDK_CMD_NTFLOG);
        // The caller's entries become the ntflog request array.
        sendModel.request = data;
        if (TextUtils.isEmpty(sendModel.sdk_id) || TextUtils.isEmpty(sendModel.client_app_id)) {
            // Missing ids queue the request for retry instead of sending it; the listener is not
            // called on this path.
            mManager.getRetryController().addApiRetry(sendModel);// retryへ
            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(sendModel, ModelSendNtfLog.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveNtfLog receive = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Unlike bclog and favchg, ntflog is retried on failure even when a
                        // listener is given.
                        mManager.getRetryController().addApiRetry(sendModel);// retryへ
                    } else {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveNtfLog.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doNtfLog()"));
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ

                            // On a parse failure the listener gets null here, and the method
                            // returns before the call at the end.
                            if(listener != null) listener.onCallBack(receive);
                            return;
                        }

                        // result.
                        try {
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // success.

                            } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {

                                // Maintenance (6) is retried, and the reply is still passed to the
                                // listener.
                                mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            }
                        } catch (Exception error) {

                            // A null result throws here and is retried, while the partly read
                            // reply still reaches the listener.
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ
                        }
                    }
                } catch (Exception e) {

                    mManager.getRetryController().addApiRetry(sendModel);// retryへ
                }

                // Reached on every path except the parse-failure return.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    // <消し込み完了を通知したい>
    private void doUpdPmt(final List<ModelSendUpdPmtReq> data, final ApiCallbackListener listener) {
        // request
        final ModelSendUpdPmt sendModel = (ModelSendUpdPmt) setHeader(new ModelSendUpdPmt(), NBSDK_CMD_UPDPMT);
        // The caller's entries become the updpmt request array.
        sendModel.request = data;
        // Missing ids queue the request for retry; otherwise matching queued retries are removed
        // before sending, so one pending copy does not duplicate this send.
        if (TextUtils.isEmpty(sendModel.sdk_id) || TextUtils.isEmpty(sendModel.client_app_id)) {
            mManager.getRetryController().addApiRetry(sendModel);// retryへ
            return;
        }
        //類似品の全てのリトライ削除
        mManager.getRetryController().removeApiRetry(sendModel);

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(sendModel, ModelSendUpdPmt.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveUpdPmt receive = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Transport failure queues the request for retry whether or not a listener
                        // is given.
                        mManager.getRetryController().addApiRetry(sendModel);// retryへ
                    } else {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveUpdPmt.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doUpdPmt()"));
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ

                            // On a parse failure the listener gets null here, and the method
                            // returns before the call at the end.
                            if(listener != null) listener.onCallBack(receive);
                            return;
                        }

                        // result.
                        try {
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 正常完了
                            } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {
                                // Maintenance (6) is retried; other result codes are passed on
                                // without a retry.
                                mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            }
                        } catch (Exception error) {
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ
                        }
                    }
                } catch (Exception e) {
                    mManager.getRetryController().addApiRetry(sendModel);// retryへ
                }

                // The listener gets the parsed reply or null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    // <ucode紐付け>
    private void doUpdUsr(final List<ModelSendUpdUsrReq> data, final ApiCallbackListener listener) {
        // request
        final ModelSendUpdUsr sendModel = (ModelSendUpdUsr) setHeader(new ModelSendUpdUsr(), NBSDK_CMD_UPDUSR);
        // The caller's entries become the updusr request array.
        sendModel.request = data;
        // Missing ids queue the request for retry; otherwise matching queued retries are removed
        // before sending.
        if (TextUtils.isEmpty(sendModel.sdk_id) || TextUtils.isEmpty(sendModel.client_app_id)) {
            mManager.getRetryController().addApiRetry(sendModel);// retryへ
            return;
        }
        //類似品の全てのリトライ削除
        mManager.getRetryController().removeApiRetry(sendModel);

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(sendModel, ModelSendUpdUsr.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveUpdUsr receive = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // Transport failure queues the request for retry whether or not a listener
                        // is given.
                        mManager.getRetryController().addApiRetry(sendModel);// retryへ
                    } else {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveUpdUsr.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doUpdUsr()"));
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ

                            // On a parse failure the listener gets null here, and the method
                            // returns before the call at the end.
                            if(listener != null) listener.onCallBack(receive);
                            return;
                        }

                        // result.
                        try {
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 正常完了
                            } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {
                                // Maintenance (6) is retried; other result codes are passed on
                                // without a retry.
                                mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            }
                        } catch (Exception error) {
                            mManager.getRetryController().addApiRetry(sendModel);// retryへ
                        }
                    }
                } catch (Exception e) {
                    mManager.getRetryController().addApiRetry(sendModel);// retryへ
                }

                // The listener gets the parsed reply or null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    /**
     * Sends bclog; with a listener the caller handles the outcome, and without one every failure
     * is queued for retry.
     */
    void doBcLog( final List<ModelSendBcLogReq> list, final ApiCallbackListener listener)
    {
        // request
        final ModelSendBcLog data = (ModelSendBcLog) setHeader(new ModelSendBcLog(), NBSDK_CMD_BCLOG);
        data.request = list;
        // Missing ids report null to the listener and queue no retry, unlike the other log command
        // ntflog.
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            if(listener != null) listener.onCallBack(null);
            return;
        }

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendBcLog.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveBcLog receive = null;
                try {
                    // Transport failure is retried only when no listener was given.
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // リトライへ
                        if(listener == null)  mManager.getRetryController().addApiRetry(data);
                    } else {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveBcLog.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doBcLog()"));
                            if(listener == null)  mManager.getRetryController().addApiRetry(data);// retryへ
                            // On a parse failure the listener gets null here, and the method
                            // returns before the call at the end.
                            if(listener != null) listener.onCallBack(null);
                            return;
                        }

                        // result.
                        try {
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 正常完了(server受信完了)
                            } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {
                                // Maintenance (6) is retried only without a listener; with one,
                                // the reply is passed on below.
                                if(listener == null)  mManager.getRetryController().addApiRetry(data);// retryへ
                            }
                        } catch (Exception error) {
                            if(listener == null)  mManager.getRetryController().addApiRetry(data);// retryへ
                        }
                    }
                } catch (Exception e) {
                    if(listener == null)  mManager.getRetryController().addApiRetry(data);// retryへ
                }

                // The listener gets the parsed reply or null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    /**
     * Sends favchg; with a listener the caller handles the outcome, and without one failures are
     * queued for retry.
     */
    void doFavChg(final List<ModelSendFavChgReq> data, final ApiCallbackListener listener) {
        // request
        final ModelSendFavChg sendModel = (ModelSendFavChg) setHeader(new ModelSendFavChg(), NBSDK_CMD_FAVCHG);
        sendModel.request = data;
        // Missing ids always queue a retry, even with a listener, which is then not called.
        // Otherwise matching queued retries are removed before sending.
        if (TextUtils.isEmpty(sendModel.sdk_id) || TextUtils.isEmpty(sendModel.client_app_id)) {
            mManager.getRetryController().addApiRetry(sendModel);// retryへ
            return;
        }
        //類似品の全てのリトライ削除
        mManager.getRetryController().removeApiRetry(sendModel);

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(sendModel, ModelSendFavChg.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveFavChg receive = null;
                try {
                    if (response.code != 200 || !TextUtils.isEmpty(response.error) || response.value == null) {
                        // リトライへ
                        if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);
                    } else {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveFavChg.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doFavChg()"));
                            // Retry applies only without a listener; with one, the caller gets
                            // null at once.
                            if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            if(listener != null) listener.onCallBack(null);
                            return;
                        }

                        // result.
                        try {
                            if (receive.result.equals(NBSDK_RESULT_OK)) {
                                // 正常完了(server受信完了)
                            } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {
                                // Maintenance (6) is retried only without a listener.
                                if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                            }
                        } catch (Exception error) {
                            if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                        }
                    }
                } catch (Exception e) {
                    if(listener == null)  mManager.getRetryController().addApiRetry(sendModel);// retryへ
                }
                // The listener gets the parsed reply or null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }

    // <present id = 展開>
    void doGetUsr(final ApiCallbackListener listener) {

        // request
        ModelSendGetUsr data = (ModelSendGetUsr) setHeader(new ModelSendGetUsr(), NBSDK_CMD_GETUSR);
        // getusr carries only the header. Missing ids queue it for retry without calling the
        // listener.
        if (TextUtils.isEmpty(data.sdk_id) || TextUtils.isEmpty(data.client_app_id)) {
            mManager.getRetryController().addApiRetry(data);// retryへ
            return;
        }

        // Queued getusr retries matching this request are removed before sending, so a successful
        // send is not followed by a stale copy.
        mManager.getRetryController().removeApiRetry(data);

        final UtilHttpConnect http = new UtilHttpConnect();
        UtilHttpConnect.Request request = new UtilHttpConnect.Request();
        request.url = NBSDK_URL;
        request.post = mGson.toJson(data, ModelSendGetUsr.class);

        // list追加
        synchronized (mHttpList) {
            this.mHttpList.add(http);
        }

        // send
        http.requestAsync(request, new UtilHttpConnect.HttpAsyncListener() {
            @Override
            public void onCallback(UtilHttpConnect.Response response) {
                // list削除
                synchronized (mHttpList) {
                    // The connection is removed before the reply is handled.
                    mHttpList.remove(http);
                }

                // response
                ModelReceiveGetUsr receive = null;
                try {
                    // Only a clean 200 with a body is parsed. getusr is not retried after sending,
                    // whatever the outcome.
                    if (response.code == 200 && TextUtils.isEmpty(response.error) && response.value != null) {
                        try {
                            receive = mGson.fromJson((String) response.value, ModelReceiveGetUsr.class);
                        } catch (JsonSyntaxException error) {
                            doError(getErrorRequest("Json parse error. doGetUsr()"));
                            // On a parse failure the listener gets null here, and the method
                            // returns before the call at the end.
                            if(listener != null) listener.onCallBack(null);
                            return;
                        }

                        // result.
                        if (receive.result.equals(NBSDK_RESULT_OK)) {

                        } else if (receive.result.equals(NBSDK_RESULT_SERVER_MAINTE)) {

                        }
                    }
                } catch (Exception e) {
                    // NOP
                }

                // A null result makes the branches above throw into the catch, which keeps the
                // parsed receive, so the listener can still get a reply whose result is null.
                if(listener != null) listener.onCallBack(receive);
            }
        });
    }
}
