/*
 * Broadcast receiver that routes three SDK-internal actions to background work: push intents go to
 * PushIntentService, and location and geofence events go to their own services. The static
 * create*JobIntent builders make explicit intents that target this receiver with the matching
 * action; the push builder also wraps the original intent as an extra. onReceive dispatches by
 * action. Location and geofence work is queued only when the app's manifest declares the matching
 * service.
 */
package jp.co.pelvedex.baassdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * 外部から来るインテントを処理して各サービスに振り分けます。
 */

public class PosmobReceiver extends BroadcastReceiver {

    @SuppressWarnings("unused")
    private static final String TAG = "PosmobReceiver";

    /**
     * Extra key under which createPushDirectJobIntent stores the wrapped push intent and onReceive
     * reads it back.
     */
    private static final String EXTRA_SEND_INTENT = "extra_send_intent";

    static final String ACTION_PUSH_DIRECT = "jp.co.pelvedex.baassdk.PUSH_DIRECT";

    static final String ACTION_LOCATION = "jp.co.pelvedex.baassdk.LOCATION";

    static final String ACTION_GEOFENCE = "jp.co.pelvedex.baassdk.GEOFENCE";

    /**
     * Push Intentを処理させる
     * @param context コンテキスト
     * @param pushIntent 処理するPush用Intent
     * @return 新しいインテント
     */
    static Intent createPushDirectJobIntent(Context context, Intent pushIntent) {
        // An explicit component, so the broadcast reaches only this receiver.
        Intent intent = new Intent(context, PosmobReceiver.class);
        intent.setAction(ACTION_PUSH_DIRECT);
        // The push intent travels as a Parcelable extra and is unwrapped by getParcelableExtra in
        // onReceive.
        intent.putExtra(EXTRA_SEND_INTENT, pushIntent);
        return intent;
    }

    /**
     * ロケーション通知を処理させる
     * @param context コンテキスト
     * @return 新しいインテント
     */
    static Intent createLocationJobIntent(Context context) {
        // Carries no extras of its own; onReceive hands this same intent, as received, to
        // LocationIntentService.
        Intent intent = new Intent(context, PosmobReceiver.class);
        intent.setAction(ACTION_LOCATION);
        return intent;
    }

    /**
     * ジオフェンス通知を処理させる
     * @param context コンテキスト
     * @return 新しいインテント
     */
    static Intent createGeofenceJobIntent(Context context) {
        Intent intent = new Intent(context, PosmobReceiver.class);
        intent.setAction(ACTION_GEOFENCE);
        return intent;
    }

    /**
     * サービスがアプリに宣言されているかを判定します
     * @param context コンテキスト
     * @param serviceClass チェックしたいサービスクラス
     * @return 判定結果
     */
    @SuppressWarnings("JavaReflectionInvocation")
    private static boolean isServiceDeclared(Context context, Class<?> serviceClass) {
        // Returns false when there is no PackageManager, when the package lookup fails, or when no
        // declared service matches.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        try {
            // GET_SERVICES is needed for pi.services to be filled in; without it the array is null
            // and the check always fails.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (pi != null) {
                ServiceInfo si[] = (ServiceInfo[]) pi.services;
                if (si != null) {
                    for (ServiceInfo s: si) {
                        // Compares the fully qualified class name with each declared service's
                        // name; null entries are skipped.
                        if (s != null && serviceClass.getName().equals(s.name)) {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Any action other than the three known ones is ignored without error.
        if (ACTION_PUSH_DIRECT.equals(intent.getAction())) { // Push Intentの直接処理
            Intent sentIntent = intent.getParcelableExtra(EXTRA_SEND_INTENT);
            // A push-direct intent without the wrapped extra is dropped silently.
            if (sentIntent != null) {
                PushIntentService.enqueueWork(context, sentIntent);
            }
        } else if (ACTION_LOCATION.equals(intent.getAction())) { // ロケーションイベント
            // Queuing work for a service the manifest does not declare would fail, so the event is
            // skipped instead.
            if (isServiceDeclared(context, LocationIntentService.class)) {
                LocationIntentService.enqueueWork(context, intent);
            }
        } else if (ACTION_GEOFENCE.equals(intent.getAction())) { // ジオフェンスイベントからの呼び出し
            if (isServiceDeclared(context, GeofenceIntentService.class)) {
                GeofenceIntentService.enqueueWork(context, intent);
            }
        }
    }
}
