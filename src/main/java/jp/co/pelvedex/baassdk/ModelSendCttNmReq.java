package jp.co.pelvedex.baassdk;

/**
 * 'Content Name List' リクエストオブジェクトモデル
 */
class ModelSendCttNmReq {
    /** コンテンツ種別 */
    public int ctt_type;
}
