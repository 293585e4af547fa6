/*
 * Handles geofence transition events as queued background work. On an entry, two blocking API
 * calls are made for each triggering fence, keyed by the fence's request ID. Landmark messages
 * become push intents. The content list is reconciled with the local database: new or newer
 * content is refetched, a notification status is reported, and a push intent is queued per
 * content. An exit hands the received intent on to LocationIntentService. Nothing happens when the
 * pref_use_location preference is false, and any exception outside the per-content loop ends the
 * work silently.
 */
package jp.co.pelvedex.baassdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class GeofenceIntentService extends JobIntentService {
    private static final String TAG = "GeofenceIntentService";

    /**
     * Queues work under NswBaaSManager.NBSDK_JOB_ID_GEOFENCE. JobIntentService expects one fixed
     * job ID per service class.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GeofenceIntentService.class, NswBaaSManager.NBSDK_JOB_ID_GEOFENCE, work);
    }

    /*
     * 通知ステータス更新APIを送信
     * pub_message_id、state、ランドマークIDを送る
     * （状況１）で使用
     */
    private void sendStatusRelLandmark(NswBaaSManager manager, Content content, int state){
        // Sends a single log entry through doNtfLog, time-stamped with the current time in GMT as
        // yyyy/MM/dd HH:mm:ss. Callers must set opportunityLandmarkId first, since lm_id is copied
        // from it.
        List<ModelSendNtfLogReq> reqs = new ArrayList<ModelSendNtfLogReq>();
        ModelSendNtfLogReq req = new ModelSendNtfLogReq();
        req.pub_message_id = content.id;
        req.state = state;
        req.lm_id = content.opportunityLandmarkId;
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        req.date = df.format(new Date());
        reqs.add(req);
        manager.getApiController().doNtfLog(reqs);
    }

    /**
     * ジオフェンスの監視：エリア入場・退場を受け取ります。
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // GeofencingEventを取得します。
        try {
            NswBaaSManager manager = NswBaaSManager.getInstanse(getApplicationContext());
            // The preference defaults to true, so geofence handling runs unless it has been
            // explicitly turned off.
            if(!manager.getPrefsController().getBoolean("pref_use_location",true)){
                return;
            }

            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            // An error event ends the work without handling any fence.
            if (geofencingEvent.hasError()) {
                int errorCode = geofencingEvent.getErrorCode();
                return;
            } else {
                // 領域内で入った(GEOFENCE_TRANSITION_ENTER)か、領域外に出た(GEOFENCE_TRANSITION_EXIT)のかをチェック
                List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();
                if(geofences==null){
                    return;
                }
                // The transition type is read from the event, so every fence in one event takes
                // the same branch. Each fence's request ID serves as the landmark ID in all API
                // calls and extras.
                for ( int i=0;i<geofences.size();i++){
                    Geofence fence=geofences.get(i);
                    int geofenceTransition = geofencingEvent.getGeofenceTransition();
                    String landmark_id = fence.getRequestId();

                    // Check geofence type in the event.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        /*
                         * ・APIを使用してメッセージを取得し、nbsdk.intent.action.PUSHインテントを送信する。
                         * ・コンテント一覧を取得し、DBに無いか更新されたものはコンテント取得APIで取得してDBに保存し、
                         *   通知ステータス更新APIを実行する。
                         * ・取得できたコンテントごとにnbsdk.intent.action.PUSHインテントを送信する。
                         */
                        {
                            // １）メッセージ送信
                            ApiController api = manager.getApiController();
                            List<ModelSendReqLmMsgReq> reqReqlmmsgReq = new ArrayList<ModelSendReqLmMsgReq>();
                            ModelSendReqLmMsgReq modelReqReqlmmsgReq = new ModelSendReqLmMsgReq();
                            modelReqReqlmmsgReq.landmark_id = landmark_id;
                            reqReqlmmsgReq.add(modelReqReqlmmsgReq);
                            // A blocking call is acceptable here because onHandleWork runs on a
                            // background worker thread. A null result or null response skips
                            // straight to the content step.
                            ModelReceiveReqLmMsg modelReqlmmsg = api.SYNCdoReqLmMsg(reqReqlmmsgReq);
                            if (modelReqlmmsg != null && modelReqlmmsg.response != null) {
                                // メッセージを受信
                                Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                                for (ModelReceiveReqLmMsgRes res: modelReqlmmsg.response){
                                    // 個数分ループ
                                    if (res.content.data != null){
                                        // pushメッセージがない場合は無視
                                        String _nb_mid = res.content.data.nb_mid;
                                        // Entries without push data, or whose nb_mid is null or
                                        // empty, send no intent.
                                        if (_nb_mid != null && !TextUtils.isEmpty(_nb_mid)){
                                            // pushインテントを送信
                                            Intent intentPush = new Intent("nbsdk.intent.action.PUSH");
                                            intentPush.setPackage(getApplicationContext().getPackageName());
                                            // lm_id is set on the data before serialization so the
                                            // JSON extra carries the triggering landmark.
                                            res.content.data.lm_id = landmark_id;
                                            String pushjson = gson.toJson(res.content.data, ModelPush.class);
                                            intentPush.putExtra("NBSDK_MODEL_PUSH", pushjson);

                                            // API取得内容を検索してnb_midを合わせる
                                            for (LmMsgRowContent row : modelReqlmmsg.rowRoot.response){
                                                // Finds the raw row with the same nb_mid and copies
                                                // each of its keys as a string extra. The break
                                                // means only the first matching row is used.
                                                if (row.content != null && row.content.data != null && _nb_mid.equals(row.content.data.get("nb_mid"))){
                                                    // 一致
                                                    for (String key : row.content.data.keySet()){
                                                        // 拡張キーを展開する
                                                        String value = row.content.data.get(key);
                                                        intentPush.putExtra(key,value);
                                                    }
                                                    // Put after the copied keys so lm_id holds the
                                                    // triggering landmark even if the row carries its
                                                    // own lm_id key.
                                                    intentPush.putExtra("lm_id",landmark_id);
                                                    break;
                                                }
                                            }
                                            // One push intent is queued per message that has a
                                            // non-empty nb_mid.
                                            PushIntentService.enqueueWork(getApplicationContext(), intentPush);
                                        }
                                    }
                                }
                            }
                            // ２）コンテント送信
                            List<ModelSendCttCtReq> reqCttct = new ArrayList<ModelSendCttCtReq>();
                            ModelSendCttCtReq modelCttct = new ModelSendCttCtReq();
                            modelCttct.cmb_type = 2;
                            modelCttct.lm_id = landmark_id;
                            reqCttct.add(modelCttct);
                            ModelReceiveCttCt modelResCttct = api.SYNCdoCttCt(reqCttct);
                            if (modelResCttct != null && modelResCttct.response != null) {
                                // コンテントを受信
                                Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
                                // One DAO and one ContentController serve every content in this
                                // response.
                                PosmobDbDao dao = new PosmobDbDao(manager.getContext());
                                ContentController cntrl = manager.getContentController();
                                for (ModelReceiveCttCtRes res : modelResCttct.response) {
                                    // Each content has its own try, so a failure on one is logged
                                    // and the loop moves on to the next.
                                    try {
                                    // 個数分ループ
                                    int stat = dao.existContent(res.ctt_id);
                                    Content localcontent;
                                    // existContent result 0 means not stored and 1 means stored.
                                    // Any other value skips this content with no status and no
                                    // push.
                                    if (stat == 0) {
                                        // DB -> 無い
                                        // ３）DB -> 無し -> DB保存
                                        localcontent = cntrl.SYNCUpdateContent(res.ctt_id, new Date().getTime());
                                        if (localcontent != null) {
                                            localcontent.opportunityLandmarkId = landmark_id;
                                            // The link is saved both in the DB and on the object
                                            // before state 1 is reported, since
                                            // sendStatusRelLandmark reads opportunityLandmarkId.
                                            dao.setRelLandmark(localcontent.id, landmark_id);
                                            // 状況１の通知ステータス更新
                                            sendStatusRelLandmark(manager, localcontent, 1);
                                        }
                                    } else {
                                        if (stat != 1) {
                                            continue;
                                        }
                                        // DB -> 有る
                                        localcontent = dao.getContentWithId(res.ctt_id);
                                        boolean reuse = false;
                                        // ４）変更日比較
                                        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        Date up = null;
                                        try {
                                            // A parse failure skips this content entirely,
                                            // including its push intent.
                                            up = df.parse(res.last_upd_date);
                                        } catch (ParseException e) {
                                            // 日時フォーマットエラーだった場合はスキップ
                                            continue;
                                        }
                                        // Refetch happens only when the stored date is strictly
                                        // earlier than the server's. An equal or later date, or a
                                        // null stored date, goes to reuseCheck instead. For
                                        // example, a stored date one hour behind the server
                                        // triggers a refetch, while the same second goes to
                                        // reuseCheck.
                                        if (localcontent.lastUpdDate != null && localcontent.lastUpdDate.before(up)){
                                            // ５）変更有り -> メッセージ受信
                                            localcontent = cntrl.SYNCUpdateContent(res.ctt_id, new Date().getTime());
                                            // reuse is true only on the refetch path, so state 1
                                            // is reported for re-downloaded content and never for
                                            // unchanged content.
                                            reuse = true;
                                        } else {
                                            // ６）変更無し -> リユースチェック
                                            cntrl.reuseCheck(localcontent, new Date().getTime());
                                            reuse = false;
                                        }
                                        // localcontent can be null when the DB lookup or the
                                        // refetch returned nothing; no link, status or push
                                        // follows then.
                                        if (localcontent != null) {
                                            localcontent.opportunityLandmarkId = landmark_id;
                                            dao.setRelLandmark(localcontent.id, landmark_id);
                                            if (reuse) {
                                                // 再取得した場合のみ通知ステータス更新
                                                sendStatusRelLandmark(manager, localcontent, 1);
                                            }
                                        }
                                    }
                                    // nbsdk.intent.action.PUSHインテントを送信する。
                                    if (localcontent != null) {
                                        Intent intentPush = new Intent("nbsdk.intent.action.PUSH");
                                        intentPush.setPackage(getApplicationContext().getPackageName());
                                        // The push model is built from local content. Title,
                                        // message and URL are copied only when popup exists, and
                                        // the same values are repeated below as separate extras
                                        // beside the JSON.
                                        ModelPush push = new ModelPush();
                                        push.nb_mid = localcontent.id;
                                        if(localcontent.popup != null) {
                                            push.nb_title = localcontent.popup.subject;
                                            push.nb_msg = localcontent.popup.body;
                                            push.nb_url = localcontent.popup.url;
                                        }
                                        push.nb_rpt = localcontent.reuseContent;
                                        push.lm_id =landmark_id;
                                        String pushjson = gson.toJson(push, ModelPush.class);
                                        intentPush.putExtra("NBSDK_MODEL_PUSH", pushjson);
                                        intentPush.putExtra("nb_mid",push.nb_mid);
                                        // nb_rpt is passed as its String.valueOf text, so
                                        // receivers read a string extra.
                                        intentPush.putExtra("nb_rpt",String.valueOf(push.nb_rpt));
                                        intentPush.putExtra("lm_id",push.lm_id);
                                        if(localcontent.popup != null) {
                                            intentPush.putExtra("nb_title", push.nb_title);
                                            intentPush.putExtra("nb_msg", push.nb_msg);
                                            intentPush.putExtra("nb_url", push.nb_url);
                                        }
                                        PushIntentService.enqueueWork(getApplicationContext(), intentPush);
                                    }
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Failed to process content " + res.ctt_id, ex);
                                    }
                                }
                            }

                        }
                    } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        // ロケーションインテントを送信
                        {
                            ComponentName controlName = new ComponentName(getApplicationContext().getPackageName(), LocationIntentService.class.getName());
                            Intent controlIntent = new Intent();
                            controlIntent.setComponent(controlName);
                            // On exit, the intent handed on is the received geofence intent
                            // itself.
                            LocationIntentService.enqueueWork(getApplicationContext(), intent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 何もしない
        }
    }
}
