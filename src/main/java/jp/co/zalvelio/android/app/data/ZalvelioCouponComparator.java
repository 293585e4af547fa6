/*
 * Sorts coupons by ascending getPriority value, then by earlier endDate.
 */
package jp.co.zalvelio.android.app.data;

import java.util.Comparator;
import java.util.Date;

/**
 * クーポンをソートするためのComparator実装クラスです。
 */
public class ZalvelioCouponComparator implements Comparator<CouponData> {
    /**
     * 比較します。
     * 優先度順(同じ優先度では有効期限の若い順)
     * @param lhs 比較元
     * @param rhs 比較先
     * @return 比較結果
     */
    @Override
    public int compare(CouponData lhs, CouponData rhs) {
        // With priorities 1 and Integer.MAX_VALUE the result is -1, so the coupon that has a
        // priority comes first.
        if (lhs.getPriority() < rhs.getPriority()) {
            return -1;
        } else if (lhs.getPriority() == rhs.getPriority()) {
            Date lhsEndDate = lhs.endDate;
            Date rhsEndDate = rhs.endDate;
            // If either endDate is null, the pair counts as equal.
            if (lhsEndDate != null && rhsEndDate != null) {
                return lhsEndDate.compareTo(rhsEndDate);
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }
}
