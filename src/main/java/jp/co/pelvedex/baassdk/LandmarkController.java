/*
 * Keeps the local landmark table and each landmark's data folder in step with the server. The four
 * update methods share one flow: they request changes since a last_get timestamp, stream-parse the
 * returned JSON file, and write landmarks to the database in batches of at most 500. Records
 * without lastuddt are deleted, together with their folders, and the server's last_get is stored
 * for the next incremental call. A parse exception or a non-zero result queues a retry through the
 * manager's retry controller. getLandmarkDataDir downloads and unzips one landmark's data on a
 * worker thread, registering each connection in mHttpList so that cancel() can abort it.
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
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelvedex.baassdk.customers.CustomerData;

/**
 * ランドマーク関連を管理します。
 *
 * LandmarkController
 */
final class LandmarkController {
	private static final String TAG = "LandmarkController";
	/**
	 * Preference key holding the server-supplied last_get string; incremental updates send it as
	 * their starting point, and every successful update overwrites it. When it is unset, the epoch
	 * string is sent so everything is fetched.
	 */
	static final String NBSDK_PREF_LANDMARK_LASTUPDATE = "pref_landmark_lastupdate";
	/**
	 * Folder under the app's external files dir; each landmark's unzipped data lives in
	 * nbsdk_lm/<landmark id>.
	 */
	private static final String NBSDK_LANDMARK_DATA_FOLDER = "nbsdk_lm";

	/**
	 * マネージャのインスタンス
	 */
	private NswBaaSManager mManager;

	/**
	 * 設定のコントローラ
	 */
	private PrefsController mPrefs = null;

	/**
	 * APIのコントローラ
	 */
	private ApiController mApi = null;

	/**
	 * JSON変換
	 */
	private Gson mGson = null;

	/**
	 * 通信リスト
	 */
	private List<UtilHttpConnect> mHttpList = null;

	/**
	 * コンストラクタ
	 * @param manager マネージャのインスタンス
	 */
	LandmarkController(NswBaaSManager manager) {
		this.mManager = manager;
		this.mPrefs = mManager.getPrefsController();
		// The pattern must match the server's date strings so that fields such as lastuddt
		// deserialize into Date values during parsing.
		this.mGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
		// Shared between download threads and cancel(); every access to it is synchronized on the
		// list itself.
		this.mHttpList = new ArrayList<>();
		this.mApi = mManager.getApiController();
	}
	
	/**
	 * 停止します。
	 */
	void cancel() {
		// Aborts the downloads registered by getLandmarkDataDir; a connection stays in the list
		// only while its requestSync call is running.
		try {
			synchronized (this.mHttpList) {
				for (UtilHttpConnect con : this.mHttpList) {
					con.cancel();
				}				
			}
		} catch (Exception e) {}
	}
	
	/**
	 * ランドマーク一覧を読み込みます。
	 * @return ランドマークリスト
	 */
	List<Landmark> loadLandmarkList(boolean isBackground) {
		// A new DAO is made per call; isBackground is passed straight through to the query.
		PosmobDbDao dbDao = new PosmobDbDao(this.mManager.getContext());
		return dbDao.getLandmarks(isBackground);
	}
	
	/**
	 * ランドマークデータディレクトリを取得します。
	 * @param lmId ランドマークID
	 * @param callback データディレクトリ
	 */
	void getLandmarkDataDir(final String lmId, final GetLandmarkDataDirCallback callback) {
		// The callback receives the data folder or null, and it runs on this worker thread, not on
		// the caller's.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PosmobDbDao dbDao = new PosmobDbDao(mManager.getContext());
					Landmark lm = dbDao.getLandmark(lmId);
					if (lm != null && lm.dataurl != null && !TextUtils.isEmpty(lm.dataurl)) {					
						// ローカルのIDと更新日付を比較する
						File dataDir = new File(mManager.getContext().getExternalFilesDir(null), NBSDK_LANDMARK_DATA_FOLDER + "/" + lm.id);
						// Cache hit test: after a successful unzip the folder's mtime is set to
						// lm.lastuddt, so a newer server timestamp forces a download. Example:
						// mtime 1000 with lastuddt 2000 downloads again; lastuddt 1000 reuses the
						// folder.
						if (dataDir.exists() && (dataDir.lastModified() >= lm.lastuddt.getTime())) {
							callback.onLandmarkDataDirCallback(dataDir);
						} else {
							UtilHttpConnect con = new UtilHttpConnect();
							UtilHttpConnect.Request request = new UtilHttpConnect.Request();
							request.url = lm.dataurl;
							request.method = "get";
							request.isFileCache = true;
							request.fileCacheDir = mManager.getContext().getCacheDir();
							// Registered so that cancel() can reach it, and removed once
							// requestSync returns with any response.
							synchronized (mHttpList) {
								mHttpList.add(con);	
							}
							// ダウンロード
							UtilHttpConnect.Response response = con.requestSync(request);
							synchronized (mHttpList) {
								mHttpList.remove(con);								
							}
							if (response.code == HttpURLConnection.HTTP_OK && 
								TextUtils.isEmpty(response.error) &&
								response.value != null) {						
								// The old contents are wiped before unzipping, so files dropped
								// from the new archive do not linger.
								UtilZip.deleteAllFiles(dataDir);
								dataDir.mkdirs();
								if (UtilZip.getAllEntryDec((File)response.value, dataDir) == false) {
									callback.onLandmarkDataDirCallback(null);
									return;
								}
								// This stamp is the value the freshness check above compares
								// against.
								dataDir.setLastModified(lm.lastuddt.getTime());
								callback.onLandmarkDataDirCallback(dataDir);
							} else {
								callback.onLandmarkDataDirCallback(null);
							}							
						}
					} else {
						callback.onLandmarkDataDirCallback(null);
					}
				} catch (Exception e) {
					callback.onLandmarkDataDirCallback(null);
				}
			}
		});
		th.start();
	}
	
	/**
	 * ランドマーク一覧の更新を行います。
	 */
	void updateLandmarkList(final LandmarkCallbackListener lmCallback) {
		mManager.updateCheckLandmarkDate();
		// リクエストを作成する
		List<ModelSendGetLmReq> requestList = new ArrayList<>();
		ModelSendGetLmReq mdlObj;
		mdlObj = new ModelSendGetLmReq();
		// Incremental request: sends the stored last_get, or the epoch string on first run.
		mdlObj.last_get = mPrefs.getString(NBSDK_PREF_LANDMARK_LASTUPDATE, "1970/01/01 00:00:00");
		requestList.add(mdlObj);
		// APIを呼び出す
		mApi.doGetLm(requestList, new ApiController.ApiFileCallbackListener() {
			@Override
			public void onCallBack(File file) {
				if (file != null) {
					int result = -1;
					String lastGet = "";
					InputStreamReader isr = null;
					try {
						isr = new InputStreamReader(new FileInputStream(file));
						JsonReader reader = new JsonReader(isr);
						// Expected shape: an object with result (int), last_get (string) and
						// response (array), with other keys skipped. result is checked only after
						// the whole object is read, so records are already written even when it is
						// non-zero.
						reader.beginObject();
						while (reader.hasNext()) {
							String name = reader.nextName();
							if (name.equals("result")) {
								result = reader.nextInt();
							} else if (name.equals("last_get")) {
								lastGet = reader.nextString();
							} else if (name.equals("response")) {
								reader.beginArray();
								PosmobDbDao dbDao = new PosmobDbDao(mManager.getContext());
								List<Landmark> lmList = new ArrayList<>();
								while (reader.hasNext()) {
									Landmark lm = mGson.fromJson(reader, Landmark.class);
									// A null lastuddt marks a deletion. The pending batch is
									// flushed first so that writes keep the array order. Example:
									// [A, B(deleted), C] inserts A, deletes B and its folder, then
									// inserts C.
									if (lm.lastuddt == null) {
										if (lmList.size() > 0) {
											dbDao.bulkInsertLandmarks(lmList);
											lmList.clear();	
										}
										dbDao.deleteLandmark(lm);
										deleteOutIdFolders(lm);
										continue;
									}
									// Optional: descr is replaced by prefectures parsed from
									// textdata as JSON. A parse failure is ignored and leaves
									// descr as received.
									if (mPrefs.getBoolean("pref_lm_json_to_desc_enable", false)) {
										try {
											CustomerData customerData = mGson.fromJson(lm.textdata, CustomerData.class);
											lm.descr = customerData.prefectures;
										} catch (Exception e) {}
									}
									lmList.add(lm);
									// Batching example: 1,203 records are written as 500, 500,
									// then the last 203 after the loop.
									if (lmList.size() >= 500) {
										dbDao.bulkInsertLandmarks(lmList);
										lmList.clear();
									}
								}
								if (lmList.size() > 0) {
									dbDao.bulkInsertLandmarks(lmList);
								}	
								reader.endArray();
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						// 0 means success. Otherwise a retry is queued, the listener gets false,
						// and last_get is not saved, so the next incremental call starts from the
						// same point.
						if (result != 0) {
							mManager.getRetryController().addLandmarkListRetry();
							reader.close();
							if (lmCallback != null) {
								lmCallback.onCallBack(false);
							}
							return;
						} else {
							reader.close();
						}
					} catch (Exception e) {
						// Sends the exception message, tagged with the method name, through
						// doError, closes the stream, queues a retry and reports false.
						mApi.doError(getErrorRequest(e.getMessage() + " updateLandmarkList()"));
						if (isr != null) {
							try { isr.close(); } catch (Exception ce) {}
						}
						mManager.getRetryController().addLandmarkListRetry();
						if (lmCallback != null) {
							lmCallback.onCallBack(false);
						}
						return;
					}
					// On success the temporary response file is deleted and the new last_get is
					// committed before the listener is told true.
					file.delete();
					SharedPreferences.Editor editor = mPrefs.startEdit();
					mPrefs.putString(editor, NBSDK_PREF_LANDMARK_LASTUPDATE, lastGet);
					mPrefs.endEdit(editor);
					if (lmCallback != null) {
						lmCallback.onCallBack(true);
					}
				} else {		
					// A null file reports false without queuing a retry.
					if (lmCallback != null) {
						lmCallback.onCallBack(false);
					}
				}
			}
		});
	}
	
	/**
	 * SYNCランドマーク一覧の更新を行います。
	 */
	boolean SYNCUpdateLandmarkList() {
		// Same flow as updateLandmarkList, but it blocks the calling thread and returns true only
		// when the file parsed with result 0.
		mManager.updateCheckLandmarkDate();
		// リクエストを作成する
		List<ModelSendGetLmReq> requestList = new ArrayList<>();
		ModelSendGetLmReq mdlObj;
		mdlObj = new ModelSendGetLmReq();
		mdlObj.last_get = mPrefs.getString(NBSDK_PREF_LANDMARK_LASTUPDATE, "1970/01/01 00:00:00");
		requestList.add(mdlObj);
		// APIを呼び出す
		File file = mApi.SYNCdoGetLm(requestList);	
		if (file != null) {
			int result = -1;
			String lastGet = "";
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(new FileInputStream(file));
				JsonReader reader = new JsonReader(isr);
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("result")) {
						result = reader.nextInt();
					} else if (name.equals("last_get")) {
						lastGet = reader.nextString();
					} else if (name.equals("response")) {
						reader.beginArray();
						PosmobDbDao dbDao = new PosmobDbDao(mManager.getContext());
						List<Landmark> lmList = new ArrayList<>();
						while (reader.hasNext()) {
							Landmark lm = mGson.fromJson(reader, Landmark.class);
							if (lm.lastuddt == null) {
								if (lmList.size() > 0) {
									dbDao.bulkInsertLandmarks(lmList);
									lmList.clear();	
								}
								dbDao.deleteLandmark(lm);
								deleteOutIdFolders(lm);
								continue;
							}
							if (mPrefs.getBoolean("pref_lm_json_to_desc_enable", false)) {
								try {
									CustomerData customerData = mGson.fromJson(lm.textdata, CustomerData.class);
									lm.descr = customerData.prefectures;
								} catch (Exception e) {}
							}
							lmList.add(lm);
							if (lmList.size() >= 500) {
								dbDao.bulkInsertLandmarks(lmList);
								lmList.clear();
							}
						}
						if (lmList.size() > 0) {
							dbDao.bulkInsertLandmarks(lmList);
						}	
						reader.endArray();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				if (result != 0) {
					mManager.getRetryController().addLandmarkListRetry();
					reader.close();
					return false;
				} else {
					reader.close();
				}
			} catch (Exception e) {
				mApi.doError(getErrorRequest(e.getMessage() + " SYNCUpdateLandmarkList()"));
				if (isr != null) {
					try { isr.close(); } catch (Exception ce) {}
				}
				mManager.getRetryController().addLandmarkListRetry();
				return false;
			}
			file.delete();
			SharedPreferences.Editor editor = mPrefs.startEdit();
			mPrefs.putString(editor, NBSDK_PREF_LANDMARK_LASTUPDATE, lastGet);
			mPrefs.endEdit(editor);
			return true;
		}
		// A null file returns false without queuing a retry.
		return false;
	}
	
	/**
	 * ランドマーク一覧の強制全件取得を行います。
	 */
	void updateForceAllLandmarkList(final LandmarkCallbackListener lmCallback) {
		// Full refresh: last_get is fixed at the epoch and the stored value is ignored.
		mManager.updateCheckLandmarkDate();
		// リクエストを作成する
		List<ModelSendGetLmReq> requestList = new ArrayList<>();
		ModelSendGetLmReq mdlObj;
		mdlObj = new ModelSendGetLmReq();
		mdlObj.last_get = "1970/01/01 00:00:00";
		requestList.add(mdlObj);
		// APIを呼び出す
		mApi.doAllGetLm(requestList, new ApiController.ApiFileCallbackListener() {
			@Override
			public void onCallBack(File file) {
				if (file != null) {
					int result = -1;
					String lastGet = "";
					InputStreamReader isr = null;
					try {
						isr = new InputStreamReader(new FileInputStream(file));
						JsonReader reader = new JsonReader(isr);
						reader.beginObject();
						while (reader.hasNext()) {
							String name = reader.nextName();
							if (name.equals("result")) {
								result = reader.nextInt();
							} else if (name.equals("last_get")) {
								lastGet = reader.nextString();
							} else if (name.equals("response")) {
								reader.beginArray();
								PosmobDbDao dbDao = new PosmobDbDao(mManager.getContext());
								// The whole table is cleared when the response key is reached,
								// before any record is inserted. Rows are therefore gone even if
								// parsing fails later.
								dbDao.deleteAllLandmark();
								List<Landmark> lmList = new ArrayList<>();
								while (reader.hasNext()) {
									Landmark lm = mGson.fromJson(reader, Landmark.class);
									if (lm.lastuddt == null) {
										if (lmList.size() > 0) {
											dbDao.bulkInsertLandmarks(lmList);
											lmList.clear();	
										}
										dbDao.deleteLandmark(lm);
										deleteOutIdFolders(lm);
										continue;
									}
									if (mPrefs.getBoolean("pref_lm_json_to_desc_enable", false)) {
										try {
											CustomerData customerData = mGson.fromJson(lm.textdata, CustomerData.class);
											lm.descr = customerData.prefectures;
										} catch (Exception e) {}
									}
									lmList.add(lm);
									if (lmList.size() >= 500) {
										dbDao.bulkInsertLandmarks(lmList);
										lmList.clear();
									}
								}
								if (lmList.size() > 0) {
									dbDao.bulkInsertLandmarks(lmList);
								}	
								reader.endArray();
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						if (result != 0) {
							// Queues a full-list retry rather than the incremental one.
							mManager.getRetryController().addAllLandmarkListRetry();
							reader.close();
							if (lmCallback != null) {
								lmCallback.onCallBack(false);
							}
							return;
						} else {
							reader.close();
						}
					} catch (Exception e) {
						mApi.doError(getErrorRequest(e.getMessage() + " updateForceAllLandmarkList()"));
						if (isr != null) {
							try { isr.close(); } catch (Exception ce) {}
						}
						mManager.getRetryController().addAllLandmarkListRetry();
						if (lmCallback != null) {
							lmCallback.onCallBack(false);
						}
						return;
					}
					file.delete();
					SharedPreferences.Editor editor = mPrefs.startEdit();
					// The server's last_get is still saved, so later incremental updates continue
					// from this full fetch.
					mPrefs.putString(editor, NBSDK_PREF_LANDMARK_LASTUPDATE, lastGet);
					mPrefs.endEdit(editor);
					if (lmCallback != null) {
						lmCallback.onCallBack(true);
					}
				} else {		
					if (lmCallback != null) {
						lmCallback.onCallBack(false);
					}
				}
			}
		});
	}
	
	/**
	 * SYNCランドマーク一覧の強制全件取得を行います。
	 * true:成功 false:失敗
	 */
	boolean SYNCUpdateForceAllLandmarkList() {
		// Blocking variant of updateForceAllLandmarkList, with the same table clearing and
		// full-list retries.
		mManager.updateCheckLandmarkDate();
		// リクエストを作成する
		List<ModelSendGetLmReq> requestList = new ArrayList<>();
		ModelSendGetLmReq mdlObj;
		mdlObj = new ModelSendGetLmReq();
		mdlObj.last_get = "1970/01/01 00:00:00";
		requestList.add(mdlObj);
		// APIを呼び出す
		File file = mApi.SYNCdoAllGetLm(requestList);	
		if (file != null) {
			int result = -1;
			String lastGet = "";
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(new FileInputStream(file));
				JsonReader reader = new JsonReader(isr);
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("result")) {
						result = reader.nextInt();
					} else if (name.equals("last_get")) {
						lastGet = reader.nextString();
					} else if (name.equals("response")) {
						reader.beginArray();
						PosmobDbDao dbDao = new PosmobDbDao(mManager.getContext());
						dbDao.deleteAllLandmark();
						List<Landmark> lmList = new ArrayList<>();
						while (reader.hasNext()) {
							Landmark lm = mGson.fromJson(reader, Landmark.class);
							if (lm.lastuddt == null) {
								if (lmList.size() > 0) {
									dbDao.bulkInsertLandmarks(lmList);
									lmList.clear();	
								}
								dbDao.deleteLandmark(lm);
								deleteOutIdFolders(lm);
								continue;
							}
							if (mPrefs.getBoolean("pref_lm_json_to_desc_enable", false)) {
								try {
									CustomerData customerData = mGson.fromJson(lm.textdata, CustomerData.class);
									lm.descr = customerData.prefectures;
								} catch (Exception e) {}
							}
							lmList.add(lm);
							if (lmList.size() >= 500) {
								dbDao.bulkInsertLandmarks(lmList);
								lmList.clear();
							}
						}
						if (lmList.size() > 0) {
							dbDao.bulkInsertLandmarks(lmList);
						}	
						reader.endArray();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				if (result != 0) {
					mManager.getRetryController().addAllLandmarkListRetry();
					reader.close();
					return false;
				} else {
					reader.close();
				}
			} catch (Exception e) {
				mApi.doError(getErrorRequest(e.getMessage() + " SYNCUpdateForceAllLandmarkList()"));
				if (isr != null) {
					try { isr.close(); } catch (Exception ce) {}
				}
				mManager.getRetryController().addAllLandmarkListRetry();
				return false;
			}
			file.delete();
			SharedPreferences.Editor editor = mPrefs.startEdit();
			mPrefs.putString(editor, NBSDK_PREF_LANDMARK_LASTUPDATE, lastGet);
			mPrefs.endEdit(editor);
			return true;
		}
		return false;
	}
	
	/**
	 * 指定ランドマークのデータフォルダを削除します。
	 * @param lm 削除対象のランドマーク
	 */
	private void deleteOutIdFolders(Landmark lm) {
		// Scans nbsdk_lm for a child named exactly lm.id, deletes it recursively and stops at the
		// first match. Nothing happens if the folder does not exist.
		File dataDir = new File(mManager.getContext().getExternalFilesDir(null), NBSDK_LANDMARK_DATA_FOLDER);
		if (dataDir.exists()) {
			for (String name : dataDir.list()) {
				if (lm.id.equals(name)) {
					UtilZip.deleteAllFiles(new File(dataDir, name));
					return;
				}
			}
		}
	}
	
	/**
	 * Wraps the message in a one-element request list, the form doError takes.
	 */
	List<ModelSendErrorReq> getErrorRequest(String msg) {
		List<ModelSendErrorReq> reqList = new ArrayList<>();
		ModelSendErrorReq errReq = new ModelSendErrorReq();
		errReq.error = msg;
		reqList.add(errReq);
		return reqList;
	}
	
	/**
	 * true means the file parsed with result 0 and last_get was saved; false covers a missing
	 * file, a non-zero result or an exception.
	 */
	interface LandmarkCallbackListener {
		void onCallBack(boolean result);
	}
}
