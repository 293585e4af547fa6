package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Notification Log' リクエストモデル
 */
class ModelSendNtfLog extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendNtfLogReq> request;
}
