/*
 * Wraps a content item as a notice or campaign entry, typing it from the content tag and exposing
 * its id, title, popup URL and an expiry string. The tags matched are notice and canpaign; any
 * other tag, or a null content, leaves the type UNKNOWN. The getters fall back to empty strings
 * when the content, its main part, the popup or the Context is missing.
 */
package jp.co.zalvelio.android.app.data;

import android.content.Context;

import java.text.SimpleDateFormat;

import jp.co.pelvedex.baassdk.Content;
import jp.co.zalvelio.android.app.R;

public class ContentDataNotice {
    /**
     * お知らせ、キャンペーン情報のタイプ
     */
    public enum Type {
        /** 未知のタイプ */
        UNKNOWN,
        /** お知らせ */
        NOTICE,
        /** キャンペーン情報 */
        CANPAIGN,
    }

    /** コント情報 */
    private Content mData;

    /** 文字列リソース取得に使用するコンテキスト */
    private Context mContext;

    /** データタイプ */
    private Type mType;

    /**
     * Stays UNKNOWN unless getInstance matches one of the two tags.
     */
    public ContentDataNotice() {
        mType = Type.UNKNOWN;
    }

    /**
     * お知らせ、キャンペーン情報のデータを生成する
     *
     * @param context {@link Context}
     * @param content {@link Content}
     * @return 生成したインスタンス
     */
    public static ContentDataNotice getInstance(Context context, Content content) {

        ContentDataNotice data = new ContentDataNotice();

        data.mContext = context;
        data.mData = content;

        // Reset here so that a null content, or an unmatched tag, ends as UNKNOWN.
        data.mType = Type.UNKNOWN;

        if (content != null) {
            if ("notice".equals(content.tag)) {
                data.mType = Type.NOTICE;
            } else if ("canpaign".equals(data.mData.tag)) {
                data.mType = Type.CANPAIGN;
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
     * コントタイプを取得する
     *
     * @return コントタイプ
     */
    public Type getType() {
        return mType;
    }

    /**
     * コントの表示URLを取得する
     *
     * @return 表示URL
     */
    public String getUrl() {
        // Returns an empty string, not null, when no popup is attached.
        if (mData != null && mData.popup != null) {
            return mData.popup.url;
        }
        return "";
    }

    /**
     * コント使用期限の文字列表示
     *
     * @return 期限切れまでの有効日付
     */
    public String getTermText() {
        // Without a Context no resource can be read, so an empty string is returned.
        if (null == mContext) {
            return "";
        }
        // 無期限の場合
        String retTermText = mContext.getString(R.string.fragment_coupon_term_infinity);
        if (mData != null && mData.term != null) {
            // Only the end of the term is shown, as MM/dd HH:mm in the default locale;
            // fromDateText holds the formatted validEnd, not a start date.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
            String fromDateText = sdf.format(mData.term.validEnd);
            retTermText = String.format(mContext.getString(R.string
                                                                   .fragment_coupon_term_format),
                    fromDateText);
        }
        return retTermText;
    }
}
