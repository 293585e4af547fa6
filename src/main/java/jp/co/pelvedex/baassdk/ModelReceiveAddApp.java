package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * 'Add App' レスポンスモデル
 */
class ModelReceiveAddApp extends ModelReceiveBase {
    /** レスポンス オブジェクト配列 */
    public List<ModelReceiveAddPushRes> response;
}
