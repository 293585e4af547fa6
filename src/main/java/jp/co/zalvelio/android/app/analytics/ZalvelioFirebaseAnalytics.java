/*
 * Wraps Firebase Analytics in one process-wide instance that getInstance builds on the first call.
 * Each send method turns one user action into one logged event. The coupon, flyer, notice,
 * recommend and banner methods share sendItemEvent, which logs the content type as the event name
 * and the content's id as item_id. QR scans and push opens log their own events with the URL or
 * the notification text. setMembershipNumber sets a user property on the same Firebase instance.
 */
package jp.co.zalvelio.android.app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.FlyerData;
import jp.co.zalvelio.android.app.data.NoticeData;
import jp.co.zalvelio.android.app.data.RecommendData;

/**
 * Firebase Analytics: the member's card number as user property and one event per content the user opens.
 */
public class ZalvelioFirebaseAnalytics {

    private static ZalvelioFirebaseAnalytics sInstance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private ZalvelioFirebaseAnalytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized ZalvelioFirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the instance holds no activity; a later
            // call with another context returns the first instance unchanged.
            sInstance = new ZalvelioFirebaseAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 会員番号設定 ("" on logout clears it)
     */
    public void setMembershipNumber(String membershipNumber) {
        // A null or empty number becomes null, which removes the user property instead of storing
        // an empty value.
        mFirebaseAnalytics.setUserProperty("membership_number", TextUtils.isEmpty(membershipNumber) ? null : membershipNumber);
    }

    public void sendCouponLogEvent(CouponData data) {
        sendItemEvent("coupon", data.itemId);
    }

    public void sendFlyerLogEvent(FlyerData data) {
        sendItemEvent("flyer", data.id);
    }

    public void sendNoticeLogEvent(NoticeData data) {
        sendItemEvent("notice", data.itemId);
    }

    public void sendRecommendLogEvent(RecommendData data) {
        sendItemEvent("recommend", data.itemId);
    }

    public void sendBannerLogEvent(String itemId) {
        sendItemEvent("banner", itemId);
    }

    public void sendQRCodeScanLogEvent(String url) {
        Bundle params = new Bundle();
        params.putString("url", url);
        mFirebaseAnalytics.logEvent("qr_code_scan", params);
    }

    public void sendPushNotificationLogEvent(String contentText) {
        Bundle params = new Bundle();
        params.putString("content_text", contentText);
        mFirebaseAnalytics.logEvent("push_notification_open", params);
    }

    /**
     * For example, a coupon with itemId "C1" logs the event "coupon" with item_id "C1"; a null id
     * is put into the bundle as it is.
     */
    private void sendItemEvent(String eventName, String itemId) {
        Bundle params = new Bundle();
        params.putString("item_id", itemId);
        mFirebaseAnalytics.logEvent(eventName, params);
    }
}
