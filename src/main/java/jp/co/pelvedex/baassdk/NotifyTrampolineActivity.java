/*
 * Invisible hop opened from a push notification that sends the user either to the message URL in a
 * browser or to the app's start activity, reports delivery state to the server, and finishes on
 * every path. onCreate decodes the model through getModelPush and picks the route from the URL and
 * the "pref_browser_direct_open" preference. It starts the target and calls sendStatus only after
 * that start succeeds. getPushNotificationContent exposes the decoded title, body and URL.
 */
package jp.co.pelvedex.baassdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Push通知表示アクティビティです.
 */
public final class NotifyTrampolineActivity extends Activity {

    /** ログ出力用のタグ文字列. */
    @SuppressWarnings("unused")
	private static final String TAG = "NotifyTrampolineActivity";

    /**
     * プッシュメッセージのモデルオブジェクト。
     * ライブラリ利用側でgetPushNotificationContentを呼び出すために保持
     */
    private ModelPush mModelPush;

    /**
     * Intentからプッシュメッセージのモデルオブジェクトを取得します
     *
     * @return プッシュメッセージのモデルオブジェクト
     */
    private ModelPush getModelPush() {
        // Returns null for missing extras, missing or empty JSON, and malformed JSON; onCreate
        // treats every null as a reason to finish.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return null;
        }
        String json = extras.getString("NBSDK_MODEL_PUSH");
        if(json == null || TextUtils.isEmpty(json)) {
            return null;
        }
        // The date pattern must match the payload's date fields, or fromJson throws and null is
        // returned.
        Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
        try {
            return gson.fromJson(json, ModelPush.class);
        } catch (final JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * プッシュメッセージステータスログをサーバーに送信
     *
     * @param apiController APIコントローラ
     * @param model プッシュメッセージモデル
     * @param state 通知までは２、タップやURL感知のステータスは３
     */
    private void sendStatus(ApiController apiController, ModelPush model, int state) {
        // Each call sends a one-entry list stamped with the current time in GMT, in the same
        // "yyyy/MM/dd HH:mm:ss" layout the other log senders use.
        List<ModelSendNtfLogReq> ntfLogReqs = new ArrayList<>();
        ModelSendNtfLogReq ntfLogReq = new ModelSendNtfLogReq();
        ntfLogReq.pub_message_id = model.nb_mid;
        ntfLogReq.state = state;
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        ntfLogReq.date = dateFormat.format(new Date());
        ntfLogReq.lm_id = model.lm_id;
        ntfLogReqs.add(ntfLogReq);
        apiController.doNtfLog(ntfLogReqs);
    }

    /**
     * プッシュした通知のタイトル、メッセージ、URL情報を取得します。
     * 取得できない場合はnullを返します
     *
     * @return 通知情報、あるいはnull
     */
    public PushNotificationContent getPushNotificationContent() {
        // Null while onCreate has not run yet, or when decoding failed.
        if (mModelPush == null) {
            return null;
        }
        PushNotificationContent content = new PushNotificationContent();
        content.title = mModelPush.nb_title;
        content.body = mModelPush.nb_msg;
        content.url = mModelPush.nb_url;
        return content;
    }
    /**
     * Activityの生成
     *
     * @param savedInstanceState Activityライフサイクルのパラメータ、このActivityでは参照しない
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The decoded model is kept in the field so getPushNotificationContent can return it
        // later.
        mModelPush = getModelPush();
        super.onCreate(savedInstanceState);
        if (mModelPush == null) {
            finish();
            return;
        }
        final NswBaaSManager manager = NswBaaSManager.getInstanse(getApplicationContext());
        ApiController apiController = manager.getApiController();
        // Stays false when the message has no URL, so the start class path is taken whatever the
        // preference says; with a URL, an unset preference counts as true.
        boolean openUrlDirectly = false;
        if (!TextUtils.isEmpty(mModelPush.nb_url)) {
            // URLがあればブラウザ起動DIRECTの設定を取得
            openUrlDirectly = manager.getPrefsController().getBoolean("pref_browser_direct_open", true);
        }
        if (openUrlDirectly) {
            // URL直接アクセス
            try {
                // Uri.parse does not validate the string; a URL that no installed app can open
                // surfaces as ActivityNotFoundException from startActivity.
                Uri uri = Uri.parse(mModelPush.nb_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setFlags replaces any existing flags; NEW_TASK is set because this activity
                // finishes right after the start.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // browser could not be found
                finish();
                // URL無効時は終了ステータスは送らない
                return;
            }
            // URL表示成功
            // 端末に通知された時点の２と、URLに飛んだ時点の３を一度で送る
            sendStatus(apiController, mModelPush, 2);
            // Each call sends its own request with its own timestamp, state 2 first and then 3.
            sendStatus(apiController, mModelPush, 3);
        } else {
            // スタートクラスを直接呼び出し
            String startClass = getIntent().getExtras().getString("NBSDK_STARTCLASS");
            if (TextUtils.isEmpty(startClass)) {
                // スタートクラス無し
                finish();
                return;
            }
            try {
                Intent intent = Intent.parseUri(startClass, 0);
                intent.putExtras(getIntent());
                // Extras from the launching intent, including the push JSON, are copied first, and
                // then setFlags overwrites any flags parsed from the URI with NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                finish();
                // 起動クラスでエラー発生時
                return;
            } catch (URISyntaxException e) {
                // Neither failure sends a status log; the activity just closes.
                finish();
                // 起動クラスでエラー発生時
                return;
            }
            // 端末到達ステータスを送信
            sendStatus(apiController, mModelPush, 2);
        }
        // Both successful routes end here, so the activity never stays on screen.
        finish();
    }
}
