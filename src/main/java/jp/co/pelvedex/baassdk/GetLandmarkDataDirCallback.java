package jp.co.pelvedex.baassdk;

import java.io.File;

/**
 * ランドマークデータフォルダ取得API用のコールバック
 *
 */
public interface GetLandmarkDataDirCallback {
	/**
	 * ランドマークデータフォルダを返します。
	 * @param dataDir データフォルダ（取得失敗時は null）
	 */
	public void onLandmarkDataDirCallback(File dataDir);
}
