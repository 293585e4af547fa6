package jp.co.pelvedex.baassdk;

/**
 * Get User Data API 用のクラス
 */
class ModelSendGetUsr extends ModelSendBase {
}
