package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Add Favorite Shop E-Commerce' レスポンスモデル
 */
class ModelReceiveFavChgEc extends ModelReceiveBase {
    /** レスポンス オブジェクト配列 */
    public List<ModelReceiveFavChgEcRes> response;
}
