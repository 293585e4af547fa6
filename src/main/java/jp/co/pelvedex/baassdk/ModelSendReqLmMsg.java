package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Request Landmark Message' リクエストモデル
 */
class ModelSendReqLmMsg extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendReqLmMsgReq> request;
}
