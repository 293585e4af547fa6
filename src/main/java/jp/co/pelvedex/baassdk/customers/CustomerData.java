package jp.co.pelvedex.baassdk.customers;

/**
 * ランドマークの textdata（顧客データ JSON）
 */
public class CustomerData {
    /** 都道府県 */
    public String prefectures;
}
