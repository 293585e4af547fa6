package jp.co.pelvedex.baassdk;

import java.io.File;

/**
 * コンテントデータフォルダ取得API用のコールバック
 *
 */
public interface GetContentDataDirCallback {
	/**
	 * コンテントデータフォルダを返します。
	 * @param dataDir データフォルダ（取得失敗時は null）
	 */
	public void onContentDataDirCallback(File dataDir);
}
