package jp.co.pelvedex.baassdk;

/**
 * 'Update Permission' レスポンスモデル
 */
class ModelReceiveUpdPmt extends ModelReceiveBase {
}
