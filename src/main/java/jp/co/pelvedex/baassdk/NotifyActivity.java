/*
 * Shows a push message in a modal dialog after the user opens its notification. onCreate reads the
 * JSON model and notification id from the launching intent's extras, cancels that notification,
 * and decodes the JSON with Gson. It then sends a state 2 log through the shared manager's
 * ApiController and builds a NotifyDialog whose OK, start and cancel exits each finish the
 * activity. onDestroy dismisses the dialog so it does not outlive the activity.
 */
package jp.co.pelvedex.baassdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
public final class NotifyActivity extends Activity {

    /** ログ出力用のタグ文字列. */
    private static final String TAG = "NotifyActivity";

    /**
     * プッシュメッセージ表示ダイアログのインスタンスです
     */
    private NotifyDialog mDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String json = getIntent().getExtras().getString("NBSDK_MODEL_PUSH");
        int notifyId = getIntent().getExtras().getInt("NB_NOTIFY_ID");
        NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel runs before the JSON check, so the notification leaves the tray even when the
        // payload is empty or malformed and the activity finishes at once.
        notifyMgr.cancel(notifyId);
        if(json == null || TextUtils.isEmpty(json)) {
            finish();
            return;
        }
        // This date pattern must match how the payload writes its date fields; a mismatching value
        // makes fromJson throw JsonSyntaxException, which is handled below by finishing.
        Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
        final ModelPush model;
        try {
            model = gson.fromJson(json, ModelPush.class);
        } catch (final JsonSyntaxException e) {
            finish();
            return;
        }
        // Declared final because the start button listener captures it and reads preferences from
        // it at click time.
        final NswBaaSManager manager = NswBaaSManager
                .getInstanse(getApplicationContext());
        ApiController mApiController = manager.getApiController();
        List<ModelSendNtfLogReq> ntfLogReqs = new ArrayList<ModelSendNtfLogReq>();
        ModelSendNtfLogReq ntfLogReq = new ModelSendNtfLogReq();
        ntfLogReq.pub_message_id = model.nb_mid;
        ntfLogReq.state = 2;
        // The log timestamp is formatted in GMT rather than device time; for example, 09:00:00 on
        // a device set to UTC+9 is sent as "yyyy/MM/dd 00:00:00" of the same day.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        ntfLogReq.date = dateFormat.format(new Date());
        ntfLogReq.lm_id = model.lm_id;
        ntfLogReqs.add(ntfLogReq);
        mApiController.doNtfLog(ntfLogReqs);
        String startClass = manager.getPrefsController().getString("pref_default_start_class", "");
        // This only decides whether the start button is visible; the click handler reads the
        // preference again when it runs.
        boolean showStart = startClass != null && !TextUtils.isEmpty(startClass);
        mDialog = new NotifyDialog(this, model.nb_mid, model.nb_title,
                model.nb_msg, model.nb_url, model.lm_id, showStart);
        //ダイアログの生成と表示
        mDialog.setOnOKClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        mDialog.setOnStartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String startClass = manager.getPrefsController().getString("pref_default_start_class", "");
                // If the preference was cleared after the dialog was built, the click returns
                // before finish(), so the dialog stays open.
                if (TextUtils.isEmpty(startClass)) {
                    return;
                }
                try {
                    // The stored value is an intent URI; the launching intent's extras, including
                    // the push JSON and notification id, are copied onto it so the started
                    // activity receives them.
                    Intent i = Intent.parseUri(startClass, 0);
                    i.putExtras(getIntent());
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // do nothing.
                } catch (URISyntaxException e) {
                    // do nothing.
                }
                // Reached after a successful start and after either caught failure, so an invalid
                // or unresolvable start class still closes the activity.
                finish();
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                finish();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDialog is still null when onCreate finished early on an empty or unparsable payload.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
