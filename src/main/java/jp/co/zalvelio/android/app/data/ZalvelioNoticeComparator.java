/*
 * Orders Content items by term start date, newest first, in the single UseFor mode. Items with no
 * content, no term or no start date sort after all dated items and tie with each other.
 */
package jp.co.zalvelio.android.app.data;

import java.util.Comparator;
import java.util.Date;

import jp.co.pelvedex.baassdk.Content;

/**
 * お知らせ用のComparator実装クラスです。
 */
public class ZalvelioNoticeComparator implements Comparator<Content> {
    /** 使用目的 */
    public enum UseFor {
        /** 掲載開始日降順 */
        TERM_START_DESC,
    }

    /** 使用目的 */
    private UseFor mUseFor;

    /**
     * Constructor.
     * @param useFor 使用目的
     */
    public ZalvelioNoticeComparator(UseFor useFor) {
        mUseFor = useFor;
    }

    /**
     * 比較します.
     * @param lhs 比較元
     * @param rhs 比較先
     * @return 比較結果
     */
    @Override
    public int compare(Content lhs, Content rhs) {
        switch (mUseFor) {
            case TERM_START_DESC:
                // A null item or a null term is treated like a missing date, so the comparison
                // never dereferences either one.
                Date lhsTermStart = (lhs!= null && lhs.term != null
                        ? lhs.term.termStart : null);
                Date rhsTermStart = (rhs!= null && rhs.term != null
                        ? rhs.term.termStart : null);
                if (lhsTermStart == null && rhsTermStart == null) {
                    return 0;
                } else if (lhsTermStart == null && rhsTermStart != null) {
                    return 1;
                }else if (lhsTermStart != null && rhsTermStart == null) {
                    return -1;
                } else {
                    int nResult = lhsTermStart.compareTo(rhsTermStart);
                    // Negating Date.compareTo reverses the order, so a later start gives a
                    // negative result and sorts first.
                    return (-1) * nResult;
                }
            default:
                return 0;
        }
    }
}
