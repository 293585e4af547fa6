/*
 * Groups a list of coupons with the shop they belong to. The one-argument constructor leaves the
 * shop null, and the list is kept as passed rather than copied.
 */
package jp.co.zalvelio.android.app.data;

import java.util.List;

/**
 * 対象店舗別のクーポンデータクラスです。
 */
public class StoreCoupon {

    private CouponShopData mShop;
    private final List<CouponData> mCoupons;

    public StoreCoupon(List<CouponData> list) {
        mCoupons = list;
    }

    public StoreCoupon(CouponShopData shop, List<CouponData> list) {
        mShop = shop;
        mCoupons = list;
    }

    public List<CouponData> getCoupons() {
        return mCoupons;
    }

    public CouponShopData getShop() {
        return mShop;
    }
}
