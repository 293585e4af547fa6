package jp.co.pelvedex.baassdk;

/**
 * プッシュ受信記録
 */
class ModelAcceptPushId {
    /** メッセージID / コンテンツID */
    public String id;
    /** 受信回数 */
    public int count;
    /** 通知ID */
    public int notify_id;
    /** 通知日時 (ms) */
    public long notify_date;
}
