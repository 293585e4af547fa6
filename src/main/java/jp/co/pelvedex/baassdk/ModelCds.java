package jp.co.pelvedex.baassdk;

/**
 * コンテンツサーバー情報
 */
class ModelCds {
    /** URL */
    public String url;
    /** Basic認証ユーザー */
    public String usr;
    /** Basic認証パスワード */
    public String pwd;
}
