/*
 * Single shared coupon store that turns raw content items into CouponData lists. It keeps one list
 * for each favorite shop read from preferences (at most three), one for the NBL.ALL all-stores
 * pseudo shop, and the all-stores coupons grouped by category. update rebuilds all of these from
 * scratch, re-reading the favorite shops each time, then posts an update event through
 * CouponEventBus. Before the first update, the favorite entries exist with empty coupon lists and
 * the other lists are empty. The getters return the live lists, which update replaces rather than
 * clears, so a list fetched earlier keeps its old contents.
 */
package jp.co.zalvelio.android.app.data;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.pelvedex.baassdk.Content;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;

public enum CouponCollection {
    shared;

    private final CouponEventBus mCouponEventBus;
    private final CouponShopData mAllStoresShop;

    private List<StoreCoupon> mFavoriteStores = new ArrayList<>();
    private List<CouponData> mAllStores = new ArrayList<>();
    private List<CategoryCoupon> mCategorizedAllStores = new ArrayList<>();

    /**
     * Runs once, when the enum constant is first used, and reads preferences and resources through
     * DemoApp.getContext, so that context must already be available at that point.
     */
    CouponCollection() {
        mCouponEventBus = CouponEventBus.shared;

        List<CouponShopData> favoriteShops = createFavoriteShops();
        for (CouponShopData favoriteShop : favoriteShops) {
            mFavoriteStores.add(new StoreCoupon(favoriteShop, new ArrayList<CouponData>()));
        }

        // Anonymous subclass with an instance initializer; its shopId matches coupons linked to
        // the NBL.ALL landmark.
        mAllStoresShop = new CouponShopData() {
            {
                shopId = "NBL.ALL";
                shopName = DemoApp.getContext().getString(R.string.coupon_type_all_stores);
            }
        };
    }

    public List<StoreCoupon> getFavoriteStores() {
        return mFavoriteStores;
    }

    public List<CouponData> getAllStores() {
        return mAllStores;
    }

    public List<CategoryCoupon> getCategorizedAllStores() {
        return mCategorizedAllStores;
    }

    /**
     * Each favorite shop and the all-stores shop filter the same input separately. A coupon linked
     * to both therefore appears in both lists as separate CouponData objects with different shop
     * names.
     */
    public void update(List<Content> baasCoupons) {
        mFavoriteStores = new ArrayList<>();
        for (CouponShopData favoriteShop : createFavoriteShops()) {
            mFavoriteStores.add(new StoreCoupon(favoriteShop, filter(baasCoupons, favoriteShop)));
        }

        mAllStores = filter(baasCoupons, mAllStoresShop);
        mCategorizedAllStores = categorize(mAllStores);

        // The event is posted only after all three fields are replaced, so listeners read the new
        // lists.
        mCouponEventBus.postUpdateCouponCollectionEvent();
    }

    private CouponShopData createFavoriteShop(String shop) {
        // Null or empty preference values yield no shop, which is how there can be fewer than
        // three favorites.
        if (TextUtils.isEmpty(shop)) return null;

        CouponShopData result;
        result = new CouponShopData();
        // The stored value is laid out as id///name; the limit of -1 keeps trailing empty parts,
        // so a value of id/// gives an empty name.
        String[] storeAndIndex = shop.split("///", -1);
        result.shopId = storeAndIndex[0];
        result.shopName = storeAndIndex[1];

        return result;
    }

    private List<CouponShopData> createFavoriteShops() {
        List<CouponShopData> result = new ArrayList<>();

        // Double-brace initialization creates an anonymous ArrayList subclass holding the three
        // preference values in slot order.
        List<String> favoriteStores = new ArrayList<String>() {{
            add(PreferenceUtil.getFavoriteShop1(DemoApp.getContext()));
            add(PreferenceUtil.getFavoriteShop2(DemoApp.getContext()));
            add(PreferenceUtil.getFavoriteShop3(DemoApp.getContext()));

        }};

        for (String storeStr : favoriteStores) {
            CouponShopData shop = createFavoriteShop(storeStr);
            if (shop != null) {
                result.add(shop);
            }
        }

        return result;
    }

    private CouponData createCoupon(Content baasCoupon, CouponShopData shop) {
        CouponData result;
        try {
            // Coupon fields come from the JSON in textData; then the id, shop name, title and
            // validity dates are overwritten from the content itself.
            result = new Gson().fromJson(baasCoupon.data.textData, CouponData.class);

            result.id = baasCoupon.id;
            result.shopName = shop.shopName;
            result.title = baasCoupon.main.subject;
            result.startDate = baasCoupon.term.validStart;
            result.endDate = baasCoupon.term.validEnd;
            // Any use at all marks the coupon as used here, whereas ContentDataCoupon.isUsed
            // compares the count against the use limit.
            result.isUsed = baasCoupon.useCount > 0;

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private List<CouponData> filter(List<Content> baasCoupons, CouponShopData shop) {
        List<CouponData> result = new ArrayList<>();
        for (Content coupon : baasCoupons) {
            for (Content.RelLandmark shopEntry : coupon.relLandmark) {
                // The break below stops scanning after the first matching landmark, so each coupon
                // is added at most once per shop.
                if (shop.shopId.equals(shopEntry.id)) {
                    CouponData generatedCoupon = createCoupon(coupon, shop);
                    if (generatedCoupon != null) {
                        result.add(generatedCoupon);
                    }

                    break;
                }
            }
        }

        // Sorting here, before categorize runs, keeps this order inside each category group,
        // because categorize appends coupons in list order.
        Collections.sort(result, new ZalvelioCouponComparator());

        return result;
    }

    private List<CategoryCoupon> categorize(List<CouponData> coupons) {
        // The map is pre-filled with an empty list for every category, so get never returns null
        // for any non-null category from getCouponCategory.
        Map<CouponCategory, List<CouponData>> categoryMap = new EnumMap<>(CouponCategory.class);

        for (CouponCategory category : CouponCategory.values()) {
            categoryMap.put(category, new ArrayList<CouponData>());
        }

        for (CouponData coupon : coupons) {
            categoryMap.get(coupon.getCouponCategory()).add(coupon);
        }

        List<CategoryCoupon> result = new ArrayList<>();
        // Empty categories are left out, and the remaining groups follow the CouponCategory
        // declaration order.
        for (CouponCategory category : CouponCategory.values()) {
            if (!categoryMap.get(category).isEmpty()) {
                result.add(new CategoryCoupon(category, categoryMap.get(category)));
            }
        }

        return result;
    }
}
