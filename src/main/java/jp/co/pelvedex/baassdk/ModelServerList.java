package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * コンテンツサーバーリスト (CDSERVER)
 */
class ModelServerList {
    /** コンテンツサーバー配列 */
    public List<ModelCds> cds;
}
