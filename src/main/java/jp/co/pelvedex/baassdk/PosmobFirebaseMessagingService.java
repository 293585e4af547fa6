/*
 * Connects Firebase Cloud Messaging to the SDK. Each received message's data map becomes an
 * "nbsdk.intent.action.PUSH" intent that is queued for PushIntentService, and a new token triggers
 * re-registration. The helpers are public and static, so they can be called with any Context, not
 * only from this service's own callbacks, which just delegate to them.
 */
package jp.co.pelvedex.baassdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PosmobFirebaseMessagingService extends FirebaseMessagingService {

    @SuppressWarnings("unused")
    private static final String TAG = "PosmobFirebaseMessagingService";

    /**
     * Only the data map is copied, each entry as a string extra; setPackage keeps the intent
     * inside this app. No check is made here, so messages that isBaaSPushNotification would reject
     * are queued too.
     */
    public static void handleBaaSPushNotification(Context context, RemoteMessage message) {
        Intent baasIntent = new Intent("nbsdk.intent.action.PUSH");
        baasIntent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry: message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        baasIntent.putExtras(bundle);
        PushIntentService.enqueueWork(context, baasIntent);
    }

    /**
     * The cached project number is cleared on every new token, but the token is sent to the server
     * again only when the manager reports it is registered.
     */
    public static void handleNewToken(Context context, String token) {
        NswBaaSManager manager = NswBaaSManager.getInstanse(context);
        // 新しいトークンを取得したのでプロジェクトNOのキャッシュを削除後、サーバーにトークンを送信
        manager.resetProjectNo();
        if (manager.isRegistered()) {
            manager.getGcmController().register();
        }
    }

    /**
     * Copies the data map the same way as handleBaaSPushNotification; an empty map gives false
     * without parsing, and otherwise the result is whether PushMessageParser returns non-null.
     */
    public static boolean isBaaSPushNotification(RemoteMessage message) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry: message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        if (bundle.isEmpty()) {
            // プッシュデータがない
            return false;
        }
        return PushMessageParser.parse(bundle) != null;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleBaaSPushNotification(this, message);
    }

    @Override
    public void onNewToken(String token) {
        handleNewToken(this, token);
    }
}
