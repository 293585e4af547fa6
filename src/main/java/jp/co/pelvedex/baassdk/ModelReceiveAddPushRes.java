package jp.co.pelvedex.baassdk;

/**
 * 'Add Push Token' / 'Add App' レスポンス内のレスポンスオブジェクトモデル
 */
class ModelReceiveAddPushRes {
    /** クライアントアプリID */
    public String client_app_id;
}
