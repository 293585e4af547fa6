package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Update Permission' リクエストモデル
 */
class ModelSendUpdPmt extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendUpdPmtReq> request;
}
