/*
 * Checks the two recognizers in order, so a message both accept goes only to BrazeManager and a
 * message neither accepts is ignored. Refreshed tokens are passed only to the BaaS SDK handler.
 */
package jp.co.zalvelio.android.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.pelvedex.baassdk.PosmobFirebaseMessagingService;
import jp.co.zalvelio.android.app.utils.BrazeManager;

/**
 * FCMの受信サービス
 * BrazeのPush通知はBrazeManagerへ、BaaSのPush通知はBaaS SDKへ渡す
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (BrazeManager.isBrazePushNotification(message)) {
            BrazeManager.handleBrazeRemoteMessage(this, message);
        } else if (PosmobFirebaseMessagingService.isBaaSPushNotification(message)) {
            PosmobFirebaseMessagingService.handleBaaSPushNotification(this, message);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Token refreshes reach only the BaaS SDK handler here, not BrazeManager.
        PosmobFirebaseMessagingService.handleNewToken(this, token);
    }
}
