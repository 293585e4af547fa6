/*
 * One beacon action log entry, sent in ModelSendBcLog's request list, carrying its time, event and
 * identifier fields.
 */
package jp.co.pelvedex.baassdk;

/**
 * ビーコンアクションログ送信用クラスの内部リクエストクラス
 */
class ModelSendBcLogReq {
    /** ビーコンアクション時刻 */
    public String time;

    public int cdid;

    public String i1;

    public String i2;
    public String i3;
    public String i4;

    public String p1;

    public String p2;
    public String p3;

    /** イベント */
    public String event;
}
