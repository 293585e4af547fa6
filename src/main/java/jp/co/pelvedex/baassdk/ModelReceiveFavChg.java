package jp.co.pelvedex.baassdk;

/**
 * 'Change Favorite Landmark' レスポンスモデル
 */
class ModelReceiveFavChg extends ModelReceiveBase {
}
