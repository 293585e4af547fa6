package jp.co.zalvelio.android.app.data;

import java.util.Comparator;

/**
 * お知らせコンテンツをソートするためのComparator実装クラスです。
 */
public class NoticeComparerator implements Comparator<ContentDataNotice> {
    /** 使用目的 */
    public enum UseFor {
        /** 通常(掲載日順) */
        NORMAL,
        /** ﾀｲﾄﾙ順 */
        TITLE,
    }

    /** 使用目的 */
    private UseFor mUseFor;

    /**
     * Constructor.
     * @param useFor 使用目的
     */
    public NoticeComparerator(UseFor useFor) {
        mUseFor = useFor;
    }

    /**
     * 比較します.
     * @param src 比較元
     * @param dst 比較先
     * @return 比較結果
     */
    @Override
    public int compare(ContentDataNotice src, ContentDataNotice dst) {
        switch (mUseFor) {
            case NORMAL:
                // Term text is compared as strings, so the order is lexicographic ascending, not
                // by parsed date.
                return src.getTermText().compareTo(dst.getTermText());
            case TITLE:
                // Plain String.compareTo, which is case-sensitive and compares UTF-16 code units.
                return src.getTitle().compareTo(dst.getTitle());
            default:
                return 0;
        }
    }
}
