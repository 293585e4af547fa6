package jp.co.pelvedex.baassdk.customers;

/**
 * お気に入り（EC）に対するコールバック
 */
public interface FavoriteCallbackEc {
    /**
     * 成功
     */
    public void onSuccess();

    /**
     * 失敗
     * @param result 結果コード
     * @param message メッセージ
     */
    public void onFailed(String result, String message);
}
