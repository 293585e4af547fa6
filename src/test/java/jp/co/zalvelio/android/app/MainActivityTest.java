/*
 * Starts MainActivity through AppTestSupport against the shared ReplacementServer and checks the
 * tab shell. It covers the header, which fragment each tab shows, how back walks the tab stack,
 * the update and info dialogs driven by the app config and the first run without a favourite shop.
 * It also covers how results from the registration and login screens switch tabs. Tests that alter
 * the server's appConfig keep the original in mConfig so the @After step can put it back for the
 * next test.
 */
package jp.co.zalvelio.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zalvelio.android.app.fragment.CheckVersionInfoDialogFragment;
import jp.co.zalvelio.android.app.fragment.CouponFragment;
import jp.co.zalvelio.android.app.fragment.FlyerFragment;
import jp.co.zalvelio.android.app.fragment.MembershipRootFragment;
import jp.co.zalvelio.android.app.fragment.SettingFragment;
import jp.co.zalvelio.android.app.fragment.SpotSearchFragment;
import jp.co.zalvelio.android.app.fragment.TopFragment;
import jp.co.zalvelio.android.app.fragment.TopRootFragment;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the tab shell: header, tabs, back key, version gate, first-run registration.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ReplacementServer sServer;
    /**
     * Holds the server's config as it was before a test changed it; stays null when a test leaves
     * the config alone.
     */
    private JsonObject mConfig;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ReplacementServer.shared();
    }

    @After
    public void restoreConfig() {
        // Only tests that replaced the config set mConfig, so the others leave the server
        // untouched.
        if (mConfig != null) {
            sServer.appConfig = mConfig;
        }
    }

    private static MainActivity startRegistered() {
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        return AppTestSupport.start();
    }

    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment topChild(MainActivity activity) {
        return fragment(activity, "tab_top").getChildFragmentManager().findFragmentById(R.id.fragment_top_body);
    }

    private void setConfigVersion(String key, String version) {
        mConfig = sServer.appConfig;
        // The change is made on a deep copy, so the object kept in mConfig keeps its original
        // versions and restoring it undoes the change.
        JsonObject config = mConfig.deepCopy();
        config.getAsJsonObject(key).addProperty("version", version);
        sServer.appConfig = config;
    }

    @Test
    public void startShowsTopTabWithHeader() {
        MainActivity activity = startRegistered();

        assertEquals("tab_top", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(topChild(activity) instanceof TopFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgTitle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reload).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachTabOpensItsRootAndSettingOpensSetting() {
        MainActivity activity = startRegistered();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        Class<?>[] roots = {TopRootFragment.class, CouponFragment.class, FlyerFragment.class,
                SpotSearchFragment.class, MembershipRootFragment.class};

        // The activity starts on the top tab, so going from the last index down makes each
        // setCurrentTab a real change and ends back on the top tab, where the setting button is
        // then tried.
        for (int i = roots.length - 1; i >= 0; i--) {
            tabHost.setCurrentTab(i);
            AppTestSupport.await(() -> true);
            Fragment root = fragment(activity, tabHost.getCurrentTabTag());
            assertTrue(roots[i].isInstance(root));
            assertTrue(root.isVisible());
        }

        activity.findViewById(R.id.setting).performClick();
        // Setting is not a tab of its own: it is pushed into the top tab's body, and the title
        // text changes to the setting label.
        AppTestSupport.await(() -> topChild(activity) instanceof SettingFragment);
        assertEquals(activity.getString(R.string.activity_main_tab_setting),
                ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void backPopsTheTabStackThenLeavesAtTheRoot() {
        MainActivity activity = startRegistered();
        activity.findViewById(R.id.setting).performClick();
        AppTestSupport.await(() -> topChild(activity) instanceof SettingFragment);

        // The first back pops SettingFragment off the top tab's stack and keeps the activity open.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.await(() -> topChild(activity) instanceof TopFragment);
        assertFalse(activity.isFinishing());

        activity.onChange("tab_coupon");
        AppTestSupport.await(() -> fragment(activity, "tab_coupon").isVisible());
        // Back on another tab's root returns to tab_top instead of leaving the app.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("tab_top", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertFalse(activity.isFinishing());

        // Only back on the top tab's root finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionInTheConfigShowsTheUpdateDialog() {
        // The version is set before the start so the check made during start reads 9.0.0.
        setConfigVersion("android_vup", "9.0.0");
        MainActivity activity = startRegistered();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(sServer.appConfig.getAsJsonObject("android_vup").get("message").getAsString(),
                shadowOf(dialog).getMessage().toString());
        // The positive button opens the store with an ACTION_VIEW intent and finishes the
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerInfoInTheConfigShowsTheInfoDialog() {
        // After the info dialog is shown, the version it showed is stored, which the final
        // assertion checks.
        setConfigVersion("android_vup_info", "1.1.0");
        MainActivity activity = startRegistered();

        AppTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("version_info") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("version_info") instanceof CheckVersionInfoDialogFragment);
        assertEquals("1.1.0", PreferenceUtil.getVersionUpInfoVersion(activity));
    }

    @Test
    public void unreachableConfigLetsTheStartGoOn() {
        mConfig = sServer.appConfig;
        // A null config stands for a config that cannot be read; the favourite shop is not
        // registered here, so the start still goes on to the registration screen.
        sServer.appConfig = null;
        MainActivity activity = AppTestSupport.start();

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RegistFavShopActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunWithoutFavouriteShopOpensTheRegistration() {
        MainActivity activity = AppTestSupport.start();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistFavShopActivity.class.getName(), next.getComponent().getClassName());

        // This result extra makes MainActivity open the map tab with the tab bar turned off.
        Intent result = new Intent().putExtra("result_regist", "regist_pic_favshop");
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, result);
        AppTestSupport.await(() -> fragment(activity, "tab_map") != null && fragment(activity, "tab_map").isResumed());
        assertFalse(((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().isEnabled());
    }

    @Test
    public void memberCardLoginResultOpensTheMemberTab() {
        MainActivity activity = startRegistered();
        LoginActivity.startLoginActivity(activity, 1, false);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // A RESULT_OK answer to the login request, with no data, is enough to switch to the member
        // tab.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        AppTestSupport.await(() -> fragment(activity, "tab_member") != null && fragment(activity, "tab_member").isVisible());
        assertEquals("tab_member", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }
}
