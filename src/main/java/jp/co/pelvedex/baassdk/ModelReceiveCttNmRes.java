package jp.co.pelvedex.baassdk;

/**
 * 'CttNm' レスポンス内のコンテンツオブジェクトモデル
 */
class ModelReceiveCttNmRes {
    /** コンテンツID */
    public String ctt_id;
    /** 最終更新日時 (yyyy/MM/dd HH:mm:ss) */
    public String last_upd_date;
}
