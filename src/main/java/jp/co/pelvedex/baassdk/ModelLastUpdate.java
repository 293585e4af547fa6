package jp.co.pelvedex.baassdk;

/**
 * コンテンツ最終更新日時 (LASTUPDATEDON)
 */
class ModelLastUpdate {
    /** 最終更新日時 (yyyy/MM/dd HH:mm:ss) */
    public String lastupdatedon;
}
