package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Content Name List' リクエストモデル
 */
class ModelSendCttNm extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendCttNmReq> request;
}
