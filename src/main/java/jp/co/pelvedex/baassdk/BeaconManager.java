/*
 * Public entry point for beacon scanning. One instance is created, and only on devices with
 * Bluetooth LE. It binds BeaconService, passes it the beacons from the local table and gets
 * enter/exit events back through a detect callback. Each event is copied and posted to a private
 * handler thread, which calls the app's transition and ranging callbacks. The first sighting of a
 * landmark, or a later one once the reget interval has passed, starts a worker thread that fetches
 * the landmark's contents, refreshes or reuses them locally, logs the link and reports what it
 * found. stopBeaconSearch undoes startBeaconSearch and clears the callbacks.
 */
package jp.co.pelvedex.baassdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class BeaconManager {
	/**
	 * ビーコンスキャン開始戻り値(成功)
	 */
	public static final int START_SUCCESS = 0;
	/**
	 * ビーコンスキャン開始戻り値(失敗 Bluetooth無効)
	 */
	public static final int START_FAILED_BLUETOOTH_OFF = 1;
	/**
	 * ビーコンスキャン開始戻り値(失敗 その他)
	 */
	public static final int START_FAILED_OTHER = 99;
	/**
	 * Static, and set by the private constructor, so the single instance and its inner runnables
	 * share it.
	 */
	private static NswBaaSManager mManager = null;
	private static BeaconManager mInstance = null;
	private BeaconService mService = null;
	private List<Beacon> mReqBeacons = null;
	private TransitionCallback mTransitionCallback = null;
	private RangingCallback mRangingCallback = null;
	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
	/**
	 * Landmark ids whose contents were already fetched in this scan; an exit removes the id so the
	 * next entry fetches again, and stop clears the list.
	 */
	private List<String> mCheckedLandmark = new ArrayList<String>();
	
	private BeaconManager() {}
	
	/**
	 * Returns null on devices without Bluetooth LE; because the instance then stays null, each
	 * later call checks the feature again.
	 */
	static BeaconManager getInstance(NswBaaSManager manager) {
		if(mInstance == null) {
			if(manager.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				mInstance = new BeaconManager(manager);
			}
		}
		return mInstance;
	}
	
	private BeaconManager(NswBaaSManager manager) {
		mManager = manager;
	}
	
	private DetectCallback mDetectCallback = new DetectCallback() {
		
		@Override
		public void onUnDetect(Beacon bc) {
			// Exit is reported only for beacons whose entry was reported, tracked by isNotified on
			// the beacon object the service passes in.
			if(mTransitionCallback != null && bc.isNotified == true) {
				TransitionExitRunnable runnable = new TransitionExitRunnable(bc);
				mHandler.post(runnable);
			}
			if(mCheckedLandmark != null) {
				mCheckedLandmark.remove(bc.lmid);
			}
		}
		
		@Override
		public void onDetect(Beacon bc) {
			// isNotified is set before posting, so repeated sightings of the same beacon report
			// entry once; it is set only while a transition callback is registered.
			if(mTransitionCallback != null && bc.isNotified == false) {
				bc.isNotified = true;
				TransitionEnterRunnable runnable = new TransitionEnterRunnable(bc);
				mHandler.post(runnable);
			}
			// Ranging is reported on every sighting, not just the first.
			if(mRangingCallback != null) {
				RangingRunnable runnable = new RangingRunnable(bc);
				mHandler.post(runnable);
			}
			if(mCheckedLandmark.contains(bc.lmid) == false) {
				mCheckedLandmark.add(bc.lmid);
				GetContentRunnable runnable = new GetContentRunnable(bc);
				Thread thread = new Thread(runnable);
				thread.start();
			} else {
				// Example: with a reget time of 60000 ms, a beacon first seen at 0 and seen again
				// at 61000 fetches again and moves firstDetect to 61000, so the next fetch waits
				// until after 121000. The default 0 turns refetching off.
				long regettime = mManager.getPrefsController().getLong("pref_foreground_beacon_reget_time", 0);
				if(regettime > 0) {
					long now = bc.lastDetect;
					if((now - bc.firstDetect) > regettime) {
						bc.firstDetect = now;
						GetContentRunnable runnable = new GetContentRunnable(bc);
						Thread thread = new Thread(runnable);
						thread.start();
					}
				}
			}
		}
	};
	
	/**
	 * Null before the service connects and after stop.
	 */
	public Set<Beacon> getDetectedBeacons() {
		if(mService != null) {
			return mService.getDetectedBeacons();
		} else {
			return null;
		}
	}
	
	/**
	 * ビーコンコンテンツ再取得間隔
	 * 指定した時間が経過していたら、ビーコンを検知した時にコンテンツを取得
	 * @param regettime 再取得時間(msec)
	 */
	public void setBeaconContentsRegetTime(long regettime) {
		// Stored in preferences and read on each sighting, so a change takes effect during a
		// running scan.
		PrefsController prefs = mManager.getPrefsController();
		SharedPreferences.Editor editor = prefs.startEdit();
		prefs.putLong(editor, "pref_foreground_beacon_reget_time", regettime);
		prefs.endEdit(editor);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BeaconService.BeaconBinder binder = (BeaconService.BeaconBinder)service;
			// The binder hands back the service object itself; the detect callback and request
			// list reach the service only once this connection arrives.
			mService = binder.getService();
			mService.setDetectCallback(mDetectCallback);
			mService.setRequestBeacons(mReqBeacons);
		}
	};
	
	private class BeaconRunnableBase {
		protected Beacon mBeacon = null;
		BeaconRunnableBase(Beacon beacon) {
			// Each runnable works on a clone, so the app callback sees the beacon as it was when
			// the event was queued, not later changes made by the service.
			mBeacon = beacon.clone();
		}
	}
	
	private class GetContentRunnable extends BeaconRunnableBase implements Runnable {
		GetContentRunnable(Beacon beacon) {
			super(beacon);
		}
		
		@Override
		public void run() {
			try {
				List<ModelSendCttCtReq> reqs= new ArrayList<ModelSendCttCtReq>();
				ModelSendCttCtReq req = new ModelSendCttCtReq();
				req.cmb_type = 3;
				req.lm_id = mBeacon.lmid;
				reqs.add(req);
				ModelReceiveCttCt res = mManager.getApiController().SYNCdoCttCt(reqs);
				if(res != null && res.response != null) {
					PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
					ContentController ctt = mManager.getContentController();
					for(ModelReceiveCttCtRes data : res.response) {
						Content c = null;
						boolean isRel = true;
						// A count of 0 fetches the content from the server, and 1 compares update
						// dates; any other count leaves c null, so nothing is linked or reported
						// for that id.
						int count = dao.existContent(data.ctt_id);
						if(count == 0) {
							c = ctt.SYNCUpdateContent(data.ctt_id, new Date().getTime());
						} else if(count == 1) {
							c = dao.getContentWithId(data.ctt_id);
							DateFormat dformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							Date lastdate = null;
							try {
								lastdate = dformat.parse(data.last_upd_date);
							} catch (ParseException e) {
								// A server date that can't be parsed skips this content entirely.
								continue;
							}
							// A local copy older than the server date is fetched again and counts
							// as related. An equal or newer date, or no local date, reuses the
							// copy and sends no status.
							if(c.lastUpdDate != null && c.lastUpdDate.before(lastdate)) {
								isRel = true;
								c = ctt.SYNCUpdateContent(data.ctt_id, new Date().getTime());
							} else {
								isRel = false;
								ctt.reuseCheck(c, new Date().getTime());
							}
						}
						if(c != null) {
							c.opportunityBeaconId = mBeacon.id;
							dao.setRelBeacon(c.id , mBeacon.id);
							if(isRel) {
								// Only contents fetched from the server send a status log; reused
								// ones send none.
								sendStatusRelBeacon(c, 1);
							}
						}
						// Only content that has a main part is reported to the app.
						if((c != null && c.main != null)) {
							ContentFoundRunnable runnable = new ContentFoundRunnable(mBeacon, c);
							mHandler.post(runnable);
						}
					}
				} else if(res == null || (res != null &&!res.result.equals("0"))) {
					GetContentErrorRunnable runnable = new GetContentErrorRunnable(mBeacon);
					mHandler.post(runnable);
				}
			} catch (Exception e) {
			}
		}
		
	}
	
	private void sendStatusRelBeacon(Content c, int status) {
		List<ModelSendNtfLogReq> reqs = new ArrayList<ModelSendNtfLogReq>();
		ModelSendNtfLogReq req = new ModelSendNtfLogReq();
		req.pub_message_id = c.id;
		req.state = status;
		req.cn_id = c.opportunityBeaconId;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The log timestamp is written in GMT, while the parse above uses the device's default
		// zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		req.date = format.format(new Date());
		reqs.add(req);
		mManager.getApiController().doNtfLog(reqs);
	}
	
	private class GetContentErrorRunnable extends BeaconRunnableBase implements Runnable {
		GetContentErrorRunnable(Beacon beacon) {
			super(beacon);
		}

		@Override
		public void run() {
			try {
				mTransitionCallback.onGetContentError(mBeacon);
			} catch(Exception e) {}
		}
		
	}
	
	private class ContentFoundRunnable extends BeaconRunnableBase implements Runnable{
		// Content型
		Content mContent = null;
		ContentFoundRunnable(Beacon beacon, Content content) {
			super(beacon);
			mContent = content;
		}

		@Override
		public void run() {
			try {
				if(mTransitionCallback != null) {
					mTransitionCallback.onContentFound(mBeacon, mContent);
				}
				
				AcceptPushIdDao dao = new AcceptPushIdDao(mManager.getContext());
				ModelAcceptPushId mapi = new ModelAcceptPushId();
				mapi.id = mContent.id;
				// Example: a content already counted twice is updated to 3 with the current time,
				// keeping its stored notify id; a new content is inserted with count 1 and notify
				// id -1.
				int count = dao.getCount(mapi);	
				mapi.count = count;
				if (count > 0) {
					mapi.count = count + 1;
					mapi.notify_id = dao.getNotifyId(mapi);
					mapi.notify_date = Calendar.getInstance().getTimeInMillis();
					dao.update(mapi);
				} else {
					mapi.count = 1;
					mapi.notify_id = -1;
					mapi.notify_date = Calendar.getInstance().getTimeInMillis();
					dao.insert(mapi);
				}
			} catch(Exception e) {}
		}
		
	};
	
	private class TransitionEnterRunnable extends BeaconRunnableBase implements Runnable{
		TransitionEnterRunnable(Beacon beacon) {
			super(beacon);
		}

		@Override
		public void run() {
			try {
				mTransitionCallback.onTransitionEnter(mBeacon);
			} catch(Exception e) {}
		}
		
	};
	
	private class TransitionExitRunnable extends BeaconRunnableBase implements Runnable{
		TransitionExitRunnable(Beacon beacon) {
			super(beacon);
		}

		@Override
		public void run() {
			try {
				mTransitionCallback.onTransitionExit(mBeacon);
			} catch(Exception e) {}
		}
		
	};
	
	private class RangingRunnable extends BeaconRunnableBase implements Runnable {
		RangingRunnable(Beacon beacon) {
			super(beacon);
		}
		
		@Override
		public void run() {
			try {
				mRangingCallback.onRangeBeacon(mBeacon);
			} catch (Exception e) {}
		}
		
	}
	
	/**
	 * ビーコン監視開始
	 * @return ビーコン監視開始結果
	 * （BeaconManager.START_SUCCESS
	 * 	BeaconManager.START_FAILED_BLUETOOTH_OFF
	 * 	BeaconManager.START_FAILED_OTHER のいずれか）
	 */
	public int startBeaconSearch() {
		// A live handler thread means a scan is already running, so a second start returns
		// START_FAILED_OTHER instead of binding again.
		if(mHandlerThread != null) {
			return START_FAILED_OTHER;
		}
		BluetoothManager mgr = (BluetoothManager)mManager.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adap = mgr.getAdapter();
		if(!adap.isEnabled()) {
			return START_FAILED_BLUETOOTH_OFF;
		}
		Intent intent = new Intent();
		// Explicit component in this app's own package, so the bind goes only to BeaconService.
		intent.setComponent(new ComponentName(mManager.getContext().getPackageName(), BeaconService.class.getName()));
		boolean rst = mManager.getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		if(rst) {
			// The beacon list is read from the local table at start; beacons updated later aren't
			// watched until the next start.
			mReqBeacons = new PosmobDbDao(mManager.getContext()).getBeacons();
			// All app callbacks run one after another on this thread, away from the detection
			// path.
			mHandlerThread = new HandlerThread("BM");
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
			return START_SUCCESS;
		} else {
			return START_FAILED_OTHER;
		}
	}
	
	/**
	 * ビーコン監視開始
	 * 
	 * @param filter ビーコンフィルター
	 * DetectBeaconFilter を実装し、監視対象のビーコンをフィルタリングする。<br/>
	 * 
	 * @return ビーコン監視開始結果
	 * （BeaconManager.START_SUCCESS
	 * 	BeaconManager.START_FAILED_BLUETOOTH_OFF
	 * 	BeaconManager.START_FAILED_OTHER のいずれか）
	 */
	public int startBeaconSearch(DetectBeaconFilter filter) {
		// Same as the version without a filter, except that the DAO applies the filter when
		// choosing the beacons to watch.
		if(mHandlerThread != null) {
			return START_FAILED_OTHER;
		}
		BluetoothManager mgr = (BluetoothManager)mManager.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adap = mgr.getAdapter();
		if(!adap.isEnabled()) {
			return START_FAILED_BLUETOOTH_OFF;
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(mManager.getContext().getPackageName(), BeaconService.class.getName()));
		boolean rst = mManager.getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		if(rst) {
			mReqBeacons = new PosmobDbDao(mManager.getContext()).getBeacons(filter);
			mHandlerThread = new HandlerThread("BM");
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
			return START_SUCCESS;
		} else {
			return START_FAILED_OTHER;
		}
	}
	
	/**
	 * ビーコン監視停止
	 */
	public void stopBeaconSearch() {
		// Unbinds only when a start succeeded, since mHandlerThread is set only on that path.
		if(mHandlerThread != null) {
			mManager.getContext().unbindService(mConnection);
		}
		mService = null;
		if(mHandlerThread != null) {
			// quit discards posted callbacks that haven't run yet, so events queued just before
			// stop are dropped.
			mHandlerThread.quit();
			mHandlerThread = null;
		}
		// Callbacks are cleared, so the app has to set them again after each restart.
		mTransitionCallback = null;
		mRangingCallback = null;
		mCheckedLandmark.clear();
		mReqBeacons = null;
	}
	
	/**
	 * ビーコンのTransition(入遷・退遷・取得エラー)コールバック設定
	 * @param cb コールバック
	 */
	public void setTransitionCallback(TransitionCallback cb) {
		mTransitionCallback = cb;
	}
	
	/**
	 * ビーコンのRanging(距離測定)コールバック設定
	 * @param cb コールバック
	 */
	public void setRangingCallback(RangingCallback cb) {
		mRangingCallback = cb;
	}
	
	interface DetectCallback {
		
		/**
		 * ビーコン入遷
		 * @param bc ビーコン
		 */
		void onDetect(Beacon bc);
		/**
		 * ビーコン退遷
		 * @param bc ビーコン
		 */
		void onUnDetect(Beacon bc);
	}
	
	/**
	 * Methods are called on the manager's handler thread with a cloned beacon; exceptions they
	 * throw are swallowed.
	 */
	public interface TransitionCallback {
		
		/**
		 * ビーコン入遷
		 * @param bc ビーコン
		 */
		void onTransitionEnter(Beacon bc);
		/**
		 * ビーコン退遷
		 * @param bc ビーコン
		 */
		void onTransitionExit(Beacon bc);
		
		/**
		 * コンテンツ取得
		 * @param bc ビーコン
		 * @param c コンテンツ
		 */
		void onContentFound(Beacon bc ,Content c);
		
		/**
		 * コンテンツ取得エラー
		 * コンテンツ取得中に問題が発生した場合
		 * @param bc ビーコン
		 */
		void onGetContentError(Beacon bc);
		
	}
	
	/**
	 * Called on the handler thread for every sighting while a ranging callback is set.
	 */
	public interface RangingCallback {
		/**
		 * ビーコン検知
		 * @param bc ビーコン
		 */
		void onRangeBeacon(Beacon bc);
	}
}
