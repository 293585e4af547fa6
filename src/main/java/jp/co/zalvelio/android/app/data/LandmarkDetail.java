/*
 * Plain holder for a store's detail strings, with no logic.
 */
package jp.co.zalvelio.android.app.data;

/**
 * 店舗詳細のデータクラスです。
 */
public class LandmarkDetail {

    public String description;

    public String nearest;

    public String tel;

    public String time;

    public String holiday;

    public String address;
}
