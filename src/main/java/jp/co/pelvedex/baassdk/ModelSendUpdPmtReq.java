package jp.co.pelvedex.baassdk;

/**
 * 'Update Permission' リクエストオブジェクトモデル
 */
class ModelSendUpdPmtReq {
    /** プッシュ許可 (0/1) */
    public int push_valid;
    /** 位置情報許可 (0/1) */
    public int location_valid;
}
