package jp.co.pelvedex.baassdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: the shared replacement server (the SDK reads baas.url / baas.serverlist.url once), seed data per test,
 * a fresh NswBaaSManager per test (the SDK keeps its state in static fields bound to the first Context).
 */
final class BaaSTestSupport {
    static final String SDK_ID = "ZALVELIO01.NAA.5a1c0d2e-7b3f-4c8a-9e61-0f2d3c4b5a69";

    /** The JVM's replacement server, the SDK pointed at it (it reads the URLs once). */
    static ReplacementServer server() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        System.setProperty("baas.url", server.url(ReplacementServer.BAAS_API));
        System.setProperty("baas.serverlist.url", server.url(ReplacementServer.SERVER_LIST));
        return server;
    }

    /** A new manager on this test's application context, as after a fresh install. */
    static NswBaaSManager manager() throws Exception {
        server().reset();
        // the SDK keeps its manager, context and controllers in static fields: drop the last test's
        for (Class<?> c : new Class<?>[] {NswBaaSManager.class, RetryController.class, BeaconManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // JobIntentService keeps each service's enqueuer, with the last test's JobScheduler, in a static map
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // a fresh install: the SDK's preferences and databases outlive a test in the sandbox
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(NswBaaSManager.class.getSimpleName(), Context.MODE_PRIVATE).edit().clear().commit();
        for (String db : app.databaseList()) app.deleteDatabase(db);
        return NswBaaSManager.getInstanse(app);
    }

    /**
     * The state a delivered FCM token leaves (Play services, which hands out the token, is absent under
     * Robolectric): token, app version and expiry stored, not yet sent.
     */
    static void storeFcmToken(NswBaaSManager manager, String token) {
        PrefsController prefs = manager.getPrefsController();
        SharedPreferences.Editor editor = prefs.startEdit();
        prefs.putString(editor, GcmController.NBSDK_PREF_REGISTRATION_ID, token);
        prefs.putInt(editor, GcmController.NBSDK_PREF_REGISTTIME_APP_VERSION, new GcmController(manager).getAppVersion());
        prefs.putLong(editor, GcmController.NBSDK_PREF_SERVER_EXPIRATION_TIME, System.currentTimeMillis() + GcmController.REGISTRATION_EXPIRY_TIME_MS);
        prefs.endEdit(editor);
    }

    /** init with the token stored, as the app starts: waits for the addpush answer. */
    static boolean init(NswBaaSManager manager, String sdkId) throws Exception {
        storeFcmToken(manager, "token-" + System.nanoTime());
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        manager.init(sdkId, new RegisterCallback() {
            @Override
            public void onFailRegister(int type) {
                        done.countDown();
            }

            @Override
            public void onSuccessRegister() {
                ok[0] = true;
                done.countDown();
            }
        });
        await(done);
        return ok[0];
    }

    static NswBaaSManager registered() throws Exception {
        NswBaaSManager manager = manager();
        assertTrue(init(manager, SDK_ID));
        return manager;
    }

    /** The first request[0] of a BaaS command whose field key is value, waited for up to 10 s, or null. */
    static JsonObject sent(ReplacementServer server, String command, String key, String value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (JsonObject r : server.requests(command)) {
                JsonObject item = r.getAsJsonArray("request").get(0).getAsJsonObject();
                if (item.has(key) && value.equals(item.get(key).getAsString())) return item;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue("no answer", latch.await(20, TimeUnit.SECONDS));
    }
}
