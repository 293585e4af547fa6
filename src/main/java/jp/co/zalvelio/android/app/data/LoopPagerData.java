/*
 * Holds one pager item's id, image URL and jump URL.
 */
package jp.co.zalvelio.android.app.data;

/**
 * ローピングＨ１コンテンツのデータクラスです。
 */
public class LoopPagerData {
    public String id;

    public String imageUrl;
    public String jumpUrl;

    /**
     * Two items are equal when both jumpUrl and imageUrl match, and id is ignored. This object's
     * two URLs must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LoopPagerData) {
            LoopPagerData o  = (LoopPagerData)obj;
            return  (this.jumpUrl.equals(o.jumpUrl)
                    && this.imageUrl.equals(o.imageUrl));
        }
        return false;
    }
}
