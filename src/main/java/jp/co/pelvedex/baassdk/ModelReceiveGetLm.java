package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * ランドマークリスト取得用モデルクラス（"Get Landmark List"で使用）
 */
class ModelReceiveGetLm extends ModelReceiveBase{
	/**
	 * Holds Landmark entries, whose distance field NearComparator orders.
	 */
	public List<Landmark> response;  // ランドマークリスト
}
