package jp.co.pelvedex.baassdk;

/**
 * ユーザーデータ取得API用のコールバック
 *
 */
public interface GetUserDatasCallback {
	/**
	 * 取得した結果を返します。
	 * @param id 取得したいデータのキー
	 * @param obj 取得したユーザーデータ
	 */
	public void onUserDataCallback(String id,UserData obj);
}
