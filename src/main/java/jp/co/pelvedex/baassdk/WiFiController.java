/*
 * Brings the local Wi-Fi table up to date with the server's list, asking only for changes since
 * the last_get timestamp stored in preferences. SYNCUpdateWifiList blocks and returns the outcome,
 * while updateWifiList delivers it through a callback; both parse the same way. The response file
 * is streamed with JsonReader, reading its result code, its new last_get value and a response
 * array. Entries with an empty ssid are deleted and the others are inserted. A non-zero result or
 * a parse error queues a retry and leaves the stored timestamp alone. On success the file is
 * deleted and the timestamp moves forward to the server's last_get.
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
import java.util.List;

final class WiFiController {
    private static final String TAG = WiFiController.class.getSimpleName();
    /**
     * Preferences key for the server-supplied last_get of the last successful sync; the next
     * request sends it back as its lower bound.
     */
    static final String NBSDK_PREF_WIFI_LASTUPDATE = "pref_wifi_lastupdate";

    private NswBaaSManager mManager = null;
    private Gson mGson = null;
    /**
     * Connections that cancel() stops together; every access goes through a lock on this list.
     */
    private List<UtilHttpConnect> mHttpList = null;

    private PrefsController mPrefs = null;
    private ApiController mApi = null;

    WiFiController(NswBaaSManager manager){
        mManager = manager;
        mPrefs = mManager.getPrefsController();
        // The date format matches the "yyyy/MM/dd HH:mm:ss" strings that the WiFi records carry.
        mGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
        mHttpList = new ArrayList<UtilHttpConnect>();
        mApi = mManager.getApiController();
    }

    /**
     * Receives true only when the file was parsed, the result was 0 and the new timestamp was
     * stored.
     */
    interface WifiCallbackListener{
        void onCallBack(boolean success);
    }

    /**
     * Returns true only on full success. It returns false with no retry and no error report when
     * the API gives no file, and false after queuing a retry on a bad result or a parse error.
     */
    boolean SYNCUpdateWifiList() {
        boolean isSuccess = false;

        // This runs before the request, so the check date changes whether or not the sync
        // succeeds.
        mManager.updateCheckWifiDate();

        List<ModelSendGetWfReq> list = new ArrayList<ModelSendGetWfReq>();
        ModelSendGetWfReq s = new ModelSendGetWfReq();
        // With no stored value the epoch default is sent, so the first run asks for the whole
        // list.
        s.last_get = mPrefs.getString(NBSDK_PREF_WIFI_LASTUPDATE, "1970/01/01 00:00:00");
        list.add(s);

        // Blocking request; a null return means there is no response file to parse.
        File file = mApi.SYNCdoGetWf(list);

        if (file != null) {

            // The -1 sentinel makes a response without a "result" key count as a failure.
            int result = -1;
            String last_get = "";
            InputStreamReader inputStream = null;
            try {
                inputStream = new InputStreamReader(new FileInputStream(file));
                JsonReader jsonReader = new JsonReader(inputStream);

                // Keys may come in any order; unknown keys are skipped with skipValue so the
                // reader stays aligned.
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();

                    if (name.equals("result")) {
                        result = jsonReader.nextInt();
                    } else if (name.equals("last_get")) {
                        last_get = jsonReader.nextString();
                    } else if (name.equals("response")) {
                        jsonReader.beginArray();
                        PosmobDbDao db = new PosmobDbDao(mManager.getContext());
                        while (jsonReader.hasNext()) {
                            // Each array element is bound and written to the database one at a
                            // time, so the whole list is never held in memory.
                            WiFi bea = mGson.fromJson(jsonReader, WiFi.class);

                            // An empty or null ssid marks a deletion and not an insert.
                            if (TextUtils.isEmpty(bea.ssid)) {
                                db.deleteWifi(bea);
                            } else {
                                db.insertWifi(bea);
                            }
                        }
                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();

                // The result is checked only after the whole object has been read, so database
                // writes already made stay. The timestamp is not advanced, so the retry asks again
                // for the same range.
                if (result != 0) {
                    mManager.getRetryController().addWifiListRetry();
                    jsonReader.close();
                    return false;
                }

                jsonReader.close();
            } catch (Exception ex) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                mApi.doError(getErrorRequest(ex.getMessage() + " SYNCUpdateWifiList()"));

                mManager.getRetryController().addWifiListRetry();
                return false;
            }
            // If the response had no last_get key, the empty string set above is what gets stored.
            file.delete();
            isSuccess = true;
            SharedPreferences.Editor editor = mPrefs.startEdit();
            mPrefs.putString(editor, NBSDK_PREF_WIFI_LASTUPDATE, last_get);
            mPrefs.endEdit(editor);
        }
        return isSuccess;
    }

    /**
     * Asynchronous form of SYNCUpdateWifiList with the same parsing and retry rules. The outcome
     * goes to wfCallback, which may be null.
     */
    void updateWifiList(final WifiCallbackListener wfCallback) {
        mManager.updateCheckWifiDate();

        List<ModelSendGetWfReq> list = new ArrayList<ModelSendGetWfReq>();
        ModelSendGetWfReq s = new ModelSendGetWfReq();
        s.last_get = mPrefs.getString(NBSDK_PREF_WIFI_LASTUPDATE, "1970/01/01 00:00:00");
        list.add(s);

        // Everything in this callback runs when the API hands back the response file.
        mApi.doGetWf(list, new ApiController.ApiFileCallbackListener() {
            @Override
            public void onCallBack(File file) {
                if (file != null) {
                    int result = -1;
                    String last_get = "";
                    InputStreamReader inputStream = null;
                    try {
                        inputStream = new InputStreamReader(new FileInputStream(file));
                        JsonReader jsonReader = new JsonReader(inputStream);

                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String name = jsonReader.nextName();

                            if (name.equals("result")) {
                                result = jsonReader.nextInt();
                            } else if (name.equals("last_get")) {
                                last_get = jsonReader.nextString();
                            } else if (name.equals("response")) {
                                jsonReader.beginArray();
                                PosmobDbDao db = new PosmobDbDao(mManager.getContext());
                                while (jsonReader.hasNext()) {
                                    WiFi bea = mGson.fromJson(jsonReader, WiFi.class);

                                    if (TextUtils.isEmpty(bea.ssid)) {
                                        db.deleteWifi(bea);
                                    } else {
                                        db.insertWifi(bea);
                                    }
                                }
                                jsonReader.endArray();
                            } else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();

                        if (result != 0) {
                            mManager.getRetryController().addWifiListRetry();
                            jsonReader.close();
                            if (wfCallback != null) wfCallback.onCallBack(false);
                            return;
                        }

                        jsonReader.close();
                    } catch (Exception ex) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                        mApi.doError(getErrorRequest(ex.getMessage() + " updateWifiList()"));

                        mManager.getRetryController().addWifiListRetry();
                        if (wfCallback != null) wfCallback.onCallBack(false);
                        return;
                    }
                    file.delete();
                    SharedPreferences.Editor editor = mPrefs.startEdit();
                    mPrefs.putString(editor, NBSDK_PREF_WIFI_LASTUPDATE, last_get);
                    mPrefs.endEdit(editor);
                    if (wfCallback != null) wfCallback.onCallBack(true);
                    return;
                }
                // A null file reports false without queuing a retry or sending an error report.
                if (wfCallback != null) wfCallback.onCallBack(false);
            }
        });
    }

    /**
     * Cancels each registered connection while holding the list's lock; any exception is ignored,
     * so this never throws.
     */
    void cancel(){
        try {
            synchronized (mHttpList) {
                for (UtilHttpConnect httpConn : mHttpList) {
                    httpConn.cancel();
                }
            }
        }catch(Exception ex){

        }
    }

    /**
     * Reads the stored Wi-Fi rows straight from the database, with no network call.
     */
    List<WiFi> loadWifiList() {
        PosmobDbDao db = new PosmobDbDao(mManager.getContext());
        return db.getWifi();
    }

    /**
     * Wraps one message in a single-element list, the shape that doError takes.
     */
    List<ModelSendErrorReq> getErrorRequest(String errorString) {
        List<ModelSendErrorReq> list = new ArrayList<ModelSendErrorReq>();
        ModelSendErrorReq err = new ModelSendErrorReq();
        err.error = errorString;
        list.add(err);
        return list;
    }
}
