package jp.co.pelvedex.baassdk;

/** RegisterCallback.java
 *  端末登録処理のイベント用インターフェース
 */
public interface RegisterCallback {
    /** FAILED_GET_REGISTRATION_ID 失敗種別数値：登録ID取得エラー */
    int FAILED_GET_REGISTRATION_ID = 0;
    /** FAILED_ERROR_HTTP 失敗種別数値：HTTPエラー. */
    int FAILED_ERROR_HTTP = 1;

    /**
     * 端末登録失敗メソッド
     * @param type 失敗種別<br/>0:登録ID取得エラー<br/>1:HTTPエラー<br/>
     */
    @SuppressWarnings("unused")
    void onFailRegister(int type);
    /**
     * 端末登録成功メソッド
     */
    @SuppressWarnings("unused")
    void onSuccessRegister();
}
