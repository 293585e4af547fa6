package jp.co.zalvelio.android.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: MainActivity's start and the main looper (the test application points the app at the
 * replacement server).
 */
final class AppTestSupport {

    private static final Duration FRAME = Duration.ofMillis(16);

    /**
     * Starts MainActivity and waits until the version check has answered. Frames run only as
     * {@link #await} moves the clock (the member card blinks without end).
     */
    static MainActivity start() {
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
