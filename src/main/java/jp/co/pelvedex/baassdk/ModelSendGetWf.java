package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * WiFi取得用モデルクラス
 */
class ModelSendGetWf extends ModelSendBase {
    /** 内部リクエストクラス */
    public List<ModelSendGetWfReq> request;
}
