/*
 * Holds one content item, a coupon, notice or flyer per the type constants, as parsed from JSON by
 * Gson. The main, data, popup and term parts and the related landmarks are nested classes.
 * SerializedName fields map to the JSON keys named there. Transient fields are skipped by Gson and
 * carry local usage state: use count, disable flag and date, and the landmark or beacon that
 * triggered display. Identity rests on id alone, so items can be deduplicated by id in sets and
 * lists; toString flattens everything for logging.
 */
package jp.co.pelvedex.baassdk;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Content（お知らせ）。
 */
public class Content {
    /** 配信タイミング 通常。 */
    public static final int TIMING_NORMAL = 0;
    /** 配信タイミング ランドマーク。 */
    public static final int TIMING_LANDMARK = 2;
    /** 配信タイミング ビーコン。 */
    public static final int TIMING_BEACON = 3;
    /** Content種別 クーポン。 */
    public static final int TYPE_COUPON = 1;
    /** Content種別 お知らせ。 */
    public static final int TYPE_INFO = 2;
    /** Content種別 チラシ。 */
    public static final int TYPE_FLYER = 3;

    /** コンテンツID。JSONタグ名はpubmessageid。 */
    @SerializedName("pubmessageid")
    public String id;
    /** 配信タイミング。 */
    @SerializedName("pubtiming")
    public int pubTiming;
    /** コンテンツMain部。 */
    @SerializedName("content")
    public Content.Main main;
    /** コンテンツData部。 */
    @SerializedName("data")
    public Content.Data data;
    /** コンテンツPopup部。 */
    @SerializedName("popup")
    public Content.Popup popup;
    /** コンテンツTerm部。 */
    @SerializedName("term")
    public Content.Term term;
    /**
     * コンテンツ利用可能回数。
     */
    @SerializedName("reuselimit")
    public int useLimit;

    /** コンテンツのタグ。 */
    @SerializedName("tag")
    public String tag;

    /** コンテンツに関連付くランドマーク情報 **/
    @SerializedName("rellandmark")
    public List<RelLandmark> relLandmark;

    /** 繰り返し利用可能フラグ。0:不可。1:可 */
    @SerializedName("isallowrepeat")
    public int reuseContent;

    /** 最終更新日。 */
    @SerializedName("lastuddt")
    public Date lastUpdDate;

    /** 利用回数。 */
    public transient int useCount;

    /** 利用停止フラグ。 */
    public transient boolean disable;

    /** 利用停止を開始した期日 */
    public transient Date tmpDisableDate;

    /** ランドマーク指定有りコンテンツの表示契機のランドマークID */
    public transient String opportunityLandmarkId;

    /** ランドマーク指定有りコンテンツの表示契機のビーコンID */
    public transient int opportunityBeaconId;

    /**
     * Contentのmain部分。
     */
    public static class Main {
        /** Contentのサブジェクト。 */
        @SerializedName("subject")
        public String subject;
        /** Contentの本文。 */
        @SerializedName("body")
        public String body;
        /** Contentの種別。 */
        @SerializedName("type")
        public int type;
        /**
         * Contentリソースの種別。
         */
        @SerializedName("fileurltype")
        public String fileUrlType;
        /** Contentリソース取得URL。 */
        @SerializedName("fileurl")
        public String fileUrl;

        /**
         * Puts the main part on one line in field order; a null field prints as "null".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("type:").append(type);
            sb.append(" subject:").append(subject);
            sb.append(" body:").append(body);
            sb.append(" fileUrlType:").append(fileUrlType);
            sb.append(" fileUrl:").append(fileUrl);
            return sb.toString();
        }
    }

    /**
     * Contentのdata部分。
     */
    public static class Data {
        /**
         * Maps the JSON key "text" onto textData, the only field of this part.
         */
        @SerializedName("text")
        public String textData;

        /**
         * Gives "textData:" followed by the text, or "null" when absent.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("textData:").append(textData);
            return sb.toString();
        }
    }

    /**
     * Contentのpopup部分。
     */
    public static class Popup {
        /** Contentのサブジェクト。 */
        @SerializedName("subject")
        public String subject;
        /** Contentの本文。 */
        @SerializedName("body")
        public String body;
        /** Content関連URL。 */
        @SerializedName("url")
        public String url;

        /**
         * Lists subject, body and url on one line; null values print as "null".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("subject:").append(subject);
            sb.append(" body:").append(body);
            sb.append(" url:").append(url);
            return sb.toString();
        }
    }

    /**
     * Contentのterm部分。
     */
    public static class Term {
        /** 開始日時。 */
        @SerializedName("tstart")
        public Date termStart;
        /** 終了日時。 */
        @SerializedName("tend")
        public Date termEnd;
        /** 利用開始日時。 */
        @SerializedName("vstart")
        public Date validStart;
        /** 利用終了日時。 */
        @SerializedName("vend")
        public Date validEnd;
        /** 利用可能日数。 */
        @SerializedName("vday")
        public int validDays;

        /**
         * Dates print through Date.toString, so the text follows the device's default time zone;
         * validDays prints as a plain number.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("termStart:").append(termStart);
            sb.append(" termEnd:").append(termEnd);
            sb.append(" validStart:").append(validStart);
            sb.append(" validEnd:").append(validEnd);
            sb.append(" validDays:").append(validDays);
            return sb.toString();
        }
    }

    /**
     * ランドマークとの関連情報
     */
    public static class RelLandmark {
        public static final String ALL = "NBL.ALL";
        
        /** ランドマークID */
        @SerializedName("landmarkid")
        public String id;

        /** ランドマーク表示名 */
        public String name;

        /**
         * name has no SerializedName, so Gson matches it to the JSON key spelled like the field,
         * "name".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("id:").append(id);
            sb.append(" name:").append(name);
            return sb.toString();
        }
    }

    /**
     * Only ids are compared: two items with the same id but different parts, usage counts or flags
     * are equal. Objects of other types and null are never equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Content) {
            Content otherContent = (Content)other;
            return this.id.equals(otherContent.id);
        }
        return false;
    }

    /**
     * Agrees with equals by hashing only id; a null id hashes to 0, so such items still fit in
     * hash sets.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Scalar and transient fields come first. Each nested part follows in square brackets
        // through its own toString, showing "null" for a missing part.
        StringBuilder sb = new StringBuilder();
        sb.append("contentId:").append(id);
        sb.append(" pubTiming:").append(pubTiming);
        sb.append(" useLimit:").append(useLimit);
        sb.append(" tag:").append(tag);
        sb.append(" reuseContent:").append(reuseContent);
        sb.append(" lastUpdDate:").append(lastUpdDate);
        sb.append(" useCount:").append(useCount);
        sb.append(" disable:").append(disable);
        sb.append(" tmpDisableDate:").append(tmpDisableDate);
        sb.append(" opportunityLandmarkId:").append(opportunityLandmarkId);
        sb.append(" opportunityBeaconId:").append(opportunityBeaconId);
        sb.append(" [Main :").append(main).append("]");
        sb.append(" [Data :").append(data).append("]");
        sb.append(" [Popup :").append(popup).append("]");
        sb.append(" [Term :").append(term).append("]");
        sb.append(" [RelLandmark :");
        // A null landmark list leaves the brackets empty; otherwise each entry is followed by a
        // single space, so the text ends with a space before the closing bracket.
        if (relLandmark != null) {
            for (RelLandmark rel : relLandmark) {
                sb.append(rel).append(" ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
