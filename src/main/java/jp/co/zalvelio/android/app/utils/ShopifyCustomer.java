/*
 * Holds a customer's email, creation time and optional return-to value and turns them into JSON
 * with Gson under snake_case keys. The no-argument and one-argument constructors read the email
 * from preferences through the app context and stamp the current time, and every constructor ends
 * in the three-argument one.
 */
package jp.co.zalvelio.android.app.utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.zalvelio.android.app.application.DemoApp;

public class ShopifyCustomer {
    @SerializedName("email")
    private String mEmail;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("return_to")
    private String mReturnTo;

    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        // The pattern prints a literal Z, so the formatter must run in UTC for that suffix to be
        // accurate.
        FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // TODO: コンストラクタ使いすぎで分かりにくい
    public ShopifyCustomer() {
        this(
                PreferenceUtil.getMailAddress(DemoApp.getContext()),
                FORMATTER.format(new Date()),
                null
        );
    }

    public ShopifyCustomer(String returnTo) {
        this(
            PreferenceUtil.getMailAddress(DemoApp.getContext()),
            FORMATTER.format(new Date()),
            returnTo
        );
    }

    public ShopifyCustomer(String email, String createdAt) {
        this(email, createdAt, null);
    }

    public ShopifyCustomer(String email, String createdAt, String returnTo) {
        mEmail = email;
        mCreatedAt = createdAt;
        mReturnTo = returnTo;
    }

    public String toJson() {
        // Gson leaves out null fields by default, so a null return_to produces no key.
        return new Gson().toJson(this);
    }
}
