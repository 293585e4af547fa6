package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Add Push Token' リクエストモデル
 */
class ModelSendAddPush extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendAddPushReq> request;
}
