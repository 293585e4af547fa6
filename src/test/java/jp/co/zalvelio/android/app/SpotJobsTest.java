package jp.co.zalvelio.android.app;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.RegisterCallback;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.fragment.SpotListFragment;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;

/**
 * The shop search tab: keyword, nearby, area and map search, shop detail and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.shared();
    }

    /**
     * The state a delivered FCM token leaves (Play services hand it out on a device): the BaaS SDK registers
     * with the server, as the app's start does with a token.
     */
    private static void registerWithBaaS() throws Exception {
        NswBaaSManager manager = DemoApp.getBaaSManager();
        Method store = Class.forName("jp.co.pelvedex.baassdk.BaaSTestSupport")
                .getDeclaredMethod("storeFcmToken", NswBaaSManager.class, String.class);
        store.setAccessible(true);
        store.invoke(null, manager, "token-spot");
        manager.init(DemoApp.BAAS_SDK_ID, (RegisterCallback) null);
        AppTestSupport.await(manager::isRegistered);
    }

    /** Starts registered and opens the shop search tab once its landmarks have loaded. */
    private static MainActivity openSpotTab() throws Exception {
        registerWithBaaS();
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = AppTestSupport.start();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_map");
        AppTestSupport.await(() -> PreferenceUtil.getLandmarkInit(activity));
        return activity;
    }

    private static Fragment body(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab_map")
                .getChildFragmentManager().findFragmentById(R.id.fragment_spot_body);
    }

    private static List<String> listedNames(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_spot_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void keywordSearchListsTheMatchingShops() throws Exception {
        MainActivity activity = openSpotTab();
        ((EditText) activity.findViewById(R.id.editSearch)).setText("新宿");
        activity.findViewById(R.id.buttonSearch).performClick();
        AppTestSupport.await(() -> body(activity) instanceof SpotListFragment && body(activity).isResumed());

        List<String> names = listedNames(activity);
        assertEquals(1, names.size());
        assertEquals("ザルヴェリオ 新宿店", names.get(0));
    }
}
