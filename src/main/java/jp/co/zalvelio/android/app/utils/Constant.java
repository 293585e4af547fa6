package jp.co.zalvelio.android.app.utils;

import android.graphics.Bitmap;

/**
 * アプリ内Constant
 */
public class Constant {

    /**
     * 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
     */
    public static final int DATA_GET_INTERVAL = 60 * 60 * 1000;
    /**
     * 5 × 60 × 1000 = 300,000 ms, which is five minutes.
     */
    public static final int DATA_GET_MEMBER_INFO_INTERVAL = 5 * 60 * 1000;

    public static final int TOP = 100;

    /**
     * Timeout(s)
     */
    public static final long CONTENT_TIMEOUT = 60;

    /**
     * チラシ画像 圧縮形式
     */
    public static final Bitmap.CompressFormat FLYER_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * チラシ画像 サフィックス
     */
    public static final String FLYER_IMAGE_SUFFIX = ".jpg";

    /**
     * Separates favorite shop entries stored in one string. An entry containing "///" would split
     * into extra pieces.
     */
    public final static String FAVORITE_SHOP_SPRITTER = "///";

    public static final int ALERT_DAY_COUNT = 2;
    /**
     * ポイント置き換え　システムエラーコード
     */
    public static final String REPLACE_POINT_SYS_ERROR_CODE = "99";


    /*-------------------------------------------------------------------------------------
     * 以下からチラシ関連で使用する定数
     */

    /**
     * チラシ tag
     */
    public static final String FLYER_TAG = "flyer";

    public static final String QR_CODE_SCAN_TAG = "qrcode_url";


    /*
     * 以下からクーポン関連で使用する定数
     */

    /**
     * クーポン tag
     */
    public static final String COUPON_TAG = "coupon";

    /**
     * チラシ サムネイル 取得URL (system property "flyer.thumb.url")
     */
    public final static String FLYER_THUMB_URL = System.getProperty("flyer.thumb.url", "http://flyer-thumbs.example/posmobftp/");

    /**
     * チラシ サムネイル 拡張子
     */
    public final static String FLYER_THUMB_EXT = ".jpg";

    /**
     * チラシ サムネイル　サイズ１
     */
    public final static String FLYER_THUMB_TYPE_1 = "1";

    /**
     * チラシ サムネイル　サイズ2
     */
    public final static String FLYER_THUMB_TYPE_2 = "2";

    /**
     * チラシ サムネイル　サイズ3
     */
    public final static String FLYER_THUMB_TYPE_3 = "3";

    /**
     * チラシ サムネイル サイズ4
     */
    public final static String FLYER_THUMB_TYPE_4 = "4";

    /**
     * チラシ サムネイル サイズ5
     */
    public final static String FLYER_THUMB_TYPE_5 = "5";

    /**
     * クーポン サムネイル サイズ1
     */
    public final static String COUPON_THUMB_TYPE_1 = "1";

    /**
     * クーポン サムネイル サイズ2
     */
    public final static String COUPON_THUMB_TYPE_2 = "2";

    /**
     * クーポン サムネイル サイズ3
     */
    public final static String COUPON_THUMB_TYPE_3 = "3";

    /**
     * クーポン サムネイル サイズ4
     */
    public final static String COUPON_THUMB_TYPE_4 = "4";

    /**
     * クーポン サムネイル サイズ5
     */
    public final static String COUPON_THUMB_TYPE_5 = "5";

    // 以下クーポン利用カウント  初回：1　ｸｰﾎﾟﾝ詳細：2　ｸｰﾎﾟﾝ利用用紙QR：3　補足情報あり詳細:4
    /**
     * クーポンカウント関連 初回
     */
    public static final int COUNTING_NO_SHOW = 1;

    /**
     * クーポンカウント関連 クーポン詳細前
     */
    public static final int COUNTING_NO_USE = 2;

    /**
     * クーポンカウント関連 補足情報なしのクーポンQR
     */
    public static final int COUNTING_NO_TAP = 3;

    /**
     * クーポンカウント関連 補足情報あり詳細
     */
    public static final int COUNTING_NO_INFO_DETAIL_SHOW = 4;


    /*
     * 以下ためポイント関連で使用する定数
     */

    public static final String RECOMMEND_TAG = "recommend";
    public static final String NOTICE_TAG = "special";
    public static final String PUSH_NOTIFICATION_TAG = "push_notification";
    public static final String TOP_BANNER_TAG = "topbanner";
    /**
     * The value includes "://", so it is a full scheme prefix for matching the start of a URL.
     */
    public static final String OTOKU_SCHEME = "otoku://";
}
