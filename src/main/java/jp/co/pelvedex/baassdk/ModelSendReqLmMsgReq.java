package jp.co.pelvedex.baassdk;

/**
 * 'Request Landmark Message' リクエストオブジェクトモデル
 */
class ModelSendReqLmMsgReq {
    /** ランドマークID */
    public String landmark_id;
}
