package jp.co.zalvelio.android.app.application;

import com.braze.Braze;

import java.io.IOException;
import java.lang.reflect.Field;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.zalvelio.android.app.utils.BrazeManager;
import stubs.server.ReplacementServer;

/**
 * The application under Robolectric (robolectric.properties). Every setting that is not set yet points at the
 * JVM's replacement server, so no test reaches a host the code names. Robolectric makes a new Application for
 * every test in one process, so the singletons the previous test's start left are dropped and DemoApp starts as
 * in a new process.
 */
public class RobolectricDemoApp extends DemoApp {

    @Override
    public void onCreate() {
        try {
            ReplacementServer server = ReplacementServer.shared();
            setDefault("baas.url", server.url(ReplacementServer.BAAS_API));
            setDefault("baas.serverlist.url", server.url(ReplacementServer.SERVER_LIST));
            setDefault("app.config.url", server.url(ReplacementServer.APP_CONFIG));
            setDefault("customer.api.url", server.url(ReplacementServer.CUSTOMER_API));
            setDefault("customer.web.url", server.url("/site"));
            setDefault("shopify.api.url", server.url(ReplacementServer.SHOPIFY_API));
            setDefault("shopify.web.url", server.url("/site"));
            setDefault("middle.server.url", server.url(ReplacementServer.MIDDLE_SERVER));
            setDefault("point.gateway.url", server.baseUrl());
            setDefault("point.login.url", server.baseUrl());
            setDefault("point.signin.url", server.baseUrl());
            setDefault("braze.endpoint", server.baseUrl());
            setDefault("flyer.thumb.url", server.url(ReplacementServer.FILES + "thumbs/"));

            RPCManager.INSTANCE = new RPCManager();
            Field instance = NswBaaSManager.class.getDeclaredField("mInstanse");
            instance.setAccessible(true);
            instance.set(null, null);
            // Braze keeps its instance (and so ignores a new configure) for the process
            Braze.Companion.getClass().getMethod("clearInstance$android_sdk_base_release").invoke(Braze.Companion);
            Field inAppMessages = BrazeManager.class.getDeclaredField("mIsInAppMessageEnabled");
            inAppMessages.setAccessible(true);
            inAppMessages.set(BrazeManager.shared, false);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
