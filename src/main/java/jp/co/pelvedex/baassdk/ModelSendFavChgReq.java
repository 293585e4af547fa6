package jp.co.pelvedex.baassdk;

/**
 * 'Change Favorite Landmark' リクエストオブジェクトモデル
 */
class ModelSendFavChgReq {
    /** 種別 0:追加 1:削除 */
    public int kind;
    /** ランドマークID */
    public String lm_id;
}
