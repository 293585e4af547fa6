package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Update User Data' リクエストモデル
 */
class ModelSendUpdUsr extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendUpdUsrReq> request;
}
