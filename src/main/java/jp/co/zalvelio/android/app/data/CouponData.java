/*
 * Holds one coupon's fields, most of them filled by Gson from the JSON keys named in the
 * SerializedName annotations, and carries them between Android components as a Parcelable.
 * Category and priority arrive as raw text. getCouponCategory and getPriority turn them into typed
 * values on first call and cache each result in a field. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order, because a Parcel gives values back by
 * position only.
 */
package jp.co.zalvelio.android.app.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * クーポンコンテンツのデータクラスです。
 */
public class CouponData implements Parcelable {

    public String id;
    public String shopName;
    public String title;
    @SerializedName("サブタイトル")
    public String exTitle;
    @SerializedName("詳細説明")
    public String detail;
    @SerializedName("注意事項")
    public String notice;
    @SerializedName("サムネイル種別")
    public String thumbName;
    @SerializedName("サムネイル")
    public String thumbnail;
    @SerializedName("画像")
    public String image;
    @SerializedName("企画コード")
    public String couponNum;

    public Date startDate;
    public Date endDate;

    public boolean isUsed;

    @SerializedName("ITEMID")
    public String itemId;

    @SerializedName("カテゴリ")
    private String mStrCategory;

    /**
     * Removes half-width spaces, full-width spaces, tabs and line breaks, then maps all-digit text
     * through CouponCategory.valueOf. Empty or other text gives OTHER. The work runs only on the
     * first call, and later calls return the cached value.
     */
    public CouponCategory getCouponCategory() {
        if (mCouponCategory == null) {
            if (TextUtils.isEmpty(mStrCategory)) {
                mCouponCategory = CouponCategory.OTHER;
            } else {
                String key = mStrCategory.replaceAll(" |\u3000|\t|\n|\r\n|\r", "");
                if (key.matches("^[0-9]+$")) {
                    mCouponCategory = CouponCategory.valueOf(Integer.parseInt(key));
                } else {
                    mCouponCategory = CouponCategory.OTHER;
                }
            }
        }
        return mCouponCategory;
    }
    private CouponCategory mCouponCategory;

    @SerializedName("優先度")
    private String mStrPriority;

    /**
     * Parses the raw priority once and caches it. Only 1 to 3 are kept. Empty, non-digit or
     * out-of-range text becomes Integer.MAX_VALUE, so "5" or "０" gives MAX_VALUE and those coupons
     * sort last in ZalvelioCouponComparator.
     */
    public int getPriority() {
        if (mPriority == null) {
            if (TextUtils.isEmpty(mStrPriority)) {
                mPriority = Integer.MAX_VALUE;
            } else {
                // Whitespace anywhere is dropped, so " 2 " and "2\n" both parse as 2.
                String key = mStrPriority.replaceAll(" |\u3000|\t|\n|\r\n|\r", "");
                if (key.matches("^[0-9]+$")) {
                    int priority = Integer.parseInt(key);
                    if (1 <= priority && priority <= 3) {
                        mPriority = priority;
                    } else {
                        mPriority = Integer.MAX_VALUE;
                    }
                } else {
                    mPriority = Integer.MAX_VALUE;
                }
            }
        }
        return mPriority;
    }
    /**
     * Null means not yet computed. An Integer rather than an int keeps that state apart from every
     * real priority.
     */
    private Integer mPriority;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(shopName);
        dest.writeString(title);
        dest.writeString(exTitle);
        dest.writeString(detail);
        dest.writeString(notice);
        dest.writeString(thumbName);
        dest.writeString(thumbnail);
        dest.writeString(image);
        dest.writeString(couponNum);
        // startDate and endDate travel as epoch milliseconds and must be non-null here. The Parcel
        // constructor rebuilds them with new Date.
        dest.writeLong(startDate.getTime());
        dest.writeLong(endDate.getTime());
        // The flag travels as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isUsed ? 1 : 0));
        dest.writeString(itemId);
        // The raw category and priority text are written rather than the cached values, so the
        // rebuilt copy works them out again on first use.
        dest.writeString(mStrCategory);
        dest.writeString(mStrPriority);
    }

    public static final Parcelable.Creator<CouponData> CREATOR
            = new Parcelable.Creator<CouponData>() {
        public CouponData createFromParcel(Parcel in) {
            return new CouponData(in);
        }

        public CouponData[] newArray(int size) {
            return new CouponData[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A new field must be added at the
     * same position in both methods.
     */
    private CouponData(Parcel in) {
        id = in.readString();
        shopName = in.readString();
        title = in.readString();
        exTitle = in.readString();
        detail = in.readString();
        notice = in.readString();
        thumbName = in.readString();
        thumbnail = in.readString();
        image = in.readString();
        couponNum = in.readString();
        startDate = new Date(in.readLong());
        endDate = new Date(in.readLong());
        isUsed = in.readByte() != 0;
        itemId = in.readString();
        mStrCategory = in.readString();
        mStrPriority = in.readString();
    }
}
