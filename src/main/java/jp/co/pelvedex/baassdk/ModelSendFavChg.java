package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Change Favorite Landmark' リクエストモデル
 */
class ModelSendFavChg extends ModelSendBase {
    /** リクエスト オブジェクト配列 */
    public List<ModelSendFavChgReq> request;
}
