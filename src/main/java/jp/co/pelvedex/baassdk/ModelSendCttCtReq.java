package jp.co.pelvedex.baassdk;

/**
 * 'Content Combination' リクエストオブジェクトモデル
 */
class ModelSendCttCtReq {
    /** 組合せ種別 2:ランドマーク 3:ビーコン */
    public int cmb_type;
    /** ランドマークID */
    public String lm_id;
}
