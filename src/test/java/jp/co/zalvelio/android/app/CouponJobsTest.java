/*
 * Drives MainActivity's Coupon tab against the shared replacement server: the favourite-store,
 * all-stores and favourite-coupon pages, coupon detail, and using one or several coupons. Before
 * each test, registered() registers the device with the BaaS and empties the static singletons
 * FavoriteCouponStorage, CouponEventBus and CouponCollection, because they outlive each test.
 * startCoupons then sets the favourite shop, starts the activity, switches to the tab and waits
 * for the first load. The helpers page, row and confirm reach views only after polling the main
 * looper through AppTestSupport.await. Results are read from the singletons and from the ntflog
 * requests the server received, via AppTestSupport.counted.
 */
package jp.co.zalvelio.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.zalvelio.android.app.data.CouponCategory;
import jp.co.zalvelio.android.app.data.CouponCollection;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;
import jp.co.zalvelio.android.app.fragment.CouponDetailDialogFragment;
import jp.co.zalvelio.android.app.fragment.CouponDetailFragment;
import jp.co.zalvelio.android.app.fragment.CouponListContainerFragment;
import jp.co.zalvelio.android.app.fragment.CouponsDetailDialogFragment;
import jp.co.zalvelio.android.app.fragment.SpotDetailFragment;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Coupon tab: favourite-store, all-stores and favourite coupons, detail, use one, use several.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    /**
     * Favourite-shop preference value: a shop id, then "///", then the shop name that the list
     * rows show as text.
     */
    private static final String SHINJUKU = "LM0001///ザルヴェリオ 新宿店";
    /**
     * The same shared server that AppTestSupport.counted reads ntflog requests from.
     */
    private static ReplacementServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ReplacementServer.shared();
    }

    /** A registered device (FCM token stored, as Play services would hand it), no favourite coupon. */
    @Before
    public void registered() throws Exception {
        AppTestSupport.registerWithBaaS();
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        // Cleanup is given an empty list of current coupons, so no favourite from an earlier test
        // carries over.
        FavoriteCouponStorage.shared.cleanup(Collections.emptyList());
        // the last test's screens (never destroyed under Robolectric) leave the shared bus
        Field subscribers = CouponEventBus.class.getDeclaredField("mSubscribers");
        // mSubscribers is private, so reflection is used to empty it. Otherwise fragments from
        // earlier tests would still receive this test's coupon events.
        subscribers.setAccessible(true);
        ((List<?>) subscribers.get(CouponEventBus.shared)).clear();
        // Emptying the collection makes the wait in startCoupons pass only once this test's own
        // load has arrived.
        CouponCollection.shared.update(Collections.emptyList());
    }

    private static MainActivity startCoupons(String favouriteShop) {
        // An empty string stands for no favourite shop, which is the state
        // noFavouriteShopShowsSearchStart tests.
        PreferenceUtil.setFavoriteShop1(RuntimeEnvironment.getApplication(), favouriteShop);
        MainActivity activity = AppTestSupport.start();
        activity.onChange("tab_coupon");
        // Waits for the all-stores list, which depends on the collection having been emptied in
        // registered().
        AppTestSupport.await(() -> !CouponCollection.shared.getAllStores().isEmpty());
        return activity;
    }

    private static Fragment tab(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment couponBody(MainActivity activity) {
        return tab(activity, "tab_coupon").getChildFragmentManager().findFragmentById(R.id.fragment_coupon_body);
    }

    private static CouponListContainerFragment container(MainActivity activity) {
        // Returns null while the tab is not yet added or while its body is another fragment, such
        // as the coupon detail. This lets await conditions poll it without throwing.
        Fragment body = tab(activity, "tab_coupon") == null ? null : couponBody(activity);
        return body instanceof CouponListContainerFragment ? (CouponListContainerFragment) body : null;
    }

    /** Sub-tab page 0..2 (ViewPager2 names its pages "f" + item id). */
    private static View page(MainActivity activity, int index, int button) {
        // Clicks the sub-tab button, waits until the pager shows that page, then finds the page
        // fragment by the "f" + index tag. This relies on item ids equal to positions.
        container(activity).getView().findViewById(button).performClick();
        AppTestSupport.await(() -> ((ViewPager2) container(activity).getView().findViewById(R.id.viewpager)).getCurrentItem() == index);
        return container(activity).getChildFragmentManager().findFragmentByTag("f" + index).getView();
    }

    /** The laid-out row of the recycler list at this adapter position. */
    private static View row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Scrolling makes the holder get bound; findViewHolderForAdapterPosition returns null for
        // a row that is not laid out.
        list.scrollToPosition(position);
        AppTestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true runs exactly one 16 ms frame of the main looper, so
        // work posted by the click handler gets executed.
        AppTestSupport.await(() -> true);
    }

    private static List<String> ids(List<CouponData> coupons) {
        List<String> ids = new ArrayList<>();
        for (CouponData c : coupons) ids.add(c.id);
        return ids;
    }

    private static CouponData coupon(String id) {
        // Builds a CouponData that carries only an id. isRegistered with such a stub succeeds for
        // coupons registered from the list rows, so the storage matches on id.
        return new Gson().fromJson("{\"id\": \"" + id + "\"}", CouponData.class);
    }

    @Test
    public void couponsLoadAndFavouritesOfRemovedCouponsAreDropped() {
        // A favourite for a coupon the server does not return. After the load it is expected to be
        // gone.
        FavoriteCouponStorage.shared.register(coupon("NBX.C9999"));
        startCoupons(SHINJUKU);

        assertFalse(FavoriteCouponStorage.shared.isRegistered(coupon("NBX.C9999")));
        // The Shinjuku favourite store holds exactly one coupon, NBX.C0004. The all-stores list
        // has three entries, and the cttnm request asked with ctt_type 1.
        assertEquals(List.of("NBX.C0004"), ids(CouponCollection.shared.getFavoriteStores().get(0).getCoupons()));
        assertEquals(3, CouponCollection.shared.getAllStores().size());
        assertTrue(sServer.requests("cttnm").toString().contains("\"ctt_type\":1"));
    }

    @Test
    public void favouriteStoreCouponsRegisterUseAndOpenTheShop() {
        MainActivity activity = startCoupons(SHINJUKU);
        View page = page(activity, 0, R.id.tab_btn_favorite_store);

        assertEquals("ザルヴェリオ 新宿店", ((TextView) row(page, 0).findViewById(R.id.textShop)).getText().toString());
        // Registering takes effect at once. Unregistering goes through a confirmation dialog, and
        // its button appears only after the row rebinds, hence the wait.
        row(page, 1).findViewById(R.id.btn_register).performClick();
        assertTrue(FavoriteCouponStorage.shared.isRegistered(coupon("NBX.C0004")));
        AppTestSupport.await(() -> row(page, 1).findViewById(R.id.btn_unregister).getVisibility() == View.VISIBLE);
        row(page, 1).findViewById(R.id.btn_unregister).performClick();
        confirm();
        assertFalse(FavoriteCouponStorage.shared.isRegistered(coupon("NBX.C0004")));

        // Use opens CouponDetailFragment in the tab body; back press returns to the resumed list
        // container.
        row(page, 1).findViewById(R.id.btn_use).performClick();
        AppTestSupport.await(() -> couponBody(activity) instanceof CouponDetailFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.await(() -> container(activity) != null && container(activity).isResumed());

        View again = page(activity, 0, R.id.tab_btn_favorite_store);
        // Row 0 is the shop header. Clicking it switches to the map tab and shows that shop's
        // SpotDetailFragment.
        row(again, 0).performClick();
        AppTestSupport.await(() -> "tab_map".equals(((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag())
                && tab(activity, "tab_map").getChildFragmentManager().findFragmentById(R.id.fragment_spot_body) instanceof SpotDetailFragment);
    }

    @Test
    public void favouriteStoreGuideAndAddStoreButtons() {
        MainActivity activity = startCoupons(SHINJUKU);
        View page = page(activity, 0, R.id.tab_btn_favorite_store);
        // The guide button moves the pager to page 1, the all-stores page.
        page.findViewById(R.id.buttonAllStoresCouponGuide).performClick();
        AppTestSupport.await(() -> ((ViewPager2) container(activity).getView().findViewById(R.id.viewpager)).getCurrentItem() == 1);

        // Position 3 of the favourite-store list holds the add-favourite-store button, which opens
        // the map tab.
        row(page, 3).findViewById(R.id.buttonAddFavoriteStore).performClick();
        AppTestSupport.await(() -> "tab_map".equals(((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag()));
    }

    @Test
    public void noFavouriteShopShowsSearchStart() {
        MainActivity activity = startCoupons("");
        View page = page(activity, 0, R.id.tab_btn_favorite_store);

        // With no favourite shop the list is invisible and the search-start button leads to the
        // map tab.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.recycler_view).getVisibility());
        page.findViewById(R.id.buttonSearchStart).performClick();
        AppTestSupport.await(() -> "tab_map".equals(((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag()));
    }

    @Test
    public void allStoresCouponsByCategory() {
        MainActivity activity = startCoupons(SHINJUKU);
        View page = page(activity, 1, R.id.tab_btn_all_stores);

        // The categorized list starts with the first CouponCategory and has three groups. On the
        // page, row 0 is a section header and row 1 is coupon NBX.C0001.
        assertEquals(CouponCategory.values()[0], CouponCollection.shared.getCategorizedAllStores().get(0).getCategory());
        assertEquals(3, CouponCollection.shared.getCategorizedAllStores().size());
        String title = ((TextView) row(page, 0).findViewById(R.id.section_title)).getText().toString();
        assertFalse(title.isEmpty());
        row(page, 1).findViewById(R.id.btn_register).performClick();
        assertTrue(FavoriteCouponStorage.shared.isRegistered(coupon("NBX.C0001")));
        row(page, 1).findViewById(R.id.btn_use).performClick();
        AppTestSupport.await(() -> couponBody(activity) instanceof CouponDetailFragment);
    }

    @Test
    public void favouriteCouponsUseTogetherAndUseSeveral() {
        // Three favourites: C0001 and C0002 sit under all stores, and C0004 under Shinjuku.
        FavoriteCouponStorage.shared.register(coupon("NBX.C0001"));
        FavoriteCouponStorage.shared.register(coupon("NBX.C0004"));
        FavoriteCouponStorage.shared.register(coupon("NBX.C0002"));
        MainActivity activity = startCoupons(SHINJUKU);
        View page = page(activity, 2, R.id.tab_btn_favorite_coupon);

        // all stores: header, C0001, C0002, footer; Shinjuku: header, C0004, footer
        row(page, 2).findViewById(R.id.btn_unregister).performClick();
        confirm();
        assertFalse(FavoriteCouponStorage.shared.isRegistered(coupon("NBX.C0002")));
        // The use button stays disabled while no coupon is marked for use together.
        assertFalse(page.findViewById(R.id.btn_use).isEnabled());
        // After C0002 is removed, the rows are: header 0, C0001 1, footer 2, Shinjuku header 3,
        // C0004 4, footer 5. That is why positions 1 and 4 mark the two remaining coupons, and the
        // badge then reads 2.
        row(page, 1).findViewById(R.id.btn_set_use_together).performClick();
        row(page, 4).findViewById(R.id.btn_set_use_together).performClick();
        assertEquals("2", ((TextView) page.findViewById(R.id.text_badge)).getText().toString());

        page.findViewById(R.id.btn_use).performClick();
        // Using several coupons first shows a store chooser. Item 0 is the Shinjuku shop, as the
        // detail dialog's shop name then confirms.
        AlertDialog stores = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(stores).clickOnItem(0);
        AppTestSupport.await(() -> findDialog(activity) instanceof CouponsDetailDialogFragment);
        Dialog dialog = ((DialogFragment) findDialog(activity)).getDialog();
        assertEquals("ザルヴェリオ 新宿店", ((TextView) dialog.findViewById(R.id.txt_shop_name)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_rpoint).getVisibility());
        // after the item click the list's dialog is closed but its fragment stays added here (cause not
        // established), and the use button waits while a "confirm" fragment is there
        ((DialogFragment) container(activity).getChildFragmentManager().findFragmentByTag("confirm")).dismiss();
        // One frame lets the dismissal complete before the detail dialog's positive button is
        // pressed.
        AppTestSupport.await(() -> true);
        dialog.findViewById(R.id.btn_positive).performClick();
        confirm();

        // The use is counted by ntflog entries with state 12 for both coupons. Afterwards the used
        // C0001 is no longer a favourite.
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.C0001", 12) > 0 && AppTestSupport.counted("NBX.C0004", 12) > 0);
        assertFalse(FavoriteCouponStorage.shared.isRegistered(coupon("NBX.C0001")));
    }


    private static Fragment findDialog(MainActivity activity) {
        // The several-coupon detail dialog is added to the container's child manager under the tag
        // "detail".
        return container(activity).getChildFragmentManager().findFragmentByTag("detail");
    }

    @Test
    public void detailByKikakuNoFromAnotherTabCountsTheFirstViewAndUsesTheCoupon() {
        MainActivity activity = startCoupons(SHINJUKU);
        // Switches away first, so the detail opens from another tab. onChange passes the kikaku
        // number K0002, which resolves to coupon NBX.C0002.
        activity.onChange("tab_top");
        AppTestSupport.await(() -> true);
        activity.onChange("tab_coupon", "child_coupon_detail", new String[]{"K0002"}, null);
        AppTestSupport.await(() -> couponBody(activity) instanceof CouponDetailFragment && activity.findViewById(R.id.textCouponTitle) != null
                && "目薬 50円引き".equals(((TextView) activity.findViewById(R.id.textCouponTitle)).getText().toString()));
        // Opening the detail is counted once with state 11. The test name pairs that with the
        // first view, and state 12 with the use.
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.C0002", 11) > 0);

        activity.findViewById(R.id.buttonUse).performClick();
        // The use dialog is added to the body's parent manager under the tag "dialog" and shows
        // the coupon title and its number.
        AppTestSupport.await(() -> couponBody(activity).getParentFragmentManager().findFragmentByTag("dialog") instanceof CouponDetailDialogFragment);
        Dialog dialog = ((DialogFragment) couponBody(activity).getParentFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("目薬 50円引き", ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("4900000001020", ((TextView) dialog.findViewById(R.id.textCouponNum)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.coupon_detail_rakuten_icon).getVisibility());
        dialog.findViewById(R.id.positiveButton).performClick();
        confirm();

        AppTestSupport.await(() -> AppTestSupport.counted("NBX.C0002", 12) > 0);
        // After the confirmed use, the detail shows the used image.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageUsed).getVisibility());
    }

    @Test
    public void unknownKikakuNoShowsNoCoupon() {
        MainActivity activity = startCoupons(SHINJUKU);
        activity.onChange("tab_top");
        AppTestSupport.await(() -> true);
        // An unknown kikaku number still opens CouponDetailFragment, but it shows the none text
        // and hides layoutRoot.
        activity.onChange("tab_coupon", "child_coupon_detail", new String[]{"K9999"}, null);
        AppTestSupport.await(() -> couponBody(activity) instanceof CouponDetailFragment
                && activity.findViewById(R.id.text_none) != null && activity.findViewById(R.id.text_none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutRoot).getVisibility());
    }
}
