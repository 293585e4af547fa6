package jp.co.pelvedex.baassdk;

/**
 * 'Update User Data' リクエストオブジェクトモデル
 */
class ModelSendUpdUsrReq {
    /** ユーザー汎用データ1～5 */
    public String usr_data1;
    public String usr_data2;
    public String usr_data3;
    public String usr_data4;
    public String usr_data5;
}
