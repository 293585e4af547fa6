/*
 * Robolectric tests that drive push and messaging end to end. A data message goes into the app's
 * FCM service, and the notification, tap intent and follow-up activities it produces are read back
 * through Robolectric shadows. The shared stub server's recorded requests confirm what the app
 * reported. deliverBaaSPush is the common setup for the BaaS cases: it registers the device,
 * clears JobIntentService's static enqueuer map, checks that a job was scheduled, then runs the
 * SDK service's onHandleWork directly so notifications appear at once. The Braze and content card
 * cases poll with AppTestSupport.await, and the Wi-Fi case idles the main looper, because their
 * effects arrive later.
 */
package jp.co.zalvelio.android.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braze.ui.activities.ContentCardsActivity;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import jp.co.pelvedex.baassdk.NotifyTrampolineActivity;
import jp.co.pelvedex.baassdk.PushIntentService;
import jp.co.zalvelio.android.app.utils.BrazeManager;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push and messaging: the app's FCM service, push taps, Braze in-app messages, the Wi-Fi launch receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * One shared stub server for the class; opened reads the requests it recorded.
     */
    private static ReplacementServer sServer;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ReplacementServer.shared();
    }

    /**
     * A data-only message with the nb_mid, nb_title and nb_msg keys; the tests expect nb_msg back
     * as the notification text, and opened matches the mid against the server's log.
     */
    private static RemoteMessage baasPush(String mid) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("nb_mid", mid)
                .addData("nb_title", "お知らせ").addData("nb_msg", "本日限りのセール").build();
    }

    /** The FCM service hands a BaaS push to the SDK; the device runs the SDK's job with the push's data. */
    private List<Notification> deliverBaaSPush(String mid) throws Exception {
        // the device's FCM token (Play services is absent) and the SDK's registration
        AppTestSupport.registerWithBaaS();
        // JobIntentService keeps the last test's JobScheduler in a static map
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so it is made accessible and read with a null receiver.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();

        RemoteMessage message = baasPush(mid);
        // The service only schedules the SDK's work here; nothing runs that job, so the work is
        // replayed by hand below.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(message);
        // A pending job under id 10001000 shows the service enqueued the push; the id is matched
        // as it stands.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(10001000));
        // Rebuilds the intent the SDK job would receive: the SDK's push action, with every data
        // pair copied in as a string extra.
        Intent work = new Intent("nbsdk.intent.action.PUSH");
        for (String key : message.getData().keySet()) {
            work.putExtra(key, message.getData().get(key));
        }
        // onHandleWork is protected, so reflection calls it on a freshly created service; the
        // notification is posted before invoke returns and can be read straight after.
        Method onHandleWork = PushIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(PushIntentService.class).create().get(), work);
        // Returns every notification posted so far in posting order, not only the newest.
        return shadowOf(notifications()).getAllNotifications();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String channelName(Notification notification) {
        // Looks the channel up by the notification's channel id; a notification whose channel is
        // not registered makes getName throw NullPointerException.
        return notifications().getNotificationChannel(notification.getChannelId()).getName().toString();
    }

    @Test
    public void fcmServiceShowsBaaSAndBrazePushes() throws Exception {
        List<Notification> shown = deliverBaaSPush("NBM.T0101");
        // The first BaaS push leaves exactly one notification, carrying the nb_msg text on the
        // app's own channel.
        assertEquals(1, shown.size());
        assertEquals("本日限りのセール", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.notification_channel_name), channelName(shown.get(0)));

        // The _ab flag makes this a Braze push; its t value is expected back as the notification
        // title.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("_ab", "true")
                        .addData("t", "週末セール").addData("a", "ポイント2倍").build());
        // Braze posts its notification later, so the test polls for a second one; index 1 is the
        // Braze one because the BaaS notification was posted first.
        AppTestSupport.await(() -> shadowOf(notifications()).getAllNotifications().size() == 2);
        Notification braze = shadowOf(notifications()).getAllNotifications().get(1);
        assertEquals("週末セール", braze.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_channel_name), channelName(braze));
    }

    @Test
    public void baasPushTapOpensMainActivityAndIsCounted() throws Exception {
        // Follows the tap chain: the PendingIntent's saved intent opens the SDK trampoline, which
        // starts PushActivity, which starts MainActivity.
        Notification shown = deliverBaaSPush("NBM.T0102").get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        NotifyTrampolineActivity trampoline = Robolectric.buildActivity(NotifyTrampolineActivity.class, tap).create().get();
        Intent push = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());

        PushActivity activity = Robolectric.buildActivity(PushActivity.class, push).create().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // getFlags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        // The open is reported to the server in the background, so opened polls for it.
        assertNotNull(opened("NBM.T0102"));
    }

    /**
     * Polls the ntflog requests up to 200 times, 50 ms apart (about 10 s), and checks only the
     * first item of each request for this mid with state "2"; it returns null on timeout so the
     * caller's assertNotNull fails.
     */
    private static JsonObject opened(String mid) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (JsonObject r : sServer.requests("ntflog")) {
                JsonObject item = r.getAsJsonArray("request").get(0).getAsJsonObject();
                if (mid.equals(item.get("pub_message_id").getAsString()) && "2".equals(item.get("state").getAsString())) {
                    return item;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void pushWithUrlOpensTheUrl() {
        // PushActivity reads the push as a JSON string extra; with nb_url set it starts an
        // ACTION_VIEW intent for that URL.
        Intent push = new Intent(app, PushActivity.class)
                .putExtra("NBSDK_MODEL_PUSH", "{\"nb_mid\":\"NBM.T0103\",\"nb_url\":\"https://example.com/sale\"}");
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, push).create().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/sale", view.getDataString());

        // a URL that no app opens: the screen still closes
        shadowOf(app).checkActivities(true);
        // The same intent is reused with its extra replaced; the activity must finish instead of
        // throwing.
        push.putExtra("NBSDK_MODEL_PUSH", "{\"nb_mid\":\"NBM.T0104\",\"nb_url\":\"zalvelio-none://sale\"}");
        assertTrue(Robolectric.buildActivity(PushActivity.class, push).create().get().isFinishing());
    }

    @Test
    public void inAppMessagesOnlyOnTheMenuPage() {
        // With the favourite flag set, start skips the first-run shop registration.
        PreferenceUtil.setRegisteredFavoriteShop(app, true);
        MainActivity activity = AppTestSupport.start();
        // On start the activity is registered with the in-app message manager; page 0 releases it
        // and page 1 takes it back.
        assertSame(activity, BrazeInAppMessageManager.getInstance().getActivity());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        // The release may not be immediate, so it is polled; registration on page 1 is asserted at
        // once.
        AppTestSupport.await(() -> BrazeInAppMessageManager.getInstance().getActivity() == null);
        pager.setCurrentItem(1);
        assertSame(activity, BrazeInAppMessageManager.getInstance().getActivity());
    }

    @Test
    public void contentCardOpensFromTheTopMenu() {
        PreferenceUtil.setRegisteredFavoriteShop(app, true);
        MainActivity activity = AppTestSupport.start();
        // a content card arrives with a Braze push
        long now = System.currentTimeMillis() / 1000;
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("_ab", "true")
                        .addData("ab_cd", "{\"id\":\"card-1\",\"tp\":\"text_announcement\",\"ca\":" + now
                                + ",\"ea\":-1,\"e\":{},\"tt\":\"おすすめ\",\"ds\":\"週末セール\"}").build());
        // Waits for the card from ab_cd to be counted, then separately for the recycler to bind
        // the recommend button before clicking it.
        AppTestSupport.await(() -> BrazeManager.shared.getContentCardCount() == 1);
        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        AppTestSupport.await(() -> menu.findViewById(R.id.btn_recommend) != null);
        // The click starts Braze's ContentCardsActivity.
        menu.findViewById(R.id.btn_recommend).performClick();
        assertEquals(ContentCardsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent wifiConnected(String ssid) {
        // Builds a NETWORK_STATE_CHANGED broadcast. The shadow WifiManager reports the given SSID
        // as its connection info, and the NetworkInfo extra is CONNECTED with type 1,
        // ConnectivityManager.TYPE_WIFI.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Callers pass SSIDs wrapped in quotes, the form WifiInfo uses for UTF-8 names.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1, 0, true, NetworkInfo.State.CONNECTED);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
    }

    @Test
    public void wifiSpotStartsTheApp() {
        app.sendBroadcast(wifiConnected("\"Cafe-Free\""));
        // Idling the main looper delivers the broadcast; this SSID must start nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(wifiConnected("\"NSW-Spot01\""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // For the second SSID the receiver starts MainActivity from the application context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
