/*
 * Handles a launch from a push notification and shows no UI of its own. It reads a JSON payload
 * from the "NBSDK_MODEL_PUSH" extra and parses it with Gson into ModelPush. If the payload parses
 * and has a non-empty nb_url, it opens that URL with an ACTION_VIEW intent; otherwise it brings
 * MainActivity to the front. In both cases the activity finishes at the end of onCreate.
 */
package jp.co.zalvelio.android.app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;

import jp.co.zalvelio.android.app.data.ModelPush;
import jp.co.zalvelio.android.app.utils.LogUtil;

public class PushActivity extends FragmentActivity {
    private static final String TAG = PushActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String modelPushJson = getIntent().getStringExtra("NBSDK_MODEL_PUSH");
        ModelPush modelPush = null;
        if (modelPushJson != null) {
            modelPush = new ModelPush();
            // Only the pattern string of this format is used; it is handed to Gson for parsing
            // date values.
            final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Gson parser = new GsonBuilder().setDateFormat(DATETIME_FORMAT.toPattern()).create();
            try {
                modelPush = parser.fromJson(modelPushJson, ModelPush.class);
            } catch (JsonSyntaxException e) {
                LogUtil.w(TAG, e);
                // A malformed payload is treated like a missing one, so control falls through to
                // the MainActivity branch.
                modelPush = null;
            }
        }
        if (modelPush != null && !TextUtils.isEmpty(modelPush.nb_url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(modelPush.nb_url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no installed app can handle the URL, the failure is only logged and
                // MainActivity is not opened in its place.
                LogUtil.w(TAG, e);
            }
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getApplicationContext(), MainActivity.class));
            // CLEAR_TOP removes any activities above an existing MainActivity in the task, so that
            // instance comes to the top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
