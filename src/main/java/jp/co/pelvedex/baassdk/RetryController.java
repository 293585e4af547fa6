/*
 * Records server requests that need another try and replays them from a background timer that
 * ticks every 10 seconds. Six kinds of list refresh or registration are tracked as boolean flags,
 * and individual API calls as a queue of JSON-serialized requests. While active (between
 * startRetry and stopRetry), the flags and queue live in memory. While inactive, add and remove
 * calls write straight to SharedPreferences and the RetryInfoDao table. startRetry loads that
 * persisted state into memory, and stopRetry writes it back and clears memory, so each piece of
 * state has a single owner at any time. The add, remove, start and stop methods all lock on the
 * singleton instance.
 */
package jp.co.pelvedex.baassdk;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Retry情報を管理する。
 */
class RetryController {
    //----------------------------------------------------------------------------
    //Private
    //----------------------------------------------------------------------------
    /** retry用タイマー間隔（ミリ秒）*/
    private static final int NBSDK_RETRY_TIMER_INTERVAL = 10000;
    /** 現在のSharedPreferences名 */
    private static final String NBSDK_PREF_RETRY_SERVER_LIST = "pref_retry_server_list";
    /**
     * Each key stores one pending flag across sessions; it is read in loadAllRetryData and written
     * in saveAllRetryData and in the inactive branch of the matching add method.
     */
    private static final String NBSDK_PREF_RETRY_LANDMARK_LIST = "pref_retry_landmark_list";
    private static final String NBSDK_PREF_RETRY_ALL_LANDMARK_LIST = "pref_retry_all_landmark_list";
    private static final String NBSDK_PREF_RETRY_BEACON_LIST = "pref_retry_beacon_list";
    private static final String NBSDK_PREF_RETRY_WIFI_LIST = "pref_retry_wifi_list";
    private static final String NBSDK_PREF_RETRY_GCM_REGIST = "pref_retry_gcm_regist";
    private static final String NBSDK_PREF_RETRY_API = "pref_retry_api";
    /** インスタンス */
    private NswBaaSManager mManager = null;
    /** gsonインスタンス */
    private Gson mGson = null;
    /** PrefsControllerインスタンス */
    private PrefsController mPrefs = null;
    /** ApiControllerインスタンス */
    private ApiController mApi = null;
    /** LandmarkControllerインスタンス */
    private LandmarkController mLand = null;
    /** BeaconControllerインスタンス */
    private BeaconController mBeacon = null;
    /** WiFiControllerインスタンス */
    private WiFiController mWifi = null;
    /** サーバーリスト取得リトライ */
    private boolean mIsRetryServerList = false;
    /**
     * Set when an API request is queued or loaded; the timer clears it once the queue polls empty.
     */
    private boolean mIsRetryApi = false;
    /** 位置情報リスト取得リトライ */
    private boolean mIsRetryLandmarkList = false;
    /** 全位置情報リスト取得リトライ */
    private boolean mIsRetryAllLandmarkList = false;
    /** ビーコンリスト取得リトライ */
    private boolean mIsRetryBeaconList = false;
    /** WiFiリスト取得リトライ */
    private boolean mIsRetryWifiList = false;
    /** GCM登録のリトライ */
    private boolean mIsRetryGcmRegist = false;
    /** APIリスト */
    private Queue<ModelRetryInfo> mRetryApiList = null;
    /** retry情報DAO */
    private RetryInfoDao mRetryDao = null;
    /** singleton */
    private static RetryController mInstanse = null;
    /** 有効/無効 */
    private boolean mIsActive = false;
    /** タイマー */
    private Timer mTimer = null;

    //Log
    private static final String TAG = RetryController.class.getSimpleName();

    /**
     * コンストラクタ
     *
     * @param manager NswBaaSManagerクラス
     */
    private RetryController(NswBaaSManager manager) {
        // Collaborators are fetched from the manager once here and cached for the life of the
        // singleton.
        mManager = manager;
        mPrefs = mManager.getPrefsController();
        mApi = mManager.getApiController();
        mLand = mManager.getLandmarkController();
        mBeacon = mManager.getBeaconController();
        mWifi = mManager.getWifiController();

        mRetryDao = new RetryInfoDao(manager.getContext());

        // The same Gson instance writes JSON in addApiRetry and parses it in RetryTask, so any
        // Date fields use this one pattern both ways and stored JSON reads back.
        mGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();

        // Starts empty; loadAllRetryData swaps in the queue read from the table when the API flag
        // was saved.
        mRetryApiList = new LinkedList<ModelRetryInfo>();
    }

    /**
     * インスタンスを返す。
     *
     * @param manager NswBaaSManagerクラス
     * @return インスタンス
     */
    static RetryController getInstanse(NswBaaSManager manager) {
        // No lock is taken here; the manager argument matters only on the first call, and later
        // calls get the existing instance whatever they pass.
        if (mInstanse == null) {
            mInstanse = new RetryController(manager);
        }
        return mInstanse;
    }

    /**
     * 全リトライデータの読み込み
     */
    private void loadAllRetryData() {
        // Each flag defaults to false when its key was never written.
        mIsRetryServerList = mPrefs.getBoolean(NBSDK_PREF_RETRY_SERVER_LIST, false);
        mIsRetryLandmarkList = mPrefs.getBoolean(NBSDK_PREF_RETRY_LANDMARK_LIST, false);
        mIsRetryAllLandmarkList = mPrefs.getBoolean(NBSDK_PREF_RETRY_ALL_LANDMARK_LIST, false);
        mIsRetryBeaconList = mPrefs.getBoolean(NBSDK_PREF_RETRY_BEACON_LIST, false);
        mIsRetryWifiList = mPrefs.getBoolean(NBSDK_PREF_RETRY_WIFI_LIST, false);
        mIsRetryGcmRegist = mPrefs.getBoolean(NBSDK_PREF_RETRY_GCM_REGIST, false);
        mIsRetryApi = mPrefs.getBoolean(NBSDK_PREF_RETRY_API, false);
        if (mIsRetryApi) {
            // Only rows with SUSPEND=0 are loaded. The rows stay until saveAllRetryData replaces
            // them with the queue, so a process that ends while active loses none.
            mRetryApiList = mRetryDao.selectAll();
        }
    }

    /**
     * 全リトライデータの保存
     */
    private void saveAllRetryData() {
        //全リトライデータのSharePreferenceのセーブ
        SharedPreferences.Editor editor = mPrefs.startEdit();
        // All flags go through one editor and are committed by endEdit.
        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_SERVER_LIST, mIsRetryServerList);
        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_LANDMARK_LIST, mIsRetryLandmarkList);
        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_ALL_LANDMARK_LIST, mIsRetryAllLandmarkList);
        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_BEACON_LIST, mIsRetryBeaconList);
        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_WIFI_LIST, mIsRetryWifiList);
        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_GCM_REGIST, mIsRetryGcmRegist);
        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_API, mIsRetryApi);
        mPrefs.endEdit(editor);

        //Retry-APIリストのDBへの保存
        mRetryDao.deleteAll();
        // The table was just emptied, so afterwards it holds exactly the queue in order; when
        // mIsRetryApi is false it stays empty.
        if (mIsRetryApi) {
            for (ModelRetryInfo retryinfo : mRetryApiList) {
                mRetryDao.insert(retryinfo);
            }
        }

        //全リトライデータの初期化
        mIsRetryServerList = false;
        // Clearing memory after saving hands ownership back to storage: with mIsActive false, the
        // add methods now write to preferences and the table instead of these fields.
        mIsRetryLandmarkList = false;
        mIsRetryAllLandmarkList = false;
        mIsRetryBeaconList = false;
        mIsRetryWifiList = false;
        mIsRetryGcmRegist = false;
        mIsRetryApi = false;
        // The queue object is kept and emptied rather than replaced.
        mRetryApiList.clear();
    }

    /**
     * サーバーリストリトライ登録。
     */
    void addServerListRetry() {
        // Pattern shared by every flag-style add method: while active only the field is set and
        // the next tick retries; while inactive the key is written true so the next startRetry
        // loads it. Nothing here writes false, so repeated calls are harmless.
        synchronized (mInstanse) {
            if (mIsActive) {
                mIsRetryServerList = true;
            } else {
                SharedPreferences.Editor editor = mPrefs.startEdit();
                mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_SERVER_LIST, true);
                mPrefs.endEdit(editor);
            }
        }
    }

    /**
     * 位置情報リストリトライ登録。
     */
    void addLandmarkListRetry() {
        // When both landmark flags are pending, RetryTask runs the all-landmark refresh first and
        // this one on a later tick.
        synchronized (mInstanse) {
            if (mIsActive) {
                mIsRetryLandmarkList = true;
            } else {
                SharedPreferences.Editor editor = mPrefs.startEdit();
                mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_LANDMARK_LIST, true);
                mPrefs.endEdit(editor);
            }
        }
    }

    /**
     * 全位置情報リストリトライ登録。
     */
    void addAllLandmarkListRetry() {
        synchronized (mInstanse) {
            if (mIsActive) {
                mIsRetryAllLandmarkList = true;
            } else {
                SharedPreferences.Editor editor = mPrefs.startEdit();
                mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_ALL_LANDMARK_LIST, true);
                mPrefs.endEdit(editor);
            }
        }
    }

    /**
     * ビーコンリストリトライ登録。
     */
    void addBeaconListRetry() {
        synchronized (mInstanse) {
            if (mIsActive) {
                mIsRetryBeaconList = true;
            } else {
                SharedPreferences.Editor editor = mPrefs.startEdit();
                mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_BEACON_LIST, true);
                mPrefs.endEdit(editor);
            }
        }
    }

    /**
     * WiFiリストリトライ登録。
     */
    void addWifiListRetry() {
        synchronized (mInstanse) {
            if (mIsActive) {
                mIsRetryWifiList = true;
            } else {
                SharedPreferences.Editor editor = mPrefs.startEdit();
                mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_WIFI_LIST, true);
                mPrefs.endEdit(editor);
            }
        }
    }

    /**
     * GCM-RegistrationIDリトライ登録。
     */
    void addGcmRegistRetry() {
        // On the tick, registration runs only if the GCM controller still reports that it is
        // needed.
        synchronized (mInstanse) {
            if (mIsActive) {
                mIsRetryGcmRegist = true;
            } else {
                SharedPreferences.Editor editor = mPrefs.startEdit();
                mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_GCM_REGIST, true);
                mPrefs.endEdit(editor);
            }
        }
    }

    /**
     * APIリトライ登録。
     *
     * @param senddata リトライするAPIインスタンス
     */
    void addApiRetry(ModelSendBase senddata) {
        // Any exception, such as a null command_id, ends the call with nothing recorded.
        try {
            String commandid = senddata.command_id;
            String request_json = null;
            // Each known command id is serialized with its concrete class, so Gson writes that
            // class's fields rather than only those of ModelSendBase. An id not in this chain
            // leaves request_json null and the check below returns.
            if (commandid.equals("addapp")) {
                request_json = mGson.toJson(senddata, ModelSendAddApp.class);
            } else if (commandid.equals("addpush")) {
                request_json = mGson.toJson(senddata, ModelSendAddPush.class);
            } else if (commandid.equals("updpmt")) {
                request_json = mGson.toJson(senddata, ModelSendUpdPmt.class);
            } else if (commandid.equals("updusr")) {
                request_json = mGson.toJson(senddata, ModelSendUpdUsr.class);
            } else if (commandid.equals("ntflog")) {
                request_json = mGson.toJson(senddata, ModelSendNtfLog.class);
            } else if (commandid.equals("favchg")) {
                request_json = mGson.toJson(senddata, ModelSendFavChg.class);
            } else if (commandid.equals("bclog")) {
                request_json = mGson.toJson(senddata, ModelSendBcLog.class);
            } else if (commandid.equals("reqlmmsg")) {
                //リトライ対象外
                return;
            }

            if (request_json == null || TextUtils.isEmpty(request_json)) return;

            synchronized (mInstanse) {
                if (mIsActive) {
                    //重複チェック
                    for (ModelRetryInfo retryinfo : mRetryApiList) {
                        // A duplicate needs both the same command id and the exact same JSON
                        // string; for example, two updusr calls with different values are both
                        // queued and sent in order.
                        if (retryinfo.command_id.equals(commandid) &&
                                retryinfo.request_json.equals(request_json)) {
                            //重複しているので登録Skip
                            return;
                        }
                    }

                    ModelRetryInfo retryinfo = new ModelRetryInfo();
                    retryinfo.command_id = commandid;
                    retryinfo.request_json = request_json;
                    retryinfo.count = 0;
                    retryinfo.suspend = 0;

                    // Appending at the tail keeps send order, since RetryTask polls from the head.
                    mRetryApiList.offer(retryinfo);
                    mIsRetryApi = true;
                } else {
                    ModelRetryInfo retryinfo = new ModelRetryInfo();
                    retryinfo.command_id = commandid;
                    retryinfo.request_json = request_json;
                    retryinfo.count = 0;
                    retryinfo.suspend = 0;

                    // While inactive, the duplicate check runs against the table on the same two
                    // columns.
                    if (!mRetryDao.exist(retryinfo)) {
                        mRetryDao.insert(retryinfo);

                        // This flag makes the next loadAllRetryData read the table; without it the
                        // inserted rows would not be loaded.
                        SharedPreferences.Editor editor = mPrefs.startEdit();
                        mPrefs.putBoolean(editor, NBSDK_PREF_RETRY_API, true);
                        mPrefs.endEdit(editor);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * APIリトライ削除。
     *
     * @param senddata リトライ除外するAPIインスタンス
     */
    void removeApiRetry(ModelSendBase senddata) {
        try {
            String commandid = senddata.command_id;
            //updpmt, updusr, favchg 以外はリトライ対象外
            if (!commandid.equals("updpmt") &&
                    !commandid.equals("updusr") &&
                    !commandid.equals("favchg")) {
                return;
            }

            // Matching is by command id alone, so one call drops, for example, three queued updusr
            // entries even if their JSON differs.
            synchronized (mInstanse) {
                if (mIsActive) {
                    //Queueから同じコマンドIDのものを削除
                    Iterator<ModelRetryInfo> iterator = mRetryApiList.iterator();
                    while (iterator.hasNext()) {
                        ModelRetryInfo retryinfo = iterator.next();
                        if (retryinfo.command_id.equals(commandid)) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException. mIsRetryApi stays set if the queue
                            // empties; the next tick polls null and clears it.
                            iterator.remove();
                        }
                    }
                } else {
                    // While inactive, every matching row in the table is deleted instead.
                    mRetryDao.deleteCommandID(commandid);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * リトライ開始。
     */
    void startRetry() {
        try {
            synchronized (mInstanse) {
                // Calls while already active do nothing, so at most one timer runs.
                if (!mIsActive) {
                    mIsActive = true;
                    loadAllRetryData();

                    mTimer = new Timer();
                    // The first tick runs at once on the Timer's own thread, then every 10,000 ms;
                    // at fixed rate, a late tick is followed by catch-up ticks.
                    mTimer.scheduleAtFixedRate(new RetryTask(), 0 /*delay*/, NBSDK_RETRY_TIMER_INTERVAL /*period*/);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * リトライ停止
     */
    void stopRetry() {
        try {
            synchronized (mInstanse) {
                if (mIsActive) {
                    mIsActive = false;
                    // Cancelling stops future ticks; a tick already running sees mIsActive false
                    // at its next check and returns.
                    mTimer.cancel();
                    saveAllRetryData();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Retry用タスククラス。
     */
    private class RetryTask extends TimerTask {
        @Override
        public void run() {
            try {
                // mIsActive is rechecked between steps because stopRetry can run on another thread
                // mid-tick; once it is false, the remaining steps are skipped and stopRetry's
                // saved state keeps their work.
                if (!mIsActive) {
                    return;
                }

                //リトライ(Server-List)
                if (mIsRetryServerList) {
                    // The flag is cleared before the call, so each registration gives one attempt;
                    // another attempt needs another addServerListRetry call.
                    mIsRetryServerList = false;
                    mApi.updateServerList();
                }

                if (!mIsActive) {
                    return;
                }

                //リトライ(Landmark-List)
                if (mIsRetryAllLandmarkList) {
                    mIsRetryAllLandmarkList = false;
                    mLand.updateForceAllLandmarkList(null);
                } else if (mIsRetryLandmarkList) {
                    mIsRetryLandmarkList = false;
                    mLand.updateLandmarkList(null);
                }

                if (!mIsActive) {
                    return;
                }

                //リトライ(Beacon-List)
                if (mIsRetryBeaconList) {
                    mIsRetryBeaconList = false;
                    mBeacon.updateBeaconList(null);
                }

                if (!mIsActive) {
                    return;
                }

                //リトライ(WiFi-List)
                if (mIsRetryWifiList) {
                    mIsRetryWifiList = false;
                    mWifi.updateWifiList(null);
                }

                if (!mIsActive) {
                    return;
                }

                //リトライ(GCM-Regist)
                if (mIsRetryGcmRegist) {
                    mIsRetryGcmRegist = false;
                    if (mManager.getGcmController().needRegister()) {
                        mManager.getGcmController().register();
                    }
                }

                if (!mIsActive) {
                    return;
                }

                //リトライ(Api)　※1回の実行につき1件ずつ処理する。
                if (mIsRetryApi) {
                    // For example, with three requests queued, the ticks at 0 s, 10 s and 20 s
                    // send them, and the tick at 30 s polls null and clears mIsRetryApi.
                    ModelRetryInfo retryinfo = null;
                    synchronized (mInstanse) {
                        // Only the poll is locked, so the send below runs outside the lock and
                        // does not block add calls from other threads.
                        retryinfo = mRetryApiList.poll();
                        if (retryinfo == null) {
                            mIsRetryApi = false;
                            return;
                        }
                    }

                    // Polling already removed the entry, so addapp, reqlmmsg and any unlisted id
                    // are discarded without a send.
                    if (retryinfo.command_id.equals("addapp")) {
                        //addappは再送しない
                    } else if (retryinfo.command_id.equals("addpush")) {
                        // The JSON is parsed back with the same concrete class used to write it,
                        // and only its request field is passed on.
                        ModelSendAddPush senddata = mGson.fromJson(retryinfo.request_json, ModelSendAddPush.class);
                        mApi.doAddPush(senddata.request);
                    } else if (retryinfo.command_id.equals("updpmt")) {
                        ModelSendUpdPmt senddata = mGson.fromJson(retryinfo.request_json, ModelSendUpdPmt.class);
                        mApi.doUpdPmt(senddata.request);
                    } else if (retryinfo.command_id.equals("updusr")) {
                        ModelSendUpdUsr senddata = mGson.fromJson(retryinfo.request_json, ModelSendUpdUsr.class);
                        mApi.doUpdUsr(senddata.request);
                    } else if (retryinfo.command_id.equals("ntflog")) {
                        ModelSendNtfLog senddata = mGson.fromJson(retryinfo.request_json, ModelSendNtfLog.class);
                        mApi.doNtfLog(senddata.request);
                    } else if (retryinfo.command_id.equals("favchg")) {
                        ModelSendFavChg senddata = mGson.fromJson(retryinfo.request_json, ModelSendFavChg.class);
                        mApi.doFavChg(senddata.request);
                    } else if (retryinfo.command_id.equals("bclog")) {
                        ModelSendBcLog senddata = mGson.fromJson(retryinfo.request_json, ModelSendBcLog.class);
                        mApi.doBcLog(senddata.request);
                    } else if (retryinfo.command_id.equals("reqlmmsg")) {
                        //reqlmmsgは再送しない
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
