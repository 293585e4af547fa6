/*
 * Copies each incoming push broadcast's extras into a new intent for this app, queues it on
 * PushIntentService, and returns RESULT_OK.
 */
package jp.co.pelvedex.baassdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public final class PushReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent m_intent) {
        Intent intent = new Intent("nbsdk.intent.action.PUSH");
        // Limits the new intent to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtras(m_intent.getExtras());
        // Processing happens in the service's work queue, not inside onReceive.
        PushIntentService.enqueueWork(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
