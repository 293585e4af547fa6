package jp.co.pelvedex.baassdk;

/**
 * お気に入りに対するコールバック
 */

public interface FavoriteCallback {
    /**
     * 成功
     */
    public void onSuccess();

    /**
     * 失敗
     */
    public void onFailed();
}
