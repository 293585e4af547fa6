package jp.co.pelvedex.baassdk;

/**
 * レスポンス共通モデル
 */
class ModelReceiveBase {
    /** 結果コード */
    public String result;
}
