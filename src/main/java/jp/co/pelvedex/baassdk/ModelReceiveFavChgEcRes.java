package jp.co.pelvedex.baassdk;

/**
 * 'Add Favorite Shop E-Commerce' レスポンス内のレスポンスオブジェクトモデル
 */
class ModelReceiveFavChgEcRes {
    /** メッセージ */
    public String message;
}
