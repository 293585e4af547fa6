/*
 * Stand-in for the outside servers (not to be had): the BaaS API of the SDK jp.co.pelvedex.baassdk (with its server
 * list and content server), the app's config file, the customer site API, the shop's customer accounts and the
 * middle server, on 127.0.0.1 (one JDK HttpServer, state in memory).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * ReplacementServer server = new ReplacementServer();   // or new ReplacementServer(projectRoot)
 * String base = server.start();                         // binds 127.0.0.1 on a free port, returns "http://127.0.0.1:port"
 * server.url(ReplacementServer.BAAS_API)                // full URL of a path below
 * server.stop();
 * ReplacementServer.shared()                            // one started server for the JVM (the SDK reads its URLs once)
 * server.reset()                                        // back to the seed data, same port
 * </pre>
 * Paths:
 * <ul>
 * <li>{@link #BAAS_API}: POST of the SDK's command_id JSON (addpush, getusr, updpmt, updusr, favchg, ntflog,
 *     bclog, getlm, getbc, getwf, cttnm, cttct, reqlmmsg, error). An unknown sdk_id gets result "4", a wrong
 *     package_name "7", {@link #maintenance} "6", an unknown client_app_id "1".</li>
 * <li>{@link #SERVER_LIST}: GET, the content server list (zip, AES with the SDK's ApiController key).</li>
 * <li>{@link #CONTENT_SERVER}/CTM/{cp}/{lg}/CTT/{id}/LASTUPDATEDON.json (JSON, 404 for a content the tenant
 *     no longer holds) and .../CTTDEF.json (zip, AES with the SDK's ContentController key).</li>
 * <li>{@link #FILES}{name}: a PDF or image named by a content or the app config (made on request);
 *     {@link #FILES}thumbs/{base}.jpg: the thumbnail of a content's file {base}.pdf or .jpg.</li>
 * <li>{@link #APP_CONFIG}: GET, the app config JSON ({@link #appConfig}: version gate, menu images, banners).</li>
 * <li>{@link #CUSTOMER_API}: POST of JSON {"command_id", "sdk_id", "client_app_id", ...}: "login" (login_id,
 *     password, customer_id, redirect_url, request[{shop_code}]) and "getmemberinfo" (customer_id, server_id,
 *     session_data) answer {"result", "response":[member info]}; "favchg" (customer_id, server_id, session_data,
 *     request[{shop_code, kind 0 add/1 remove}]) changes the member's favourite shops. A stale session gets "11",
 *     a wrong login "1". Login links the BaaS client to the member: getusr then answers with the member's data.</li>
 * <li>{@link #SHOPIFY_API}: POST of JSON {"op", ...}: customerAccessTokenCreate (email, password),
 *     customerAccessTokenRenew / customerAccessTokenDelete (customerAccessToken), customer (customerAccessToken).</li>
 * <li>{@link #MIDDLE_SERVER}api/digiclue/wallurl and api/retaiboo/wallurl: POST {"encryptedMemberId"}.</li>
 * <li>{@link #SITE}{page}: the web site's pages (a small HTML page; multipass logins redirect).</li>
 * <li>/point-partner/, /pointapi/, /sso/: the point-card SDK's gateway, login and sign-in hosts, {@link #point}
 *     ({@link PointApi}).</li>
 * </ul>
 * Member numbers (kaiin_no, card_no, encryptedMemberId) go and come as the server holds them: the app's own cipher
 * is not opened here (README, Known limits).
 * Seed data, read from the file system: {root}/stubs/data/baas/{SDK-ID}/ with tenant.json ({"package_name"}),
 * landmarks.json, contents.json, beacons.json, wifi.json; {root}/stubs/data/appconfig.json and customers.json;
 * {root}/stubs/data/point/point.json.
 * "${base}" in them becomes the base URL.
 * Every BaaS request received is kept: {@link #requests(String)} (each GET of {@link #FILES} too, as command_id
 * "file" with its name and if_modified_since); the state is public in {@link #tenants},
 * {@link #members} and {@link #appConfig} (change it under synchronized (server)).
 */
public class ReplacementServer {

    public static final String BAAS_API = "/wapi/proxy.html";
    public static final String SERVER_LIST = "/release/CMN/CDSERVER.zip";
    public static final String CONTENT_SERVER = "/cds";
    public static final String FILES = "/files/";
    public static final String APP_CONFIG = "/app/etc/appconfig.json";
    public static final String CUSTOMER_API = "/customer/api";
    public static final String SHOPIFY_API = "/shopify/api";
    public static final String MIDDLE_SERVER = "/middle/";
    public static final String SITE = "/site/";

    /** The BaaS answers "6" (maintenance) while this is set. */
    public volatile boolean maintenance;

    /** Tenants by SDK-ID. */
    public final Map<String, Tenant> tenants = new LinkedHashMap<>();

    /** Members of the customer site by e-mail. */
    public final Map<String, Member> members = new LinkedHashMap<>();

    /** The app config served at {@link #APP_CONFIG}. */
    public JsonObject appConfig;

    /** The point-card SDK's hosts: accounts, tokens, barcodes, SMS authentication, banners. */
    public final PointApi point = new PointApi(this);

    private final Map<String, Member> mAccessTokens = new LinkedHashMap<>();
    private final Map<String, String> mMultipass = new LinkedHashMap<>();

    private final File mRoot;
    private final List<JsonObject> mRequests = new ArrayList<>();
    private static ReplacementServer sShared;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBase;

    /** One SDK-ID: its app, shops, contents, beacons, Wi-Fi spots and the devices registered with it. */
    public static class Tenant {
        public String sdkId;
        public String packageName;
        public final Map<String, JsonObject> landmarks = new LinkedHashMap<>();
        /** Ids of removed landmarks with the time of removal (sent as deletions by getlm). */
        public final Map<String, String> removedLandmarks = new LinkedHashMap<>();
        public final Map<String, JsonObject> contents = new LinkedHashMap<>();
        public final List<JsonObject> beacons = new ArrayList<>();
        public final List<JsonObject> wifi = new ArrayList<>();
        public final Map<String, Client> clients = new LinkedHashMap<>();
    }

    /** A device registered through addpush. */
    public static class Client {
        public String id;
        public String token;
        public int pushValid;
        public int locationValid;
        public final String[] userData = {"", "", "", "", ""};
        public final Set<String> favorites = new LinkedHashSet<>();
        /** The member logged in on this device, if any. */
        public Member member;
    }

    /** A member of the customer site (and of the web shop). */
    public static class Member {
        public String email, password, customerId, kaiinNo, cardNo, name, point, pointExpirationDate;
        public String serverId, sessionData;
        public final String[] userData = {"", "", "", "", ""};
        /** Shop codes (the landmarks' tag). */
        public final Set<String> favoriteShops = new LinkedHashSet<>();
    }

    public ReplacementServer() {
        this(new File(System.getProperty("user.dir")));
    }

    public ReplacementServer(File projectRoot) {
        mRoot = projectRoot;
    }

    /** Starts the server on 127.0.0.1 and a free port, loads the seed data and returns the base URL. */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        load();
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
        return mBase;
    }

    /** One server for the whole JVM, started on first use from the working directory's seed data. */
    public static synchronized ReplacementServer shared() throws IOException {
        if (sShared == null) {
            sShared = new ReplacementServer();
            sShared.start();
        }
        return sShared;
    }

    /** Forgets every request, device, member session and change: back to the seed data. */
    public synchronized void reset() throws IOException {
        tenants.clear();
        members.clear();
        mRequests.clear();
        mAccessTokens.clear();
        mMultipass.clear();
        maintenance = false;
        load();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public String baseUrl() {
        return mBase;
    }

    public String url(String path) {
        return mBase + path;
    }

    /** The BaaS requests received with this command_id (all of them for null), oldest first. */
    public synchronized List<JsonObject> requests(String commandId) {
        List<JsonObject> ret = new ArrayList<>();
        for (JsonObject r : mRequests) {
            if (commandId == null || commandId.equals(str(r, "command_id"))) ret.add(r);
        }
        return ret;
    }

    /** Removes a shop; the next getlm tells the SDK so. */
    public synchronized void removeLandmark(String sdkId, String id) {
        Tenant t = tenants.get(sdkId);
        if (t.landmarks.remove(id) != null) t.removedLandmarks.put(id, format(new Date()));
    }

    // ---------------------------------------------------------------- seed data

    private void load() throws IOException {
        File[] dirs = new File(mRoot, "stubs/data/baas").listFiles(File::isDirectory);
        if (dirs == null) throw new IOException("no seed data under " + mRoot + "/stubs/data/baas");
        for (File dir : dirs) {
            Tenant t = new Tenant();
            t.sdkId = dir.getName();
            t.packageName = str(read(new File(dir, "tenant.json")).getAsJsonObject(), "package_name");
            for (JsonElement e : read(new File(dir, "landmarks.json")).getAsJsonArray()) {
                t.landmarks.put(str(e.getAsJsonObject(), "id"), asText(e.getAsJsonObject(), "textdata"));
            }
            for (JsonElement e : read(new File(dir, "contents.json")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("data")) asText(c.getAsJsonObject("data"), "text");
                t.contents.put(str(c, "pubmessageid"), c);
            }
            for (JsonElement e : read(new File(dir, "beacons.json")).getAsJsonArray()) t.beacons.add(e.getAsJsonObject());
            for (JsonElement e : read(new File(dir, "wifi.json")).getAsJsonArray()) t.wifi.add(e.getAsJsonObject());
            tenants.put(t.sdkId, t);
        }
        appConfig = read(new File(mRoot, "stubs/data/appconfig.json")).getAsJsonObject();
        for (JsonElement e : read(new File(mRoot, "stubs/data/customers.json")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.email = str(o, "email");
            m.password = str(o, "password");
            m.customerId = str(o, "customer_id");
            m.kaiinNo = str(o, "kaiin_no");
            m.cardNo = str(o, "card_no");
            m.name = str(o, "name");
            m.point = str(o, "point");
            m.pointExpirationDate = str(o, "point_expiration_date");
            for (int i = 0; i < 5; i++) m.userData[i] = o.getAsJsonArray("usr_data").get(i).getAsString();
            for (JsonElement code : o.getAsJsonArray("favorite_shops")) m.favoriteShops.add(code.getAsString());
            members.put(m.email, m);
        }
        point.load(mRoot, mBase);
    }

    /** The app's JSON inside a field (written as an object in the seed) goes to the SDK as a string. */
    private static JsonObject asText(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonObject()) o.addProperty(key, o.get(key).toString());
        return o;
    }

    private JsonElement read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", mBase));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(BAAS_API) && ex.getRequestMethod().equals("POST")) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject answer;
                try {
                    answer = command(JsonParser.parseString(body).getAsJsonObject());
                } catch (RuntimeException e) {
                    send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(SERVER_LIST)) {
                JsonObject cds = new JsonObject();
                cds.addProperty("url", mBase + CONTENT_SERVER);
                cds.addProperty("usr", "");
                cds.addProperty("pwd", "");
                JsonObject list = new JsonObject();
                list.add("cds", new JsonArray());
                list.getAsJsonArray("cds").add(cds);
                byte[] key = sdkKey("jp.co.pelvedex.baassdk.ApiController").getBytes();
                send(ex, 200, "application/octet-stream", zipAes("CDSERVER.json", list.toString(), key));
            } else if (path.startsWith(CONTENT_SERVER + "/CTM/")) {
                content(ex, path.substring(CONTENT_SERVER.length() + 5).split("/"));
            } else if (path.startsWith(FILES)) {
                file(ex, path.substring(FILES.length()));
            } else if (path.equals(APP_CONFIG)) {
                synchronized (this) {
                    send(ex, 200, "application/json; charset=UTF-8", appConfig.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals(CUSTOMER_API) || path.equals(SHOPIFY_API) || path.startsWith(MIDDLE_SERVER + "api/")) {
                JsonObject req;
                try {
                    req = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int code = 200;
                JsonObject answer;
                synchronized (this) {
                    if (path.equals(CUSTOMER_API)) {
                        answer = customer(req);
                    } else if (path.equals(SHOPIFY_API)) {
                        answer = shopify(req);
                    } else {
                        answer = wallUrl(req, path.substring(MIDDLE_SERVER.length()));
                        code = answer.get("statusCode").getAsInt();
                    }
                }
                send(ex, code, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/point-partner/") || path.startsWith("/pointapi/") || path.startsWith("/sso/")) {
                point.handle(ex, path);
            } else if (path.startsWith(SITE)) {
                String page = path.substring(SITE.length());
                String target;
                synchronized (this) {
                    target = page.startsWith("account/login/multipass/") ? mMultipass.remove(page.substring(24)) : null;
                }
                if (target != null) {
                    ex.getResponseHeaders().set("Location", target);
                    send(ex, 302, "text/plain", new byte[0]);
                } else {
                    String html = "<html><head><title>" + page + "</title></head><body><h1>" + page + "</h1></body></html>";
                    send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {cp_code}/{lg_code}/CTT/{contentId}/{LASTUPDATEDON.json|CTTDEF.json} */
    private void content(HttpExchange ex, String[] p) throws Exception {
        JsonObject content = null;
        if (p.length == 5 && p[2].equals("CTT")) {
            synchronized (this) {
                for (Tenant t : tenants.values()) {
                    String[] id = t.sdkId.split("\\.");
                    if (id[0].equals(p[0]) && (id[1].toLowerCase() + "." + id[2]).equals(p[1])) {
                        content = t.contents.get(p[3]);
                    }
                }
            }
        }
        if (content == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (p[4].equals("LASTUPDATEDON.json")) {
            JsonObject last = new JsonObject();
            last.addProperty("lastupdatedon", str(content, "lastuddt"));
            send(ex, 200, "application/json; charset=UTF-8", last.toString().getBytes(StandardCharsets.UTF_8));
        } else if (p[4].equals("CTTDEF.json")) {
            byte[] key = sdkKey("jp.co.pelvedex.baassdk.ContentController").getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/octet-stream", zipAes("CTTDEF.json", content.toString(), key));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private synchronized JsonObject command(JsonObject req) {
        mRequests.add(req);
        JsonObject res = new JsonObject();
        String cmd = str(req, "command_id");
        Tenant t = tenants.get(str(req, "sdk_id"));
        if (maintenance) return result(res, "6");
        if (t == null) return result(res, "4");
        JsonObject item = req.has("request") && req.getAsJsonArray("request").size() > 0
                ? req.getAsJsonArray("request").get(0).getAsJsonObject() : new JsonObject();
        String clientId = str(req, "client_app_id");
        if ("addpush".equals(cmd)) {
            if (!t.packageName.equals(str(item, "package_name"))) return result(res, "7");
            if (clientId == null || clientId.isEmpty()) clientId = UUID.randomUUID().toString();
            Client c = t.clients.computeIfAbsent(clientId, k -> new Client());
            c.id = clientId;
            c.token = str(item, "token");
            JsonObject id = new JsonObject();
            id.addProperty("client_app_id", clientId);
            return response(res, id);
        }
        if ("error".equals(cmd)) return result(res, "0");
        Client c = clientId == null ? null : t.clients.get(clientId);
        if (c == null) return result(res, "1");
        switch (cmd) {
            case "updpmt":
                c.pushValid = item.get("push_valid").getAsInt();
                c.locationValid = item.get("location_valid").getAsInt();
                return result(res, "0");
            case "updusr":
                for (int i = 0; i < 5; i++) {
                    String value = str(item, "usr_data" + (i + 1));
                    c.userData[i] = value == null ? "" : value;
                }
                return result(res, "0");
            case "getusr": {
                JsonObject u = new JsonObject();
                String[] userData = c.member != null ? c.member.userData : c.userData;
                for (int i = 0; i < 5; i++) u.addProperty("usr_data" + (i + 1), userData[i]);
                Set<String> favorites = c.favorites;
                if (c.member != null) {
                    favorites = new LinkedHashSet<>();
                    for (JsonObject lm : t.landmarks.values()) {
                        if (c.member.favoriteShops.contains(str(lm, "tag"))) favorites.add(str(lm, "id"));
                    }
                }
                JsonArray mine = new JsonArray();
                for (String lmId : favorites) {
                    JsonObject lm = new JsonObject();
                    lm.addProperty("lm_id", lmId);
                    lm.addProperty("lm_code", t.landmarks.containsKey(lmId) ? str(t.landmarks.get(lmId), "code") : "");
                    mine.add(lm);
                }
                u.add("mylandmark", mine);
                return response(res, u);
            }
            case "favchg": {
                String lmId = str(item, "lm_id");
                if (item.get("kind").getAsInt() == 1) {
                    c.favorites.remove(lmId);
                } else if (t.landmarks.containsKey(lmId)) {
                    c.favorites.add(lmId);
                } else {
                    return result(res, "1");
                }
                return result(res, "0");
            }
            case "ntflog":
            case "bclog":
                return result(res, "0");
            case "getlm":
                return getLm(res, t, date(str(item, "last_get")));
            case "getbc":
            case "getwf":
                // beacons or Wi-Fi spots, sent without their server-side "lastuddt"
                return sinceLast(res, cmd.equals("getbc") ? t.beacons : t.wifi, date(str(item, "last_get")), b -> {
                    JsonObject row = b.deepCopy();
                    row.remove("lastuddt");
                    return row;
                });
            case "cttnm":
                return contents(res, t, item.get("ctt_type").getAsInt(), 0, null);
            case "cttct":
                return contents(res, t, 0, item.get("cmb_type").getAsInt(), str(item, "lm_id"));
            case "reqlmmsg":
                return lmMsg(res, t, str(item, "landmark_id"));
            default:
                return result(res, "1");
        }
    }

    // ---------------------------------------------------------------- customer site, accounts, middle server

    private JsonObject customer(JsonObject req) {
        JsonObject res = new JsonObject();
        res.addProperty("ifver", "1.0.0");
        String cmd = str(req, "command_id");
        Member m = null;
        for (Member candidate : members.values()) {
            if (candidate.customerId.equals(str(req, "customer_id"))) m = candidate;
        }
        if ("login".equals(cmd)) {
            if (m == null || !m.email.equals(str(req, "login_id")) || !m.password.equals(str(req, "password"))) {
                return message(res, "1", "メールアドレスまたはパスワードが正しくありません");
            }
            m.serverId = "web01";
            m.sessionData = UUID.randomUUID().toString();
            if (m.favoriteShops.isEmpty() && req.has("request") && req.get("request").isJsonArray()) {
                for (JsonElement shop : req.getAsJsonArray("request")) {
                    String code = str(shop.getAsJsonObject(), "shop_code");
                    if (code != null) m.favoriteShops.add(code);
                }
            }
            Tenant t = tenants.get(str(req, "sdk_id"));
            Client c = t == null || str(req, "client_app_id") == null ? null : t.clients.get(str(req, "client_app_id"));
            if (c != null) c.member = m;
            String multipass = null;
            if (str(req, "redirect_url") != null) {
                multipass = UUID.randomUUID().toString();
                mMultipass.put(multipass, str(req, "redirect_url"));
            }
            return memberInfo(res, m, multipass);
        }
        if (m == null || m.sessionData == null || !m.sessionData.equals(str(req, "session_data"))
                || !m.serverId.equals(str(req, "server_id"))) {
            return message(res, "11", "ログインの有効期限が切れました。再度ログインしてください");
        }
        if ("getmemberinfo".equals(cmd)) return memberInfo(res, m, null);
        if ("favchg".equals(cmd)) {
            JsonObject item = req.getAsJsonArray("request").get(0).getAsJsonObject();
            String code = str(item, "shop_code");
            if (item.get("kind").getAsInt() == 1) {
                m.favoriteShops.remove(code);
            } else if (code != null) {
                m.favoriteShops.add(code);
            }
            return message(res, "0", "");
        }
        return message(res, "1", "unknown command " + cmd);
    }

    private static JsonObject memberInfo(JsonObject res, Member m, String multipass) {
        JsonObject info = new JsonObject();
        info.addProperty("kaiin_no", m.kaiinNo);
        info.addProperty("card_no", m.cardNo);
        info.addProperty("session_data", m.sessionData);
        info.addProperty("server_id", m.serverId);
        info.addProperty("name", m.name);
        info.addProperty("point", m.point);
        info.addProperty("point_expiration_date", m.pointExpirationDate);
        if (multipass != null) info.addProperty("multipass_token", multipass);
        return response(res, info);
    }

    private static JsonObject message(JsonObject res, String result, String message) {
        JsonObject item = new JsonObject();
        item.addProperty("message", message);
        response(res, item);
        return result(res, result);
    }

    private JsonObject shopify(JsonObject req) {
        JsonObject res = new JsonObject();
        String op = str(req, "op");
        Member m = mAccessTokens.get(str(req, "customerAccessToken"));
        if ("customerAccessTokenCreate".equals(op)) {
            Member login = members.get(str(req, "email"));
            if (login == null || !login.password.equals(str(req, "password"))) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "UNIDENTIFIED_CUSTOMER");
                error.addProperty("message", "Unidentified customer");
                res.add("customerUserErrors", new JsonArray());
                res.getAsJsonArray("customerUserErrors").add(error);
                return res;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            mAccessTokens.put(token, login);
            return accessToken(res, token);
        }
        if ("customerAccessTokenRenew".equals(op) && m != null) return accessToken(res, str(req, "customerAccessToken"));
        if ("customerAccessTokenDelete".equals(op) && m != null) {
            mAccessTokens.remove(str(req, "customerAccessToken"));
            res.addProperty("deletedAccessToken", str(req, "customerAccessToken"));
            return res;
        }
        if ("customer".equals(op) && m != null) {
            JsonObject customer = new JsonObject();
            customer.addProperty("id", "gid://shopify/Customer/" + m.customerId);
            customer.addProperty("email", m.email);
            customer.addProperty("displayName", m.name);
            res.add("customer", customer);
            return res;
        }
        JsonObject error = new JsonObject();
        error.addProperty("code", "INVALID");
        error.addProperty("message", "Invalid access token or operation");
        res.add("customerUserErrors", new JsonArray());
        res.getAsJsonArray("customerUserErrors").add(error);
        return res;
    }

    /** A token valid 30 days from now (ISO 8601, UTC). */
    private static JsonObject accessToken(JsonObject res, String token) {
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", token);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        t.addProperty("expiresAt", iso.format(new Date(new Date().getTime() + 30L * 24 * 3600 * 1000)));
        res.add("customerAccessToken", t);
        return res;
    }

    /** The member (by card number) gets a wall page of its own. */
    private JsonObject wallUrl(JsonObject req, String api) {
        JsonObject res = new JsonObject();
        JsonObject data = new JsonObject();
        res.add("data", data);
        String cardNo = str(req, "encryptedMemberId");
        Member m = null;
        for (Member candidate : members.values()) {
            if (candidate.cardNo.equals(cardNo)) m = candidate;
        }
        String wall = api.equals("api/digiclue/wallurl") ? "digiclue" : api.equals("api/retaiboo/wallurl") ? "retaiboo" : null;
        if (wall == null || m == null) {
            res.addProperty("statusCode", 404);
            res.addProperty("errorMessage", wall == null ? "no such api" : "member not found");
            data.addProperty("errorCode", 404);
            return res;
        }
        res.addProperty("statusCode", 200);
        res.addProperty("errorMessage", "");
        data.addProperty("wallUrl", mBase + SITE + "wall/" + wall + "/"
                + UUID.nameUUIDFromBytes((wall + m.cardNo).getBytes(StandardCharsets.UTF_8)));
        return res;
    }

    // ---------------------------------------------------------------- commands

    /** Shops changed after last_get: a held one with the fields the SDK reads, a removed one as id and name alone. */
    private static JsonObject getLm(JsonObject res, Tenant t, Date lastGet) {
        List<JsonObject> shops = new ArrayList<>(t.landmarks.values());
        for (Map.Entry<String, String> removed : t.removedLandmarks.entrySet()) {
            JsonObject shop = new JsonObject();
            shop.addProperty("id", removed.getKey());
            shop.addProperty("name", "");
            shop.addProperty("lastuddt", removed.getValue());
            shops.add(shop);
        }
        return sinceLast(res, shops, lastGet, lm -> {
            JsonObject row = new JsonObject();
            for (String k : t.landmarks.get(str(lm, "id")) == lm ? new String[]{"id", "name", "lat", "lon", "rad", "type",
                    "tag", "linkurl", "descr", "textdata", "dataurl", "code", "lastuddt"} : new String[]{"id", "name"}) {
                if (lm.has(k)) row.add(k, lm.get(k));
            }
            return row;
        });
    }

    /** The items whose server-side "lastuddt" is after last_get, each as row makes it; last_get = newest change. */
    private static JsonObject sinceLast(JsonObject res, List<JsonObject> items, Date lastGet, UnaryOperator<JsonObject> row) {
        JsonArray rows = new JsonArray();
        Date newest = lastGet;
        for (JsonObject item : items) {
            Date upd = date(str(item, "lastuddt"));
            if (!upd.after(lastGet)) continue;
            rows.add(row.apply(item));
            if (upd.after(newest)) newest = upd;
        }
        res.addProperty("result", 0);
        res.addProperty("last_get", format(newest));
        res.add("response", rows);
        return res;
    }

    /**
     * cttnm (cmbType 0): the published contents (pubtiming 0) of a type, all types for 0.
     * cttct: the published contents of pubtiming cmbType linked to lmId (or to every landmark, NBL.ALL).
     */
    private JsonObject contents(JsonObject res, Tenant t, int cttType, int cmbType, String lmId) {
        JsonArray rows = new JsonArray();
        Date now = new Date();
        for (JsonObject c : t.contents.values()) {
            JsonObject term = c.getAsJsonObject("term");
            if (now.before(date(str(term, "tstart"))) || now.after(date(str(term, "tend")))) continue;
            if (c.get("pubtiming").getAsInt() != cmbType) continue;
            if (cmbType == 0 && cttType != 0 && c.getAsJsonObject("content").get("type").getAsInt() != cttType) continue;
            if (cmbType != 0 && !linked(c, lmId)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("ctt_id", str(c, "pubmessageid"));
            row.addProperty("last_upd_date", str(c, "lastuddt"));
            rows.add(row);
        }
        res.addProperty("result", "0");
        res.add("response", rows);
        return res;
    }

    private static boolean linked(JsonObject content, String lmId) {
        if (!content.has("rellandmark")) return false;
        for (JsonElement rel : content.getAsJsonArray("rellandmark")) {
            String id = str(rel.getAsJsonObject(), "landmarkid");
            if ("NBL.ALL".equals(id) || id.equals(lmId)) return true;
        }
        return false;
    }

    /** The shop's own message ("message": {"nb_title","nb_msg","nb_url"} in its seed) as a push, sent once a day at most. */
    private JsonObject lmMsg(JsonObject res, Tenant t, String lmId) {
        JsonArray rows = new JsonArray();
        JsonObject lm = t.landmarks.get(lmId);
        if (lm != null && lm.has("message")) {
            JsonObject data = lm.getAsJsonObject("message").deepCopy();
            data.addProperty("nb_mid", "NBM." + UUID.nameUUIDFromBytes((t.sdkId + "/" + lmId).getBytes(StandardCharsets.UTF_8)));
            data.addProperty("nb_rpt", "1");
            data.addProperty("nb_lat", lm.get("lat").getAsString());
            data.addProperty("nb_lon", lm.get("lon").getAsString());
            data.addProperty("nb_rad", lm.get("rad").getAsString());
            data.addProperty("lm_id", lmId);
            JsonObject content = new JsonObject();
            content.add("data", data);
            JsonObject row = new JsonObject();
            row.add("content", content);
            rows.add(row);
        }
        res.addProperty("result", "0");
        res.add("response", rows);
        return res;
    }

    // ---------------------------------------------------------------- files

    /**
     * A PDF (one page naming the file) or a JPEG/PNG (one solid colour from the name), if a content or the config
     * names it. A content's file is as new as the content (Last-Modified; If-Modified-Since gets 304).
     */
    private void file(HttpExchange ex, String name) throws IOException {
        boolean known = false;
        Date modified = null;
        // thumbs/{base}.jpg: the thumbnail of a content's file {base}.pdf or {base}.jpg
        String thumbOf = name.startsWith("thumbs/") ? FILES + name.substring(7, name.lastIndexOf('.') + 1) : null;
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        synchronized (this) {
            JsonObject get = new JsonObject();
            get.addProperty("command_id", "file");
            get.addProperty("name", name);
            if (since != null) get.addProperty("if_modified_since", since);
            mRequests.add(get);
            for (Tenant t : tenants.values()) {
                for (JsonObject c : t.contents.values()) {
                    String text = c.toString();
                    if (text.contains(FILES + name + "\"") || text.contains(FILES + name + "\\\"")
                            || thumbOf != null && text.contains(thumbOf)) {
                        known = true;
                        Date upd = date(str(c, "lastuddt"));
                        if (modified == null || upd.after(modified)) modified = upd;
                    }
                }
            }
            known |= appConfig.toString().contains(FILES + name + "\"") || point.banners.toString().contains(FILES + name + "\"");
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US);
        http.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        if (modified != null) ex.getResponseHeaders().set("Last-Modified", http.format(modified));
        String lower = name.toLowerCase();
        if (!known) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (modified != null && since != null && !modified.after(parseOrEpoch(http, since))) {
            send(ex, 304, "text/plain", new byte[0]);
        } else if (lower.endsWith(".pdf")) {
            send(ex, 200, "application/pdf", pdf(name));
        } else if (lower.endsWith(".jpg") || lower.endsWith(".png")) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 120; x++) img.setRGB(x, y, 0x404040 | (name.hashCode() & 0xBFBFBF));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String type = lower.endsWith(".png") ? "png" : "jpeg";
            javax.imageio.ImageIO.write(img, type, out);
            send(ex, 200, "image/" + type, out.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 40 700 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---------------------------------------------------------------- encodings

    /** The SDK's own key constant NBSDK_JARK of that class. */
    private static String sdkKey(String className) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField("NBSDK_JARK");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** One zip entry holding text, encrypted AES/ECB/PKCS5Padding with the key padded or cut to 16 bytes. */
    private static byte[] zipAes(String entry, String text, byte[] key) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            zos.putNextEntry(new ZipEntry(entry));
            zos.write(text.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        byte[] k = new byte[16];
        System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
        return cipher.doFinal(zip.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(JsonObject res, String result) {
        res.addProperty("result", result);
        return res;
    }

    private static JsonObject response(JsonObject res, JsonObject item) {
        res.addProperty("result", "0");
        res.add("response", new JsonArray());
        res.getAsJsonArray("response").add(item);
        return res;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** "yyyy/MM/dd HH:mm:ss" in the default time zone, as the SDK reads and writes it; null or bad = 1970. */
    static Date date(String s) {
        try {
            return s == null ? new Date(0) : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    private static Date parseOrEpoch(SimpleDateFormat format, String s) {
        try {
            return format.parse(s);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
