/*
 * Holds a store's information strings, each read by Gson from the JSON key in its annotation.
 * EXIST_MARK is a shared constant mark string.
 */
package jp.co.zalvelio.android.app.data;

import com.google.gson.annotations.SerializedName;

/**
 * 店舗情報のデータクラスです。
 */
public class ZalvelioData {

    /** 存在を表す記号 */
    public static final String EXIST_MARK = "○";

    @SerializedName("商圏地域コード")
    public String code;

    @SerializedName("都道府県")
    public String prefectures;

    @SerializedName("住所")
    public String address;

    @SerializedName("電話")
    public String tel;

    @SerializedName("営業時間")
    public String time;

    @SerializedName("駐車場")
    public String parking;

    @SerializedName("調剤薬")
    public String dispensing;

    @SerializedName("日配品")
    public String daily_foods;

    @SerializedName("お米")
    public String rice;

    @SerializedName("お酒")
    public String liquor;
}
