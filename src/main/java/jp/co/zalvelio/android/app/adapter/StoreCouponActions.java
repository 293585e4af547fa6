package jp.co.zalvelio.android.app.adapter;

import jp.co.zalvelio.android.app.data.CouponShopData;
import jp.co.zalvelio.android.app.fragment.CouponAllStoresFragment;

/**
 * Store actions of the all-stores coupon list: they go to the shop tab as the favourite-store list does.
 */
public final class StoreCouponActions {

    public static void notifyAddFavoriteStore(CouponAllStoresFragment fragment) {
        if (fragment.mActivityListener != null) {
            fragment.mActivityListener.onChange("tab_map", "child_top", null, null);
        }
    }

    public static void notifyStoreSectionHeaderClick(CouponAllStoresFragment fragment, CouponShopData shop) {
        if (fragment.mActivityListener != null) {
            fragment.mActivityListener.onChange("tab_map", "child_spot_detail", new String[]{shop.shopId}, null);
        }
    }
}
