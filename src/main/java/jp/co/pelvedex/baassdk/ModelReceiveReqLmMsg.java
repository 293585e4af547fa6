/*
 * Response model for the landmark message request, holding a row root and a list of response
 * entries.
 */
package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * ランドマークメッセージリクエスト用モデルクラス（"Request Landmark Message"レスポンスで使用）
 */
class ModelReceiveReqLmMsg extends ModelReceiveBase {
    public LmMsgRowRoot rowRoot;
    public List<ModelReceiveReqLmMsgRes> response;
}
