package jp.co.zalvelio.android.app;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalvelio.android.app.data.NoticeData;
import jp.co.zalvelio.android.app.fragment.CouponDetailFragment;
import jp.co.zalvelio.android.app.fragment.NoticeDetailFragment;
import jp.co.zalvelio.android.app.fragment.NoticeListFragment;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;

/**
 * Notices: the list from the Top menu's notice tile, opening one, a notice found by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    private MainActivity mActivity;

    @Before
    public void resetServer() throws Exception {
        // Reset before each test because several tests add, change or remove contents in the
        // shared server.
        ReplacementServer.shared().reset();
    }

    /** Clicks the Top menu's tile number 1 ("notice"). */
    private void openNotices() throws Exception {
        // Starts with SHINJUKU as the registered favourite shop, through FlyerJobsTest's helper.
        mActivity = FlyerJobsTest.startRegistered(FlyerJobsTest.SHINJUKU);
        AppTestSupport.await(() -> tile() != null);
        tile().performClick();
        // The notices arrive after the click, so the wait polls until the list holds at least one
        // notice id.
        AppTestSupport.await(() -> !items().isEmpty());
    }

    private View tile() {
        RecyclerView menu = mActivity.findViewById(R.id.recycler_view);
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            Object tag = menu.getChildAt(i).getTag();
            // The tag's class is matched by its simple name and its fields are read through
            // reflection, without referring to its type here.
            if (tag != null && tag.getClass().getSimpleName().equals("MenuItemTag")) {
                try {
                    Field type = tag.getClass().getDeclaredField("itemViewType");
                    Field index = tag.getClass().getDeclaredField("positionInViewType");
                    type.setAccessible(true);
                    index.setAccessible(true);
                    // The tile is the child whose tag has view type 1 and position 1 within that
                    // type; when none matches yet, null makes the caller's wait poll again.
                    if (type.getInt(tag) == 1 && index.getInt(tag) == 1) return menu.getChildAt(i);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    private List<String> items() {
        List<String> ids = new ArrayList<>();
        NoticeListFragment list = FlyerJobsTest.find(mActivity.getSupportFragmentManager(), NoticeListFragment.class);
        // Each step is guarded against null, so before the fragment, its view or its adapter exist
        // this returns an empty list instead of throwing.
        ListView view = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.list_listview);
        for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i) instanceof NoticeData) ids.add(((NoticeData) view.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    @Test
    public void noticeTileListsTheNoticesOfTheFavouriteShopsAndAllShops() throws Exception {
        openNotices();
        // The TreeSet sorts the ids and drops repeats, so the order and any duplicates in the list
        // do not matter; for example [N0002, N0001, N0002] becomes [N0001, N0002].
        assertEquals(java.util.Arrays.asList("NBX.N0001", "NBX.N0002"), new ArrayList<>(new java.util.TreeSet<>(items())));
    }

    @Test
    public void reloadShowsANoticePublishedSince() throws Exception {
        openNotices();
        ReplacementServer server = ReplacementServer.shared();
        synchronized (server) {
            java.util.Map<String, com.google.gson.JsonObject> contents = server.tenants.get(jp.co.zalvelio.android.app.application.DemoApp.BAAS_SDK_ID).contents;
            com.google.gson.JsonObject notice = contents.get("NBX.N0001").deepCopy();
            // The copy of N0001 gets the new id both in its pubmessageid field and as its key, so
            // the reload finds it as a separate notice.
            notice.addProperty("pubmessageid", "NBX.N0003");
            contents.put("NBX.N0003", notice);
        }
        mActivity.findViewById(R.id.reload).performClick();
        AppTestSupport.await(() -> items().contains("NBX.N0003"));
    }

    @Test
    public void noticeWithUrlAndNoImageOpensTheStoreWebAndCountsOnce() throws Exception {
        openNotices();
        ListView list = FlyerJobsTest.find(mActivity.getSupportFragmentManager(), NoticeListFragment.class).getView().findViewById(R.id.list_listview);
        // The same notice is clicked twice; each click must open StoreWebActivity, while the count
        // checked below must stay at 1.
        for (int n = 0; n < 2; n++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof NoticeData && ((NoticeData) item).id.equals("NBX.N0002")) list.performItemClick(null, i, i);
            }
            android.content.Intent web = org.robolectric.Shadows.shadowOf(mActivity).getNextStartedActivity();
            assertEquals(StoreWebActivity.class.getName(), web.getComponent().getClassName());
        }
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.N0002", 11) == 1);
        // Once the count reaches 1 the test waits once more and checks again, so a count made by
        // the second click would fail the test.
        AppTestSupport.await(() -> true);
        assertEquals(1, AppTestSupport.counted("NBX.N0002", 11));
    }

    @Test
    public void detailImageOpensItsUrlAndTheJumpButtonOpensTheCouponDetail() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        synchronized (server) {
            // The popup url points at the test server's own site page, set before the notices are
            // loaded.
            server.tenants.get(jp.co.zalvelio.android.app.application.DemoApp.BAAS_SDK_ID).contents.get("NBX.N0001")
                    .getAsJsonObject("popup").addProperty("url", server.url("/site/notice/n0001"));
        }
        openNotices();
        ListView list = FlyerJobsTest.find(mActivity.getSupportFragmentManager(), NoticeListFragment.class).getView().findViewById(R.id.list_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NoticeData && ((NoticeData) item).id.equals("NBX.N0001")) list.performItemClick(null, i, i);
        }
        AppTestSupport.await(() -> FlyerJobsTest.find(mActivity.getSupportFragmentManager(), NoticeDetailFragment.class) != null);
        // Opening the detail records one count for this notice with kind 11.
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.N0001", 11) == 1);

        mActivity.findViewById(R.id.imageNotice).performClick();
        android.content.Intent web = org.robolectric.Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(StoreWebActivity.class.getName(), web.getComponent().getClassName());
        // Clicking the image records kind 14 and opens StoreWebActivity, and clicking the jump
        // button records kind 13 once the coupon detail opens.
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.N0001", 14) == 1);

        mActivity.findViewById(R.id.buttonJump).performClick();
        AppTestSupport.await(() -> FlyerJobsTest.find(mActivity.getSupportFragmentManager(), CouponDetailFragment.class) != null);
        assertEquals("tab_coupon", ((android.widget.TabHost) mActivity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.N0001", 13) == 1);
    }

    /** A push's otoku:// link reaches MainActivity, which opens the notice whose code it names. */
    private void openByCode(String code) throws Exception {
        mActivity = FlyerJobsTest.startRegistered(FlyerJobsTest.SHINJUKU);
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("otoku://" + code));
        // Resolving the link through the package manager checks that MainActivity declares it in
        // its intent filters.
        assertEquals(MainActivity.class.getName(), mActivity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link is handed to onNewIntent directly, as for an activity that is already running.
        mActivity.onNewIntent(link);
        // The wait also needs the jump button to be visible, which the tests that use this helper
        // press or rely on.
        AppTestSupport.await(() -> FlyerJobsTest.find(mActivity.getSupportFragmentManager(), NoticeDetailFragment.class) != null
                && mActivity.findViewById(R.id.buttonJump).getVisibility() == View.VISIBLE);
    }

    @Test
    public void otokuLinkOpensTheNoticeFoundByItsCode() throws Exception {
        openByCode("OT0001");
        // Back from a detail opened by link leads to the notice list, which must then hold
        // notices.
        mActivity.handleOnBackPressed();
        AppTestSupport.await(() -> !items().isEmpty());
    }

    @Test
    public void jumpToACouponThatNoLongerExistsShowsNone() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        synchronized (server) {
            // With the coupon removed from the server, the jump still opens CouponDetailFragment,
            // but it shows its none text.
            server.tenants.get(jp.co.zalvelio.android.app.application.DemoApp.BAAS_SDK_ID).contents.remove("NBX.C0001");
        }
        openByCode("OT0001");
        mActivity.findViewById(R.id.buttonJump).performClick();
        // The detail's view appears after the jump, so the condition checks the fragment, its view
        // and the visibility of text_none in turn.
        AppTestSupport.await(() -> {
            CouponDetailFragment detail = FlyerJobsTest.find(mActivity.getSupportFragmentManager(), CouponDetailFragment.class);
            return detail != null && detail.getView() != null && detail.getView().findViewById(R.id.text_none).getVisibility() == View.VISIBLE;
        });
    }

}
