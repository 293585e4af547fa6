package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * コンテント取得API用のコールバック
 *
 */
public interface GetContentsCallback {
	/**
	 * コンテントのアップデート
	 */
	public void onDataUpdateExist(GetContentsFilter filter);

	/**
	 * コンテントのアップデート無し
	 */
	public void onDataUpdateNone(GetContentsFilter filter);

	/**
	 * ローカルのコンテント返却
	 * @param contents
	 * タイミング等のフィルター条件を元にローカルのバッファリストを返します。
	 */
	public void onLocalContentsCallback(GetContentsFilter filter,List<Content> contents);
}
