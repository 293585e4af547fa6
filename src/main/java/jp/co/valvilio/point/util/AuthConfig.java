package jp.co.valvilio.point.util;

import android.net.Uri;

import net.openid.appauth.AuthorizationServiceConfiguration;

import jp.co.valvilio.pointpartner.partnersdk.RPCManager;

public abstract class AuthConfig {
    /**
     * Empty until assigned. redirectUri reads it on every call, so assign it before building a
     * redirect.
     */
    public static String appId = "";

    private static String loginHost() {
        // Staging and production differ only by host. The authorize, register and token paths are
        // the same for both. The system property point.signin.url replaces the whole base URL.
        return System.getProperty("point.signin.url", RPCManager.INSTANCE.isStaging() ? "https://stg.login.service.example" : "https://login.service.example");
    }

    public static AuthorizationServiceConfiguration authorizationServiceConfig() {
        return new AuthorizationServiceConfiguration(Uri.parse(loginHost() + "/sso/authorize"), Uri.parse(loginHost() + "/sso/token"));
    }

    // Builds the custom-scheme redirect from the app id, with "_" turned into "." and any ".android" suffix dropped.
    public static String redirectUri() {
        return "com.example.partnersdk." + kotlin.text.StringsKt.removeSuffix(kotlin.text.StringsKt.replace(appId, "_", ".", false), ".android") + "://localhost/oauth-callback";
    }

    public static AuthorizationServiceConfiguration registrationServiceConfig() {
        return new AuthorizationServiceConfiguration(Uri.parse(loginHost() + "/sso/register"), Uri.parse(loginHost() + "/sso/token"));
    }
}
