package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * Get User Data API レスポンスのクラス
 * response に対応
 */
class ModelReceiveGetUsr extends ModelReceiveBase {
    //レスポンス
    public List<UserData> response;
}
