package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Content Combination' リクエストモデル
 */
class ModelSendCttCt extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendCttCtReq> request;
}
