package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Content Combination' レスポンスモデル
 */
class ModelReceiveCttCt extends ModelReceiveBase {
    /** レスポンス オブジェクト配列 */
    public List<ModelReceiveCttCtRes> response;
}
