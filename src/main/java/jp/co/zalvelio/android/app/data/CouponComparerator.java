/*
 * Orders ContentDataCoupon items either by their expiry text or by their title, depending on the
 * UseFor mode given at construction.
 */
package jp.co.zalvelio.android.app.data;

import java.util.Comparator;

/**
 *
 * クーポンリストのソート比較クラス
 *
 */
public class CouponComparerator implements Comparator<ContentDataCoupon> {
    /**
     * 表示用途
     */
    public enum UseFor {
        /** 一般的な用途 */
        NORMAL,
        /** タイトル順用途 */
        TITLE
    }

    /** 表示用途 */
    private UseFor mUseFor;

    /**
     * コンストラクタ
     *
     * @param useFor {@link UseFor}
     */
    public CouponComparerator(UseFor useFor) {
        mUseFor = useFor;
    }

    /*
     * (非 Javadoc)
     *
     * @see java.util.Comparator#compare(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public int compare(ContentDataCoupon lhs, ContentDataCoupon rhs) {

        switch (mUseFor) {
        case NORMAL:
            // Compares the formatted MM/dd HH:mm strings lexically, so 01/05 10:00 sorts before
            // 12/20 09:00 whatever their years are. Items without a Context compare as empty
            // strings.
            return lhs.getTermText(false).compareTo(rhs.getTermText(false));

        case TITLE:
            return lhs.getTitle().compareTo(rhs.getTitle());
        }

        // Returned only when mUseFor matches neither case; a null mode makes the switch throw
        // NullPointerException before this line is reached.
        return 0;
    }

}
