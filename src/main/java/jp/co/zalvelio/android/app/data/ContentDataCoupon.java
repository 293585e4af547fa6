/*
 * Wraps a content item for the coupon screens, deriving a status from the content tag and building
 * display strings from string resources through the stored Context. getInstance stores the Context
 * and content and maps the lottery, dessert, common and drink tags to status codes, leaving any
 * other tag as unknown. The getters tolerate a null content and fall back to empty strings or
 * default texts. The text getters return an empty string when no Context is set. isUsed and
 * incrementUseCount read and change the wrapped Content's own use count, so the change is visible
 * wherever that same Content is held.
 */
package jp.co.zalvelio.android.app.data;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.pelvedex.baassdk.Content;
import jp.co.zalvelio.android.app.R;

/**
 *
 * クーポン一覧に表示されるデータ構造
 *
 */
public class ContentDataCoupon {

    /** コンテントのタグが lottery */
    public static final int STATUS_LOTTERY = 0;
    /** クーポンコントのタグが dessert */
    public static final int STATUS_COUPON_DESSERT = 1;
    /** クーポンコントのタグが common */
    public static final int STATUS_COUPON_TOTAL = 2;
    /** クーポンコントのタグが drink */
    public static final int STATUS_COUPON_DRINK = 3;
    /** それ以外のステータス */
    public static final int STATUS_UNKNOWN = -1;

    /** コント情報 */
    private Content mData;

    /** ステータス */
    private int mStatus;

    /** 文字列リソース取得に使用するコンテキスト */
    private Context mContext;


    /**
     * The bare constructor leaves content and Context null, so every text getter returns an empty
     * string on such an instance.
     */
    public ContentDataCoupon() {
        mStatus = STATUS_UNKNOWN;
    }


    /**
     * クーポン系のデータを生成する
     *
     * @param context {@link Context}
     * @param content {@link Content}
     */
    public static ContentDataCoupon getInstance(Context context, Content content) {

        ContentDataCoupon data = new ContentDataCoupon();

        data.mContext = context;
        data.mData = content;
        // Repeats the constructor default so that a null content, or a tag not matched below, ends
        // as unknown.
        data.mStatus = STATUS_UNKNOWN;

        if (content != null) {

            // タグから判定
            if ("lottery".equals(content.tag)) {
                data.mStatus = STATUS_LOTTERY;
            } else if ("dessert".equals(data.mData.tag)) {
                data.mStatus = STATUS_COUPON_DESSERT;
            } else if ("common".equals(data.mData.tag)) {
                data.mStatus = STATUS_COUPON_TOTAL;
            } else if ("drink".equals(data.mData.tag)) {
                data.mStatus = STATUS_COUPON_DRINK;
            }
        }

        return data;
    }

    /**
     * コントIDを取得する
     *
     * @return コントID
     */
    public String getId() {

        // Returns empty when there is no content, but returns null if the content's id itself is
        // null.
        String id = "";
        if (mData != null) {
            id = mData.id;
        }
        return id;
    }

    /**
     * コントタイトルを取得する
     *
     * @return コントタイトル
     */
    public String getTitle() {
        if (mData != null && mData.main != null) {
            return mData.main.subject;
        }
        return "";
    }

    /**
     * コント説明文を取得する
     *
     * @return コント説明文
     */
    public String getBody() {
        if (mData != null && mData.main != null) {
            return mData.main.body;
        }
        return "";
    }

    /**
     * コントが使用できるエリアの表示文字列を取得する
     *
     * @param detail 複数エリアをすべて表示するか否か true = すべて表示
     * @return 表示エリア文字列
     */
    public String getAreaText(boolean detail) {
        // Without a Context no resource string can be read, so an empty string is returned.
        if (null == mContext) {
            return "";
        }

        // エリア指定なし
        String retAreaText = mContext.getString(R.string.fragment_coupon_area_free);

        // 条件がNBLのみの場合は”全地域”を表示する
        if (mData != null&&mData.relLandmark!=null&&!mData.relLandmark.isEmpty()) {
            List<Content.RelLandmark> relLandmarkList = mData.relLandmark;
            // Only the first landmark is tested for NBL.ALL; when it matches, the all-areas text
            // is used however many landmarks follow.
            if ("NBL.ALL".equals(relLandmarkList.get(0).id)) {
                // 全地域
                retAreaText = mContext.getString(R.string.fragment_coupon_area_all);
            } else if (relLandmarkList.size() == 1) {
                // 条件が一つの場合
                retAreaText = String.format(mContext
                        .getString(R.string.fragment_coupon_area_single), relLandmarkList.get(0
                                                                                             ).name);
            } else {
                // Example: landmarks A, B and C give A/B/C in detail mode. deleteCharAt drops the
                // slash left after the last name, and there is always one to drop because this
                // branch has two or more landmarks.
                if (detail) {
                    // 詳細画面の場合は複数エリアをすべて表示
                    StringBuilder textBuilder = new StringBuilder();
                    for (Content.RelLandmark landmark : relLandmarkList) {
                        textBuilder.append(landmark.name);
                        textBuilder.append("/");
                    }
                    textBuilder.deleteCharAt(textBuilder.length() - 1);
                    retAreaText = textBuilder.toString();
                } else {
                    // 一覧画面の場合は最初のエリアと残りのエリア数を表示
                    retAreaText = String.format(mContext.getString(R.string
                                                                           .fragment_coupon_area_multiple),
                            relLandmarkList.get(0).name, relLandmarkList.size() - 1);
                }
            }
        }
        return retAreaText;
    }


    /**
     * コント使用期限の文字列表示
     *
     * @param short_format true: 利用可能期間を表示 / false: 利用期限を表示
     * @return 利用期限／利用可能期間の文字列
     */
    public String getTermText(boolean short_format) {
        // Without a Context, an empty string is returned before any date is formatted.
        if (null == mContext) {
            return "";
        }

        // 無期限の場合
        String retTermText = mContext.getString(R.string.fragment_coupon_term_infinity);

        // A null term means no expiry, so the infinity text is kept.
        if (mData != null && mData.term != null) {
            // Despite its name, true selects the longer from-to text with the year, while false
            // shows only the end as MM/dd HH:mm.
            if (short_format) {
                // 利用可能期間を表示
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String fromDateText = sdf.format(mData.term.validStart);
                String toDateText = sdf.format(mData.term.validEnd);
                retTermText = String.format(mContext.getString(R.string
                                                                       .fragment_coupon_term_format_full), fromDateText, toDateText);
            } else {
                // 利用期限を表示
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                String dateText = sdf.format(mData.term.validEnd);
                retTermText = String.format(mContext.getString(R.string.fragment_coupon_term_format),
                        dateText);
            }
        }

        return retTermText;
    }

    /**
     * コントに紐づけられたLandmarkのIDリストを取得する
     * @return LandmarkのIDリスト
     */
    public List<String> getLandmarkIds() {
        // Builds a new list on each call, in landmark order with duplicate ids kept; it is empty
        // when there is no content or no landmarks.
        List<String> landmarkIds = new ArrayList<>();
        if (mData != null && mData.relLandmark != null && !mData.relLandmark.isEmpty()) {
            for (Content.RelLandmark landmark : mData.relLandmark) {
                landmarkIds.add(landmark.id);
            }
        }
        return landmarkIds;
    }

    /**
     * コントのステータスを取得する
     *
     * @return コントステータス STATUS_LOTTERY, STATUS_COUPON_DESSERT, STATUS_COUPON_TOTAL,
     *         STATUS_COUPON_DRINK, STATUS_UNKNOWN のいずれか
     */
    public int getStatus() {
        return mStatus;
    }


    /**
     * コントのステータスを設定する
     *
     * @param status STATUS_LOTTERY, STATUS_COUPON_DESSERT, STATUS_COUPON_TOTAL,
     *               STATUS_COUPON_DRINK, STATUS_UNKNOWN のいずれか
     */
    public void setStatus(int status) {
        // Stores any int without checking it against the STATUS_ constants.
        this.mStatus = status;
    }

    /**
     * コントの使用済み判定
     *
     * @return true 使用済み false 未使用
     */
    public boolean isUsed() {
        if (mData != null) {
            // The coupon counts as used once the use count reaches the limit: useCount 1 with
            // useLimit 1 is used, and a limit of 0 counts as used before any use.
            return mData.useCount >= mData.useLimit;
        }

        return false;
    }

    /**
     * コントを使用した場合にコント使用回数をカウントアップする。
     */
    public void incrementUseCount() {
        if (mData != null) {
            // Increments the wrapped Content in place, so isUsed here, and on any other wrapper of
            // the same Content, sees the new count.
            mData.useCount++;
        }
    }

    /**
     * コントが有効期限間近かどうかを判定する（クーポンコント用）
     * @param limit 有効期限までの残り日数
     * @return true = 有効期限が指定日数以内
     */
    public boolean shouldShowTerm(int limit) {

        if (mData == null || mData.term == null) {
            return false;
        }

        // Example: with limit 3, the result is true when validEnd falls at or before now plus
        // three days, which also covers coupons that have already expired.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, limit);
        long limitTime = cal.getTimeInMillis();
        long validEnd = mData.term.validEnd.getTime();

        return limitTime >= validEnd;

    }

    /**
     * 関連ランドマークに NBL.ALL が含まれるかを判定する
     * @return true = 含まれる／　false = 含まれない
     */
    public boolean canUseLandmarkOnly() {
        // Scans every landmark, whereas getAreaText checks only the first one for NBL.ALL.
        if (mData != null && mData.relLandmark != null && !mData.relLandmark.isEmpty()) {
            for (Content.RelLandmark landmark : mData.relLandmark) {
                if ("NBL.ALL".equals(landmark.id)) {
                    return true;
                }
            }
        }

        return false;

    }
}
