/*
 * Keeps the local beacon table in step with the server by asking for changes made since the stored
 * "last_get" stamp and then applying them. The blocking method and the callback method do the same
 * work. Each sends one request, stream-parses the response file, inserts beacons that have a uuid
 * and deletes those that don't, then saves the new stamp. A non-zero result or a parse failure
 * queues a retry with the retry controller and leaves the stamp unchanged. loadBeaconList only
 * reads the table back.
 */
package jp.co.pelvedex.baassdk;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class BeaconController {
	final static String NBSDK_PREF_BEACON_LASTUPDATE = "pref_beacon_lastupdate";
	private final static String TAG = "BeaconController";
	private NswBaaSManager mManager = null;
	private Gson mGson = null;
	private List<UtilHttpConnect> mHttpList = null;
	private PrefsController mPrefs = null;
	private ApiController mApi = null;

	/**
	 * コンストラクタ
	 * @param manager NswBaaSManager
	 */
	BeaconController(NswBaaSManager manager) {
		mManager = manager;
		mPrefs = mManager.getPrefsController();
		// Date fields in the beacon JSON are parsed with the same pattern as the stored last_get
		// stamp.
		mGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
		mHttpList = new ArrayList<UtilHttpConnect>();
		mApi = manager.getApiController();
	}

	/**
	 * ビーコンリストを最新にする
	 * 同期で動作する
	 * @return true:成功 false:失敗
	 */
	boolean SYNCUpdateBeaconList() {
		mManager.updateCheckBeaconDate();
		
		List<ModelSendGetBcReq> reqs = new ArrayList<ModelSendGetBcReq>();
		ModelSendGetBcReq req = new ModelSendGetBcReq();
		// With no stamp stored yet, the epoch default asks for every beacon, so the first run
		// fetches the whole list.
		req.last_get = mPrefs.getString(NBSDK_PREF_BEACON_LASTUPDATE, "1970/01/01 00:00:00");
		reqs.add(req);
		// The response body arrives as a file, or null when there is none; null goes straight to
		// false with no retry queued.
		File resFile = mApi.SYNCdoGetBc(reqs);
		if(resFile != null) {
			int result = -1;
			String last_get = "";
			InputStreamReader in = null;
			try {
				in = new InputStreamReader(new FileInputStream(resFile));
				JsonReader reader = new JsonReader(in);
				// The file is read as a stream, so beacons are applied one at a time rather than
				// loaded whole; keys may come in any order and unknown keys are skipped.
				reader.beginObject();
				while(reader.hasNext()) {
					String name = reader.nextName();
					if(name.equals("result")) {
						result = reader.nextInt();
					} else if(name.equals("last_get")) {
						last_get = reader.nextString();
					} else if(name.equals("response")) {
						reader.beginArray();
						PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
						while(reader.hasNext()) {
							Beacon  bc = mGson.fromJson(reader, Beacon.class);
							// An entry with an empty uuid counts as a removal of that beacon; any
							// other entry is inserted.
							if(TextUtils.isEmpty(bc.uuid)){
								dao.deleteBeacon(bc);
							} else {
								dao.insertBeacon(bc);
							}
						}
						reader.endArray();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				
				// result stays -1 when the key is missing, so a response without it also fails;
				// beacon rows already written stay, but the stamp is not advanced, so the next
				// call asks again from the old stamp.
				if(result != 0) {
					mManager.getRetryController().addBeaconListRetry();
					reader.close();
					return false;
				}
				reader.close();
			} catch (Exception e) {
				mApi.doError(getErrorRequest(e.getMessage() + " SYNCUpdateBeaconList()"));
				mManager.getRetryController().addBeaconListRetry();
				if(in != null) {
					try {
						in.close();
					} catch (Exception e2) {}
				}
				resFile.delete();
				return false;
			}
			resFile.delete();
			
			// Reached only after a full parse with result 0; if the response had no last_get, the
			// empty string is stored as the stamp.
			SharedPreferences.Editor editor = mPrefs.startEdit();
			mPrefs.putString(editor, NBSDK_PREF_BEACON_LASTUPDATE, last_get);
			mPrefs.endEdit(editor);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * キャンセル
	 * 
	 */
	void cancel() {
		try {
			// The list is iterated while holding its monitor, and any exception from a cancel is
			// swallowed so cancel() itself never throws.
			synchronized (mHttpList) {
				Iterator<UtilHttpConnect> iterator = mHttpList.iterator();
				while(iterator.hasNext()) {
					UtilHttpConnect conn = iterator.next();
					conn.cancel();
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Wraps the detail text in a one-element list, the shape doError takes.
	 */
	List<ModelSendErrorReq> getErrorRequest(String detail) {
		List<ModelSendErrorReq> list = new ArrayList<ModelSendErrorReq>();
		ModelSendErrorReq model = new ModelSendErrorReq();
		model.error = detail;
		list.add(model);
		return list;
	}
	
	/**
	 * ビーコンリスト取得
	 * @return ビーコンリスト
	 */
	List<Beacon> loadBeaconList() {
		// Reads only what the local table holds and never contacts the server, so run an update
		// first for fresh data.
		PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
		List<Beacon> list = dao.getBeacons();
		return list;
	}
	
	/**
	 * ビーコンリストを最新にする
	 * 非同期で動作する
	 * @param bcCallback ビーコンリスト取得後のコールバック
	 */
	void updateBeaconList(final BeaconCallbackListener bcCallback) {
		mManager.updateCheckBeaconDate();
		
		List<ModelSendGetBcReq> reqs = new ArrayList<ModelSendGetBcReq>();
		ModelSendGetBcReq req = new ModelSendGetBcReq();
		req.last_get = mPrefs.getString(NBSDK_PREF_BEACON_LASTUPDATE, "1970/01/01 00:00:00");
		reqs.add(req);
		// The callback repeats SYNCUpdateBeaconList step by step. A non-null bcCallback gets true
		// after the stamp is saved, and false on a null file, a non-zero result or an exception.
		mApi.doGetBc(reqs, new ApiController.ApiFileCallbackListener() {
			
			@Override
			public void onCallBack(File resFile) {
				if(resFile != null) {
					int result = -1;
					String last_get = "";
					InputStreamReader in = null;
					try {
						in = new InputStreamReader(new FileInputStream(resFile));
						JsonReader reader = new JsonReader(in);
						reader.beginObject();
						while(reader.hasNext()) {
							String name = reader.nextName();
							if(name.equals("result")) {
								result = reader.nextInt();
							} else if(name.equals("last_get")) {
								last_get = reader.nextString();
							} else if(name.equals("response")) {
								reader.beginArray();
								PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
								while(reader.hasNext()) {
									Beacon  bc = mGson.fromJson(reader, Beacon.class);
									if(TextUtils.isEmpty(bc.uuid)){
										dao.deleteBeacon(bc);
									} else {
										dao.insertBeacon(bc);
									}
								}
								reader.endArray();
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						
						if(result != 0) {
							mManager.getRetryController().addBeaconListRetry();
							reader.close();
							if(bcCallback != null) {
								bcCallback.onCallBack(false);
							}
							return;
						}
						reader.close();
					} catch (Exception e) {
						mApi.doError(getErrorRequest(e.getMessage() + " updateBeaconList()"));
						mManager.getRetryController().addBeaconListRetry();
						if(in != null) {
							try {
								in.close();
							} catch (Exception e2) {}
						}
						resFile.delete();
						if(bcCallback != null) {
							bcCallback.onCallBack(false);
						}
						return;
					}
					resFile.delete();
					
					SharedPreferences.Editor editor = mPrefs.startEdit();
					mPrefs.putString(editor, NBSDK_PREF_BEACON_LASTUPDATE, last_get);
					mPrefs.endEdit(editor);
					if(bcCallback != null) {
						bcCallback.onCallBack(true);
					}
				} else {
					if(bcCallback != null) {
						bcCallback.onCallBack(false);
					}
				}
			}
		});
	}
	
	
	
	/**
	 * ビーコンリスト取得コールバック
	 */
	interface BeaconCallbackListener {
		void onCallBack(boolean result);
	}
}
