/*
 * Stand-in for the gateway, login and sign-in hosts of the point-card SDK jp.co.valvilio.* (not to be had): part of
 * the replacement server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.ReplacementServer.readAll;
import static stubs.server.ReplacementServer.send;
import static stubs.server.ReplacementServer.str;

/**
 * The SDK's system properties point.gateway.url, point.login.url and point.signin.url all take the server's base
 * URL; every path below is the SDK's own, from the host root.
 * <ul>
 * <li>{@link #BARCODE}: form (Authorization: access token) → a new one-time barcode number with its renewal time.</li>
 * <li>{@link #COMPATIBILITY}: JSON device info → compatible 0, or the seed's answer for the device model.</li>
 * <li>{@link #POINTS}: the account's points as CSV "fixed,unfixed,term,cash".</li>
 * <li>{@link #SMS_CHECK} (JSON), {@link #SMS_CHECK_V1} (XML), {@link #SMS_REQUEST} (tel_no: the account's phone
 *     gets its PIN), {@link #SMS_VERIFY} (code: {@link #SMS_ATTEMPTS} wrong codes lock, a PIN lasts
 *     {@link #PIN_SECONDS}, a new one can be asked for after {@link #RESEND_SECONDS}).</li>
 * <li>{@link #CONTENT} (content_id psdk_banner) and {@link #BANNER}: the banners, with a maintenance notice while
 *     {@link #maintenance} is set; {@link #BEGINNER_LIMIT}: the beginner-limit texts; {@link #MAIL_MAGAZINE}: subscribes.</li>
 * <li>{@link #AUTHORIZE} (and {@link #REGISTER}): a plain sign-in that approves at once: 302 to redirect_uri with a
 *     code for the account named by the extra parameter login_id (the first account without it).</li>
 * <li>{@link #TOKEN}: grant_type authorization_code (code, redirect_uri, client_id, PKCE code_verifier) or
 *     refresh_token (Authorization: Base64 of client_id) → new tokens and an id_token (HS256 with a key of the run).</li>
 * </ul>
 * While {@link #maintenance} is set the JSON APIs answer MAINTENANCE / API_MAINTENANCE and the others 503.
 * An unknown or expired access token gets 401. Seed data: {root}/stubs/data/point/point.json.
 */
public class PointApi {

    public static final String BARCODE = "/point-partner/onetimebarcode/v4_1";
    public static final String COMPATIBILITY = "/point-partner/nonlogin/compatibility/android/v1";
    public static final String POINTS = "/pointapi/v4simpleget-atg/pointpartnersdk/simpleget.phtml";
    public static final String SMS_REQUEST = "/point-partner/smsauth/requestsmsauthcode/v3";
    public static final String SMS_VERIFY = "/point-partner/smsauth/verifysmsauthcode/v3";
    public static final String SMS_CHECK = "/point-partner/checksmsauth/v3";
    public static final String SMS_CHECK_V1 = "/point-partner/checksmsauth/v1";
    public static final String CONTENT = "/point-partner/web/tt/get/v3";
    public static final String BANNER = "/point-partner/banner/v1/psdk_banner.json";
    public static final String BEGINNER_LIMIT = "/point-partner/beginnerlimit/v1/beginner_limit.json";
    public static final String MAIL_MAGAZINE = "/point-partner/mail-magazine/subscriptions/v1";
    public static final String AUTHORIZE = "/sso/authorize";
    public static final String REGISTER = "/sso/register";
    public static final String TOKEN = "/sso/token";

    public static final int TOKEN_SECONDS = 3600;
    public static final int BARCODE_RENEW_SECONDS = 300;
    public static final int CLOCK_TOLERANCE_SECONDS = 600;
    public static final int SMS_ATTEMPTS = 5;
    public static final int PIN_SECONDS = 300;
    public static final int RESEND_SECONDS = 30;

    /** Gateway maintenance. */
    public volatile boolean maintenance;

    /** Accounts by login id. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Client ids of the sign-in (RPCManager appClient). */
    public final Set<String> appClients = new LinkedHashSet<>();
    /** Barcode client ids with their secrets (RPCManager barcodeClient). */
    public final Map<String, String> barcodeClients = new LinkedHashMap<>();
    /** Device models ({"compatible": 1 black / 2 gray, "message"}); any other model is compatible. */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** The banner file ({"banners", "partners"}) and its maintenance notice ({"text", "link"}). */
    public JsonObject banners, maintenanceNotice;
    public JsonObject beginnerLimit;

    private final Map<String, Grant> mCodes = new LinkedHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mKey = new byte[32];
    private final ReplacementServer mServer;

    /** A member of the point card. */
    public static class Account {
        public String loginId, sub, accessToken, refreshToken, scope;
        public long accessExpiry;
        public int fixed, unfixed, term, cash;
        public int pointUsable;
        public boolean personaNonGrata;
        public String beginnerLimitLevel;
        public String phone, pin;
        /** NEED_AUTHENTICATION, AUTHENTICATED, AUTHENTICATION_OFF, NO_NEED_AUTHENTICATION or LOCKED (with lockType). */
        public String smsStatus, lockType;
        public int attemptsLeft = SMS_ATTEMPTS;
        /** When the pending PIN was sent, 0 for none. */
        public long pinSentAt;
        public boolean mailMagazine;
        /** One-time barcode numbers issued, with their renewal time. */
        public final Map<String, Long> barcodes = new LinkedHashMap<>();
    }

    private static class Grant {
        Account account;
        String clientId, redirectUri, nonce, scope, challenge, method;
        long expiry;
    }

    PointApi(ReplacementServer server) {
        mServer = server;
    }

    void load(File root, String base) throws IOException {
        accounts.clear();
        appClients.clear();
        barcodeClients.clear();
        devices.clear();
        mCodes.clear();
        mRandom.nextBytes(mKey);
        String text = new String(java.nio.file.Files.readAllBytes(new File(root, "stubs/data/point/point.json").toPath()),
                StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text.replace("${base}", base)).getAsJsonObject();
        maintenance = seed.get("maintenance").getAsBoolean();
        for (JsonElement e : seed.getAsJsonArray("app_clients")) appClients.add(e.getAsString());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("barcode_clients").entrySet()) {
            barcodeClients.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("devices").entrySet()) {
            devices.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        banners = seed.getAsJsonObject("banners");
        maintenanceNotice = seed.getAsJsonObject("maintenance_notice");
        beginnerLimit = seed.getAsJsonObject("beginner_limit");
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.loginId = str(o, "login_id");
            a.sub = str(o, "sub");
            a.accessToken = str(o, "access_token");
            a.refreshToken = str(o, "refresh_token");
            a.scope = str(o, "scope");
            a.accessExpiry = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
            JsonArray points = o.getAsJsonArray("points");
            a.fixed = points.get(0).getAsInt();
            a.unfixed = points.get(1).getAsInt();
            a.term = points.get(2).getAsInt();
            a.cash = points.get(3).getAsInt();
            a.pointUsable = o.get("is_point_usable").getAsInt();
            a.personaNonGrata = o.get("persona_non_grata").getAsBoolean();
            a.beginnerLimitLevel = str(o, "beginner_limit_level");
            a.phone = str(o, "phone");
            a.pin = str(o, "pin");
            a.smsStatus = str(o, "sms_status");
            a.lockType = str(o, "lock_type");
            accounts.put(a.loginId, a);
        }
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex, String path) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = form(type != null && type.startsWith("application/json") ? "" : body);
        if (path.equals(AUTHORIZE) || path.equals(REGISTER)) form = form(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        synchronized (mServer) {
            if (path.equals(AUTHORIZE) || path.equals(REGISTER)) {
                authorize(ex, form);
            } else if (path.equals(TOKEN)) {
                token(ex, form, auth);
            } else if (path.equals(BANNER)) {
                json(ex, 200, bannerFile());
            } else if (path.equals(BEGINNER_LIMIT)) {
                json(ex, 200, beginnerLimit);
            } else if (path.equals(COMPATIBILITY)) {
                JsonObject req;
                try {
                    req = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    req = new JsonObject();
                }
                compatibility(ex, req);
            } else {
                Account a = account(auth);
                if (a == null) {
                    json(ex, 401, error("BUSINESS_ERROR", "INVALID_TOKEN"));
                } else if (path.equals(POINTS)) {
                    if (maintenance) send(ex, 503, "text/plain", new byte[0]);
                    else send(ex, 200, "text/plain; charset=UTF-8",
                            (a.fixed + "," + a.unfixed + "," + a.term + "," + a.cash + "\n").getBytes(StandardCharsets.UTF_8));
                } else if (path.equals(MAIL_MAGAZINE)) {
                    if (maintenance) {
                        json(ex, 503, error("MAINTENANCE", "API_MAINTENANCE"));
                    } else {
                        a.mailMagazine = true;
                        send(ex, 204, "text/plain", new byte[0]);
                    }
                } else if (path.equals(CONTENT)) {
                    if (!"psdk_banner".equals(form.get("content_id"))) {
                        JsonObject none = new JsonObject();
                        none.addProperty("status", 404);
                        json(ex, 404, none);
                    } else {
                        JsonObject banner = new JsonObject();
                        banner.addProperty("json", bannerFile().toString());
                        JsonObject data = new JsonObject();
                        data.add("psdk_banner", banner);
                        JsonObject res = new JsonObject();
                        res.add("content_data", data);
                        res.addProperty("status", 200);
                        json(ex, 200, res);
                    }
                } else if (path.equals(BARCODE)) {
                    barcode(ex, a, form);
                } else if (path.equals(SMS_CHECK) || path.equals(SMS_CHECK_V1) || path.equals(SMS_REQUEST) || path.equals(SMS_VERIFY)) {
                    sms(ex, a, path, form);
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            }
        }
    }

    // ---------------------------------------------------------------- gateway

    private void barcode(HttpExchange ex, Account a, Map<String, String> form) throws IOException {
        if (maintenance) {
            json(ex, 200, error("MAINTENANCE", "API_MAINTENANCE"));
        } else if (!knownBarcodeClient(form.get("app_id"), form.get("app_key"))) {
            json(ex, 400, error("BUSINESS_ERROR", "INVALID_CLIENT"));
        } else if (a.personaNonGrata) {
            json(ex, 400, error("BUSINESS_ERROR", "PERSONA_NON_GRATA"));
        } else if (Math.abs(time(form.get("client_clock")) - System.currentTimeMillis()) > CLOCK_TOLERANCE_SECONDS * 1000L) {
            json(ex, 200, error("BUSINESS_ERROR", "CLIENT_CLOCK"));
        } else {
            StringBuilder number = new StringBuilder();
            for (int i = 0; i < 16; i++) number.append(mRandom.nextInt(10));
            long now = System.currentTimeMillis();
            long renew = now + BARCODE_RENEW_SECONDS * 1000L;
            a.barcodes.put(number.toString(), renew);
            JsonObject res = error("SUCCESS", null);
            res.addProperty("barcode_no", number.toString());
            res.addProperty("issue_at", iso(now));
            res.addProperty("should_renew_after", iso(renew));
            res.addProperty("is_point_usable", a.pointUsable);
            res.addProperty("beginner_limit_level", a.beginnerLimitLevel);
            json(ex, 200, res);
        }
    }

    private void compatibility(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject model = req.has("device_model_info") && req.get("device_model_info").isJsonObject()
                ? req.getAsJsonObject("device_model_info") : null;
        if (maintenance) {
            json(ex, 200, error("MAINTENANCE", "API_MAINTENANCE"));
        } else if (model == null || str(req, "client_clock") == null) {
            json(ex, 400, error("INPUT_ERROR", "INVALID_PARAMETER"));
        } else if (!knownBarcodeClient(str(req, "app_id"), str(req, "app_key"))) {
            json(ex, 400, error("BUSINESS_ERROR", "INVALID_CLIENT"));
        } else {
            JsonObject device = devices.get(str(model, "model"));
            JsonObject orientation = new JsonObject();
            orientation.addProperty("compatible", device == null ? 0 : device.get("compatible").getAsInt());
            orientation.addProperty("message", device == null ? "" : str(device, "message"));
            JsonObject res = error("SUCCESS", null);
            res.add("landscape", orientation);
            res.add("portrait", orientation);
            json(ex, 200, res);
        }
    }

    private void sms(HttpExchange ex, Account a, String path, Map<String, String> form) throws IOException {
        boolean xml = path.equals(SMS_CHECK_V1);
        long now = System.currentTimeMillis();
        boolean pending = a.pinSentAt != 0 && now - a.pinSentAt < PIN_SECONDS * 1000L;
        String status = a.smsStatus;
        if (maintenance) {
            status = null;
        } else if (!knownBarcodeClient(form.get("app_id"), form.get("app_key"))) {
            json(ex, 400, error("BUSINESS_ERROR", "INVALID_CLIENT"));
            return;
        } else if (!"NEED_AUTHENTICATION".equals(status)) {
            // authenticated, off, not needed or locked: every call answers so
        } else if (path.equals(SMS_REQUEST)) {
            String tel = form.get("tel_no");
            if (tel == null || !tel.matches("\\d{11}") || !tel.equals(a.phone)) {
                status = "INVALID_PHONE_NUMBER";
            } else if (pending && now - a.pinSentAt < RESEND_SECONDS * 1000L) {
                status = "PREVIOUS_REQUEST_ONGOING";
            } else {
                a.pinSentAt = now;
                status = "NEED_VERIFICATION";
            }
        } else if (path.equals(SMS_VERIFY)) {
            if (!pending) {
                a.pinSentAt = 0;
            } else if (a.pin.equals(form.get("code"))) {
                a.pinSentAt = 0;
                a.attemptsLeft = SMS_ATTEMPTS;
                a.smsStatus = "AUTHENTICATED";
                status = "VERIFIED";
            } else if (--a.attemptsLeft > 0) {
                status = "WRONG_CODE";
            } else {
                a.pinSentAt = 0;
                a.smsStatus = status = "LOCKED";
                a.lockType = "SMS_LOCK";
            }
        } else if (pending) {
            status = "NEED_VERIFICATION";
        }
        JsonObject res = status == null ? error("MAINTENANCE", "API_MAINTENANCE") : error("SUCCESS", null);
        if (status != null) {
            res.addProperty("auth_status", status);
            res.addProperty("lock_countdown", a.attemptsLeft);
            if ("LOCKED".equals(status)) res.addProperty("lock_type", a.lockType);
        }
        if (!xml) {
            json(ex, 200, res);
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        for (String key : new String[]{"result_status", "result_detail", "auth_status", "lock_type"}) {
            JsonElement v = res.get(key);
            String value = v == null ? null : v.isJsonArray() ? (v.getAsJsonArray().size() == 0 ? null
                    : v.getAsJsonArray().get(0).getAsString()) : v.getAsString();
            if (value != null) sb.append('<').append(key).append('>').append(value).append("</").append(key).append('>');
        }
        send(ex, 200, "application/xml; charset=UTF-8", sb.append("</root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The banner file; while in maintenance it carries the notice from now on. */
    private JsonObject bannerFile() {
        JsonObject file = banners.deepCopy();
        if (maintenance) {
            JsonObject notice = maintenanceNotice.deepCopy();
            notice.addProperty("start_datetime", iso(System.currentTimeMillis()));
            notice.addProperty("end_datetime", "");
            file.add("maintenance", notice);
        }
        return file;
    }

    // ---------------------------------------------------------------- sign-in and tokens

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        Account a = q.containsKey("login_id") ? accounts.get(q.get("login_id"))
                : accounts.isEmpty() ? null : accounts.values().iterator().next();
        if (!"code".equals(q.get("response_type")) || !appClients.contains(q.get("client_id")) || redirect == null || a == null) {
            send(ex, 400, "text/plain", "invalid_request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Grant g = new Grant();
        g.account = a;
        g.clientId = q.get("client_id");
        g.redirectUri = redirect;
        g.nonce = q.get("nonce");
        g.scope = q.get("scope");
        g.challenge = q.get("code_challenge");
        g.method = q.get("code_challenge_method");
        g.expiry = System.currentTimeMillis() + 600_000L;
        String code = UUID.randomUUID().toString();
        mCodes.put(code, g);
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, "UTF-8")
                + (q.containsKey("state") ? "&state=" + URLEncoder.encode(q.get("state"), "UTF-8") : "");
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private void token(HttpExchange ex, Map<String, String> form, String auth) throws IOException {
        String grantType = form.get("grant_type");
        String clientId = form.get("client_id");
        Account a = null;
        String nonce = null;
        // A request with no Authorization header passes on client_id alone. One that has the
        // header must carry exactly the Base64 of client_id, with no "Basic " prefix and no
        // secret. RFC 6749's HTTP Basic client authentication instead sends "Basic " followed by
        // the Base64 of client_id:client_secret.
        if (!appClients.contains(clientId) || auth != null
                && !auth.equals(Base64.getEncoder().encodeToString(clientId.getBytes(StandardCharsets.UTF_8)))) {
            oauthError(ex, 401, "invalid_client");
            return;
        }
        if ("refresh_token".equals(grantType)) {
            // Any seeded or issued refresh token of any account is accepted here, whatever
            // client_id asks. RFC 6749 binds a refresh token to the client it was issued to.
            for (Account candidate : accounts.values()) {
                if (candidate.refreshToken != null && candidate.refreshToken.equals(form.get("refresh_token"))) a = candidate;
            }
        } else if ("authorization_code".equals(grantType)) {
            Grant g = mCodes.remove(String.valueOf(form.get("code")));
            if (g != null && g.expiry > System.currentTimeMillis() && g.clientId.equals(clientId)
                    && g.redirectUri.equals(form.get("redirect_uri")) && pkce(g, form.get("code_verifier"))) {
                a = g.account;
                a.scope = g.scope;
                nonce = g.nonce;
            }
        } else {
            oauthError(ex, 400, "unsupported_grant_type");
            return;
        }
        if (a == null) {
            oauthError(ex, 400, "invalid_grant");
            return;
        }
        long now = System.currentTimeMillis();
        a.accessToken = UUID.randomUUID().toString();
        a.refreshToken = UUID.randomUUID().toString();
        a.accessExpiry = now + TOKEN_SECONDS * 1000L;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", mServer.baseUrl().replaceFirst("^http:", "https:"));
        claims.addProperty("sub", a.sub);
        claims.addProperty("aud", clientId);
        claims.addProperty("azp", clientId);
        claims.addProperty("iat", now / 1000);
        claims.addProperty("exp", now / 1000 + TOKEN_SECONDS);
        if (nonce != null) claims.addProperty("nonce", nonce);
        JsonObject res = new JsonObject();
        res.addProperty("access_token", a.accessToken);
        res.addProperty("refresh_token", a.refreshToken);
        res.addProperty("token_type", "Bearer");
        res.addProperty("expires_in", TOKEN_SECONDS);
        res.addProperty("scope", a.scope);
        res.addProperty("id_token", jwt(claims));
        res.addProperty("timestamp", now);
        json(ex, 200, res);
    }

    private static boolean pkce(Grant g, String verifier) {
        if (g.challenge == null) return true;
        if (verifier == null) return false;
        // A challenge sent without code_challenge_method is checked as S256 here, while RFC 7636
        // takes a missing method as plain. Any method other than plain, including an unknown one,
        // is also checked as S256 rather than refused.
        if ("plain".equals(g.method)) return g.challenge.equals(verifier);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return g.challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }
    }

    private String jwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The account of a valid access token, sent bare or after "Bearer " / "OAuth2 ". */
    private Account account(String auth) {
        if (auth == null) return null;
        String token = auth.replaceFirst("^(Bearer|OAuth2) ", "");
        for (Account a : accounts.values()) {
            if (token.equals(a.accessToken) && a.accessExpiry > System.currentTimeMillis()) return a;
        }
        return null;
    }

    private boolean knownBarcodeClient(String id, String key) {
        return id != null && key != null && key.equals(barcodeClients.get(id));
    }

    private static JsonObject error(String status, String detail) {
        JsonObject res = new JsonObject();
        res.addProperty("result_status", status);
        res.add("result_detail", new JsonArray());
        if (detail != null) res.getAsJsonArray("result_detail").add(detail);
        return res;
    }

    private static void oauthError(HttpExchange ex, int code, String error) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("error", error);
        res.addProperty("error_description", error.replace('_', ' '));
        json(ex, code, res);
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> ret = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return ret;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) ret.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return ret;
    }

    /** "yyyy-MM-dd'T'HH:mm:ss+hh:mm", the SDK's wire format. */
    static String iso(long time) {
        String s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(time));
        return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
    }

    /** The SDK's wire format (with or without the offset's colon); 0 if unreadable. */
    private static long time(String s) {
        try {
            return s == null ? 0 : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                    .parse(s.trim().replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
