package jp.co.pelvedex.baassdk;

/**
 * 'Notification Log' レスポンスモデル
 */
class ModelReceiveNtfLog extends ModelReceiveBase {
}
