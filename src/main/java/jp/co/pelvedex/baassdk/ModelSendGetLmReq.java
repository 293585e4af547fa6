package jp.co.pelvedex.baassdk;

/**
 * 	ランドマークリスト取得用モデルクラス（"Get Landmark List"で使用）
 */
class ModelSendGetLmReq {
    /** 最終更新日付 */
    public String last_get;
}
