/*
 * Robolectric tests for the shop search tab, driven through MainActivity, with the stub server
 * supplying landmarks and favourites. openSpotTab registers the device, marks favourites
 * registered, starts the app, switches to tab_map and waits for the landmark flag. body then
 * returns the fragment now in the tab's fragment_spot_body container, and await waits until it is
 * of a given class and resumed; each search screen and the detail screen are reached this way.
 * Location comes from a simulated GPS fix on the shadow LocationManager, after the permissions are
 * granted. The server's maintenance flag makes landmark loading fail, the @After hook clears it,
 * and favourites() reads what the server stored for this client while holding the server's lock.
 */
package jp.co.zalvelio.android.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.fragment.SpotAreaFragment;
import jp.co.zalvelio.android.app.fragment.SpotDetailFragment;
import jp.co.zalvelio.android.app.fragment.SpotListFragment;
import jp.co.zalvelio.android.app.fragment.SpotMapFragment;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop search tab: keyword, nearby, area and map search, shop detail and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotJobsTest {

    private static final String SHINJUKU = "ザルヴェリオ 新宿店";
    private static final String SHIBUYA = "ザルヴェリオ 渋谷店";
    /**
     * Shared stub server; some tests switch its maintenance field on.
     */
    private static ReplacementServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ReplacementServer.shared();
    }

    @After
    public void endMaintenance() {
        // Runs after every test because the server instance is shared; a leftover maintenance flag
        // would make later landmark loads fail.
        sServer.maintenance = false;
    }

    /** Starts registered and opens the shop search tab once its landmarks have loaded. */
    private static MainActivity openSpotTab() throws Exception {
        // Registration and the favourite flag come before start, so the app skips the first-run
        // shop registration.
        AppTestSupport.registerWithBaaS();
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = AppTestSupport.start();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_map");
        // Returns only after PreferenceUtil reports the landmarks initialised, so searches run
        // against loaded data.
        AppTestSupport.await(() -> PreferenceUtil.getLandmarkInit(activity));
        return activity;
    }

    /** Starts registered with the BaaS in maintenance and opens the shop search tab, whose landmark load fails. */
    private static MainActivity openSpotTabWithAFailedLoad() throws Exception {
        // The SDK's database helper is static: drop the one an earlier test's landmarks are in.
        java.lang.reflect.Field helper = Class.forName("jp.co.pelvedex.baassdk.PosmobDbBase").getDeclaredField("sHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        AppTestSupport.registerWithBaaS();
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        // Maintenance is on before start, so the very first landmark load fails.
        sServer.maintenance = true;
        MainActivity activity = AppTestSupport.start();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_map");
        // Waits for both the tab's body fragment and its error dialog fragment.
        AppTestSupport.await(() -> body(activity) != null && loadError(activity) != null);
        return activity;
    }

    /** The shop search menu's landmark load error dialog. */
    private static DialogFragment loadError(MainActivity activity) {
        // The dialog fragment's tag is the dialog_spot_error_getlandmark_message string itself.
        return (DialogFragment) body(activity).getChildFragmentManager()
                .findFragmentByTag(activity.getString(R.string.dialog_spot_error_getlandmark_message));
    }

    private static Fragment body(MainActivity activity) {
        // Two levels of lookup: the tab_map fragment in the activity, then its fragment_spot_body
        // child; before the tab fragment exists the first lookup gives null and the chained call
        // throws.
        return activity.getSupportFragmentManager().findFragmentByTag("tab_map")
                .getChildFragmentManager().findFragmentById(R.id.fragment_spot_body);
    }

    private static List<String> listedNames(MainActivity activity) {
        // Each row is inflated through getView with no recycled view, so names are read whether or
        // not rows are on screen, in adapter order.
        ListView list = activity.findViewById(R.id.list_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_spot_name)).getText().toString());
        }
        return names;
    }

    private static void await(MainActivity activity, Class<?> screen) {
        // Checks both the class and isResumed, because a fragment can be in the container before
        // it has resumed.
        AppTestSupport.await(() -> screen.isInstance(body(activity)) && body(activity).isResumed());
    }

    private static void grantLocation() {
        // Both fine and coarse are granted; the test for missing permission grants neither.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's position, as its GPS reports it. */
    private static void setLocation(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // simulateLocation stores the fix as the provider's last known location and notifies
        // registered listeners.
        shadowOf(manager).simulateLocation(location);
    }

    /** Keyword search for the name, then the first shop's detail. */
    private static MainActivity openDetail(String keyword) throws Exception {
        MainActivity activity = openSpotTab();
        ((EditText) activity.findViewById(R.id.editSearch)).setText(keyword);
        activity.findViewById(R.id.buttonSearch).performClick();
        await(activity, SpotListFragment.class);
        ListView list = activity.findViewById(R.id.list_listview);
        // Clicks row 0, so the keyword must match at least one shop.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await(activity, SpotDetailFragment.class);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keywordSearchListsTheMatchingShops() throws Exception {
        MainActivity activity = openSpotTab();
        ((EditText) activity.findViewById(R.id.editSearch)).setText("新宿");
        activity.findViewById(R.id.buttonSearch).performClick();
        AppTestSupport.await(() -> body(activity) instanceof SpotListFragment && body(activity).isResumed());

        List<String> names = listedNames(activity);
        // In the server's data, only one shop matches the keyword.
        assertEquals(1, names.size());
        assertEquals("ザルヴェリオ 新宿店", names.get(0));
    }

    @Test
    public void nearbySearchListsTheNearShopsByDistance() throws Exception {
        MainActivity activity = openSpotTab();
        // Permission comes before the click, so the list screen opens and waits for a fix rather
        // than asking for permission.
        grantLocation();
        activity.findViewById(R.id.buttonNearSearch).performClick();
        await(activity, SpotListFragment.class);
        AppTestSupport.await(() -> true);

        // A fix near both Tokyo shops: only those two are listed, nearest first, so SHIBUYA comes
        // before SHINJUKU.
        setLocation(35.66, 139.70);
        // The adapter is set only once the fix has been handled, so the test waits for it to be
        // non-null.
        AppTestSupport.await(() -> ((ListView) activity.findViewById(R.id.list_listview)).getAdapter() != null);
        List<String> names = listedNames(activity);
        assertEquals(2, names.size());
        assertEquals(SHIBUYA, names.get(0));
        assertEquals(SHINJUKU, names.get(1));
    }

    @Test
    public void nearbySearchWithoutPermissionAsksForIt() throws Exception {
        MainActivity activity = openSpotTab();
        activity.findViewById(R.id.buttonNearSearch).performClick();
        AppTestSupport.await(() -> true);

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers with -1 (PERMISSION_DENIED) for each of the two requested permissions; the tab
        // then holds the tag_permission_denied fragment and no list opens.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        AppTestSupport.await(() -> true);
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("tab_map");
        assertNotNull(tab.getChildFragmentManager().findFragmentByTag("tag_permission_denied"));
        assertFalse(body(activity) instanceof SpotListFragment);
    }

    @Test
    public void areaSearchListsThePrefecturesThenTheirShops() throws Exception {
        MainActivity activity = openSpotTab();
        activity.findViewById(R.id.buttonAreaSearch).performClick();
        await(activity, SpotAreaFragment.class);

        ExpandableListView areas = activity.findViewById(R.id.area_listview);
        ExpandableListAdapter adapter = areas.getExpandableListAdapter();
        // Walks every group and child to find the 神奈川県 child, then expands its group and clicks
        // it. getFlatListPosition is only valid once the group is expanded, which is why
        // expandGroup comes first.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                TextView child = adapter.getChildView(g, c, false, null, areas).findViewById(R.id.textChild);
                if ("神奈川県".equals(child.getText().toString())) {
                    areas.expandGroup(g);
                    areas.performItemClick(child, areas.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        await(activity, SpotListFragment.class);
        List<String> names = listedNames(activity);
        // That prefecture has a single shop, so exactly one name is listed.
        assertEquals(1, names.size());
        assertEquals("ザルヴェリオ 横浜店", names.get(0));
    }

    private static View marker(ViewGroup map, String title) {
        // Finds a direct child whose content description equals the title; returns null when none
        // does.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (title.equals(map.getChildAt(i).getContentDescription())) {
                return map.getChildAt(i);
            }
        }
        return null;
    }

    /** The shop detail's map view, once the map shows the shop's marker. */
    private static ViewGroup awaitDetailMap(MainActivity activity) {
        Fragment map = body(activity).getChildFragmentManager().findFragmentById(R.id.fragment_map);
        // The map fragment's root holds the map view as its first child; the wait ends when that
        // view has exactly one child.
        ViewGroup mapView = (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
        AppTestSupport.await(() -> mapView.getChildCount() == 1);
        AppTestSupport.await(() -> true);
        return mapView;
    }

    @Test
    public void mapSearchMarksTheShopsNearTheCameraAndOpensTheirDetail() throws Exception {
        MainActivity activity = openSpotTab();
        grantLocation();
        // The fix is set before the map opens, so the camera is expected at latitude 35.66,
        // checked within 1e-9.
        setLocation(35.66, 139.70);
        activity.findViewById(R.id.buttonMapSearch).performClick();
        await(activity, SpotMapFragment.class);
        SupportMapFragment mapFragment = (SupportMapFragment) body(activity).getChildFragmentManager().findFragmentById(R.id.mapview_fragment);
        ViewGroup map = (ViewGroup) mapFragment.getView();
        // A one-element array, so the async callback can hand the map out of the lambda.
        GoogleMap[] googleMap = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> googleMap[0] = ready);

        AppTestSupport.await(() -> marker(map, SHIBUYA) != null);
        assertNotNull(marker(map, SHINJUKU));
        assertEquals(35.66, googleMap[0].getCameraPosition().target.latitude, 1e-9);
        // Clicking a marker shows the custom info window with the shop's title; the map view's
        // last child is then clicked to open the detail.
        marker(map, SHIBUYA).performClick();
        assertEquals(SHIBUYA, ((TextView) map.findViewById(R.id.custom_info_title)).getText().toString());
        map.getChildAt(map.getChildCount() - 1).performClick();
        await(activity, SpotDetailFragment.class);
        assertEquals(SHIBUYA, text(activity, R.id.fragment_spot_detail_name));
        awaitDetailMap(activity);

        // Back returns to the map screen, where the markers are replaced after the next fix.
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(activity, SpotMapFragment.class);
        // the current place, over 1° north of the shops in Tokyo: the shops near it replace the markers
        setLocation(36.7, 139.624);
        // layout_menu_btn2 moves the camera to the new fix; the wait compares with ==, so the
        // camera must hold exactly 36.7.
        activity.findViewById(R.id.layout_menu_btn2).performClick();
        AppTestSupport.await(() -> googleMap[0].getCameraPosition().target.latitude == 36.7);
        AppTestSupport.await(() -> marker(map, SHIBUYA) == null);
        assertNotNull(marker(map, "ザルヴェリオ 大宮店"));
        // image_list_btn switches from the map to the list screen.
        activity.findViewById(R.id.image_list_btn).performClick();
        await(activity, SpotListFragment.class);
    }

    @Test
    public void shopDetailShowsTheShopAndItsButtonsOpenDialMapsAndWeb() throws Exception {
        MainActivity activity = openDetail("新宿");
        assertEquals(SHINJUKU, text(activity, R.id.fragment_spot_detail_name));
        assertEquals("東京都新宿区西新宿1-1-1", text(activity, R.id.text_address));
        assertEquals("9:00〜22:00", text(activity, R.id.text_time));
        assertEquals("03-0000-0001", text(activity, R.id.text_tel));
        // On the detail screen, the map view's first child is checked to be an ImageView.
        assertTrue(awaitDetailMap(activity).getChildAt(0) instanceof android.widget.ImageView);

        activity.findViewById(R.id.buttonTel).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI keeps the number's hyphens, as shown on screen.
        assertEquals("tel:03-0000-0001", dial.getDataString());

        activity.findViewById(R.id.buttonGotoweb).performClick();
        // The web button opens the shop's page on the stub server under S0001, not the landmark
        // id.
        assertEquals(sServer.url("/site/shop/S0001"), shadowOf(activity).getNextStartedActivity().getDataString());

        grantLocation();
        setLocation(35.66, 139.70);
        activity.findViewById(R.id.buttonRoute).performClick();
        AppTestSupport.await(() -> true);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // origin is the current fix and destination the shop's coordinates; formatted as doubles,
        // 139.70 reads 139.7.
        assertEquals("35.66,139.7", route.getData().getQueryParameter("origin"));
        assertEquals("35.6909,139.7003", route.getData().getQueryParameter("destination"));
    }

    @Test
    public void guestAddsAndRemovesAFavouriteShopThroughTheBaaS() throws Exception {
        MainActivity activity = openDetail("新宿");
        // The first press adds: the label flips to remove, slot 1 stores "id///name" and the
        // server's favourites include LM0001. The second press undoes all three and leaves slot 1
        // empty.
        activity.findViewById(R.id.buttonFavRegist).performClick();
        AppTestSupport.await(() -> text(activity, R.id.textFavRegist).equals(activity.getString(R.string.shop_detail_favorite_remove)));
        assertEquals("LM0001///" + SHINJUKU, PreferenceUtil.getFavoriteShop1(activity));
        assertTrue(favourites().contains("LM0001"));

        activity.findViewById(R.id.buttonFavRegist).performClick();
        AppTestSupport.await(() -> text(activity, R.id.textFavRegist).equals(activity.getString(R.string.shop_detail_favorite_add)));
        assertEquals("", PreferenceUtil.getFavoriteShop1(activity));
        assertFalse(favourites().contains("LM0001"));
    }

    @Test
    public void aFourthFavouriteIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // All three slots are already full, so a fourth add must show the favlimit dialog and send
        // no favchg request, checked by comparing counts before and after.
        PreferenceUtil.setFavoriteShop1(app, "LM0002///" + SHIBUYA);
        PreferenceUtil.setFavoriteShop2(app, "LM0003///ザルヴェリオ 横浜店");
        PreferenceUtil.setFavoriteShop3(app, "LM0004///ザルヴェリオ 大宮店");
        MainActivity activity = openDetail("新宿");
        int sent = sServer.requests("favchg").size();

        activity.findViewById(R.id.buttonFavRegist).performClick();
        AppTestSupport.await(() -> true);
        assertEquals(activity.getString(R.string.dialog_spot_favlimit_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(sent, sServer.requests("favchg").size());
        assertEquals(activity.getString(R.string.shop_detail_favorite_add), text(activity, R.id.textFavRegist));
    }

    @Test
    public void failedLandmarkLoadShowsTheErrorAndLeavesTheTab() throws Exception {
        MainActivity activity = openSpotTabWithAFailedLoad();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        Fragment menu = body(activity);
        // This dialog is an android.app.AlertDialog, not the AndroidX one.
        android.app.AlertDialog dialog = (android.app.AlertDialog) loadError(activity).getDialog();
        assertTrue(dialog.isShowing());

        // The positive button leaves for tab_top, and the landmark flag stays false.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        assertEquals("tab_top", tabs.getCurrentTabTag());
        assertFalse(PreferenceUtil.getLandmarkInit(activity));

        // a failed load that answers while the app is stopped shows no dialog then
        AppTestSupport.controller.pause().stop();
        // The menu's private landmark callback is called directly with null while the activity is
        // stopped.
        java.lang.reflect.Field callback = menu.getClass().getDeclaredField("mLandmarkCallback");
        callback.setAccessible(true);
        ((jp.co.pelvedex.baassdk.GetLandmarksCallback) callback.get(menu)).onLandmarkCallback(null);
        AppTestSupport.controller.start().resume();
        // the top tab loads again on resume: its answer ends in this test
        AppTestSupport.await(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void aLoadErrorClosedWithBackLeavesOtherNoticesInTheTab() throws Exception {
        MainActivity activity = openSpotTabWithAFailedLoad();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        Fragment menu = body(activity);
        // cancel() closes the error as Back would; unlike its OK button, this keeps tab_map
        // current.
        loadError(activity).getDialog().cancel();

        // nearby search with location off: its notice's OK stays in the tab
        grantLocation();
        // Location services are off while permission is granted, so nearby search shows the
        // location-disabled notice, found by a tag equal to its message string.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.findViewById(R.id.buttonNearSearch).performClick();
        String off = activity.getString(R.string.dialog_spot_error_location_disable_message);
        AppTestSupport.await(() -> menu.getChildFragmentManager().findFragmentByTag(off) != null);
        ((android.app.AlertDialog) ((DialogFragment) menu.getChildFragmentManager().findFragmentByTag(off)).getDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        // OK on that notice leaves the tab on tab_map.
        assertEquals("tab_map", tabs.getCurrentTabTag());
    }

    @Test
    public void favouriteShopDetailListsItsFlyersAndOpensOne() throws Exception {
        // With the shop already in slot 1, its detail lists flyers: four children appear, and the
        // flyer ids are the tags of children 0 and 2.
        PreferenceUtil.setFavoriteShop1(RuntimeEnvironment.getApplication(), "LM0001///" + SHINJUKU);
        MainActivity activity = openDetail("新宿");
        ViewGroup flyers = activity.findViewById(R.id.fragment_spot_detail_flyerlist);
        AppTestSupport.await(() -> flyers.getChildCount() == 4);
        assertEquals("NBX.F0001", flyers.getChildAt(0).getTag());
        assertEquals("NBX.F0002", flyers.getChildAt(2).getTag());

        // Clicking the first flyer switches to tab_flyer.
        flyers.getChildAt(0).performClick();
        AppTestSupport.await(() -> true);
        assertEquals("tab_flyer", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void memberWithAnExpiredSessionIsSentToLogin() throws Exception {
        MainActivity activity = openDetail("新宿");
        // These credentials make the app act as a member; the favourite request is expected to end
        // in the auth error dialog.
        PreferenceUtil.setMailAddress(activity, "nobody@example.com");
        PreferenceUtil.setPassword(activity, "wrong-password");
        activity.findViewById(R.id.buttonFavRegist).performClick();
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.dialog_error_auth_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        // OK starts LoginActivity for a result with request code 5 and leaves the app logged out.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);
        assertFalse(PreferenceUtil.isLogin(activity));
    }

    @Test
    public void firstRunPicksAShopFromTheSearchAndGoesBackToTheRegistration() throws Exception {
        // Without the favourite flag, start opens the registration screen; returning
        // regist_pic_favshop sends the app into shop search, where map search is hidden.
        AppTestSupport.registerWithBaaS();
        MainActivity activity = AppTestSupport.start();
        Intent regist = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(regist, android.app.Activity.RESULT_OK, new Intent().putExtra("result_regist", "regist_pic_favshop"));
        AppTestSupport.await(() -> PreferenceUtil.getLandmarkInit(activity) && body(activity) != null && body(activity).isResumed());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonMapSearch).getVisibility());

        ((EditText) activity.findViewById(R.id.editSearch)).setText("渋谷");
        activity.findViewById(R.id.buttonSearch).performClick();
        await(activity, SpotListFragment.class);
        ListView list = activity.findViewById(R.id.list_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await(activity, SpotDetailFragment.class);
        // In this mode the favourite button saves the shop into slot 1, returns to tab_top and
        // opens the registration screen again.
        activity.findViewById(R.id.buttonFavRegist).performClick();

        AppTestSupport.await(() -> "tab_top".equals(((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag()));
        assertEquals("LM0002///" + SHIBUYA, PreferenceUtil.getFavoriteShop1(activity));
        assertEquals(RegistFavShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The favourite shops the server holds for this device. */
    private static java.util.Set<String> favourites() {
        // Reads while synchronized on the server object. The client is found by the SDK id and
        // this device's client app id, and its favourites are copied into a new set, so the result
        // does not change when the server does.
        synchronized (sServer) {
            ReplacementServer.Tenant tenant = sServer.tenants.get(DemoApp.BAAS_SDK_ID);
            return new java.util.HashSet<>(tenant.clients.get(DemoApp.getBaaSManager().getClientAppId()).favorites);
        }
    }
}
