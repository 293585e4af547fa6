package jp.co.pelvedex.baassdk;

/**
 * ロケーションセントリックログ受信用のクラス
 */
class ModelReceiveBcLog extends ModelReceiveBase {
}
