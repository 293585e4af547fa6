/*
 * Holds one notice's fields, several of them mapped from the JSON keys in the annotations, and
 * passes them between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the same eight strings in the same order.
 */
package jp.co.zalvelio.android.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * お知らせコンテンツのデータクラスです。
 */
public class NoticeData implements Parcelable {
    public String id;

    public String title;
    public String otokuCode;
    public String url;

    @SerializedName("サムネイル")
    public String thumbnail;
    @SerializedName("画像")
    public String image;
    @SerializedName("企画ナンバー")
    public String kikakuNo;

    @SerializedName("ITEMID")
    public String itemId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor, because values come
        // back by position.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(otokuCode);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeString(image);
        dest.writeString(kikakuNo);
        dest.writeString(itemId);
    }

    /**
     * Android calls this creator to rebuild NoticeData objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<NoticeData> CREATOR
            = new Parcelable.Creator<NoticeData>() {
        public NoticeData createFromParcel(Parcel in) {
            return new NoticeData(in);
        }

        public NoticeData[] newArray(int size) {
            return new NoticeData[size];
        }
    };

    /**
     * The read order mirrors writeToParcel. A field added to one method must be added at the same
     * place in the other.
     */
    private NoticeData(Parcel in) {
        id = in.readString();
        title = in.readString();
        otokuCode = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        image = in.readString();
        kikakuNo = in.readString();
        itemId = in.readString();
    }
}
