/*
 * Re-arms the repeating location alarm when the device finishes booting or this app's package is
 * replaced. It acts only while the "pref_use_location" setting is on. It first cancels any
 * existing service alarm for LocationIntentService. It then schedules a wake-up broadcast built by
 * PosmobReceiver, repeating at the interval the manager reports.
 */
package jp.co.pelvedex.baassdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class RestartReceiver extends BroadcastReceiver {

    private static final String TAG = RestartReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // Any other action is ignored, so the receiver acts only on these two system events.
        if(!(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
             Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))) {
            return;
        }
        NswBaaSManager manager = NswBaaSManager.getInstanse(context);
        if(manager == null) return;
        PrefsController prefs =  manager.getPrefsController();
        // The setting defaults to true, so an install that never stored it still gets the alarm.
        boolean hasPref_use_location = prefs.getBoolean("pref_use_location", true);
        if(hasPref_use_location) {
            // クリアする
            AlarmManager alarmMgr;
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent recv_intent = new Intent(context, LocationIntentService.class);
            int flag = 0;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            // FLAG_NO_CREATE turns this into a lookup: it returns null when no PendingIntent with
            // request code -1 and an equal intent exists, so nothing is created just to be
            // cancelled.
            PendingIntent alarmIntent = PendingIntent.getService(context,
                                                                 -1, recv_intent, PendingIntent.FLAG_NO_CREATE|flag);
            if (alarmIntent != null && alarmMgr != null) {
                alarmMgr.cancel(alarmIntent);
            }
            Intent locationIntentPI = PosmobReceiver.createLocationJobIntent(context);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code -1 and replaces its
            // extras.
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                                                     -1, locationIntentPI, flag);
            // The first firing is due at once and later ones follow the manager's interval in
            // milliseconds. The system may shift inexact firings to batch them, and setting an
            // alarm for the same PendingIntent replaces the earlier one.
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    manager.getLocationUpdateInterval(), pendingIntent);

        }
    }
}
