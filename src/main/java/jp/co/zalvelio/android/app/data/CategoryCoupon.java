/*
 * Pairs one coupon category with its coupon list, which CouponCollection.categorize builds for
 * each non-empty category. The list reference is stored as given, not copied.
 */
package jp.co.zalvelio.android.app.data;

import java.util.List;

public class CategoryCoupon {
    private final CouponCategory mCategory;
    private final List<CouponData> mCoupons;

    public CategoryCoupon(CouponCategory category, List<CouponData> coupons) {
        mCategory = category;
        mCoupons = coupons;
    }

    public CouponCategory getCategory() {
        return mCategory;
    }

    public List<CouponData> getCoupons() {
        return mCoupons;
    }
}
