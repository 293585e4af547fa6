/*
 * Declares static handlers for six coupon events: deleted, list loaded, loaded, saved, updated and
 * refresh. Each takes the CouponEventBus.Subscriber first. Every body is empty, so a call to any
 * of them has no effect.
 */
package jp.co.zalvelio.android.app.utils;

import java.util.List;

import jp.co.zalvelio.android.app.data.CouponData;

public final class CouponEventStubs {

    public static void onCouponDeleted(CouponEventBus.Subscriber subscriber, CouponData data) {
    }

    public static void onCouponListLoaded(CouponEventBus.Subscriber subscriber, List<CouponData> list) {
    }

    public static void onCouponLoaded(CouponEventBus.Subscriber subscriber, CouponData data) {
    }

    public static void onCouponSaved(CouponEventBus.Subscriber subscriber, CouponData data) {
    }

    public static void onCouponUpdated(CouponEventBus.Subscriber subscriber, CouponData data) {
    }

    public static void onCouponsRefresh(CouponEventBus.Subscriber subscriber) {
    }
}
