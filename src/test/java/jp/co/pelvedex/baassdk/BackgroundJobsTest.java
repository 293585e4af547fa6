/*
 * Runs the SDK's background paths end to end against the shared ReplacementServer: push delivery
 * and taps, beacon and Wi-Fi detection, geofence entry, retries of failed sends and the location
 * alarm. Each test starts from registered() or manager(), which reset the server, the SDK's static
 * state, preferences and databases. It then drives the device through Robolectric shadows, asserts
 * that a job is pending and hands that work to the service itself. Results come from shadows and
 * from the requests the server recorded, which are polled because the SDK sends from its own
 * threads.
 */
package jp.co.pelvedex.baassdk;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.co.zalvelio.android.app.PushActivity;
import stubs.server.ReplacementServer;

import static jp.co.pelvedex.baassdk.BaaSTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's background jobs as the device (Robolectric) runs them. Robolectric keeps the jobs that JobIntentService
 * enqueues pending without running them, so a test checks the pending job and then hands its work to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Every system service and shadow below comes from this application, so the test inspects the
     * same managers the SDK uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushTapOpensAppAndReportsOpened() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        // The token storeFcmToken saved on the device must equal the token the server recorded for
        // this client, so registration carried it.
        assertEquals(manager.getPrefsController().getString(GcmController.NBSDK_PREF_REGISTRATION_ID, ""),
                server.tenants.get(SDK_ID).clients.get(manager.getClientAppId()).token);
        // The title set here is asserted on the shown notification, and the start intent makes
        // PushActivity the tap's target.
        manager.setOpenMode(NswBaaSManager.NBSDK_OPENMODE_DIRECT);
        manager.setDefaultStartIntent(new Intent(app, PushActivity.class));
        manager.setCustomNotificationTitle("ザルヴェリオ");

        // FCM hands the message to PushIntentService (found by its nbsdk.intent.action.PUSH filter)
        Robolectric.buildService(PosmobFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("nb_mid", "NBM.T0002")
                        .addData("nb_title", "お知らせ").addData("nb_msg", "本日限りのセール").build());
        // The message service only enqueued a job; once it is found pending by id, its work is
        // handed to PushIntentService with an intent carrying the same data keys.
        assertNotNull(jobs().getPendingJob(10001000));
        Robolectric.buildService(PushIntentService.class).create().get().onHandleWork(push("NBM.T0002"));

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("ザルヴェリオ", shown.extras.getString(Notification.EXTRA_TITLE));
        // the tap goes through the trampoline to the app's push screen, and the opening is counted
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Creating the trampoline with the saved tap intent replays the tap; the activity it
        // starts next is read from its shadow.
        NotifyTrampolineActivity trampoline = Robolectric.buildActivity(NotifyTrampolineActivity.class, tap).create().get();
        Intent opened = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("NBM.T0002", manager.getMessageID(opened));
        // Polls the server for up to 10 s for an ntflog whose state is "2"; a null result would
        // fail on the next line.
        JsonObject log = sent(server, "ntflog", "state", "2");
        assertEquals("NBM.T0002", log.get("pub_message_id").getAsString());
    }

    @Test
    public void pushOffIsReportedAndNothingShown() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        // As this test and the location tests show, the first argument turns push off and the
        // second keeps location on; the change goes out as updpmt with push_valid "0".
        manager.setPermission(false, true);
        assertNotNull(sent(server, "updpmt", "push_valid", "0"));

        // The push reaches the service only after the server has the setting, and it must show
        // nothing and count nothing.
        Robolectric.buildService(PushIntentService.class).create().get().onHandleWork(push("NBM.T0003"));

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(0, manager.getReceivedCount("NBM.T0003"));
    }

    @Test
    public void beaconSeenIsLoggedAndTriggersItsContent() throws Exception {
        ReplacementServer server = server();
        final NswBaaSManager manager = registered();
        final CountDownLatch done = new CountDownLatch(1);
        // The beacon list is synced and awaited before any scanning starts.
        manager.getBeacons(new GetBeaconsCallback() {
            @Override
            public void onBeaconCallback(Set<Beacon> beacons) {
                done.countDown();
            }
        });
        await(done);
        // Enables Bluetooth and binds BeaconService, returning the adapter whose shadow holds the
        // scan callback.
        BluetoothAdapter adapter = bluetooth(true);
        final Content[] found = new Content[1];
        final CountDownLatch contentFound = new CountDownLatch(1);
        BeaconManager beacons = manager.getBeaconManager();
        beacons.setTransitionCallback(new BeaconManager.TransitionCallback() {
            @Override
            public void onTransitionEnter(Beacon bc) {
                // Sending a conndev log on entry is what produces the bclog with event "Enter"
                // asserted below.
                manager.sendConndevLog(bc.id, "Enter", null, null, null, null);
            }

            @Override
            public void onTransitionExit(Beacon bc) {
            }

            @Override
            public void onContentFound(Beacon bc, Content c) {
                // found is written on the SDK's thread and read after the latch, which orders the
                // write before the read.
                found[0] = c;
                contentFound.countDown();
            }

            @Override
            public void onGetContentError(Beacon bc) {
            }
        });
        assertEquals(BeaconManager.START_SUCCESS, beacons.startBeaconSearch());

        // One second of main-looper time runs what starting the search posted before the
        // advertisement arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Shinjuku's entrance beacon advertises (iBeacon: Apple 0x004C, type 0x02 0x15, UUID, major 100, minor 1)
        byte[] adv = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xB9, 0x40, 0x7F, 0x30, (byte) 0xF5, (byte) 0xF8, 0x46, 0x6E,
                (byte) 0xAF, (byte) 0xF9, 0x25, 0x55, 0x6B, 0x57, (byte) 0xFE, 0x6D, 0x00, 100, 0x00, 1, (byte) 0xC5};
        // Feeds the advertisement to the single LE scan callback the SDK registered, with no
        // device object and an RSSI of -60.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(null, -60, adv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        await(contentFound);
        assertEquals("NBX.S0001", found[0].id);
        // The content request for the shop is a cttct with lm_id LM0001 and cmb_type "3"; the
        // Wi-Fi test expects the same value and the geofence test "2".
        assertEquals("3", sent(server, "cttct", "lm_id", "LM0001").get("cmb_type").getAsString());
        JsonObject log = sent(server, "bclog", "event", "Enter");
        // p1 must carry the advertised UUID as a dashed upper-case string, and p3 must carry "1".
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", log.get("p1").getAsString());
        assertEquals("1", log.get("p3").getAsString());
        beacons.stopBeaconSearch();
    }

    @Test
    public void beaconSearchNeedsBluetooth() throws Exception {
        NswBaaSManager manager = registered();
        // bluetooth(false) still declares the LE feature and binds the service, so only the
        // disabled adapter differs, and the start must report START_FAILED_BLUETOOTH_OFF.
        bluetooth(false);
        assertEquals(BeaconManager.START_FAILED_BLUETOOTH_OFF, manager.getBeaconManager().startBeaconSearch());
    }

    @Test
    public void knownWifiSpotTriggersItsContent() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        connectWifi(manager, "NSW-Spot-Shinjuku");

        // The SDK starts WiFiIntentService as a plain started service; the test takes that intent
        // from the shadow and runs onHandleIntent with it.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(WiFiIntentService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(WiFiIntentService.class).create().get().onHandleIntent(work);

        // The connection log carries the SSID as p1 under event "Connect".
        assertEquals("NSW-Spot-Shinjuku", sent(server, "bclog", "event", "Connect").get("p1").getAsString());
        assertEquals("3", sent(server, "cttct", "lm_id", "LM0001").get("cmb_type").getAsString());
        // The triggered content must now be stored in the local database.
        assertEquals(1, new PosmobDbDao(app).existContent("NBX.S0001"));
        // The same job id that the push test finds pending is pending here too.
        assertNotNull(jobs().getPendingJob(10001000));
    }

    @Test
    public void unknownWifiSpotIsIgnored() throws Exception {
        // The same setup with another SSID must start no service at all.
        connectWifi(registered(), "Cafe-Free-WiFi");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void enteringLandmarkFenceSendsItsMessage() throws Exception {
        ReplacementServer server = server();
        registered();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Sets the last known GPS fix to the point that the fence entry below depends on.
        standAt(35.6909, 139.7003);

        // the location alarm that init set goes off: the geofences around the nearest shops are set
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        // Idling the main looper delivers the alarm's broadcast to the SDK, which leaves the job
        // asserted next.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jobs().getPendingJob(10002000));
        // The job's work runs on a worker thread while the main looper turns; see runLocationJob.
        runLocationJob();

        // the device is inside Shinjuku's fence: the fence reports the entry
        Intent entered = broadcast(PosmobReceiver.ACTION_GEOFENCE);
        assertNotNull(jobs().getPendingJob(10003000));
        Robolectric.buildService(GeofenceIntentService.class).create().get().onHandleWork(entered);

        // Entering the fence asks the server for LM0001's messages with reqlmmsg and then requests
        // its content with cmb_type "2".
        assertNotNull(sent(server, "reqlmmsg", "landmark_id", "LM0001"));
        assertEquals("2", sent(server, "cttct", "lm_id", "LM0001").get("cmb_type").getAsString());
        assertNotNull(jobs().getPendingJob(10001000));
    }

    @Test
    public void noFencesWithoutLocationPermission() throws Exception {
        registered();
        // With fine and coarse location denied, the same location work must send no geofence
        // broadcast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        standAt(35.6909, 139.7003);
        runLocationJob();
        assertNull(broadcast(PosmobReceiver.ACTION_GEOFENCE));
    }

    @Test
    public void failedSendIsKeptAndSentLater() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        RetryInfoDao retries = new RetryInfoDao(app);
        // While the server is in maintenance, the permission change cannot be delivered and must
        // be kept as exactly one retry row.
        server.maintenance = true;
        manager.setPermission(false, true);
        waitForRetries(retries, 1);

        server.maintenance = false;
        // After maintenance ends, resume sends the kept request again; the loop polls up to 10 s
        // for the server to mark location valid.
        manager.resume();
        ReplacementServer.Client client = server.tenants.get(SDK_ID).clients.get(manager.getClientAppId());
        for (int i = 0; i < 200 && client.locationValid != 1; i++) Thread.sleep(50);
        manager.pause();
        // After pause the row must be gone, because the retry succeeded.
        waitForRetries(retries, 0);
        assertEquals(1, client.locationValid);
    }

    @Test
    public void sendStillFailingStaysKept() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        RetryInfoDao retries = new RetryInfoDao(app);
        server.maintenance = true;
        manager.setPermission(false, true);
        waitForRetries(retries, 1);

        manager.resume();
        // kept while it is retried, for a process that ends before pause
        assertEquals(1, retries.selectAll().size());
        // Waits up to 10 s until the server has seen a second updpmt, the retry after the first
        // failed send.
        for (int i = 0; i < 200 && server.requests("updpmt").size() < 2; i++) Thread.sleep(50);
        manager.pause();
        // After pause the failed retry still leaves exactly one row, and that row is for updpmt.
        waitForRetries(retries, 1);
        assertEquals("updpmt", retries.selectAll().peek().command_id);
    }

    @Test
    public void bootRearmsLocationAlarm() throws Exception {
        // Only manager() runs, with no init, so the boot broadcast alone must schedule the alarm.
        manager();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm's PendingIntent is unwrapped to its saved intent, whose action must be the
        // SDK's location action.
        Intent fires = shadowOf(shadowOf(alarms()).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PosmobReceiver.ACTION_LOCATION, fires.getAction());
    }

    @Test
    public void locationOffStopsTheLocationAlarmAndOnArmsItAgain() throws Exception {
        NswBaaSManager manager = registered();
        // init armed the location alarm; turning location off removes it, and turning it on again
        // schedules it anew.
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
        manager.setPermission(true, false);
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        manager.setPermission(true, true);
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    /**
     * The intent PushIntentService receives, with the same data keys as the RemoteMessage in the
     * tap test.
     */
    private static Intent push(String messageId) {
        return new Intent("nbsdk.intent.action.PUSH")
                .putExtra("nb_mid", messageId).putExtra("nb_title", "お知らせ").putExtra("nb_msg", "本日限りのセール");
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private BluetoothAdapter bluetooth(boolean on) {
        // The LE feature is declared in both cases, so the adapter's on state is the only
        // difference between bluetooth(true) and bluetooth(false).
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(on);
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        // Registers the service's binder so a bindService call for BeaconService connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class), service.onBind(null));
        return adapter;
    }

    /** The device joins the network ssid, with the SDK's Wi-Fi push on (and its connection log). */
    private void connectWifi(NswBaaSManager manager, String ssid) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        manager.getWiFi(new GetWiFiCallback() {
            @Override
            public void onWiFiCallback(Set<WiFi> wifi) {
                done.countDown();
            }
        });
        await(done);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // The connection is reported as the active, connected Wi-Fi network by ConnectivityManager
        // as well as by WifiManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Both switches are turned on only after the connection exists; idling then runs the
        // main-looper work they posted.
        manager.setAutoConndevLogEnabled(true);
        manager.setEnableWiFiConnectPush(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void standAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** LocationIntentService's work on a worker thread, as JobIntentService runs it, the main looper turning. */
    private static void runLocationJob() throws InterruptedException {
        final LocationIntentService service = Robolectric.buildService(LocationIntentService.class).create().get();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(new Intent());
            }
        });
        worker.start();
        // The main looper is idled between 50 ms joins while the worker lives, so any work the
        // service posts to the main thread runs while it waits.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(50);
        }
        // A final idle runs whatever the worker posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent broadcast(String action) {
        // Returns the first recorded broadcast with the action, or null if none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    private static void waitForRetries(RetryInfoDao retries, int count) throws InterruptedException {
        // Polls up to 200 times 50 ms, that is 10 s, and then asserts the exact count, so a
        // timeout fails with both counts shown.
        for (int i = 0; i < 200 && retries.selectAll().size() != count; i++) Thread.sleep(50);
        assertEquals(count, retries.selectAll().size());
    }
}
