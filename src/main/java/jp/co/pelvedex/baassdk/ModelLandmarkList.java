package jp.co.pelvedex.baassdk;

import java.util.List;

/*
	ランドマークリスト取得用モデルクラス（"Get Landmark List"で使用）
 */
class ModelLandmarkList {
    /**
     * The last update date is kept as a plain string and is not parsed here.
     */
    public String lastuddt;	        // 最終更新日付
    public List<Landmark> lm;  // ランドマークリスト
}
