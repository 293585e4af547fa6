package jp.co.pelvedex.baassdk;

/*
 	プッシュ通知のStringデータ
 */
class ModelPush {
    /**
     * Public fields with no logic. Callers fill and read each of them directly.
     */
    public String lm_id;         // ランドマークID
    public String nb_mid;        // プッシュ通知ID
    public String nb_msg;        // プッシュメッセージ
    public String nb_title;      // プッシュメッセージのタイトル
    public int nb_rpt;			 // 通知間隔
    public double nb_lat;        // 緯度
    public double nb_lon;        // 経度
    public int nb_rad;           // 距離
    public int cn_id;            // コンテンツID
    public String nb_url;        // URL
}
