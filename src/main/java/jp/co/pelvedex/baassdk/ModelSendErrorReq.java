package jp.co.pelvedex.baassdk;

/**
 * エラーログ リクエストオブジェクトモデル
 */
class ModelSendErrorReq {
    /** エラー内容 */
    public String error;
}
