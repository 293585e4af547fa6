package jp.co.pelvedex.baassdk;

/**
 * 通知ログ送信用モデルクラス内部クラス
 */
class ModelSendNtfLogReq {
    /** コンテンツID */
    public int cn_id;

    /** ランドマークID */
    public String lm_id;

    /** 配信時間 */
    public String date;

    /** 通知履歴ログ種別 */
    public int state;

    /** ユニークID */
    public String pub_message_id;
}
