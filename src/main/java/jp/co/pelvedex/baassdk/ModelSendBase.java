package jp.co.pelvedex.baassdk;

/**
 * リクエスト共通ヘッダモデル（setHeaderで設定）
 */
class ModelSendBase {
    /** APIバージョン */
    public String ifver;
    /** コマンドID */
    public String command_id;
    /** SDK ID */
    public String sdk_id;
    /** クライアントアプリID */
    public String client_app_id;
}
