package jp.co.pelvedex.baassdk;

import java.util.Set;

/**
 * ランドマーク返却API用のコールバック
 *
 */
public interface GetLandmarksCallback {
	/**
	 * ランドマークのセットを返します。
	 * @param landmarks ランドマークのセット（無い場合は null）
	 */
	public void onLandmarkCallback(Set<Landmark> landmarks);
}
