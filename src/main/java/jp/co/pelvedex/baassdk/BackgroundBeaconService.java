/*
 * Drives the background beacon scan loop as a started service and turns each newly detected
 * landmark into pushes. A main-thread Handler reposts mScanRunnable, which creates a Scan; when
 * that Scan ends it clears mScan and schedules the next one after the scan interval. Scan binds
 * BeaconService for the scan time and, on each detection, uses the static sCheckedLandmark map to
 * decide whether the landmark is due again. notifyContents then runs on its own thread, fetches
 * the landmark's contents, refreshes or reuses each one, and queues a push intent per content. The
 * same Scan class and map are used by the JobScheduler variant, so both share one landmark cache
 * per process.
 */
package jp.co.pelvedex.baassdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * バックグラウンドのビーコンスキャン (Android 8.0 未満、startService で起動)
 * スキャン時間(pref_bg_beacon_scan_time)だけ BeaconService でスキャンし、スキャン間隔
 * (pref_bg_beacon_scan_interval)休止して繰り返す。ランドマークのビーコンを検知したら
 * そのランドマークのコンテンツを取得して通知する (再取得時間 pref_bg_beacon_reget_time)。
 */
public class BackgroundBeaconService extends Service {

    /**
     * Intent action that makes onStartCommand empty the landmark cache before it decides whether
     * to start a scan.
     */
    static final String ACTION_CLEAR_CACHE = "action_clear_cache";

    /** ランドマークID → コンテンツ取得時刻 */
    private static final Map<String, Long> sCheckedLandmark = new HashMap<String, Long>();

    /**
     * Created on the thread that constructs the service, so every scan start and restart is posted
     * to that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Non-null only while a scan is running; onStartCommand uses it to avoid starting a second
     * scan.
     */
    private Scan mScan = null;

    private final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            mScan = new Scan(getApplicationContext(), new Runnable() {
                @Override
                public void run() {
                    // Cleared before the next run is posted, so a start request during the pause
                    // begins a new scan immediately instead of being ignored.
                    mScan = null;
                    // Default interval is 0, so with no preference set the next scan is queued at
                    // once.
                    int interval = NswBaaSManager.getInstanse(getApplicationContext()).getPrefsController()
                            .getInt(NswBaaSManager.NBSDK_PREF_BG_BEACON_SCAN_INTERVAL, 0);
                    mHandler.postDelayed(mScanRunnable, interval);
                }
            });
            mScan.start();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CLEAR_CACHE.equals(intent.getAction())) {
            clearCheckedLandmark();
        }
        // During a pause only a delayed mScanRunnable is pending; removing it before running
        // avoids two scan loops. A start request while a scan is running changes nothing except
        // the optional cache clear.
        if (mScan == null) {
            mHandler.removeCallbacks(mScanRunnable);
            mScanRunnable.run();
        }
        // START_STICKY asks the system to restart the service after it is killed; the restart may
        // bring a null intent, which is why the action check tests for null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending restart is removed first so no new Scan begins after destruction; stop then
        // unbinds without running the finish callback.
        mHandler.removeCallbacks(mScanRunnable);
        if (mScan != null) {
            mScan.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Forgets every landmark's fetch time, so the next detection of any landmark fetches its
     * contents again.
     */
    static void clearCheckedLandmark() {
        synchronized (sCheckedLandmark) {
            sCheckedLandmark.clear();
        }
    }

    /**
     * 1回分のスキャン。BeaconService をバインドし、スキャン時間後にアンバインドして onFinish を呼ぶ。
     */
    static final class Scan implements ServiceConnection, BeaconManager.DetectCallback {
        private final Context mContext;
        private final Runnable mOnFinish;
        /**
         * A Handler per Scan lets stop cancel only this scan's timer.
         */
        private final Handler mHandler = new Handler();
        /**
         * Records whether bindService succeeded, so stop only unbinds a connection that exists and
         * never unbinds twice.
         */
        private boolean mBound = false;

        Scan(Context context, Runnable onFinish) {
            mContext = context;
            mOnFinish = onFinish;
        }

        void start() {
            NswBaaSManager manager = NswBaaSManager.getInstanse(mContext);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mContext.getPackageName(), BeaconService.class.getName()));
            // BIND_AUTO_CREATE starts BeaconService if it is not running; the component is set
            // explicitly to the BeaconService class in this app's own package.
            mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            int scanTime = manager.getPrefsController().getInt(NswBaaSManager.NBSDK_PREF_BG_BEACON_SCAN_TIME, 0);
            // The timer runs even when binding failed, so the loop still pauses and retries after
            // the scan time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                    mOnFinish.run();
                }
            }, scanTime);
        }

        void stop() {
            // Removing all pending messages stops the finish timer, so calling stop from outside
            // never triggers mOnFinish.
            mHandler.removeCallbacksAndMessages(null);
            if (mBound) {
                mContext.unbindService(this);
                mBound = false;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the binder to be BeaconService's own BeaconBinder object, as it is
            // when the service returns it to a client in the same process.
            BeaconService beaconService = ((BeaconService.BeaconBinder) service).getService();
            beaconService.setDetectCallback(this);
            // The beacons to scan for are read from the local database each time the service
            // connects.
            beaconService.setRequestBeacons(new PosmobDbDao(mContext).getBeacons());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onUnDetect(Beacon bc) {
        }

        @Override
        public void onDetect(Beacon bc) {
            // Beacons with no landmark ID cannot be looked up, so they are ignored.
            if (TextUtils.isEmpty(bc.lmid)) {
                return;
            }
            NswBaaSManager manager = NswBaaSManager.getInstanse(mContext);
            long regettime = manager.getPrefsController().getLong(NswBaaSManager.NBSDK_PREF_BG_BEACON_REGET_TIME, 0);
            long now = System.currentTimeMillis();
            synchronized (sCheckedLandmark) {
                Long checked = sCheckedLandmark.get(bc.lmid);
                // 取得済みのランドマークは再取得時間(0:再取得しない)が経過するまで取得しない
                if (checked != null && (regettime <= 0 || now - checked <= regettime)) {
                    return;
                }
                // The time is stored before the fetch starts, inside the lock, so repeated
                // detections of the same landmark during the fetch are skipped.
                sCheckedLandmark.put(bc.lmid, now);
            }
            // The worker thread gets its own copy of the callback's beacon; clone copies the
            // fields shallowly.
            final Beacon beacon = bc.clone();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyContents(mContext, beacon);
                }
            }).start();
        }
    }

    /**
     * ビーコンのランドマークに紐づくコンテンツを取得し、プッシュとして通知する。
     */
    static void notifyContents(Context context, Beacon beacon) {
        try {
            NswBaaSManager manager = NswBaaSManager.getInstanse(context);
            List<ModelSendCttCtReq> reqs = new ArrayList<ModelSendCttCtReq>();
            ModelSendCttCtReq req = new ModelSendCttCtReq();
            // Type 3 asks for the contents tied to the beacon's landmark.
            req.cmb_type = 3;
            req.lm_id = beacon.lmid;
            reqs.add(req);
            ModelReceiveCttCt res = manager.getApiController().SYNCdoCttCt(reqs);
            // On a missing answer the landmark is removed from the cache so its next detection
            // tries again rather than waiting for the re-fetch time.
            if (res == null || res.response == null) {
                synchronized (sCheckedLandmark) {
                    sCheckedLandmark.remove(beacon.lmid);
                }
                return;
            }
            PosmobDbDao dao = new PosmobDbDao(context);
            ContentController ctt = manager.getContentController();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            for (ModelReceiveCttCtRes data : res.response) {
                Content c = null;
                boolean isUpdate = false;
                // 0 local rows means the content is new and must be fetched; 1 means a local copy
                // exists; any other count leaves c null and the content is skipped.
                int count = dao.existContent(data.ctt_id);
                if (count == 0) {
                    isUpdate = true;
                } else if (count == 1) {
                    c = dao.getContentWithId(data.ctt_id);
                    Date last;
                    try {
                        // The server time is parsed in the device's default time zone; a value
                        // that cannot be parsed skips only this content.
                        last = sdf.parse(data.last_upd_date);
                    } catch (ParseException e) {
                        continue;
                    }
                    // Worked example: a local copy dated 10:00 and a server date of 10:05 trigger
                    // a download; equal times, or a local copy with no date, keep the local copy
                    // and only call reuseCheck.
                    if (c.lastUpdDate != null && c.lastUpdDate.before(last)) {
                        isUpdate = true;
                    } else {
                        ctt.reuseCheck(c, new Date().getTime());
                    }
                }
                if (isUpdate) {
                    // A failed download returns null and is skipped by the check below.
                    c = ctt.SYNCUpdateContent(data.ctt_id, new Date().getTime());
                }
                if (c == null) {
                    continue;
                }
                c.opportunityBeaconId = beacon.id;
                // The beacon is linked to the content both on the object sent in the push and in
                // the database.
                dao.setRelBeacon(c.id, beacon.id);
                // The notification log is sent only for new or re-downloaded contents, and its
                // date is formatted in GMT, unlike the parse above.
                if (isUpdate) {
                    List<ModelSendNtfLogReq> logs = new ArrayList<ModelSendNtfLogReq>();
                    ModelSendNtfLogReq log = new ModelSendNtfLogReq();
                    log.pub_message_id = c.id;
                    log.state = 1;
                    log.cn_id = c.opportunityBeaconId;
                    SimpleDateFormat gmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                    log.date = gmt.format(new Date());
                    logs.add(log);
                    manager.getApiController().doNtfLog(logs);
                }

                ModelPush push = new ModelPush();
                push.nb_mid = c.id;
                if (c.popup != null) {
                    push.nb_title = c.popup.subject;
                    push.nb_msg = c.popup.body;
                    push.nb_url = c.popup.url;
                }
                push.nb_rpt = c.reuseContent;
                push.lm_id = beacon.lmid;
                // The intent is limited to this app's package and carries the push as Gson JSON,
                // which PushIntentService reads from NBSDK_MODEL_PUSH.
                Intent intent = new Intent("nbsdk.intent.action.PUSH");
                intent.setPackage(context.getPackageName());
                intent.putExtra("NBSDK_MODEL_PUSH", new Gson().toJson(push, ModelPush.class));
                PushIntentService.enqueueWork(context, intent);
            }
        } catch (Exception e) {
            // Any exception, including one thrown partway through the loop, stops the remaining
            // contents and clears the landmark so a later detection retries it.
            synchronized (sCheckedLandmark) {
                sCheckedLandmark.remove(beacon.lmid);
            }
        }
    }
}
