package jp.co.zalvelio.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.data.FlyerData;
import jp.co.zalvelio.android.app.data.FlyerShopData;
import jp.co.zalvelio.android.app.fragment.FlyerListFragment;
import jp.co.zalvelio.android.app.fragment.SpotDetailFragment;
import jp.co.zalvelio.android.app.fragment.SpotMenuFragment;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Flyer tab: list per favourite shop, download, PDF viewers, image zoom, open by id.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyerJobsTest {

    static final String SHINJUKU = "LM0001///ザルヴェリオ 新宿店";
    static final String SHIBUYA = "LM0002///ザルヴェリオ 渋谷店";
    private ReplacementServer mServer;
    private MainActivity mActivity;

    @Before
    public void resetServer() throws Exception {
        mServer = ReplacementServer.shared();
        mServer.reset();
    }

    /** The list's fetch ends before the next test (its thread would answer on the next test's looper). */
    @After
    public void awaitFetch() {
        AppTestSupport.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Registered with the BaaS (the SDK sends addpush once an FCM token is stored), favourites set, Flyer tab open. */
    static MainActivity startRegistered(String... favourites) throws Exception {
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        PreferenceUtil.setFavoriteShop1(RuntimeEnvironment.getApplication(), favourites.length > 0 ? favourites[0] : "");
        PreferenceUtil.setFavoriteShop2(RuntimeEnvironment.getApplication(), favourites.length > 1 ? favourites[1] : "");
        NswBaaSManager baas = DemoApp.getBaaSManager();
        Method store = Class.forName("jp.co.pelvedex.baassdk.BaaSTestSupport")
                .getDeclaredMethod("storeFcmToken", NswBaaSManager.class, String.class);
        store.setAccessible(true);
        store.invoke(null, baas, "token-" + System.nanoTime());
        baas.init("", DemoApp.BAAS_SDK_ID);
        AppTestSupport.await(baas::isRegistered);
        return AppTestSupport.start();
    }

    private List<Object> openFlyerTab(String... favourites) throws Exception {
        mActivity = startRegistered(favourites);
        mActivity.onChange("tab_flyer");
        AppTestSupport.await(() -> items().stream().anyMatch(o -> o instanceof FlyerData));
        return items();
    }

    private ListView list() {
        return mActivity.findViewById(R.id.list_listview);
    }

    private List<Object> items() {
        List<Object> items = new ArrayList<>();
        ListView list = list();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private void click(String id) {
        List<Object> items = items();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FlyerData && ((FlyerData) items.get(i)).id.equals(id)
                    || items.get(i) instanceof FlyerShopData && ((FlyerShopData) items.get(i)).shopId.equals(id)) {
                list().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + id);
    }

    private int countFiles(String name, boolean ifModifiedSince) {
        int n = 0;
        for (JsonObject get : mServer.requests("file")) {
            if (get.get("name").getAsString().equals(name) && get.has("if_modified_since") == ifModifiedSince) n++;
        }
        return n;
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private String currentTab() {
        return ((TabHost) mActivity.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void listShowsFavouriteShopsWithFlyersAndCachedThumbnails() throws Exception {
        List<Object> items = openFlyerTab(SHIBUYA, SHINJUKU);

        assertEquals("ザルヴェリオ 渋谷店", ((FlyerShopData) items.get(0)).shopName);
        assertEquals("ザルヴェリオ 新宿店", ((FlyerShopData) items.get(3)).shopName);
        assertEquals("NBX.F0003", ((FlyerData) items.get(2)).id);
        assertEquals(mServer.url("/files/thumbs/flyer_f0003.jpg"), ((FlyerData) items.get(2)).thumbName);
        AppTestSupport.await(() -> countFiles("thumbs/flyer_f0003.jpg", false) == 1
                && countFiles("flyer_f0002_thumb.jpg", false) == 1);

        // a new start asks again with If-Modified-Since; the 304 leaves the cached thumbnail shown
        mActivity = startRegistered(SHIBUYA, SHINJUKU);
        mActivity.onChange("tab_flyer");
        AppTestSupport.await(() -> countFiles("thumbs/flyer_f0003.jpg", true) == 1
                && list().getChildCount() > 2
                && ((ImageView) list().getChildAt(2).findViewById(R.id.imageThumb)).getDrawable() instanceof BitmapDrawable);

        click("LM0001");
        AppTestSupport.await(() -> find(mActivity.getSupportFragmentManager(), SpotDetailFragment.class) != null);
        assertEquals("tab_map", currentTab());

        mActivity.onChange("tab_flyer");
        AppTestSupport.await(() -> list() != null && list().isShown());
        mActivity.findViewById(R.id.buttonSearchStart).performClick();
        AppTestSupport.await(() -> find(mActivity.getSupportFragmentManager(), SpotMenuFragment.class) != null);

        mActivity.onChange("tab_flyer");
        int getlm = mServer.requests("getlm").size();
        synchronized (mServer) {
            JsonObject flyer = mServer.tenants.get(DemoApp.BAAS_SDK_ID).contents.get("NBX.F0003").deepCopy();
            flyer.addProperty("pubmessageid", "NBX.F0004");
            mServer.tenants.get(DemoApp.BAAS_SDK_ID).contents.put("NBX.F0004", flyer);
        }
        mActivity.findViewById(R.id.reload).performClick();
        AppTestSupport.await(() -> items().stream().anyMatch(o -> o instanceof FlyerData && ((FlyerData) o).id.equals("NBX.F0004")));
        assertTrue(mServer.requests("getlm").size() > getlm);
    }

    @Test
    public void noFavouriteShopShowsTheEmptyState() throws Exception {
        mActivity = startRegistered();
        mActivity.onChange("tab_flyer");
        AppTestSupport.await(() -> mActivity.findViewById(R.id.text_none) != null
                && mActivity.findViewById(R.id.text_none).getVisibility() == View.VISIBLE);
        assertTrue(items().isEmpty());
    }
}
