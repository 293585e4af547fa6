/*
 * Builds banner data from a content item. It returns null unless the item is tagged top or banner,
 * has non-empty text data, and that text parses as JSON. The jump URL comes from the popup, the
 * image URL from the JSON thumbnail field and the id from the content.
 */
package jp.co.zalvelio.android.app.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.pelvedex.baassdk.Content;

/**
 *
 * バナー表示用のデータ構造
 *
 */
public class ContentDataBanner extends LoopPagerData {

    /**
     * 汎用データ項目からBanner用のデータ生成
     *
     * @param context {@link Context}
     * @param content {@link Content}
     * @return コンテント情報
     */
    public static ContentDataBanner getInstance(Context context, Content content) {
        if (content == null) {
            return null;
        }

        if (!("top".equals(content.tag) || "banner".equals(content.tag))) {
            return null;
        }

        if (content.data == null || TextUtils.isEmpty(content.data.textData)) {
            return null;
        }

        ContentDataBanner banner = new ContentDataBanner();

        // Without a popup, the jump URL is left unset while the banner is still built.
        if (content.popup != null) {
            banner.jumpUrl = content.popup.url;
        }

        Gson gson = new Gson();
        BannerJson bannerJson;
        try {
            // Malformed JSON throws JsonSyntaxException, which is turned into a null result.
            bannerJson = gson.fromJson(content.data.textData, BannerJson.class);
        } catch (JsonSyntaxException e) {
            return null;
        }

        // If the JSON has no thumbnail, imageUrl is left null rather than the banner being
        // rejected.
        banner.imageUrl = bannerJson.thumbnail;
        banner.id = content.id;

        return banner;
    }

    /**
     * Gson target for the textData JSON; only the thumbnail field is read from it.
     */
    class BannerJson {
        /** サムネイル画像のURL */
        public String thumbnail;

    }
}
