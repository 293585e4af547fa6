package jp.co.pelvedex.baassdk;

/**
 * 'Add Favorite Shop E-Commerce' リクエスト内のリクエストオブジェクトモデル
 */
class ModelSendFavChgEcReq {
    /** 店舗コード */
    public String shop_code;
    /** お気に入り種別 */
    public int kind;
}
