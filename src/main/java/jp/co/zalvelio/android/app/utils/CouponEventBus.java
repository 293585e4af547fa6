/*
 * Broadcasts coupon events to registered subscribers through the single enum constant shared,
 * which gives one process-wide instance. Subscribers register with addSubscriber and call
 * removeSubscriber to stop receiving calls. Each post method calls the matching Subscriber method
 * on every registered subscriber, synchronously on the posting thread.
 */
package jp.co.zalvelio.android.app.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.zalvelio.android.app.data.CouponData;

/**
 * イベントバス
 */
public enum CouponEventBus {

    shared;

    /**
     * Holds each subscriber at most once, in registration order, which is also the delivery order.
     */
    private final ArrayList<CouponEventBus.Subscriber> mSubscribers = new ArrayList<>();

    public void addSubscriber(CouponEventBus.Subscriber subscriber) {
        // contains uses equals, so adding the same subscriber twice registers it once and a single
        // remove clears it.
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void removeSubscriber(CouponEventBus.Subscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void postUsedCouponEvent(final CouponData usedCoupon) {
        // Wraps the coupon in an immutable one-element list, so subscribers get the same callback
        // as for a batch.
        postUsedCouponsEvent(Collections.singletonList(usedCoupon));
    }

    public void postUsedCouponsEvent(final List<CouponData> usedCoupons) {
        // Iterating over a copy lets a subscriber add or remove subscribers from inside its
        // callback without a ConcurrentModificationException; such changes apply from the next
        // post.
        for (CouponEventBus.Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onUsedCouponsEvent(usedCoupons);
        }
    }


    public void postRegisterFavoriteCouponEvent(final CouponData coupon) {
        for (CouponEventBus.Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onRegisterFavoriteCouponEvent(coupon);
        }
    }

    public void postUnregisterFavoriteCouponEvent(final CouponData coupon) {
        for (CouponEventBus.Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onUnregisterFavoriteCouponEvent(coupon);
        }
    }

    public void postShouldShowDetailEvent(final CouponData coupon) {
        for (CouponEventBus.Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onShouldShowDetailEvent(coupon);
        }
    }

    public void postChangeFavoriteCouponUseTogether(final CouponData coupon) {
        for (CouponEventBus.Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onChangeFavoriteCouponUseTogether(coupon);
        }
    }

    public void postUpdateCouponCollectionEvent() {
        for (CouponEventBus.Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onUpdateCouponCollectionEvent();
        }
    }

    public interface Subscriber {

        void onUsedCouponsEvent(final List<CouponData> usedCoupons);

        void onRegisterFavoriteCouponEvent(final CouponData coupon);

        void onUnregisterFavoriteCouponEvent(final CouponData coupon);

        void onShouldShowDetailEvent(final CouponData coupon);

        void onUpdateCouponCollectionEvent();

        void onChangeFavoriteCouponUseTogether(final CouponData coupon);

    }

}
