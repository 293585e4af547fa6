/*
 * Robolectric tests that drive MainActivity's Top tab against the shared replacement server and
 * check what each tap starts, shows or asks the server for. Before each test the server is reset,
 * two favourite shops and the registered flag are stored, and the BaaS manager gets a device token
 * and registers, with polling until it reports registered. After each test, settle waits until no
 * fragment tagged with the details_text string is left in the activity's fragment tree. Helpers
 * reach the Top fragment and its pager pages through nested child fragment managers, build
 * RecyclerView rows straight from the adapter, and pop started intents one at a time so assertions
 * can name the screen a click leads to.
 */
package jp.co.zalvelio.android.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.PlayServicesToken;
import jp.co.pelvedex.baassdk.RegisterCallback;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.fragment.AboutAppFragment;
import jp.co.zalvelio.android.app.fragment.LicenseDetailFragment;
import jp.co.zalvelio.android.app.fragment.LicenseListFragment;
import jp.co.zalvelio.android.app.fragment.NoticeFragment;
import jp.co.zalvelio.android.app.fragment.SettingFragment;
import jp.co.zalvelio.android.app.fragment.StoreWebFragment;
import jp.co.zalvelio.android.app.fragment.TopFragment;
import jp.co.zalvelio.android.app.fragment.TopMenuFragment;
import jp.co.zalvelio.android.app.fragment.TopRecommendFragment;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Top tab: its three pages (web shop, menu, recommend), the store web screen, Setting, About and licences.
 */
@RunWith(RobolectricTestRunner.class)
public class TopJobsTest {

    private static ReplacementServer sServer;
    /**
     * Set by start(); stays null in a test that fails before starting, and settle then skips the
     * wait.
     */
    private MainActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ReplacementServer.shared();
    }

    /** A registered device (FCM token stored, as Play services would hand it) with a favourite shop. */
    @Before
    public void registeredWithFavouriteShop() throws Exception {
        // Reset comes first, so the preference writes and the registration below happen against
        // the server's fresh state.
        sServer.reset();
        android.app.Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setRegisteredFavoriteShop(app, true);
        // Favourite shops are stored as "id///name" strings, the same form StartApp builds from
        // the server's landmark data.
        PreferenceUtil.setFavoriteShop1(app, "LM0001///ザルヴェリオ 新宿店");
        PreferenceUtil.setFavoriteShop2(app, "LM0003///ザルヴェリオ 横浜店");
        NswBaaSManager manager = DemoApp.getBaaSManager();
        // The token is delivered before init, so the registration that init starts already has a
        // token to send.
        PlayServicesToken.deliver(manager);
        manager.init(DemoApp.BAAS_SDK_ID, new RegisterCallback() {
            // Both callbacks are left empty: the outcome is read by polling isRegistered below.
            @Override
            public void onFailRegister(int type) {
            }

            @Override
            public void onSuccessRegister() {
            }
        });
        // the registration answers on the SDK's thread: no frame of the last test's windows runs here
        for (int i = 0; i < 750 && !manager.isRegistered(); i++) {
            Thread.sleep(20);
        }
        // The loop above polls at most 750 times with 20 ms sleeps, about 15 seconds in all; if
        // the manager is still unregistered by then, this assertion fails the test before it
        // starts the activity.
        assertTrue(manager.isRegistered());
    }

    /** Waits for the progress of the last request (landmarks, notices): its answer must not reach the next test. */
    @After
    public void settle() {
        if (mActivity != null) {
            // Blocks the end of the test until loading reports no tagged progress fragment
            // anywhere in the tree.
            AppTestSupport.await(() -> !loading(mActivity.getSupportFragmentManager()));
        }
    }

    /**
     * Depth-first search: a fragment counts if its tag equals the details_text string or if any
     * fragment inside its child manager does. It stops at the first hit; an empty manager gives
     * false.
     */
    private boolean loading(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (mActivity.getString(R.string.details_text).equals(f.getTag()) || loading(f.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    private MainActivity start() {
        // One pending started intent is popped and dropped here, so the first nextStarted call in
        // a test reads an intent started after launch.
        mActivity = AppTestSupport.start();
        shadowOf(mActivity).getNextStartedActivity();
        return mActivity;
    }

    /**
     * The cast fails while Setting, Notice or another screen has replaced Top in
     * fragment_top_body; tests that expect such a screen use topChild instead.
     */
    private TopFragment top() {
        return (TopFragment) mActivity.getSupportFragmentManager().findFragmentByTag("tab_top")
                .getChildFragmentManager().findFragmentById(R.id.fragment_top_body);
    }

    /**
     * Same lookup as top() with no cast, so a test can check which fragment type currently fills
     * the Top body.
     */
    private Fragment topChild() {
        return mActivity.getSupportFragmentManager().findFragmentByTag("tab_top")
                .getChildFragmentManager().findFragmentById(R.id.fragment_top_body);
    }

    /**
     * Returns the first of Top's child fragments with this type, or null if the pager holds none;
     * a caller that polls must allow for the null.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : top().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The row at this position as the list's own adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // The holder is created and bound outside the RecyclerView's layout, so any position below
        // getItemCount works even if that row is off screen, and click listeners set during
        // binding fire on this detached view.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Gives one entry per adapter item, with null where the row has no view with this id, so list
     * indices match adapter positions.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).findViewById(id);
            ret.add(text == null ? null : text.getText().toString());
        }
        return ret;
    }

    private Intent nextStarted() {
        AppTestSupport.await(() -> true);
        // Each call pops one intent, so each click that starts something needs exactly one call;
        // an extra call reads the next click's intent, or null if the queue is empty.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        // Works only for explicit intents; implicit ones such as ACTION_VIEW have no component, so
        // the tests check those by action or data instead.
        return intent.getComponent().getClassName();
    }

    @Test
    public void topOpensOnTheMenuAndTabsShowTheShopAndRecommendPages() {
        start();
        ViewPager pager = top().getView().findViewById(R.id.viewpager);
        TabLayout tabs = top().getView().findViewById(R.id.tab_layout);
        // The pager opens on item 1, the menu page; item 0 is the web shop and item 2 the
        // recommend page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(TopMenuFragment.class).isResumed());

        tabs.getTabAt(0).select();
        AppTestSupport.await(() -> pager.getCurrentItem() == 0);
        StoreWebFragment shop = page(StoreWebFragment.class);
        // Polls until the shop page's web view has loaded the server's /site/ URL.
        AppTestSupport.await(() -> sServer.url("/site/").equals(
                shadowOf((android.webkit.WebView) shop.getView().findViewById(R.id.web_view)).getLastLoadedUrl()));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((android.webkit.WebView) shop.getView().findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        // The setting button is hidden on the shop page and shown on the recommend page.
        assertEquals(View.GONE, mActivity.findViewById(R.id.setting).getVisibility());

        pager.setCurrentItem(2);
        AppTestSupport.await(() -> pager.getCurrentItem() == 2);
        assertTrue(page(TopRecommendFragment.class).isVisible());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.setting).getVisibility());
    }

    @Test
    public void menuPageForAGuest() {
        start();
        RecyclerView list = page(TopMenuFragment.class).getView().findViewById(R.id.recycler_view);
        // the pick-up banners of the favourite shop and of all shops, after the Retail Booster banner (config)
        AppTestSupport.await(() -> list.getAdapter().getItemCount() == 11);
        // The mypage image URL read from preferences equals the server's app config value, showing
        // that the config was stored.
        assertEquals(sServer.appConfig.getAsJsonObject("top_menu_image").get("mypage").getAsString(),
                PreferenceUtil.getTopMenuImageUrls(mActivity).mypage);
        // banners: Retail Booster (members only), then the pick-up banners by priority, each opening its URL
        assertEquals(sServer.appConfig.getAsJsonObject("retailbooster").get("title").getAsString(),
                ((TextView) row(list, 7).findViewById(R.id.banner_body)).getText().toString());
        // Positions 8 and 9 hold pick-up banners; row 8 is then tapped and its URL is passed as
        // the first_url extra.
        assertEquals("冬のセール開催中", ((TextView) row(list, 9).findViewById(R.id.banner_body)).getText().toString());
        row(list, 8).performClick();
        Intent web = nextStarted();
        assertEquals(StoreWebActivity.class.getName(), component(web));
        assertEquals(sServer.url("/site/campaign/shinjuku"), web.getStringExtra("first_url"));
        // the DigiClue Plus banner is for members
        row(list, 5).performClick();
        // For a guest, the members-only banner at row 5 ends with a fragment tagged wall_error in
        // the menu page's child manager.
        AppTestSupport.await(() -> page(TopMenuFragment.class).getChildFragmentManager().findFragmentByTag("wall_error") != null);
        // member card row: the login when logged out
        View card = row(list, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.no_member_view).getVisibility());
        card.performClick();
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
        // tiles: My Page (login when logged out), medication note, Notice
        row(list, 2).performClick();
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
        row(list, 4).performClick();
        // Row 4 starts an implicit ACTION_VIEW intent, so only its action is checked.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        row(list, 3).performClick();
        // The Notice tile replaces Top in the body container instead of starting an activity.
        AppTestSupport.await(() -> topChild() instanceof NoticeFragment);
    }

    @Test
    public void menuPagePointCardAndQrButtons() {
        start();
        View menu = page(TopMenuFragment.class).getView();
        menu.findViewById(R.id.rakuten_point_btn).performClick();
        Intent barcode = nextStarted();
        assertEquals("jp.co.valvilio.point.view.barcode.RPCBarcodeActivity", component(barcode));

        menu.findViewById(R.id.qr_scan_btn).performClick();
        // The QR button asks for the camera permission. The test grants it through the shadow
        // before calling onRequestPermissionsResult with the same request code, so a permission
        // check made during that callback also passes.
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(QRCodeScanActivity.class.getName(), component(nextStarted()));
    }

    @Test
    public void recommendPageListsByPriorityAndCountsATapOnce() {
        start();
        ViewPager pager = top().getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        RecyclerView list = page(TopRecommendFragment.class).getView().findViewById(R.id.recycler_view);
        // The recommend page's adapter can still be null when polling starts, so the condition
        // checks for null before counting items.
        AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // the DigiClue Plus campaign first, then by priority (the favourite shop's "2" before all shops' "1")
        List<String> titles = texts(list, R.id.title);
        assertEquals("横浜店のおすすめ", titles.get(1));
        assertEquals("今月のおすすめ", titles.get(2));

        // The third row is tapped twice. The first tap's intent carries the recommend URL; after
        // the second tap the count is awaited and must then be exactly 1.
        row(list, 2).performClick();
        Intent web = nextStarted();
        assertEquals(sServer.url("/site/recommend/r0001"), web.getStringExtra("first_url"));
        row(list, 2).performClick();
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.R0001", 13) > 0);
        // The second tap still starts StoreWebActivity, even though it adds nothing to the count.
        assertEquals(StoreWebActivity.class.getName(), component(nextStarted()));
        assertEquals(1, AppTestSupport.counted("NBX.R0001", 13));
    }

    @Test
    public void settingPagesAboutAndLicences() {
        start();
        mActivity.findViewById(R.id.setting).performClick();
        AppTestSupport.await(() -> topChild() instanceof SettingFragment);
        View setting = topChild().getView();
        // With no mail address stored, the My Page button is gone.
        assertEquals(View.GONE, setting.findViewById(R.id.buttonMyPage).getVisibility());

        setting.findViewById(R.id.button_campaign).performClick();
        // The campaign and health buttons name the store page through the page_id extra; the
        // terms, policy and help buttons pass their URLs as intent data.
        assertEquals("campaign", nextStarted().getStringExtra("page_id"));
        setting.findViewById(R.id.button_biyou_kenkou).performClick();
        assertEquals("health", nextStarted().getStringExtra("page_id"));
        setting.findViewById(R.id.buttonTerm).performClick();
        assertEquals(mActivity.getString(R.string.zalvelio_term_url), nextStarted().getDataString());
        setting.findViewById(R.id.buttonPolicy).performClick();
        assertEquals(mActivity.getString(R.string.zalvelio_policy_url), nextStarted().getDataString());
        setting.findViewById(R.id.setting_rakuten_help_layout).performClick();
        assertEquals(mActivity.getString(R.string.rakuten_point_help_url), nextStarted().getDataString());
        assertTrue(!setting.findViewById(R.id.setting_button_rakuten_logout).isEnabled());

        setting.findViewById(R.id.button_push_notification).performClick();
        AppTestSupport.await(() -> true);
        // Keeps the last DialogFragment found in Top's parent manager; assertNotNull fails if the
        // push-notification button opened none.
        DialogFragment dialog = null;
        for (Fragment f : topChild().getParentFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        }
        assertNotNull(dialog);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button sends the user to this app's details screen in system
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        setting.findViewById(R.id.buttonApp).performClick();
        AppTestSupport.await(() -> topChild() instanceof AboutAppFragment);
        assertEquals("Ver. 1.0.0", ((TextView) mActivity.findViewById(R.id.textVersion)).getText().toString());
        mActivity.findViewById(R.id.buttonLisence).performClick();
        AppTestSupport.await(() -> topChild() instanceof LicenseListFragment);
        ListView licences = mActivity.findViewById(R.id.list_listview);
        // Licence list item 3 opens the detail screen for google-gson.
        shadowOf(licences).performItemClick(3);
        AppTestSupport.await(() -> topChild() instanceof LicenseDetailFragment);
        assertEquals("google-gson", ((TextView) mActivity.findViewById(R.id.textName)).getText().toString());
    }

    @Test
    public void storeWebOpensPagesAndUrlsWithItsButtons() {
        start();
        StoreWebActivity.launchUrl(mActivity, "https://www.example.org/");
        // launchUrl with an outside address starts an implicit view intent, not StoreWebActivity.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        StoreWebActivity.launchPageId(mActivity, "campaign");
        // The intent made by launchPageId is popped and used to build and set up StoreWebActivity
        // directly.
        StoreWebActivity web = Robolectric.buildActivity(StoreWebActivity.class, nextStarted()).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(view);
        assertEquals(sServer.url("/site/campaign/"), page.getLastLoadedUrl());
        // onPageFinished is called by hand with the last loaded URL; after it, the title image
        // shows the webviewtop drawable.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        assertEquals(R.drawable.webviewtop,
                shadowOf(((ImageView) web.findViewById(R.id.imgTitle)).getDrawable()).getCreatedFromResId());

        // a link to another domain goes to the browser; the site's own stay in the app
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/x"));
        // Returning true means the app handled the link itself; the started intent carries the
        // outside URL as its data.
        assertEquals("https://www.example.org/x", shadowOf(web).getNextStartedActivity().getDataString());
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, sServer.url("/site/campaign/spring")));
        view.loadUrl(sServer.url("/site/campaign/spring"));
        // canGoBack is forced true so the back button reaches goBack; back and reload are each
        // counted once.
        page.setCanGoBack(true);
        web.findViewById(R.id.web_view_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        web.findViewById(R.id.web_view_reload).performClick();
        assertEquals(1, page.getReloadInvocations());
        web.findViewById(R.id.web_view_home).performClick();
        // Home loads the page's start URL again, here the campaign top.
        assertEquals(sServer.url("/site/campaign/"), page.getLastLoadedUrl());
        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void storeWebSignsAMemberInWithMultipass() throws Exception {
        start();
        // Stored credentials make the mypage launch go through the multipass login path on the
        // server.
        PreferenceUtil.setMailAddress(mActivity, "taro@example.com");
        PreferenceUtil.setPassword(mActivity, "pass1234");
        StoreWebActivity.launchPageId(mActivity, "mypage");
        StoreWebActivity web = Robolectric.buildActivity(StoreWebActivity.class, nextStarted()).setup().get();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.web_view));
        String prefix = sServer.url("/site/account/login/multipass/");
        AppTestSupport.await(() -> page.getLastLoadedUrl() != null && page.getLastLoadedUrl().startsWith(prefix));

        // A real HTTP request to the loaded URL with redirects off: the server must answer 302
        // pointing to /site/account.
        HttpURLConnection sso = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        sso.setInstanceFollowRedirects(false);
        assertEquals(302, sso.getResponseCode());
        assertEquals(sServer.url("/site/account"), sso.getHeaderField("Location"));
    }

    @Test
    public void landmarksNeverLoadedAreFetchedAndReloadReloadsTheNotices() {
        start();
        // Waits until the landmark-init flag is set, then snapshots the count of getlm requests.
        AppTestSupport.await(() -> PreferenceUtil.getLandmarkInit(mActivity));
        int fetched = sServer.requests("getlm").size();
        assertTrue(fetched > 0);
        // fresh landmarks are not fetched again when Top shows once more
        mActivity.findViewById(R.id.setting).performClick();
        AppTestSupport.await(() -> topChild() instanceof SettingFragment);
        mActivity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.await(() -> top() != null && top().isResumed());
        // The count is unchanged after leaving Top for Setting and coming back, so the stored
        // landmarks were reused.
        assertEquals(fetched, sServer.requests("getlm").size());

        RecyclerView list = page(TopMenuFragment.class).getView().findViewById(R.id.recycler_view);
        // Row 3 opens Notice, whose reload button must make at least one more cttnm request than
        // the snapshot.
        row(list, 3).performClick();
        AppTestSupport.await(() -> mActivity.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
        int asked = sServer.requests("cttnm").size();
        mActivity.findViewById(R.id.reload).performClick();
        AppTestSupport.await(() -> sServer.requests("cttnm").size() > asked);
    }

    @Test
    public void failedBannerRequestShowsTheStoredBanners() {
        start();
        RecyclerView list = page(TopMenuFragment.class).getView().findViewById(R.id.recycler_view);
        AppTestSupport.await(() -> list.getAdapter().getItemCount() == 11);
        // the BaaS is down when the favourite shops change: the banners come from the SDK's store
        sServer.maintenance = true;
        PreferenceUtil.setFavoriteShop1(mActivity, "");
        int asked = sServer.requests("cttnm").size();
        mActivity.findViewById(R.id.setting).performClick();
        AppTestSupport.await(() -> topChild() instanceof SettingFragment);
        mActivity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.await(() -> sServer.requests("cttnm").size() > asked);
        // The page is looked up again on each poll because it may have been replaced while Setting
        // was shown.
        AppTestSupport.await(() -> page(TopMenuFragment.class) != null && page(TopMenuFragment.class).getView() != null
                && ((RecyclerView) page(TopMenuFragment.class).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
    }

    @Test
    public void failedWallUrlRequestShowsTheErrorDialog() {
        start();
        PreferenceUtil.setMailAddress(mActivity, "taro@example.com");
        PreferenceUtil.setPassword(mActivity, "pass1234");
        // A member card id along with the mail and password puts the row 5 tap on the member path.
        PreferenceUtil.setMemberCardId(mActivity, "2900000010017");
        TopMenuFragment menu = page(TopMenuFragment.class);
        RecyclerView list = menu.getView().findViewById(R.id.recycler_view);
        row(list, 5).performClick();
        // the app cannot encrypt the member id (its cipher key is stored hidden): the middle server answers 404
        AppTestSupport.await(() -> menu.getChildFragmentManager().findFragmentByTag("wall_error") != null);
        // No fragment tagged with details_text remains, so the progress shown for the request was
        // closed when the error came back.
        assertNull(menu.getChildFragmentManager().findFragmentByTag(mActivity.getString(R.string.details_text)));
    }
}
