/*
 * Holds one flyer's fields, with url and thumbName read from the JSON keys in their annotations.
 * originalUrl is transient, so Gson neither reads nor writes it.
 */
package jp.co.zalvelio.android.app.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * チラシのデータクラスです。
 */
public class FlyerData {
    public String id;

    public transient String originalUrl;
    @SerializedName("画像")
    public String url;
    @SerializedName("サムネイル")
    public String thumbName;
    public String localPath;

    public String shopName;

    public String pdfUrl;

    public Date endDate;
    public Date lastUpdDate;
    public boolean isNew;
}
