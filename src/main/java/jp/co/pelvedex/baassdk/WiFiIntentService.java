/*
 * Acts on a Wi-Fi connection that WiFiStateReceiver has matched, using the matched row's id and
 * lm_id. It may log the connection, then asks the server for the content tied to that lm_id and
 * brings each item up to date in the local database. Items that are new, or newer on the server,
 * are fetched again and reported with a state-1 notification log. The others go through reuse
 * checking. Each resulting item is linked to the Wi-Fi id and queued to PushIntentService as a
 * push intent. The wake lock the receiver took is released at the end in every case.
 */
package jp.co.pelvedex.baassdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WiFiIntentService extends IntentService {
    private static final String TAG = WiFiIntentService.class.getSimpleName();

    public WiFiIntentService() {
        super(TAG);
    }

    /**
     * Sends one notification-log entry holding the content id, the given state, and the Wi-Fi id
     * stored in opportunityBeaconId as cn_id.
     */
    private void sendStatusRelWifi(NswBaaSManager manager, Content content, int state){
        List<ModelSendNtfLogReq> list = new ArrayList<ModelSendNtfLogReq>();
        ModelSendNtfLogReq model = new ModelSendNtfLogReq();

        model.pub_message_id = content.id;
        model.state = state;
        model.cn_id = content.opportunityBeaconId;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The timestamp is written in GMT, as year/month/day hours:minutes:seconds.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        model.date = sdf.format(new Date());

        list.add(model);

        manager.getApiController().doNtfLog(list);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception, including one from missing extras, is logged here, so the release call at
        // the end still runs.
        try {
            Bundle bundle = intent.getExtras();

            if (!bundle.isEmpty()) {
                int id = bundle.getInt("WIFI_ID");
                String lm_id = bundle.getString("LM_ID");

                // Both a positive row id and a non-empty lm_id are required; otherwise nothing is
                // done.
                if (id > 0 && !TextUtils.isEmpty(lm_id)) {
                    NswBaaSManager manager = NswBaaSManager.getInstanse(getApplicationContext());

                    if (manager != null) {
                        // Connection logging is opt-in with a default of false. The same flag also
                        // gates the Push log further down.
                        boolean isConnLog = manager.getPrefsController().getBoolean("pref_connev_log_enable", false);
                        if (isConnLog) {
                            manager.sendConndevLog(id, "Connect", null, null, null, null);
                        }

                        List<ModelSendCttCtReq> list = new ArrayList<ModelSendCttCtReq>();
                        ModelSendCttCtReq ctt = new ModelSendCttCtReq();
                        ctt.cmb_type = 3;
                        ctt.lm_id = lm_id;
                        list.add(ctt);

                        // Blocking request; a null result or a missing response list ends handling
                        // without touching content.
                        ModelReceiveCttCt ret = manager.getApiController().SYNCdoCttCt(list);

                        if (ret != null && ret.response != null) {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                            List<ModelReceiveCttCtRes> listRet = ret.response;

                            PosmobDbDao db = new PosmobDbDao(manager.getContext());
                            ContentController contentCtrl = manager.getContentController();

                            // Each item has its own try block, so one failing item does not stop
                            // the rest.
                            for (ModelReceiveCttCtRes item : listRet) {
                                try {
                                Content content = null;
                                // A value of 0 means the item is new and must be fetched; 1 means
                                // it is stored and the dates are compared. Any other value leaves
                                // content null and isUpdate false, so the item is skipped.
                                int exist = db.existContent(item.ctt_id);
                                boolean isUpdate = false;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                Date last = null;

                                if (exist == 0) {
                                    isUpdate = true;
                                } else if (exist == 1) {
                                    content = db.getContentWithId(item.ctt_id);

                                    try {
                                        last = sdf.parse(item.last_upd_date);
                                    } catch (ParseException ex) {
                                        // A server date that cannot be parsed skips the item
                                        // entirely, with no reuse check and no push.
                                        continue;
                                    }

                                    // The item is fetched again only when the stored date is
                                    // strictly earlier than the server's. An equal or later date,
                                    // or a null stored date, keeps the stored copy and runs
                                    // reuseCheck with the current time.
                                    if (content.lastUpdDate != null && content.lastUpdDate.before(last)) {
                                        isUpdate = true;
                                    } else {
                                        isUpdate = false;
                                        contentCtrl.reuseCheck(content, new Date().getTime());
                                    }
                                }

                                if (isUpdate) {
                                    // A null return from the fetch leaves content null, so no link
                                    // is made and no push is sent.
                                    content = contentCtrl.SYNCUpdateContent(item.ctt_id, new Date().getTime());
                                }

                                if (content != null) {
                                    // The Wi-Fi id is set on the object before sendStatusRelWifi
                                    // reads it, and is also saved as a database link.
                                    content.opportunityBeaconId = id;
                                    db.setRelBeacon(content.id, id);

                                    // The state-1 log goes out only for content that was just
                                    // fetched, not for reused content.
                                    if (isUpdate) {
                                        sendStatusRelWifi(manager, content, 1);
                                    }
                                }

                                if (content != null) {
                                    // Limiting the intent to this app's package keeps the
                                    // broadcast action inside the app.
                                    android.content.Intent off = new Intent("nbsdk.intent.action.PUSH");
                                    off.setPackage(getApplicationContext().getPackageName());
                                    ModelPush push = new ModelPush();
                                    push.nb_mid = content.id;

                                    if (content.popup != null) {
                                        push.nb_title = content.popup.subject;
                                        push.nb_msg = content.popup.body;
                                        push.nb_url = content.popup.url;
                                    }

                                    push.nb_rpt = content.reuseContent;
                                    push.lm_id = lm_id;

                                    // The full model goes out as JSON, and its fields are also
                                    // copied as separate extras, with nb_rpt turned into a string.
                                    off.putExtra("NBSDK_MODEL_PUSH", gson.toJson(push, ModelPush.class));
                                    off.putExtra("nb_mid", push.nb_mid);
                                    off.putExtra("nb_rpt", String.valueOf(push.nb_rpt));
                                    off.putExtra("lm_id", push.lm_id);

                                    if (content.popup != null) {
                                        off.putExtra("nb_title", push.nb_title);
                                        off.putExtra("nb_msg", push.nb_msg);
                                        off.putExtra("nb_url", push.nb_url);
                                    }

                                    // A Push connection log is sent only when the manager reports
                                    // zero receipts for this message id.
                                    if (isConnLog && manager.getReceivedCount(push.nb_mid) == 0) {
                                        manager.sendConndevLog(id, "Push", null, null, null, null);
                                    }

                                    // This runs for every non-null item, whether it was fetched or
                                    // reused.
                                    PushIntentService.enqueueWork(getApplicationContext(), off);
                                }
                                } catch (Exception ex) {
                                    Log.e(TAG, "Failed to process content " + item.ctt_id, ex);
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex){
            Log.e(TAG, "Failed to handle Wi-Fi intent", ex);
        }
        // This sits outside the try block, so it always releases the wake lock that
        // startWakefulService acquired.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
