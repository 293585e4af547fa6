/*
 * Orders Landmark objects either by distance or by name. The mode is fixed once by the UseFor
 * value given to the constructor.
 */
package jp.co.zalvelio.android.app.data;

import java.util.Comparator;

import jp.co.pelvedex.baassdk.Landmark;

/**
 * 店舗コンテンツをソートするためのComparator実装クラスです。
 */
public class LandmarkComparerator implements Comparator<Landmark> {
    /** 使用目的 */
    public enum UseFor {
        /** 通常(距離順) */
        NORMAL,
        /** 名称順 */
        NAME,
    }

    /** 使用目的 */
    private UseFor mUseFor;

    /**
     * Constructor.
     * @param useFor 使用目的
     */
    public LandmarkComparerator(UseFor useFor) {
        mUseFor = useFor;
    }

    @Override
    public int compare(Landmark src, Landmark dst) {
        switch (mUseFor) {
            case NORMAL:
                // Double.compareTo orders ascending, so the nearest landmark sorts first.
                return Double.valueOf(src.distance).compareTo(Double.valueOf(dst.distance));
            case NAME:
                // Negating String.compareTo gives descending order, so "B" sorts before "A".
                return (-1) * (src.name.compareTo(dst.name));
            default:
                return 0;
        }
    }

}
