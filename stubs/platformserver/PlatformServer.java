// Stands in for the game's account/pay server (the platform server that com.galvolin.network talks
// to: NetworkUtil.getBaseUrl() over HTTPS, getMessageUrl() over HTTP, and the IP-info address of
// IpInfoRequest). It listens on 127.0.0.1:443 (TLS, key pair from -Dplatformserver.keystore) and
// 127.0.0.1:80; the names reach it through stubs/hosts (-Djdk.net.hosts.file). Accounts, tokens,
// SMS codes, identity records and orders live in memory; every answer is computed from the request.
package platformserver;

import com.galvolin.utils.EncryptUtil;
import com.galvolin.utils.PasswordEncryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    // Result codes the client handles (NetworkUtil.getCommonErrorMessage and the request classes).
    static final int OK = 0;
    static final int UPDATE_AVAILABLE = 1;
    static final int PARAMETER_ERROR = -5;
    static final int TOKEN_UNAVAILABLE = -16;
    static final int USERNAME_FORMAT = -100;
    static final int PASSWORD_FORMAT = -101;
    static final int ACCOUNT_NOT_EXIST = -103;
    static final int WRONG_PASSWORD = -104;
    static final int ALREADY_REGISTERED = -107;
    static final int MOBILE_INVALID = -121;
    static final int VALIDATION_FAILURE = -122;
    static final int INFORMATION_EXISTS = -210;
    static final int INFORMATION_INVALID = -211;
    static final int INFORMATION_NOT_STORED = -212;
    static final int MINOR_RESTRICTED = -213;

    static final Pattern USERNAME = Pattern.compile(
            "(^[0-9]+[a-zA-Z]+[a-zA-Z0-9]*$)|(^[a-zA-Z]+[0-9]+[a-zA-Z0-9]*$)|^[a-zA-Z]+$|^1[0-9]{10}$");
    static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");
    static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z]{6,32}$");
    static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dxX]$");

    /** The tp_name that WebLoginActivity logs in with after the web login page. */
    static final String WEB_LOGIN_TP = "sample_app";

    static final String KEEPER = "PlatformServer-keeper";
    static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private static PlatformServer instance;

    // Settings a test or the start command sets.

    /** Answer of /api/pingback/deviceopen; "1" makes SplashActivity force the native login. */
    public volatile String deviceOpenStatus = "0";
    /** An update is offered when this is above the version_code the client sends (0: none). */
    public volatile int updateVersionCode = 0;
    public volatile String updateVersionName = "";
    /** Offered with the update; this server serves the update package at its path. */
    public volatile String updateDownloadUrl = "";
    public volatile String updateSize = "";
    public volatile String updateDescription = "";
    /**
     * Notices the event path returns, by the event type the client asks for (15 at init, 10 after
     * login). Each is an object with id, subject, content, url, report, cancelable, action, btn_name.
     */
    public final Map<Integer, JSONArray> notices = new ConcurrentHashMap<Integer, JSONArray>();
    /** The badge list of the badge path; the client shows its length. */
    public volatile JSONArray badges = new JSONArray();
    /** Game coins per currency unit, sent as the order's rate when the amounts don't give one. */
    public volatile int payRate = 10;

    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Set<String> webAuthCodes = new HashSet<String>();
    private final Set<String> webLoginAccounts = new HashSet<String>();
    private final List<Integer> reportedEvents = new ArrayList<Integer>();
    private final List<JSONObject> statEvents = new ArrayList<JSONObject>();
    private int userSeq = 10000;
    private int orderSeq = 20000000;

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private Thread keeper;
    private boolean stopped;

    static class Account {
        String userId;
        String username;
        String mobile;
        String password;
        String displayName;
        String udid;
        boolean guest;
        String tpName;
        String tpUid;
        String idcardCode;
        boolean adult;
    }

    static class Order {
        String orderId;
        String userId;
        String productId;
        String productName;
        String amount;
        String currency;
        boolean paid;
    }

    /** A path of the platform server; its parameters arrive encoded. */
    interface Path {
        Answer answer(JSONObject p) throws JSONException;
    }

    /** What a path answers: an HTTP status, a body and the code that is logged. */
    static class Answer {
        final int status;
        final String body;
        final String type;
        final String logged;

        Answer(int status, String body, String type, String logged) {
            this.status = status;
            this.body = body;
            this.type = type;
            this.logged = logged;
        }
    }

    private final Map<String, Path> platformPaths = new HashMap<String, Path>();

    PlatformServer(String appKey) {
        this.appKey = appKey;
        platformPaths.put("/api/pingback/deviceopen", this::deviceOpen);
        platformPaths.put("/api/pingback/event", this::pingbackEvent);
        platformPaths.put("/api/server/check_update", this::checkUpdate);
        platformPaths.put("/api/usercenter/login", this::login);
        platformPaths.put("/api/usercenter/register_guest", this::registerGuest);
        platformPaths.put("/api/usercenter/login_with_token", this::loginWithToken);
        platformPaths.put("/api/usercenter/logout", this::logout);
        platformPaths.put("/api/usercenter/register_user", this::registerUser);
        platformPaths.put("/api/usercenter/register_mobile", this::registerMobile);
        platformPaths.put("/api/usercenter/exists_user", this::existsUser);
        platformPaths.put("/api/usercenter/get_identify_code", this::identifyCode);
        platformPaths.put("/api/usercenter/pwd_reset_mobile", this::resetPassword);
        platformPaths.put("/api/usercenter/bind_mobile", this::bindMobile);
        platformPaths.put("/api/usercenter/logintp", this::loginThirdParty);
        platformPaths.put("/api/tpuser/weibologin", p -> webLoginPage(p, "Weibo"));
        platformPaths.put("/api/tpuser/qqlogin", p -> webLoginPage(p, "QQ"));
        platformPaths.put("/mobile/usercenter/idcard_validate", this::idCardValidate);
        platformPaths.put("/mobile/usercenter/antiaddiction_query", this::antiAddiction);
        platformPaths.put("/api/pay/create_order", this::createOrder);
        platformPaths.put("/api/pay/update_order", this::updateOrder);
        platformPaths.put("/mobile/pay/select", this::selectPay);
    }

    /** Starts the server once (later calls return the running one) with the app key of the sign. */
    public static synchronized PlatformServer start(String appKey) {
        if (instance == null) {
            stopCopiesOfOtherLoaders();
            PlatformServer server = new PlatformServer(appKey);
            server.bind();
            instance = server;
        }
        return instance;
    }

    /**
     * Robolectric gives a test class with another instrumentation its own class loader, which loads
     * this class again; a server started by an earlier loader is stopped through its keeper thread
     * (only JDK types cross the loaders) so that this one can take the ports.
     */
    private static void stopCopiesOfOtherLoaders() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (KEEPER.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void bind() {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(
                    System.getProperty("platformserver.keystore", "target/platform-server.p12"))) {
                keyStore.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "PlatformServer");
                t.setDaemon(true);
                return t;
            });
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            };
            InetAddress loopback = InetAddress.getByName(System.getProperty("platformserver.address", "127.0.0.1"));
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(executor);
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", handler);
            http.setExecutor(executor);
            https.start();
            http.start();
        } catch (Exception e) {
            if (https != null) {
                https.stop(0);
            }
            if (executor != null) {
                executor.shutdownNow();
            }
            throw new IllegalStateException("platform server cannot start", e);
        }
        keeper = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    stop();
                }
            }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
        System.out.println("[PlatformServer] listening on " + http.getAddress() + " (http) and :443 (https)");
    }

    public void stop() {
        synchronized (PlatformServer.class) {
            if (instance == this) {
                instance = null;
            }
            if (stopped) {
                return;
            }
            stopped = true;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        keeper.interrupt();
        System.out.println("[PlatformServer] stopped");
    }

    // Test hooks.

    /** The last SMS code sent to the mobile and not used yet, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Marks an order paid (the payment provider's confirmation); false for an unknown order. */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    /** Lets the web login page (weibo/qq) sign in the given account name. */
    public synchronized void allowWebLogin(String account) {
        webLoginAccounts.add(account);
    }

    /** The notice ids the client reported, in order. */
    public synchronized List<Integer> reportedEvents() {
        return new ArrayList<Integer>(reportedEvents);
    }

    /** The parameters of each statistics event (/api/pingback/event) received, in order. */
    public synchronized List<JSONObject> statEvents() {
        return new ArrayList<JSONObject>(statEvents);
    }

    // Serving.

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Answer answer;
        try {
            String raw = "GET".equals(method) ? exchange.getRequestURI().getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(raw);
            synchronized (this) {
                answer = route(path, form, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (Exception e) {
            answer = new Answer(500, e.toString(), "text/plain", "500 " + e);
        }
        System.out.println("[PlatformServer] " + method + " " + path + " -> " + answer.logged);
        byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type + "; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private Answer route(String path, Map<String, String> form, String remote) throws JSONException {
        switch (path) {
            case "/IPShare/info":
                return ipInfo(remote);
            case "/message/api/get-badge":
                return badge(form);
            case "/message/api/get-event":
                return event(form);
            case "/message/api/report-event":
                return reportEvent(form);
            default:
                break;
        }
        if (!updateDownloadUrl.isEmpty() && path.equals(URI.create(updateDownloadUrl).getPath())) {
            return updatePackage();
        }
        Path platformPath = platformPaths.get(path);
        if (platformPath == null) {
            return new Answer(404, "not found", "text/plain", "404");
        }
        JSONObject p = decode(form);
        if (p == null) {
            return fail(PARAMETER_ERROR);
        }
        return platformPath.answer(p);
    }

    /**
     * Reads a request as NetworkUtil.encodeParams / ChangeLoginTypeRequest.signParams write it: the
     * one parameter under the request's key, Base64 of nativeAES over {sign, data}, data the
     * URL-encoded JSON of the parameters, sign = encryptString(data + appKey). Null when it does not
     * decode or the sign is wrong.
     */
    JSONObject decode(Map<String, String> form) {
        String param = form.get("");
        if (param == null) {
            return null;
        }
        try {
            byte[] plain = EncryptUtil.decryptAES(Base64.getMimeDecoder().decode(param));
            JSONObject wrapper = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            String data = wrapper.getString("data");
            if (!EncryptUtil.encryptString(data + appKey).equals(wrapper.optString("sign"))) {
                return null;
            }
            return new JSONObject(URLDecoder.decode(data, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    // Answers in the client's form: the code under the key the client reads, and the data object.

    static Answer reply(int code, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", code);
        if (data != null) {
            json.put("data", data);
        }
        return new Answer(200, ascii(json.toString()), "application/json", String.valueOf(code));
    }

    static Answer ok(JSONObject data) throws JSONException {
        return reply(OK, data);
    }

    static Answer fail(int code) throws JSONException {
        return reply(code, null);
    }

    /** Pages: the client turns a body without the code into code 6 with the text as data. */
    static Answer page(String html) {
        return new Answer(200, html, "text/html", "page");
    }

    /** The message paths answer their own {code, data} without the platform's code key. */
    static Answer message(int code, Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        if (data != null) {
            json.put("data", data);
        }
        return new Answer(200, ascii(json.toString()), "application/json", "code " + code);
    }

    /** JSON text with every non-ASCII char escaped, since the client decodes the default charset. */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String html(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<' || c == '>' || c == '&' || c == '"' || c == '\'' || c > 0x7e) {
                sb.append("&#").append((int) c).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String str(JSONObject p, String key) {
        return p.isNull(key) ? "" : p.optString(key, "");
    }

    static boolean absent(String value) {
        return value.trim().isEmpty() || value.equals("0");
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private Account newAccount() {
        Account account = new Account();
        account.userId = String.valueOf(++userSeq);
        accounts.put(account.userId, account);
        return account;
    }

    private Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (username.equals(a.username)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** A name or number that an account already logs in with. */
    private boolean taken(String name) {
        return byUsername(name) != null || byMobile(name) != null;
    }

    private Account tokenUser(String userId, String token) {
        String owner = tokens.get(token);
        return owner != null && owner.equals(userId) ? accounts.get(userId) : null;
    }

    private Account sessionUser(JSONObject p) {
        return tokenUser(str(p, "user_id"), str(p, "login_token"));
    }

    private boolean codeMatches(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private JSONObject session(Account a, String token) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("user_id", a.userId);
        data.put("display_name", a.displayName);
        data.put("login_token", token);
        if (a.tpName != null) {
            JSONObject extra = new JSONObject();
            extra.put("tp_name", a.tpName);
            extra.put("tp_uid", a.tpUid);
            data.put("extra_data", extra);
        }
        return data;
    }

    private JSONObject newSession(Account a) throws JSONException {
        String token = newToken();
        tokens.put(token, a.userId);
        return session(a, token);
    }

    // The paths.

    Answer deviceOpen(JSONObject p) throws JSONException {
        if (absent(str(p, "app_id"))) {
            return fail(PARAMETER_ERROR);
        }
        JSONObject data = new JSONObject();
        data.put("deviceOpenStatus", deviceOpenStatus);
        return ok(data);
    }

    /**
     * Keeps a statistics event (StatisticManager). It is sent through CustomAddressRequest, which
     * takes a body without the platform's code key as success, so it answers the message form.
     */
    Answer pingbackEvent(JSONObject p) throws JSONException {
        if (str(p, "event").trim().isEmpty()) {
            return message(PARAMETER_ERROR, null);
        }
        statEvents.add(p);
        return message(OK, null);
    }

    Answer checkUpdate(JSONObject p) throws JSONException {
        int versionCode;
        try {
            versionCode = Integer.parseInt(str(p, "version_code"));
        } catch (NumberFormatException e) {
            return fail(PARAMETER_ERROR);
        }
        if (updateVersionCode <= versionCode) {
            return ok(new JSONObject());
        }
        JSONObject data = new JSONObject();
        data.put("download_url", updateDownloadUrl);
        data.put("size", updateSize);
        data.put("version_name", updateVersionName);
        data.put("version_code", String.valueOf(updateVersionCode));
        data.put("description", updateDescription);
        return reply(UPDATE_AVAILABLE, data);
    }

    /** The package of the offered update, served at the path of updateDownloadUrl. */
    Answer updatePackage() {
        return new Answer(200, "worldbattle " + updateVersionName + " (" + updateVersionCode + ")",
                "application/vnd.android.package-archive", "update package");
    }

    /** username or mobile ("0" for the one not used) and the password digest. */
    Answer login(JSONObject p) throws JSONException {
        String username = str(p, "username");
        String mobile = str(p, "mobile");
        String password = str(p, "password");
        if (password.isEmpty() || (absent(username) && absent(mobile))) {
            return fail(PARAMETER_ERROR);
        }
        Account a;
        if (!absent(username)) {
            a = byUsername(username);
        } else {
            // the client sends a name shaped like a mobile number as the mobile
            a = byMobile(mobile);
            if (a == null) {
                a = byUsername(mobile);
            }
        }
        if (a == null) {
            return fail(ACCOUNT_NOT_EXIST);
        }
        if (a.password == null || !a.password.equals(password)) {
            return fail(WRONG_PASSWORD);
        }
        return ok(newSession(a));
    }

    /** One guest account per device (udid); is_new_user is 2 when it is made now, else 1. */
    Answer registerGuest(JSONObject p) throws JSONException {
        String udid = str(p, "udid");
        if (absent(udid)) {
            return fail(PARAMETER_ERROR);
        }
        Account a = null;
        for (Account each : accounts.values()) {
            if (each.guest && udid.equals(each.udid)) {
                a = each;
            }
        }
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount();
            a.guest = true;
            a.udid = udid;
            a.displayName = "Guest" + a.userId;
        }
        JSONObject data = newSession(a);
        data.put("is_new_user", isNew ? 2 : 1);
        return ok(data);
    }

    Answer loginWithToken(JSONObject p) throws JSONException {
        Account a = sessionUser(p);
        if (a == null) {
            return fail(WRONG_PASSWORD);
        }
        return ok(session(a, str(p, "login_token")));
    }

    Answer logout(JSONObject p) throws JSONException {
        if (sessionUser(p) == null) {
            return fail(TOKEN_UNAVAILABLE);
        }
        tokens.remove(str(p, "login_token"));
        return ok(new JSONObject());
    }

    /** The password arrives as typed; the account keeps PasswordEncryptor.encrypt of it. */
    Answer registerUser(JSONObject p) throws JSONException {
        String username = str(p, "username");
        String password = str(p, "password");
        if (!USERNAME.matcher(username).matches()) {
            return fail(USERNAME_FORMAT);
        }
        if (!PASSWORD.matcher(password).matches()) {
            return fail(PASSWORD_FORMAT);
        }
        if (taken(username)) {
            return fail(ALREADY_REGISTERED);
        }
        Account a = newAccount();
        a.username = username;
        return registered(a, password, username);
    }

    Answer registerMobile(JSONObject p) throws JSONException {
        String mobile = str(p, "mobile");
        String password = str(p, "password");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail(MOBILE_INVALID);
        }
        if (!PASSWORD.matcher(password).matches()) {
            return fail(PASSWORD_FORMAT);
        }
        if (taken(mobile)) {
            return fail(ALREADY_REGISTERED);
        }
        if (!codeMatches(mobile, str(p, "auth_code"))) {
            return fail(VALIDATION_FAILURE);
        }
        Account a = newAccount();
        a.mobile = mobile;
        return registered(a, password, mobile);
    }

    /** A new account's password and name, answered with its id and name. */
    private Answer registered(Account a, String password, String displayName) throws JSONException {
        a.password = PasswordEncryptor.encrypt(password);
        a.displayName = displayName;
        JSONObject data = new JSONObject();
        data.put("user_id", a.userId);
        data.put("display_name", a.displayName);
        return ok(data);
    }

    /** 0 when the name or number is free, -107 when an account has it (as the stages read it). */
    Answer existsUser(JSONObject p) throws JSONException {
        String username = str(p, "username");
        String mobile = str(p, "mobile");
        String name;
        if (!absent(username)) {
            if (!USERNAME.matcher(username).matches()) {
                return fail(USERNAME_FORMAT);
            }
            name = username;
        } else if (!absent(mobile)) {
            if (!MOBILE.matcher(mobile).matches()) {
                return fail(MOBILE_INVALID);
            }
            name = mobile;
        } else {
            return fail(PARAMETER_ERROR);
        }
        return taken(name) ? fail(ALREADY_REGISTERED) : ok(new JSONObject());
    }

    /** Sends a new six-digit code to the mobile; only smsCode(mobile) reads it. */
    Answer identifyCode(JSONObject p) throws JSONException {
        String mobile = str(p, "mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail(MOBILE_INVALID);
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(new JSONObject());
    }

    /** Answers the mobile and the new password as typed, which the client logs in with. */
    Answer resetPassword(JSONObject p) throws JSONException {
        String mobile = str(p, "mobile");
        String password = str(p, "new_password");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail(MOBILE_INVALID);
        }
        if (!PASSWORD.matcher(password).matches()) {
            return fail(PASSWORD_FORMAT);
        }
        Account a = byMobile(mobile);
        if (a == null) {
            return fail(ACCOUNT_NOT_EXIST);
        }
        if (!codeMatches(mobile, str(p, "identity"))) {
            return fail(VALIDATION_FAILURE);
        }
        a.password = PasswordEncryptor.encrypt(password);
        JSONObject data = new JSONObject();
        data.put("mobile", mobile);
        data.put("password", password);
        return ok(data);
    }

    Answer bindMobile(JSONObject p) throws JSONException {
        Account a = sessionUser(p);
        if (a == null) {
            return fail(TOKEN_UNAVAILABLE);
        }
        String mobile = str(p, "mobile");
        String password = str(p, "password");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail(MOBILE_INVALID);
        }
        if (!PASSWORD.matcher(password).matches()) {
            return fail(PASSWORD_FORMAT);
        }
        Account holder = byMobile(mobile);
        if ((holder != null && holder != a) || byUsername(mobile) != null) {
            return fail(ALREADY_REGISTERED);
        }
        if (!codeMatches(mobile, str(p, "identity"))) {
            return fail(VALIDATION_FAILURE);
        }
        a.mobile = mobile;
        a.password = PasswordEncryptor.encrypt(password);
        a.guest = false;
        return ok(new JSONObject());
    }

    /**
     * Third-party login: one account per (tp_name, tp_uid). The web login page's tp_name needs an
     * auth code that page gave out and an account a test allowed; the Baidu token comes from the
     * Baidu SDK and can't be checked here.
     */
    Answer loginThirdParty(JSONObject p) throws JSONException {
        String tpName = str(p, "tp_name");
        String accessToken = str(p, "access_token");
        String tpUid = "";
        if (!str(p, "extra_data").isEmpty()) {
            try {
                tpUid = new JSONObject(str(p, "extra_data")).optString("tp_uid", "");
            } catch (JSONException e) {
                return fail(PARAMETER_ERROR);
            }
        }
        if (absent(tpName) || accessToken.trim().isEmpty() || tpUid.trim().isEmpty()) {
            return fail(PARAMETER_ERROR);
        }
        if (WEB_LOGIN_TP.equals(tpName)
                && (!webAuthCodes.remove(accessToken) || !webLoginAccounts.contains(tpUid))) {
            return fail(WRONG_PASSWORD);
        }
        Account a = null;
        for (Account each : accounts.values()) {
            if (tpName.equals(each.tpName) && tpUid.equals(each.tpUid)) {
                a = each;
            }
        }
        if (a == null) {
            a = newAccount();
            a.tpName = tpName;
            a.tpUid = tpUid;
            a.displayName = tpName + "_" + tpUid;
        }
        return ok(newSession(a));
    }

    /** The weibo/qq login page: it hands the account name and a one-time auth code to js2java. */
    Answer webLoginPage(JSONObject p, String service) throws JSONException {
        if (absent(str(p, "app_id"))) {
            return fail(PARAMETER_ERROR);
        }
        String code = newToken();
        webAuthCodes.add(code);
        return page("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + service
                + " login</title></head><body><h3>" + service + " login</h3>"
                + "<input id=\"account\" placeholder=\"Account\"> <button onclick=\"login()\">Log in</button>"
                + "<script>function login(){var a=document.getElementById('account').value;if(!a)return;"
                + "js2java.payResult(JSON.stringify({ret:0,authmsg:'ok',username:a,authcode:"
                + JSONObject.quote(code) + "}));}</script></body></html>");
    }

    Answer idCardValidate(JSONObject p) throws JSONException {
        Account a = sessionUser(p);
        if (a == null) {
            return fail(TOKEN_UNAVAILABLE);
        }
        if (a.idcardCode != null) {
            return fail(INFORMATION_EXISTS);
        }
        String name = str(p, "idcard_name").trim();
        String code = str(p, "idcard_code").trim();
        LocalDate birth = birthDate(code);
        if (name.isEmpty() || birth == null) {
            return fail(INFORMATION_INVALID);
        }
        a.idcardCode = code;
        a.adult = !birth.plusYears(18).isAfter(LocalDate.now());
        return ok(new JSONObject());
    }

    /** The birth date held in digits 7-14 of an ID card number, or null when it has none. */
    static LocalDate birthDate(String code) {
        if (!ID_CARD.matcher(code).matches()) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(code.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    /** -212 without an identity record (the client opens the identity screen), -213 for a minor. */
    Answer antiAddiction(JSONObject p) throws JSONException {
        Account a = sessionUser(p);
        if (a == null) {
            return fail(TOKEN_UNAVAILABLE);
        }
        if (a.idcardCode == null) {
            return fail(INFORMATION_NOT_STORED);
        }
        if (!a.adult) {
            return fail(MINOR_RESTRICTED);
        }
        return ok(new JSONObject());
    }

    /**
     * Makes an unpaid order. extra_data: ggtype (Base64 of {"paytype":"1"}: the pay page), rate for
     * the Baidu pay, guest_bind_mobile "1" for a guest without a mobile.
     */
    Answer createOrder(JSONObject p) throws JSONException {
        Account a = sessionUser(p);
        if (a == null) {
            return fail(TOKEN_UNAVAILABLE);
        }
        if (str(p, "product_id").trim().isEmpty() || str(p, "payment_type").trim().isEmpty()) {
            return fail(PARAMETER_ERROR);
        }
        Order order = new Order();
        order.orderId = String.valueOf(++orderSeq);
        order.userId = a.userId;
        order.productId = str(p, "product_id");
        order.productName = str(p, "product_name");
        order.amount = str(p, "amount");
        order.currency = str(p, "currency");
        orders.put(order.orderId, order);

        int rate = payRate;
        try {
            float amount = Float.parseFloat(order.amount);
            float coins = Float.parseFloat(str(p, "game_coin_amount"));
            if (amount > 0 && coins > 0) {
                rate = Math.round(coins / amount);
            }
        } catch (NumberFormatException e) {
            // the amounts are not numbers: the set rate stays
        }
        JSONObject payType = new JSONObject();
        payType.put("paytype", "1");
        JSONObject extra = new JSONObject();
        extra.put("ggtype", Base64.getEncoder().encodeToString(
                payType.toString().getBytes(StandardCharsets.UTF_8)));
        extra.put("rate", rate);
        extra.put("guest_bind_mobile", a.guest && a.mobile == null ? "1" : "0");
        JSONObject data = new JSONObject();
        data.put("sevenga_order_id", order.orderId);
        data.put("extra_data", extra);
        return ok(data);
    }

    private Order ownOrder(JSONObject p) {
        Order order = orders.get(str(p, "sevenga_order_id"));
        String userId = str(p, "user_id");
        if (order == null || !(userId.equals("-1") || userId.equals(order.userId))) {
            return null;
        }
        return order;
    }

    /** The client's report of an order (1 failed, 2 cancel, 3 success) is checked; it never pays it. */
    Answer updateOrder(JSONObject p) throws JSONException {
        Order order = ownOrder(p);
        int status;
        try {
            status = Integer.parseInt(str(p, "status"));
        } catch (NumberFormatException e) {
            status = 0;
        }
        if (order == null || status < 1 || status > 3) {
            return fail(PARAMETER_ERROR);
        }
        return ok(new JSONObject());
    }

    /** The pay page of an order; it hands the result to PayActivity's js2java. */
    Answer selectPay(JSONObject p) throws JSONException {
        Order order = orders.get(str(p, "sevenga_order_id"));
        if (order == null || !str(p, "user_id").equals(order.userId)) {
            return fail(PARAMETER_ERROR);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>Pay</title></head><body>")
                .append("<h3>Order ").append(html(order.orderId)).append("</h3>")
                .append("<p>").append(html(order.productName)).append(" ").append(html(order.amount))
                .append(" ").append(html(order.currency)).append("</p>");
        if (order.paid) {
            JSONObject result = new JSONObject();
            result.put("ret", 0);
            result.put("msg", "Payment received");
            result.put("orderId", order.orderId);
            result.put("type", order.productId);
            sb.append("<p>Paid</p><button onclick=\"done()\">Done</button>")
                    .append("<script>function done(){js2java.payResult(JSON.stringify(")
                    .append(ascii(result.toString())).append("));}</script>");
        } else {
            sb.append("<p>Not paid</p><button onclick=\"js2java.closeDialog()\">Cancel</button>");
        }
        sb.append("</body></html>");
        return page(sb.toString());
    }

    /** A JSON object whose "" key (as IpInfoRequest reads it) holds the caller's address. */
    Answer ipInfo(String remote) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", remote);
        return new Answer(200, json.toString(), "application/json", "ip info");
    }

    // The message paths take plain parameters (their requests skip the encoding).

    private boolean userOk(Map<String, String> q) {
        return !q.containsKey("user_id") || tokenUser(q.get("user_id"), q.get("token")) != null;
    }

    Answer badge(Map<String, String> q) throws JSONException {
        if (!q.containsKey("user_id") || !userOk(q)) {
            return message(TOKEN_UNAVAILABLE, null);
        }
        return message(OK, badges);
    }

    Answer event(Map<String, String> q) throws JSONException {
        int type;
        try {
            type = Integer.parseInt(q.get("type"));
        } catch (NumberFormatException e) {
            return message(PARAMETER_ERROR, null);
        }
        if (!userOk(q)) {
            return message(TOKEN_UNAVAILABLE, null);
        }
        JSONArray list = notices.get(type);
        return message(OK, list == null ? new JSONArray() : list);
    }

    /** Keeps the reported notice id; an id that no notice has is a parameter error. */
    Answer reportEvent(Map<String, String> q) throws JSONException {
        int id;
        try {
            id = Integer.parseInt(q.get("event_id"));
        } catch (NumberFormatException e) {
            return message(PARAMETER_ERROR, null);
        }
        if (!userOk(q)) {
            return message(TOKEN_UNAVAILABLE, null);
        }
        boolean known = false;
        for (JSONArray list : notices.values()) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject notice = list.optJSONObject(i);
                known |= notice != null && notice.optInt("id", Integer.MIN_VALUE) == id;
            }
        }
        if (!known) {
            return message(PARAMETER_ERROR, null);
        }
        reportedEvents.add(id);
        return message(OK, null);
    }
}
