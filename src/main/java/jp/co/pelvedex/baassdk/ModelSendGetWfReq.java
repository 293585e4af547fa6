package jp.co.pelvedex.baassdk;

/**
 * WiFi取得用モデルクラス(内部リクエストクラス)
 */
class ModelSendGetWfReq {
    /** 最終更新日付 */
    public String last_get;
}
