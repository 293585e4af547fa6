/*
 * Runs a bound Android service that repeatedly scans for Bluetooth LE advertisements, parses
 * matching ones into Beacon objects and keeps a time-stamped list of those currently heard.
 * Scanning alternates between a 10 s running window and a 1 s pause, driven by mSearchRunnable on
 * mHandler. In parallel, mCheckDetectRunnable ticks every second to drop beacons unheard for over
 * 5 s and to report requested beacons through the DetectCallback. The scan callback and the
 * handler tasks share mNowDetectedBeacons and lock it before each use. Clients bind through
 * BeaconBinder, then pass the requested list and callback; unbinding stops both loops and clears
 * the list.
 */
package jp.co.pelvedex.baassdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ビーコン検索サービス。
 * ビーコンを検索し、検出時、未検出時のコールバックを呼び出す。
 *
 */
public class BeaconService extends Service {

    private static final String TAG = "BeaconService";
    /** Lエント周期で検索するか。 */
    private static final boolean HIGH_BATTERY_MODE = false;
    /** 連続で検索する時間(ms)。 */
    private static final long SCAN_RUNNING_TIME = 10 * 1000;
    /** 休止状態時の休止時間(ms)。 */
    private static final long SCAN_SLEEP_TIME = 1 * 1000;
    /** ビーコン未検出変化を監視するインターバル。 */
    private static final long SCAN_DETECT_CHECK_INTERVAL = 1 * 1000;
    /** ビーコンを未検出とするまでの時間(ms)。 */
    private static final long UNDETECTED_TIME = 5 * 1000;

    /**
     * Both runnables run on the looper of the thread that creates the service, and removeCallbacks
     * on this handler is how their loops are cancelled.
     */
    private Handler mHandler = new Handler();
    private BeaconManager.DetectCallback mDetectCallback = null;
    /**
     * Null until setRequestBeacons is called; while null, nothing is reported and stale beacons
     * are removed without onUnDetect.
     */
    private List<Beacon> mRequestBeacons;
    /**
     * Created in onCreate before scanning starts, because every user synchronizes on it; entries
     * are unique per Beacon.equals.
     */
    private List<Beacon> mNowDetectedBeacons;
    private boolean mIsScan = false;
    private BluetoothAdapter mBluetooth;
    private final IBinder mBinder = new BeaconBinder();
    /**
     * Set only in onUnbind, so a check tick already running does not post itself again.
     */
    private boolean mScanFinished = false;

    // 検索停止と開始を繰り返す。
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run flips the scan state and posts itself again, 10 s later after a start and 1
            // s later after a stop. mIsScan must change before serchDevices(true), which picks the
            // delay from it.
            if (mIsScan) {
                mBluetooth.stopLeScan(mScanCallback);
                mIsScan = false;
                serchDevices(true);
            } else {
                mBluetooth.startLeScan(mScanCallback);
                mIsScan = true;
                serchDevices(true);
            }
        }
    };

    // ビーコンの未検出状態を定期的に監視する。
    private Runnable mCheckDetectRunnable = new Runnable() {
        @Override
        public void run() {
            // Stale beacons are pruned first, so onDetect is never sent for one removed in the
            // same tick.
            checkUndetected();
            // onDetect fires on every tick for each requested beacon still listed, not only on
            // first sighting.
            detectCallback();
            if (!mScanFinished) {
                mHandler.postDelayed(mCheckDetectRunnable, SCAN_DETECT_CHECK_INTERVAL);
            }
        }
    };

    // ビーコン検出時のコールバック
    private BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback(){
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Beacon beacon = getBeacon(rssi, scanRecord);
            if (beacon == null) {
                return;
            }
            synchronized (mNowDetectedBeacons) {
                if (!mNowDetectedBeacons.contains(beacon)) {
                    // Distance is 10^((txpower - rssi) / 20); txpower -59 and rssi -79 give 10^1 =
                    // 10.
                    beacon.distance = (float) Math.pow(10, (1.0 * (beacon.txpower - beacon.rssi) / (10 * 2)));
                    beacon.firstDetect = beacon.lastDetect = System.currentTimeMillis();
                    mNowDetectedBeacons.add(beacon);
                } else {
                    beacon.distance = (float) Math.pow(10, (1.0 * (beacon.txpower - beacon.rssi) / (10 * 2)));
                    // The stored object is updated in place, keeping its first detection time and
                    // any data filled by injectionData.
                    Beacon setBeacon = mNowDetectedBeacons.get(mNowDetectedBeacons.indexOf(beacon));
                    setBeacon.rssi = beacon.rssi;
                    // New readings get weight 0.2: stored 2.0 and new 10.0 give 1.6 + 2.0 = 3.6.
                    setBeacon.distance = setBeacon.distance * 0.8f + beacon.distance * 0.2f; // 指数移動平均
                    setBeacon.lastDetect = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * ビーコン未検出かの判定。
     */
    private void checkUndetected() {
        // Any beacon silent for more than 5 s is removed. onUnDetect runs under the lock only for
        // requested ones, and it runs before the removal.
        synchronized (mNowDetectedBeacons) {
            Iterator<Beacon> iterator = mNowDetectedBeacons.iterator();
            while (iterator.hasNext()) {
                Beacon beacon = iterator.next();
                if (System.currentTimeMillis() - beacon.lastDetect > UNDETECTED_TIME) {
                    if (mRequestBeacons != null) {
                        // リクエストしたビーコンの情報であれば補填
                        for (Beacon requestBeacon : mRequestBeacons) {
                            if (beacon.equals(requestBeacon)) {
                                injectionData(requestBeacon, beacon);
                                if (mDetectCallback != null) {
                                    mDetectCallback.onUnDetect(beacon);
                                }
                                break;
                            }
                        }
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * ビーコン検出時のコールバック
     */
    private void detectCallback() {
        synchronized (mNowDetectedBeacons) {
            for (Beacon beacon : mNowDetectedBeacons) {
                if (mRequestBeacons != null) {
                    // リクエストしたビーコンの情報であれば補填
                    for (Beacon requestBeacon : mRequestBeacons) {
                        if (beacon.equals(requestBeacon)) {
                            injectionData(requestBeacon, beacon);
                            if (mDetectCallback != null) {
                                mDetectCallback.onDetect(beacon);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * ビーコン情報解析。
     * @param rssi RSSI
     * @param deviceRecord デバイスレコード
     * @return ビーコン情報。
     */
    private Beacon getBeacon(int rssi, byte[] deviceRecord) {
        // Tries start offsets 0 to 5 for the four-byte marker. The i + 24 bound keeps the tx power
        // byte inside the array, so records under 25 bytes yield null.
        final int offset = 5;
        if (deviceRecord == null) {
            return null;
        }
        for (int i = 0; i <= offset && i + 24 < deviceRecord.length; i++) {
            //Apple iBeaconの領域か
            if ((deviceRecord[i] == (byte)0x4c) &&
                  (deviceRecord[i + 1] == (byte)0x00) &&
                  (deviceRecord[i + 2] == (byte)0x02) &&
                  (deviceRecord[i + 3] == (byte)0x15)) {
                Beacon beacon = new Beacon();
                // MajorID・MiniorID
                beacon.majv = (deviceRecord[i + 20] & 0xFF) * 256 +
                        (deviceRecord[i + 21] & 0xFF);
                beacon.minv = (deviceRecord[i + 22] & 0xFF) * 256 +
                        (deviceRecord[i + 23] & 0xFF);
                // TxPower
                beacon.txpower = deviceRecord[i + 24];
                // RSSI
                beacon.rssi = rssi;
                // UUID
                byte[] uuids = new byte[16];
                System.arraycopy(deviceRecord, i + 4, uuids, 0, 16);
                beacon.uuid = toUuidString(uuids);
                return beacon;
            }
        }
        return null;
    }

    /**
     * リクエストしたビーコン情報の補填。
     * @param requestBeacon リクエストしたビーコン
     * @param cachedBeacon 検知して保持しているビーコン
     */
    private void injectionData(Beacon requestBeacon, Beacon cachedBeacon) {
        // Copies only while the id is not positive, so the first match fills the metadata and
        // later calls change nothing.
        if (cachedBeacon.id <= 0) {
            cachedBeacon.id = requestBeacon.id;
            cachedBeacon.lmid = requestBeacon.lmid;
            cachedBeacon.lpos1 = requestBeacon.lpos1;
            cachedBeacon.lpos2 = requestBeacon.lpos2;
            cachedBeacon.lpos3 = requestBeacon.lpos3;
            cachedBeacon.ltag = requestBeacon.ltag;
            cachedBeacon.name = requestBeacon.name;
            cachedBeacon.tag = requestBeacon.tag;
        }
    }

    /**
     * ビーコンの探索開始と停止。
     * @param ifStart 探索開始ならtrue。停止ならfalse。
     */
    private void serchDevices(boolean ifStart) {
        // Without an adapter no scan is scheduled, but the check loop still runs.
        if (mBluetooth == null) {
            Log.e(TAG, "BluetoothManager is null.");
            return;
        }
        if (ifStart) {
            // While scanning, the next toggle comes after 10 s; otherwise it comes after 1 s.
            mHandler.postDelayed(mSearchRunnable, (mIsScan ?
                    SCAN_RUNNING_TIME : SCAN_SLEEP_TIME));
        } else {
            // Cancels the pending toggle, ends the scan and forgets every detected beacon.
            mIsScan = false;
            mHandler.removeCallbacks(mSearchRunnable);
            mBluetooth.stopLeScan(mScanCallback);
            synchronized (mNowDetectedBeacons) {
                mNowDetectedBeacons.clear();
            }
        }
    }

    /**
     * Gives two uppercase hex digits for 0 to 255: 171 has upper 10 and lower 11, giving "AB".
     * Callers mask with 0xFF to stay in range.
     */
    private static String toUpperDoubleHexString(int intData) {
        int upper = intData / 16;
        int lower = intData % 16;
        return Integer.toHexString(upper).toUpperCase() + Integer.toHexString(lower).toUpperCase();
    }

    private static String toUuidString(byte[] uuidData) {
        // Joins 32 uppercase hex digits in 8-4-4-4-12 groups.
        return toUpperDoubleHexString(uuidData[0] & 0xFF) +
            toUpperDoubleHexString(uuidData[1] & 0xFF) +
            toUpperDoubleHexString(uuidData[2] & 0xFF) +
            toUpperDoubleHexString(uuidData[3] & 0xFF) + "-" +
            toUpperDoubleHexString(uuidData[4] & 0xFF) +
            toUpperDoubleHexString(uuidData[5] & 0xFF) + "-" +
            toUpperDoubleHexString(uuidData[6] & 0xFF) +
            toUpperDoubleHexString(uuidData[7] & 0xFF) + "-" +
            toUpperDoubleHexString(uuidData[8] & 0xFF) +
            toUpperDoubleHexString(uuidData[9] & 0xFF) + "-" +
            toUpperDoubleHexString(uuidData[10] & 0xFF) +
            toUpperDoubleHexString(uuidData[11] & 0xFF) +
            toUpperDoubleHexString(uuidData[12] & 0xFF) +
            toUpperDoubleHexString(uuidData[13] & 0xFF) +
            toUpperDoubleHexString(uuidData[14] & 0xFF) +
            toUpperDoubleHexString(uuidData[15] & 0xFF);
    }

    Set<Beacon> getDetectedBeacons() {
        // Builds a new set the caller can use without the lock, holding only requested beacons
        // enriched as in detectCallback; no callback runs.
        Set<Beacon> detectedBeacons = new HashSet<>();
        synchronized (mNowDetectedBeacons) {
            for (Beacon beacon : mNowDetectedBeacons) {
                if (mRequestBeacons != null) {
                    // リクエストしたビーコンの情報であれば補填
                    for (Beacon requestBeacon : mRequestBeacons) {
                        if (beacon.equals(requestBeacon)) {
                            injectionData(requestBeacon, beacon);
                            detectedBeacons.add(beacon);
                            break;
                        }
                    }
                }
            }
        }
        return detectedBeacons;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNowDetectedBeacons = new ArrayList<>();
        // Bluetoothマネージャーを取得
        mBluetooth = ((BluetoothManager)getApplicationContext().getSystemService(BLUETOOTH_SERVICE))
                .getAdapter();
        // mIsScan is false here, so the first startLeScan comes after 1 s.
        serchDevices(true);
        mHandler.postDelayed(mCheckDetectRunnable, SCAN_DETECT_CHECK_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clears scanning first, then sets mScanFinished so a tick under way cannot post again,
        // then cancels the pending tick.
        serchDevices(false);
        mScanFinished = true;
        mHandler.removeCallbacks(mCheckDetectRunnable);
        return super.onUnbind(intent);
    }

    /**
     * Read on each tick, so a new callback applies from the next tick; null turns reporting off.
     */
    void setDetectCallback(BeaconManager.DetectCallback callback) {
        mDetectCallback = callback;
    }

    /**
     * The reference itself is stored and read on each tick under the detected-list lock only.
     */
    void setRequestBeacons(List<Beacon> requestBeacons) {
        mRequestBeacons = requestBeacons;
    }

    class BeaconBinder extends Binder {
        /**
         * Lets an in-process client reach this instance after binding, to call the setters.
         */
        BeaconService getService() {
            return BeaconService.this;
        }
    }
}
