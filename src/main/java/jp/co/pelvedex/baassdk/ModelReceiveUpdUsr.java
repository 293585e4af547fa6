package jp.co.pelvedex.baassdk;

/**
 * 'Update User Data' レスポンスモデル
 */
class ModelReceiveUpdUsr extends ModelReceiveBase {
}
