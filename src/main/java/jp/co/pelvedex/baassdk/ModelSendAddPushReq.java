package jp.co.pelvedex.baassdk;

/**
 * 'Add Push Token' リクエストモデル
 */
class ModelSendAddPushReq {
    /** トークン */
    public String token;
    /** パッケージ名 */
    public String package_name;
}
