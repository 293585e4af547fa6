package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * お気に入りランドマーク一覧 (pref_favlandids)
 */
class ModelFavLandmarks {
    /** ランドマークID配列 */
    public List<String> lm_ids;
}
