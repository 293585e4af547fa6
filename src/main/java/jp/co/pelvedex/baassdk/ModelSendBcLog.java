package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * ビーコンアクションログ送信用クラス
 */
class ModelSendBcLog extends ModelSendBase {
    /** リクエスト 内部オブジェクトクラスに対応 */
    public List<ModelSendBcLogReq> request;
}
