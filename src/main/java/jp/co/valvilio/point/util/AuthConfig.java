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
        // the same for both.
        return RPCManager.INSTANCE.isStaging() ? "stg.login.service.example" : "login.service.example";
    }

    public static AuthorizationServiceConfiguration authorizationServiceConfig() {
        return new AuthorizationServiceConfiguration(Uri.parse("https://" + loginHost() + "/sso/authorize"), Uri.parse("https://" + loginHost() + "/sso/token"));
    }

    // Builds the custom-scheme redirect from the app id, with "_" turned into "." and any ".android" suffix dropped.
    public static String redirectUri() {
        return "com.example.partnersdk." + kotlin.text.m.l0(kotlin.text.m.A(appId, "_", ".", false, 4, null), ".android") + "://localhost/oauth-callback";
    }

    public static AuthorizationServiceConfiguration registrationServiceConfig() {
        return new AuthorizationServiceConfiguration(Uri.parse("https://" + loginHost() + "/sso/register"), Uri.parse("https://" + loginHost() + "/sso/token"));
    }
}
