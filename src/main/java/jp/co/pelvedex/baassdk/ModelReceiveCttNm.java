package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Content Name List' レスポンスモデル
 */
class ModelReceiveCttNm extends ModelReceiveBase {
    /** レスポンス オブジェクト配列 */
    public List<ModelReceiveCttNmRes> response;
}
