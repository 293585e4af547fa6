/*
 * Pairs a shop id with its shop name for coupon content.
 */
package jp.co.zalvelio.android.app.data;

/**
 * 対象店舗データ(クーポンコンテンツ)のデータクラスです。
 */
public class CouponShopData {

    public String shopId;
    public String shopName;

}
