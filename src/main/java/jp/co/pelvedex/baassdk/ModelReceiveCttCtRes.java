package jp.co.pelvedex.baassdk;

/**
 * 'CttCt' レスポンス内のコンテンツオブジェクトモデル
 */
class ModelReceiveCttCtRes {
    /** コンテンツID */
    public String ctt_id;
    /** 最終更新日時 (yyyy/MM/dd HH:mm:ss) */
    public String last_upd_date;
}
