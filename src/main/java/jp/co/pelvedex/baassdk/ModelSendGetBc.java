/*
 * Request model for fetching the beacon list, carrying ModelSendGetBcReq entries.
 */
package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * ビーコンリスト取得用クラス
 */
class ModelSendGetBc extends ModelSendBase {
    public List<ModelSendGetBcReq> request;

}
