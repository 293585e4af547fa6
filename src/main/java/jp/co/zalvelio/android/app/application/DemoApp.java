/*
 * Application start-up. onCreate keeps the application context and the BaaS manager in static
 * fields for the rest of the app, then sets up the SDKs. It registers with the BaaS SDK and sends
 * its notification taps to PushActivity. It also gives the point SDK its client ids, starts Braze
 * with its in-app message subscription, and creates the notification channel. The static getters
 * return null until onCreate has run. The SDK id and client values are read once, when the class
 * loads, from JVM system properties that have built-in defaults.
 */
package jp.co.zalvelio.android.app.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.braze.ui.inappmessage.BrazeInAppMessageManager;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.RegisterCallback;
import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.zalvelio.android.app.PushActivity;
import jp.co.zalvelio.android.app.utils.BrazeManager;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

/**
 * アプリケーションクラス
 * BaaS SDK、ポイントSDK、Brazeの初期化と通知チャネルの作成を行う
 */
public class DemoApp extends Application {

    private static final String TAG = "DemoApp";

    /**
     * BaaSのSDK-ID (system property "baas.sdk_id")
     */
    public static final String BAAS_SDK_ID = System.getProperty("baas.sdk_id",
            "ZALVELIO01.NAA.5a1c0d2e-7b3f-4c8a-9e61-0f2d3c4b5a69");

    /**
     * ポイントSDKのクライアント (system properties "rpc.app_client_id", "rpc.barcode_client_id",
     * "rpc.barcode_client_secret")
     */
    private static final String RPC_APP_CLIENT_ID = System.getProperty("rpc.app_client_id", "zalvelio_app");
    private static final String RPC_BARCODE_CLIENT_ID = System.getProperty("rpc.barcode_client_id", "zalvelio_barcode");
    private static final String RPC_BARCODE_CLIENT_SECRET = System.getProperty("rpc.barcode_client_secret", "zalvelio_barcode_secret");

    /**
     * Set in onCreate and never cleared; both fields are null before the application is created.
     */
    private static Context sContext;
    private static NswBaaSManager sBaaSManager;

    public static NswBaaSManager getBaaSManager() {
        return sBaaSManager;
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext already returns a context while the SDKs below are initialised.
        sContext = getApplicationContext();

        // BaaS SDK
        sBaaSManager = NswBaaSManager.getInstanse(sContext);
        // The outcome arrives only through this callback and is only logged; nothing here waits
        // for it or retries.
        sBaaSManager.init(BAAS_SDK_ID, new RegisterCallback() {
            @Override
            public void onFailRegister(int type) {
                LogUtil.w(TAG, "BaaS register failed: " + type);
            }

            @Override
            public void onSuccessRegister() {
                LogUtil.d(TAG, "BaaS registered");
            }
        });
        // 通知タップはPushActivityで開く
        sBaaSManager.setOpenMode(NswBaaSManager.NBSDK_OPENMODE_DIRECT);
        sBaaSManager.setDefaultStartIntent(new Intent(sContext, PushActivity.class));

        // ポイントSDK
        RPCManager.initialize(this)
                .appClient(RPC_APP_CLIENT_ID)
                .barcodeClient(RPC_BARCODE_CLIENT_ID, RPC_BARCODE_CLIENT_SECRET)
                .apply();

        // Braze
        BrazeManager.shared.applicationOnCreate(this);
        // アプリ内メッセージの受信 (表示するActivityはBrazeManager.setInAppMessageEnabledで登録)
        BrazeInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(this);

        // 通知チャネル
        Utilitys.createNotificationChannel(this);
    }
}
