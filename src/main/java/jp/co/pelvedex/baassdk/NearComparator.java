/*
 * Orders landmarks by their precomputed distance field in ascending order, so a sort puts the
 * nearest edge first.
 */
package jp.co.pelvedex.baassdk;

import java.util.Comparator;

/*
	現在地からの近い順を比較するクラス
 */
class NearComparator implements Comparator<Landmark> {
    @Override
    public int compare(Landmark lm1, Landmark lm2) {
        if (lm1.distance > lm2.distance) {
            return 1;
        } else if (lm1.distance == lm2.distance) {
            return 0;
        } else {
            return -1;
        }
    }

}
