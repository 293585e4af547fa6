/*
 * Checks NswBaaSManager's request-and-answer features against the shared ReplacementServer:
 * registration, landmark sync and search, content fetch and filters, favourites, user data,
 * counting, and failure cases. Each test gets a fresh manager from BaaSTestSupport, usually
 * registered, and may first change the server's data. Small helpers turn the asynchronous calls
 * into waits with a CountDownLatch. Requests that the SDK sends from its own threads are found by
 * polling the server's record.
 */
package jp.co.pelvedex.baassdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import stubs.server.ReplacementServer;

import static jp.co.pelvedex.baassdk.BaaSTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NswBaaSManagerTest {

    @Test
    public void startRegistersAndKeepsClientAppId() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = manager();
        // A fresh manager from manager() has no registration until init succeeds.
        assertFalse(manager.isRegistered());

        assertTrue(init(manager, SDK_ID));

        String id = manager.getClientAppId();
        // The server must list the id the manager now reports among this tenant's clients.
        assertTrue(server.tenants.get(SDK_ID).clients.containsKey(id));
        // a second start keeps the id and sends no new addpush
        int addpush = server.requests("addpush").size();
        manager.init(SDK_ID, (RegisterCallback) null);
        assertEquals(id, manager.getClientAppId());
        assertEquals(addpush, server.requests("addpush").size());
    }

    @Test
    public void landmarksAreSyncedAndSearched() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();

        // landmarks() syncs the landmarks and returns all four that the server holds for this
        // tenant.
        assertEquals(4, landmarks(manager).size());
        assertEquals("ザルヴェリオ 新宿店", manager.getLandmarkFromId("LM0001").name);
        // Name and description searches return lists; the name "横浜" must match LM0003 first.
        assertEquals("LM0003", manager.getLandmarkFromName("横浜").get(0).id);
        assertEquals(2, manager.getLandmarkFromDescription("東京都").size());
        // within 0.1 degrees of Shibuya (the range the shop list uses): Shibuya and Shinjuku
        Set<String> near = new HashSet<>();
        for (Landmark lm : manager.getLandmarkFromNearLocation(35.658, 139.7016, 0.1f)) near.add(lm.id);
        assertEquals(new HashSet<>(Arrays.asList("LM0001", "LM0002")), near);

        // a shop closed on the server disappears with the next (incremental) refresh
        server.removeLandmark(SDK_ID, "LM0004");
        assertEquals(3, landmarks(manager).size());
        assertNull(manager.getLandmarkFromId("LM0004"));
    }

    @Test
    public void contentsAreFetchedAndFiltered() throws Exception {
        NswBaaSManager manager = registered();
        // This filter keeps coupons within their valid term and includes the ones over their
        // limit; the same filter drives both the sync and the local read.
        GetContentsFilter coupons = new GetContentsFilter().setContentType(GetContentsFilter.TYPE_COUPON)
                .setValidterm(GetContentsFilter.VALIDTERM_IN).setOverLimitOn(true);
        // request() waits until the sync reports updates or none before the local contents are
        // read.
        request(manager, coupons);

        List<Content> all = manager.getContents(coupons);
        assertEquals(5, all.size());
        Content c1 = null;
        for (Content c : all) if (c.id.equals("NBX.C0001")) c1 = c;
        assertEquals("全品10%オフ", c1.main.subject);   // CTTDEF from the content server
        assertEquals(1, manager.getContents(new GetContentsFilter().setContentType(GetContentsFilter.TYPE_COUPON)
                .setOverLimitOn(true).setTag("K0004")).size());
        // one shop: the all-shop coupons and that shop's own
        assertEquals(4, manager.getContents(new GetContentsFilter().setContentType(GetContentsFilter.TYPE_COUPON)
                .setOverLimitOn(true).setRelLandmarkId("LM0003")).size());
    }

    @Test
    public void aRepeatableContentWithValidDaysTakesItsUpdate() throws Exception {
        NswBaaSManager manager = registered();
        // The server's stored JSON for NBX.C0002 is edited in place, so the next sync serves it as
        // repeatable with a 30-day validity instead of fixed start and end dates.
        JsonObject c2 = server().tenants.get(SDK_ID).contents.get("NBX.C0002");
        c2.addProperty("isallowrepeat", 1);
        c2.getAsJsonObject("term").remove("vstart");
        c2.getAsJsonObject("term").remove("vend");
        c2.getAsJsonObject("term").addProperty("vday", 30);
        GetContentsFilter coupons = new GetContentsFilter().setContentType(GetContentsFilter.TYPE_COUPON).setOverLimitOn(true);
        // The first sync stores the changed coupon; unlike the previous test, this filter has no
        // valid-term setting.
        request(manager, coupons);

        // A later lastuddt and a new subject make the second sync carry an update, and that update
        // must replace the stored subject.
        c2.addProperty("lastuddt", "2026/01/11 10:00:00");
        c2.getAsJsonObject("content").addProperty("subject", "目薬 100円引き");
        request(manager, coupons);
        Content updated = null;
        for (Content c : manager.getContents(coupons)) if (c.id.equals("NBX.C0002")) updated = c;
        assertEquals("目薬 100円引き", updated.main.subject);
    }

    @Test
    public void favouriteShopsAsGuest() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        landmarks(manager);
        ReplacementServer.Client client = server.tenants.get(SDK_ID).clients.get(manager.getClientAppId());

        // favourite() returns whether onSuccess ran; both the server's client record and the local
        // list must change, and removing the favourite empties both again.
        assertTrue(favourite(manager, "LM0002", true));
        assertTrue(client.favorites.contains("LM0002"));
        assertEquals(Arrays.asList("LM0002"), Arrays.asList(manager.getFavoriteLandmarkIds()));

        assertTrue(favourite(manager, "LM0002", false));
        assertFalse(client.favorites.contains("LM0002"));
        assertEquals(0, manager.getFavoriteLandmarkIds().length);
    }

    @Test
    public void userDataComesFromServer() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        ReplacementServer.Client client = server.tenants.get(SDK_ID).clients.get(manager.getClientAppId());
        // The server's record for this client is set before the fetch, so both values can reach
        // the device only through getUserDatas.
        client.userData[0] = "member-1";
        client.favorites.add("LM0003");

        final CountDownLatch done = new CountDownLatch(1);
        final Object[] got = new Object[2];
        manager.getUserDatas(new GetUserDatasCallback() {
            @Override
            public void onUserDataCallback(String result, UserData data) {
                got[0] = result;
                got[1] = data;
                done.countDown();
            }
        });
        await(done);

        // Here the callback gets result "0"; the no-network test expects null.
        assertEquals("0", got[0]);
        assertEquals("member-1", ((UserData) got[1]).usr_data1);
        // kept on the device
        assertEquals("member-1", manager.getUserDatas()[0]);
        assertEquals(Arrays.asList("LM0003"), Arrays.asList(manager.getFavoriteLandmarkIds()));
    }

    @Test
    public void countingReachesServerAndUseCountLimitsCoupon() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        // This filter has no over-limit option, so used-up coupons drop out of the local read.
        GetContentsFilter coupons = new GetContentsFilter().setContentType(GetContentsFilter.TYPE_COUPON);
        request(manager, coupons);
        assertEquals(5, manager.getContents(coupons).size());

        // sendCounting reports the use of NBX.C0001; the server should see an ntflog in state 12
        // for it, which is awaited below.
        manager.sendCounting("NBX.C0001", null, -1, 2);
        assertTrue(manager.setContentUseCountIncrease("NBX.C0001", 1));

        // reuse limit 1 reached: the coupon is out unless used ones are asked for
        assertEquals(4, manager.getContents(coupons).size());
        JsonObject log = waitForRequest(server, "ntflog", "NBX.C0001", 12);
        // waitForRequest returns the whole request, so client_app_id is read from its top level
        // and not from request[0].
        assertEquals(manager.getClientAppId(), log.get("client_app_id").getAsString());
    }

    @Test
    public void maintenanceFailsRegistration() throws Exception {
        NswBaaSManager manager = manager();
        // Maintenance is set after manager(), so the server reset inside manager() comes before
        // it.
        server().maintenance = true;
        assertFalse(init(manager, SDK_ID));
        assertFalse(manager.isRegistered());
    }

    @Test
    public void unknownSdkIdIsNotRegistered() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = manager();
        String unknown = "ZALVELIO99.NAA.00000000-0000-0000-0000-000000000000";
        // init is called directly here, so the token that BaaSTestSupport.init would store is
        // stored by hand.
        storeFcmToken(manager, "token-unknown");
        manager.init(unknown, (RegisterCallback) null);
        // Polls up to 10 s for the first addpush, which must carry the unknown id.
        for (int i = 0; i < 200 && server.requests("addpush").isEmpty(); i++) Thread.sleep(50);
        assertEquals(unknown, server.requests("addpush").get(0).get("sdk_id").getAsString());
        // Half a second lets the answer be handled before the test checks that no registration
        // took hold.
        Thread.sleep(500);
        assertFalse(manager.isRegistered());
    }

    @Test
    public void noNetworkReportsFailure() throws Exception {
        NswBaaSManager manager = registered();
        // Landmarks are synced while the network still works.
        landmarks(manager);
        // no network: every connection of the SDK's HTTP client goes to a port nothing listens on
        int closedPort;
        // Binding port 0 takes a free port from the system, and closing the socket leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The SDK's shared OkHttp client is a static field that manager() does not reset, so it is
        // swapped here and restored in finally for the later tests.
        Field client = UtilHttpConnect.class.getDeclaredField("sHttpClient");
        client.setAccessible(true);
        Object online = client.get(null);
        client.set(null, new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort))).build());
        try {
            // Adding a favourite must fail and must store nothing on the device.
            assertFalse(favourite(manager, "LM0001", true));
            assertEquals(0, manager.getFavoriteLandmarkIds().length);

            final CountDownLatch done = new CountDownLatch(1);
            final String[] result = {"unset"};
            manager.getUserDatas(new GetUserDatasCallback() {
                @Override
                public void onUserDataCallback(String id, UserData obj) {
                    result[0] = id;
                    done.countDown();
                }
            });
            await(done);
            // The result starts as "unset", so a null here can only come from the callback.
            assertNull(result[0]);
        } finally {
            client.set(null, online);
        }
    }

    @Test
    public void pushIsShownAndReported() throws Exception {
        ReplacementServer server = server();
        NswBaaSManager manager = registered();
        Intent push = new Intent("nbsdk.intent.action.PUSH")
                .putExtra("nb_mid", "NBM.T0001").putExtra("nb_title", "お知らせ").putExtra("nb_msg", "本日限りのセール");

        Robolectric.buildService(PushIntentService.class).create().get().onHandleWork(push);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is nb_msg; the message is counted once and reported with an ntflog
        // in state 1.
        assertEquals("本日限りのセール", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, manager.getReceivedCount("NBM.T0001"));
        waitForRequest(server, "ntflog", "NBM.T0001", 1);
    }

    /**
     * Collects the synced landmarks; a null set gives an empty list instead of a failure.
     */
    private static List<Landmark> landmarks(NswBaaSManager manager) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Landmark> ret = new ArrayList<>();
        manager.getLandmarks(new GetLandmarksCallback() {
            @Override
            public void onLandmarkCallback(Set<Landmark> landmarks) {
                if (landmarks != null) ret.addAll(landmarks);
                done.countDown();
            }
        });
        await(done);
        return ret;
    }

    /**
     * Waits for either update callback and ignores the local contents, because the tests read
     * those with getContents afterwards.
     */
    private static void request(NswBaaSManager manager, GetContentsFilter filter) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        manager.getContentsRequest(filter, new GetContentsCallback() {
            @Override
            public void onDataUpdateExist(GetContentsFilter filter) {
                done.countDown();
            }

            @Override
            public void onDataUpdateNone(GetContentsFilter filter) {
                done.countDown();
            }

            @Override
            public void onLocalContentsCallback(GetContentsFilter filter, List<Content> contents) {
            }
        });
        await(done);
    }

    /**
     * The add or remove call itself must be accepted before the answer is awaited; the result is
     * true only if onSuccess ran.
     */
    private static boolean favourite(NswBaaSManager manager, String id, boolean add) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        FavoriteCallback cb = new FavoriteCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onFailed() {
                done.countDown();
            }
        };
        assertTrue(add ? manager.addFavoriteLandmark(id, cb) : manager.removeFavoriteLandmark(id, cb));
        await(done);
        return ok[0];
    }

    /**
     * Polls up to 200 times 50 ms for a request whose first item has the message id and the
     * integer state, returns the whole request, and fails the test if none comes.
     */
    private static JsonObject waitForRequest(ReplacementServer server, String command, String messageId, int state)
            throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (JsonObject r : server.requests(command)) {
                JsonObject item = r.getAsJsonArray("request").get(0).getAsJsonObject();
                if (messageId.equals(item.get("pub_message_id").getAsString()) && item.get("state").getAsInt() == state) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        fail("no " + command + " for " + messageId);
        return null;
    }
}
