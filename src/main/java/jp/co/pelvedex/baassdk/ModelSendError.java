package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Error Log' リクエストモデル
 */
class ModelSendError extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendErrorReq> request;
}
