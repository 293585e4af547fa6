package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * ランドマークリスト取得用モデルクラス
 */
class ModelSendGetLm extends ModelSendBase {
    // リクエストのパラメータ
    public List<ModelSendGetLmReq> request;
}
