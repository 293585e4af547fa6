/*
 * Receives push messages as JobIntentService work, decides whether each one should be shown, and
 * displays it either as a dialog or as a status bar notification. enqueueWork queues the intent to
 * the matching service in the app's own package. onHandleWork hands push actions to actionPush,
 * which checks preferences, parses the extras, runs the onPushReceived hook and, for pushes with a
 * radius, compares the device location with the target point. actionNotification then filters
 * repeats with the AcceptPushId table, takes notification ids from a counter in PrefsController,
 * reports receipt and builds the intent for the configured open mode. Subclasses can override
 * onPushReceived and isForceContentRePush to change this flow.
 */
package jp.co.pelvedex.baassdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * PushIntentService.java
 * プッシュ受信サービス
 */
public class PushIntentService extends JobIntentService
implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Message id compared with push.nb_mid. Pushes carrying it are skipped by the record-only path
     * and the new-id recording path, and an empty title falls back to the application name.
     */
    static final String MID_API = "NBM.00000000-0000-0000-0000-000000000000";
    /**
     * Extra key under which the push model travels as JSON, in the intents built for
     * NotifyActivity and NotifyTrampolineActivity; PushMessageParser reads the same name from
     * incoming extras.
     */
    static final String NBSDK_EXTRA_PUSHDATA = "NBSDK_MODEL_PUSH";
    /**
     * Extra key that carries the class name from pref_default_start_class to
     * NotifyTrampolineActivity.
     */
    static final String NBSDK_EXTRA_STARTCLASS = "NBSDK_STARTCLASS";

    /** TAG. */
    private static final String TAG = "PushIntentService";

    /** 配信通知種別：コンテンツ配信. */
    private static final String NBSDK_NOTIFICATION_TYPE_CONTENT = "NBX";
    /** 配信通知種別：メッセージ. */
    private static final String NBSDK_NOTIFICATION_TYPE_MESSAGE = "NBM";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Volatile because the location listener writes it on the HandlerThread while the work thread
     * polls it.
     */
    private volatile Location mLocation = null;

    /**
     * Set by actionPush and then used by actionNotification and soundAndVibrate, so actionPush
     * must run first.
     */
    private NswBaaSManager mManager = null;

    /**
     * JobIntentService登録（静的メソッド）
     */
    static void enqueueWork(Context context, Intent intent)
    {
        // Only services declared in this app's own package are collected; class names that cannot
        // be loaded are skipped.
        List<Class> classList = new ArrayList<Class>();
        PackageManager pm = context.getPackageManager();

        if (pm != null)
        {
            List<ResolveInfo> riList = pm.queryIntentServices(intent, 0);
            if (riList != null)
            {
                for (ResolveInfo ri : riList)
                {
                    if (    ri != null &&
                            ri.serviceInfo != null &&
                            context.getPackageName().equals(ri.serviceInfo.packageName) &&
                            !TextUtils.isEmpty(ri.serviceInfo.name))
                    {
                        try
                        {
                            classList.add(Class.forName(ri.serviceInfo.name));
                        }
                        catch (ClassNotFoundException e1)
                        {
                        }
                    }
                }
            }
        }
        // With several matches, the first one returned by queryIntentServices gets the work. With
        // no match, the intent is dropped without error.
        if (!classList.isEmpty())
        {
            Class clsFirst = classList.get(0);
            JobIntentService.enqueueWork(context, clsFirst, NswBaaSManager.NBSDK_JOB_ID_PUSH, intent);
        }
    }


    /**
     * プッシュ受信
     * @param intent 受信したintent
     */
    @Override
    final protected void onHandleWork(Intent intent)
    {
        // Every exception is swallowed here, including those from a null action or null extras, so
        // a failure anywhere in push handling ends the job quietly.
        try
        {
            // プッシュアクションの場合
            if (intent.getAction().equals("nbsdk.intent.action.PUSH"))
            {
                //プッシュ受信処理
                actionPush(intent);
            }
        }
        catch(Exception e)
        {
            //例外は無視する.
        }
    }

    /**
     * GoogleApiClient.ConnectionCallbacksの実装
     * @param bundle 接続時に受け取ったBundleデータ
     */
    @Override
    public final void onConnected(Bundle bundle)
    {
    }

    /**
     * GoogleApiClient.OnConnectionFailedListenerの実装
     * @param connectionResult 接続失敗時に返されるConnectionResult
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    /**
     * GoogleApiClient.ConnectionCallbacksの実装
     * @param cause GoogleApiClient切断理由
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * プッシュ受信してデフォルトのプッシュ処理前に処理されるイベント
     * trueを返すとデフォルトの通知処理を行わず、受信記録のみ行います。
     * @param data プッシュのデータ。
     * @return デフォルトの通知処理を行わない時はtrue。
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean onPushReceived(Intent data) {return false;}

    /**
     * CONTENT通知のリセンドの可否判定.
     *
     * true:再送を無視しない。
     * false(初期値):再送を無視する。
     * @return 再送許可設定
     */
    protected boolean isForceContentRePush() {return false;}

    /**
     * 受信時アクション
     * 受信したプッシュ通知の条件を判定して通知を行う
     * @param intent 送信されたintentデータ
     */
    private void actionPush(Intent intent)
    {
        // The manager singleton is fetched again for each job.
        mManager = NswBaaSManager.getInstanse(getApplicationContext());

        PrefsController prefsController = mManager.getPrefsController();

        // プッシュ受信許可判定
        if(!prefsController.getBoolean("pref_use_push", true))
            return;

        // パラメータ取得
        Bundle extras = intent.getExtras();
        // getExtras may return null; the resulting exception is caught in onHandleWork.
        if (!extras.isEmpty())
        {
            // Returns null when no non-empty nb_mid can be obtained; that case is reported as a
            // parse error below.
            ModelPush push = PushMessageParser.parse(extras);
            ApiController api = mManager.getApiController();
            if(push != null)
            {
                // 位置情報受信不可かつPush送信時位置設定あり時は処理抜け
                if(push.nb_rad != 0 &&
                        !mManager.getPrefsController().getBoolean("pref_use_location", true))
                    return;

                // onPushReceived()でデフォルト処理を行わない場合は受信記録のみ行う
                if(onPushReceived(intent) == true)
                {
                    // Record-only path. MID_API pushes leave no receipt record.
                    if(MID_API.equals(push.nb_mid))
                        return;

                    // AcceptPushIdテーブル取得
                    AcceptPushIdDao dao = new AcceptPushIdDao(getApplicationContext());
                    ModelAcceptPushId itemId = new ModelAcceptPushId();
                    itemId.id = push.nb_mid;
                    // A known id gets its count bumped and its date refreshed while keeping its
                    // stored notification id. A new id is inserted with count 1 and notify_id -1,
                    // since this path shows no notification.
                    int count = dao.getCount(itemId);
                    itemId.count = count;
                    if (count > 0)
                    {
                        itemId.count = count + 1;
                        itemId.notify_id = dao.getNotifyId(itemId);
                        itemId.notify_date = Calendar.getInstance().getTimeInMillis();
                        dao.update(itemId);
                        return;
                    }
                    itemId.count = 1;
                    itemId.notify_id = -1;
                    itemId.notify_date = Calendar.getInstance().getTimeInMillis();
                    dao.insert(itemId);
                    return;
                }

                // onPushReceived()を抜けた場合 ------------------------------
                if(push.nb_rad != 0)
                {
                    // A latitude outside ±90, a longitude outside ±180 or a negative radius drops
                    // the push without a notification.
                    if(push.nb_lat > 90.0 || push.nb_lat < -90.0)
                        return;
                    if(push.nb_lon > 180.0 || push.nb_lon < -180.0)
                        return;
                    if(push.nb_rad < 0)
                        return;

                    // GoogleApiClientインスタンスを作成
                    mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();

                    // 接続
                    mGoogleApiClient.connect();

                    // 完了まで待機(最大10秒)
                    int wait = 0;
                    // Polls every 100 ms. Because the check is wait <= 10000, up to 101 sleeps
                    // (just over 10 seconds) pass before giving up. An interrupted sleep does not
                    // advance the counter.
                    while (!mGoogleApiClient.isConnected() && wait <= 10000)
                    {
                        try
                        {
                            Thread.sleep(100);
                            wait += 100;
                        }
                        catch (InterruptedException e) {}
                    }

                    // 接続できない場合、抜ける
                    if (!mGoogleApiClient.isConnected())
                    {
                        mGoogleApiClient.disconnect();
                        return;
                    }

                    mLocation = null;

                    // Permisionしてない場合
                    if (!NswBaaSManager.isLocationPermissionGranted(this))
                    {
                        // Each early return in this branch disconnects the client first.
                        mGoogleApiClient.disconnect();
                        return;
                    }
                    // 最新データ取得
                    FusedLocationProviderApi flp = LocationServices.FusedLocationApi;
                    // A cached last fix is used when present; fresh updates are requested only
                    // when it is null.
                    mLocation = flp.getLastLocation(mGoogleApiClient);

                    if (mLocation == null)
                    {
                        // コールバック
                        LocationListener listener = new LocationListener()
                        {
                            @Override
                            public void onLocationChanged(Location location)
                            {
                                // Runs on the HandlerThread's looper; the polling loop below reads
                                // the value.
                                mLocation = location;
                            }
                        };

                        // LocationRequest作成
                        LocationRequest request = LocationRequest.create();

                        // 設定
                        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                        // Updates come at 1-second intervals with balanced power accuracy. Only
                        // the first fix matters, because polling stops as soon as mLocation is
                        // set.
                        request.setInterval(1000);

                        // HandlerThreadを使う
                        HandlerThread ht = new HandlerThread("HT");
                        // A separate looper thread is needed to deliver callbacks, because this
                        // work thread is blocked in the sleep loop below.
                        ht.start();

                        // 登録
                        flp.requestLocationUpdates(mGoogleApiClient, request, listener, ht.getLooper());

                        // 取得完了まで待機(最大30秒)
                        int wait2 = 0;
                        // Checks once a second; the <= 30000 bound allows up to 31 sleeps, about
                        // 31 seconds.
                        while (mLocation == null && wait2 <= 30000)
                        {
                            try
                            {
                                Thread.sleep(1000);
                                wait2 += 1000;
                            }
                            catch (InterruptedException e) {}
                        }

                        // The thread is quit and the listener removed whether or not a fix
                        // arrived.
                        ht.quit();

                        // リスナの登録解除
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, listener);

                        if(mLocation == null)
                        {
                            mGoogleApiClient.disconnect();
                            return;
                        }
                    }
                    mGoogleApiClient.disconnect();

                    // ラジアン変換
                    double cz1 = mLocation.getLatitude() * Math.PI / 180.0;
                    double cz2 = mLocation.getLongitude() * Math.PI / 180.0;
                    double cz3 = push.nb_lat * Math.PI / 180.0;
                    double cz4 = push.nb_lon * Math.PI / 180.0;
                    // Example: two points one degree of latitude apart on the same meridian give
                    // acos(cos(π/180)) = 0.017453 rad, about 111,319 m, so a radius of 100000
                    // suppresses the push.
                    double rrd = Math.acos(Math.sin(cz1) * Math.sin(cz3) + Math.cos(cz1) * Math.cos(cz3) * Math.cos(cz4 - cz2)) * 6378.137 * 1000.0;

                    // 範囲(m)外であれば通知しない
                    if(rrd > (double)push.nb_rad)
                        return;
                }

                // プッシュ通知送信
                actionNotification(push);
            }
            else
            {
                // パースエラーを送信
                api.doError(api.getErrorRequest("Json parse error. PushIntentService.onHandleIntent() : " + extras));
            }
        }
    }

    /**
     * プッシュ通知を送信する
     * @param push プッシュ情報
     */
    private void actionNotification(ModelPush push)
    {
        // Passed to NotificationController.sendNotification. It is cleared on the paths that open
        // NotifyActivity and stays true for the trampoline paths.
        boolean isImmediate = true;

        //AcceptPushIdテーブルを取得
        AcceptPushIdDao dao = new AcceptPushIdDao(getApplicationContext());
        ModelAcceptPushId itemId = new ModelAcceptPushId();

        itemId.id = push.nb_mid;
        // The receipt count for this message id decides whether it counts as seen before.
        itemId.count = dao.getCount(itemId);
        int notifyId;

        //コンテンツ配信の場合
        if(push.nb_mid.startsWith(NBSDK_NOTIFICATION_TYPE_CONTENT))
        {
            // すでに同一メッセージIDを受信していて、再送は無視設定の場合
            if (itemId.count > 0 && !isForceContentRePush())
                return; // 表示しない
            // -1 means a new notification id must be allocated below.
            notifyId = -1;
        }
        //メッセージの場合
        else if(push.nb_mid.startsWith(NBSDK_NOTIFICATION_TYPE_MESSAGE))
        {
            //レピート機能は使わない場合
            if(push.nb_rpt != 1)
            {
                //すでに同一メッセージIDを受信している
                if(itemId.count > 0)
                    return; //表示しない
                // Non-repeating messages are shown only on their first receipt.
                notifyId = -1;
            }
            //レピート機能を使う場合
            else
            {
                // A positive result is treated as the time of the last recorded receipt.
                long daoTime = dao.exist(itemId);
                if(daoTime > 0)
                {
                    //現在時刻
                    Calendar nowCal = Calendar.getInstance();

                    //データベース時刻にレピート猶予日数を足す
                    Calendar daoCal = Calendar.getInstance();
                    daoCal.setTimeInMillis(daoTime);
                    // A repeat is allowed once a day has passed since that time. A receipt at
                    // 10:00 allows a repeat just after 10:00 the next day; a push at 09:00 that
                    // next day is dropped.
                    daoCal.add(Calendar.DAY_OF_MONTH, 1);

                    //猶予日数を過ぎている場合のみ表示する
                    if(!daoCal.before(nowCal))
                        return; //表示しない

                    //既存の通知IDを使用して受信記録を更新
                    notifyId = dao.getNotifyId(itemId);
                    itemId.notify_id = notifyId;
                    itemId.notify_date = nowCal.getTimeInMillis();
                    itemId.count++;
                    dao.update(itemId);
                }
                else
                {
                    //受信記録がない場合は新しい通知IDを発行する
                    notifyId = -1;
                }
            }
        }
        //それ以外はMIDエラー
        else
            return;

        //次の通知Idを取得。シェアードプリファレンスに保存
        if(notifyId == -1)
        {
            // Ids come from a persisted counter. With 5 stored, this push uses 6 and 6 is
            // committed; with no counter yet, the first id is the default start value plus one.
            PrefsController prefs = mManager.getPrefsController();
            int rebootId = prefs.getInt(NotificationController.NBSDK_PREF_NOTIFICATION_ID, NotificationController.NBSDK_NOTIFICATION_ID_DEFAULT_START_VALUE);
            rebootId++;
            SharedPreferences.Editor edit = prefs.startEdit();
            prefs.putInt(edit, NotificationController.NBSDK_PREF_NOTIFICATION_ID, rebootId);
            prefs.endEdit(edit);
            notifyId = rebootId;

            // MID_API pushes get an id but no receipt record.
            if(false == MID_API.equals(push.nb_mid))
            {
                // データベースにNotifyIdを保存.countも更新する
                itemId.notify_id = notifyId;
                itemId.notify_date = Calendar.getInstance().getTimeInMillis();
                // A count above zero here happens, for example, when a content push is re-shown
                // through isForceContentRePush; the existing row is then updated rather than
                // inserted again.
                if (itemId.count > 0)
                {
                    itemId.count++;
                    dao.update(itemId);
                }
                else
                {
                    itemId.count = 1;
                    dao.insert(itemId);
                }
            }
        }

        // Receipt status 1 is reported for each non-content push that reaches this point,
        // including MID_API. It is sent even when an empty title and message stop the display
        // below.
        if (!push.nb_mid.startsWith("NBX"))
        {
            // 配信ログを送信（SendStatus == 1:受信）
            sendStatus(push, 1);
        }

        // タイトル、メッセージ設定に値がない場合の処理。
        if(TextUtils.isEmpty(push.nb_title) && TextUtils.isEmpty(push.nb_msg))
            return;

        // デフォルトメッセージ番号の場合アプリケーション名をタイトルにする。
        if(MID_API.equals(push.nb_mid))
        {
            //タイトル省略の場合はアプリ名をつける
            if(TextUtils.isEmpty(push.nb_title))
            {
                // Uses the application's label as the title when one is available.
                PackageManager pm = getPackageManager();
                ApplicationInfo ai = getApplicationInfo();
                CharSequence cs = pm.getApplicationLabel(ai);
                if(TextUtils.isEmpty(cs) == false)
                    push.nb_title = String.valueOf(cs);
            }
        }

        Intent intent = null;
        // 通知時にダイアログを出す設定の場合。
        boolean bViolate = mManager.getPrefsController().getBoolean("pref_violate_dialog_enable", false);
        // Dialog mode starts NotifyActivity directly from this service and plays sound and
        // vibration itself. This branch posts no status bar notification.
        if( bViolate == true )
        {
            //PushDataをインテントにセット。
            String iso8601 = "yyyy/MM/dd HH:mm:ss";
            // Same date format as PushMessageParser, so Date fields in the JSON use yyyy/MM/dd
            // HH:mm:ss.
            Gson gson = new GsonBuilder().setDateFormat(iso8601).create();

            intent = new Intent(getApplicationContext(), NotifyActivity.class);
            intent.putExtra(PushIntentService.NBSDK_EXTRA_PUSHDATA, gson.toJson(push));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("NB_NOTIFY_ID", notifyId);

            // 通知ダイアログを起動
            startActivity(intent);

            //音声、バイブ処理
            soundAndVibrate();
        }
        else
        {
            // PushDataをインテントにセット。
            String iso8601 = "yyyy/MM/dd HH:mm:ss";
            Gson gson = new GsonBuilder().setDateFormat(iso8601).create();

            // インテントのオープンモードを取得。
            int openmode = mManager.getPrefsController().getInt("pref_openmode", 0);

            intent = null;

            // FLAG_IMMUTABLE is added from API 23 on, and later flags are OR-ed into it. An open
            // mode other than 0 or 1 returns before posting, after the id was allocated and the
            // status sent.
            int intentFlags = 0;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                intentFlags = PendingIntent.FLAG_IMMUTABLE;
            }


            // ブラウザ起動モード時はブラウザ起動中間Activityインテントを生成する。
            if (openmode == 1)
            {
				//URLがある場合のみ
                if (    !TextUtils.isEmpty(push.nb_url) &&
                        mManager.getPrefsController().getBoolean("pref_browser_direct_open", true))
                {
                    // Open mode 1 with a URL and pref_browser_direct_open enabled goes through
                    // NotifyTrampolineActivity with the push JSON.
                    intent = new Intent(getApplicationContext(), NotifyTrampolineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    intent.putExtra(PushIntentService.NBSDK_EXTRA_PUSHDATA, gson.toJson(push));

                    intentFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
                }
                else
                {
                    // 起動クラスが設定されていれば中間Activity経由で起動する
                    String startActivityName = mManager.getPrefsController().getString("pref_default_start_class", "");
                    // プリファレンスがセットされていれば
                    if( !TextUtils.isEmpty(startActivityName) )
                    {
                        // Without such a URL, a configured start class is also routed through the
                        // trampoline, which receives the class name in NBSDK_EXTRA_STARTCLASS.
                        intent = new Intent(getApplicationContext(), NotifyTrampolineActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        intent.putExtra(PushIntentService.NBSDK_EXTRA_PUSHDATA, gson.toJson(push));
                        intent.putExtra(PushIntentService.NBSDK_EXTRA_STARTCLASS, startActivityName);

                        intentFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    else
                    {
                        // With neither, mode 1 falls back to the same NotifyActivity intent as
                        // mode 0.
                        isImmediate = false;

                        intent = new Intent(getApplicationContext(), NotifyActivity.class);
                        intent.putExtra(PushIntentService.NBSDK_EXTRA_PUSHDATA, gson.toJson(push));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("NB_NOTIFY_ID", notifyId);

                        intentFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                }
            }
            else if(openmode == 0)
            {
                // Mode 0 always opens NotifyActivity, passing the notification id so it matches
                // the posted notification.
                isImmediate = false;

                intent = new Intent(getApplicationContext(), NotifyActivity.class);
                intent.putExtra(PushIntentService.NBSDK_EXTRA_PUSHDATA, gson.toJson(push));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("NB_NOTIFY_ID", notifyId);

                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code, which is notifyId. A repeat that reuses an id therefore
                // carries the latest push data.
                intentFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
            }
            else
                return; // 未サポートなので、通知を行わない。

            // ステータスバー上のプッシュ通知を生成
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    notifyId, intent, intentFlags);

            // プッシュ通知のステータスバー生成
            NotificationController.sendNotification(
                    getApplicationContext(), mManager, contentIntent, push.nb_title, push.nb_msg, notifyId, isImmediate);
        }
    }

    /**
     * プッシュ通知時の音声再生とバイブレーションを行う
     */
    private void soundAndVibrate()
    {
        //通知音の取得
        String strNotifyValue = mManager.getPrefsController().getString("pref_notification_sound_uri", "");
        // Sound plays only when a URI string is stored; the player releases itself on completion.
        if(strNotifyValue != null && (!TextUtils.isEmpty(strNotifyValue)))
        {
            Uri soundUri = Uri.parse(strNotifyValue);
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), soundUri);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    player.release();
                }
            });
            mp.start();
        }

        //パターン設定がある場合はバイブレーションを行う
        String strVibrateValue = mManager.getPrefsController().getString("pref_notification_vib_pattern", "DONTUSE");
        // The pattern is a comma-separated list of millisecond durations. For example,
        // "0,200,100,200" becomes {0, 200, 100, 200}: wait 0, vibrate 200, pause 100, vibrate 200.
        // An entry with spaces or non-digits throws NumberFormatException, which ends the job in
        // onHandleWork's catch.
        if(!strVibrateValue.equals("") && (!strVibrateValue.equals("DONTUSE")))
        {
            //文字をLong配列に変換
            String[] array = strVibrateValue.split(",");
            long[] vibrateValue = new long[array.length];
            for (int i = 0; i< vibrateValue.length; i++)
                vibrateValue[i] = Long.parseLong(array[i]);

            //バイブレータを取得して振動をする
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(vibrateValue, -1);
        }
    }

    /**
     * 配信ログの送信
     * @param push 配信メッセージのモデルクラス
     * @param status 配信ステータス
     */
    private void sendStatus(ModelPush push, int status)
    {
        List<ModelSendNtfLogReq> reqList = new ArrayList<>();

        ModelSendNtfLogReq req = new ModelSendNtfLogReq();
        req.pub_message_id = push.nb_mid;
        req.state = status;

        // The timestamp is formatted in GMT as yyyy/MM/dd HH:mm:ss, independent of the device time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        req.date = sdf.format(new Date());
        req.lm_id = push.lm_id;

        reqList.add(req);

        // A single-entry list is passed to SYNCdoNtfLog from this work thread.
        mManager.getApiController().SYNCdoNtfLog(reqList);
    }
}
