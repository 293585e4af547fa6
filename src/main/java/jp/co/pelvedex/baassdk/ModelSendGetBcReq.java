package jp.co.pelvedex.baassdk;

/**
 * ビーコンリスト取得用クラス(内部リクエストクラス)
 */
class ModelSendGetBcReq {
    /** 最終更新日付 */
    public String last_get;
}
