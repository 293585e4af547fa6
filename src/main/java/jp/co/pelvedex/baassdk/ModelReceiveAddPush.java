package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Add Push Token' レスポンスモデル
 */
class ModelReceiveAddPush extends ModelReceiveBase {
    /** レスポンス オブジェクト配列 */
    public List<ModelReceiveAddPushRes> response;
}
