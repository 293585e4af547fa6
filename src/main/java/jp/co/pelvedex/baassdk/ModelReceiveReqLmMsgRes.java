package jp.co.pelvedex.baassdk;

/**
 * 'Request Landmark Message' レスポンス内のレスポンスオブジェクトモデル
 */
class ModelReceiveReqLmMsgRes {
    /** メッセージコンテンツ */
    public MessageContent content;

    /** メッセージコンテンツ (data にプッシュ内容) */
    static class MessageContent {
        public ModelPush data;
    }
}
