package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Add Favorite Shop E-Commerce' リクエストモデル
 */
class ModelSendFavChgEc extends ModelSendBase {

    /** サーバID */
    public String server_id;

    /** セッションデータ */
    public String session_data;

    /** 顧客ID */
    public String customer_id;

    /** リクエストオブジェクト配列 */
    public List<ModelSendFavChgEcReq> request;
}
