package jp.co.zalvelio.android.app.data;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Comparator;

import jp.co.pelvedex.baassdk.Content;

/**
 * チラシ用のComparator実装クラスです。
 */
public class ZalvelioFlyerComparator implements Comparator<Content> {

    /**
     * チラシの画像ファイルURL取得
     */
    private String getImageUrl(String textData) {
        Gson gson = new Gson();
        FlyerData data = gson.fromJson(textData, FlyerData.class);
        return data.url;
    }

    /**
     * 比較します.
     * URL末尾(拡張子の直前)の番号で比較します。
     * @param src 比較元
     * @param dst 比較先
     * @return 比較結果
     */
    @Override
    public int compare(Content src, Content dst) {
        Integer srcNumber = getNumber(src);
        Integer dstNumber = getNumber(dst);
        if (srcNumber == null || dstNumber == null) {
            // Flyers without a readable number sort after all others and equal to each other.
            return srcNumber == null ? (dstNumber == null ? 0 : 1) : -1;
        }
        return Integer.compare(srcNumber, dstNumber);
    }

    /**
     * URL末尾(拡張子の直前)の番号取得
     */
    private Integer getNumber(Content content) {
        try {
            String number;
            if (content.data != null && !TextUtils.isEmpty(content.data.textData)) {
                String url = getImageUrl(content.data.textData);
                // Takes the two characters before a four-character extension, so
                // ".../flyer_12.jpg" gives "12".
                number = url.substring(url.length() - 6, url.length() - 4);
            } else {
                // Without text data, only the single character before the extension of the popup
                // URL is used, so "a_3.png" gives "3".
                number = content.popup.url.substring(content.popup.url.length() - 5, content.popup.url.length() - 4);
            }
            return Integer.valueOf(number);

        } catch (Exception ex) {
            // Any failure, such as a short URL or non-numeric characters, yields no number.
            return null;
        }
    }
}
