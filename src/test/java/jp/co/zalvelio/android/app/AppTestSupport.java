package jp.co.zalvelio.android.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.PlayServicesToken;
import jp.co.pelvedex.baassdk.RegisterCallback;
import jp.co.zalvelio.android.app.application.DemoApp;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: MainActivity's start and the main looper (the test application points the app at the
 * replacement server).
 */
final class AppTestSupport {

    private static final Duration FRAME = Duration.ofMillis(16);

    /** The last started MainActivity's lifecycle. */
    static ActivityController<MainActivity> controller;

    /**
     * Starts MainActivity and waits until the version check has answered. Frames run only as
     * {@link #await} moves the clock (the member card blinks without end).
     */
    static MainActivity start() {
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
        return activity;
    }

    /** Runs the main looper a frame at a time until the condition holds (background work answers on it). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The state a delivered FCM token leaves (Play services hand it out on a device): the BaaS SDK registers
     * with the server, as the app's start does with a token.
     */
    static void registerWithBaaS() {
        NswBaaSManager manager = DemoApp.getBaaSManager();
        PlayServicesToken.deliver(manager);
        manager.init(DemoApp.BAAS_SDK_ID, (RegisterCallback) null);
        await(manager::isRegistered);
    }

    /** The counts (ntflog, state as sent: the SDK adds 10) of this content that reached the server. */
    static int counted(String contentId, int state) {
        int n = 0;
        try {
            for (JsonObject log : ReplacementServer.shared().requests("ntflog")) {
                for (JsonElement e : log.getAsJsonArray("request")) {
                    JsonObject item = e.getAsJsonObject();
                    if (item.get("pub_message_id").getAsString().equals(contentId) && item.get("state").getAsInt() == state) n++;
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return n;
    }
}
