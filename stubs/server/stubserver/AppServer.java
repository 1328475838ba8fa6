// Stand-in for the app's own server (api host), the avatar upload host and the avatar host: a loopback
// HTTP server the app reaches through the JVM proxy settings, speaking ApiClient's d= / framed protocol.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.airlift.compress.snappy.SnappyCompressor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves three hosts from one loopback HttpServer. handle picks the host; api-host requests have
 * their d parameter decoded into a map and answered by api under this object's lock, and the
 * answer is then framed. Upload requests store avatar bytes that the avatar host later serves. The
 * public synchronized helpers take the same lock, so they never interleave with a request being
 * answered.
 */
public class AppServer {

    /**
     * Compared with the host of the absolute request URI the proxy receives, or with the Host
     * header; any other host gets 404.
     */
    public static final String API = "api.studyapp.example", UPLOAD = "upload.qiniup.com", AVATARS = "a.avatars.example";
    // the exact text LoginResponseCallback compares against (register prompt)
    static final String NO_USER = "\u7528\u6237\u4e0d\u5b58\u5728";
    // result for a rejected stored credential (auto-login), and for a missing or stale access token
    static final int REJECTED = -2, BAD_TOKEN = -9;
    // feature flags: course tab 0, news tab 1, WeChat scan pay 2, QQ scan pay 3, WeChat login 4, QQ pay 6, friend pay 7
    static final int FLAGS = 1 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 4 | 1 << 6 | 1 << 7;

    // calls that send at (checked against u)
    static final Set<String> AUTHED = new HashSet<>(Arrays.asList("P/e80674170aae0390", "P/4c212864bb3ca0fe",
            "P/9f93ce93d450ce0e", "G/8a368eed7a3237db", "P/00a2f916b02a954a", "P/7b3e0c5a91d24f68",
            "P/0a5e51dff933c243", "P/72eafef8ea44675e",
            "P/49bf7bee2f81cd90", "P/e1f04a7c3b9d5286", "P/6468eb94f7eb1ddf", "P/9a6b3c1d5e7f2048",
            "P/2f5e8a0c7d1b4963", "P/f5bf48aa40cad789", "P/70a17ffa722a3985", "P/b84f1d6e3a0c5927",
            "P/d3a9c7e15f0b2846"));

    /**
     * One registered user. token is replaced by every login and checked against at; bound is what
     * a t=2 login must send; cid 0 means no category chosen; products holds product ids granted by
     * grant.
     */
    public static class Account {
        public int id, gender, cid;
        public String phone, pwd, nick, avatar = "", token, bound;
        public final Set<Integer> products = new HashSet<>();
    }

    /**
     * type is the pay channel code that payData switches on; id comes from the order count at
     * creation, so the first order is 100000000001.
     */
    public static class Order {
        public long id;
        public int user, product, type;
        public String date;
        public boolean paid;
    }

    /** Version answered by the init call; above 300 the app stops at the update prompt. */
    public volatile int version = 300;
    /**
     * Keyed by account id. Every read and write in this class happens under the server lock, so
     * the concurrent map is not what keeps the steps of one request together.
     */
    public final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    /**
     * notes, corrections and feedback each hold a copy of the whole request parameter map, u and
     * at included; they are public so code holding the server can inspect them.
     */
    public final List<Map<String, String>> notes = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> corrections = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by upload key such as a/10001-1.jpg, which is the avatar host's request path without
     * its leading slash.
     */
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    public final List<Order> orders = Collections.synchronizedList(new ArrayList<>());

    /**
     * The parsed data.json; the maps below index its arrays and all replies read from it.
     */
    final JsonObject data;
    /**
     * Keyed by each object's id field. The linked maps keep data.json order, which bank and the
     * paper list iterate, so their output follows the file; materials and products are only looked
     * up.
     */
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>(), subjects = new LinkedHashMap<>(),
            questions = new LinkedHashMap<>(), materials = new HashMap<>(), papers = new LinkedHashMap<>(),
            products = new HashMap<>();
    // phone -> {code, purpose ("1" register, "2" reset, "3" change phone), sent millis, used}
    final Map<String, Object[]> codes = new HashMap<>();
    // upload token -> {key, avatar name, user id}
    final Map<String, Object[]> uploads = new HashMap<>();
    /**
     * One source for SMS codes, tokens and frame XOR keys.
     */
    final SecureRandom random = new SecureRandom();
    /**
     * The first account gets id 10001; nextUpload is pre-incremented, so a user's first upload is
     * named <id>-1.
     */
    int nextUser = 10001, nextUpload;
    /**
     * Set only by start; stop and port assume it, so a server built with the constructor alone
     * cannot use them.
     */
    HttpServer http;

    /**
     * data.json must hold all six arrays and each entry its key field; a missing array makes index
     * throw when its loop starts.
     */
    AppServer(JsonObject data) {
        this.data = data;
        index("categories", "id", categories);
        index("subjects", "i", subjects);
        index("questions", "i", questions);
        index("materials", "i", materials);
        index("papers", "i", papers);
        index("products", "i", products);
    }

    /**
     * Categories key on id, the others on i; when two entries share a key, the later one replaces
     * the earlier.
     */
    void index(String list, String key, Map<Integer, JsonObject> map) {
        for (JsonElement e : data.getAsJsonArray(list)) map.put(e.getAsJsonObject().get(key).getAsInt(), e.getAsJsonObject());
    }

    /** Starts on a free loopback port and points the JVM's http proxy at it. */
    public static AppServer start() throws IOException {
        // the data file is read from the project directory (surefire's basedir, else the working directory)
        JsonObject data;
        // Relative to the basedir property when set, else to the working directory.
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("basedir", System.getProperty("user.dir")),
                "stubs/server/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        AppServer s = new AppServer(data);
        // Port 0 lets the OS pick a free port; backlog 0 leaves the queue length to the system
        // default.
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context on / receives every path of every host; handle does all routing.
        s.http.createContext("/", s::handle);
        s.http.start();
        // Only the http.* properties are set, so only plain-http URLs go through this server.
        // nonProxyHosts is set to empty so that no host, loopback included, bypasses the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "");
        return s;
    }

    /**
     * Stops without waiting for exchanges in progress and removes the proxy settings start
     * installed.
     */
    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        Object[] c = codes.get(phone);
        return c == null ? null : (String) c[0];
    }

    /**
     * Throws NullPointerException for an unknown user id.
     */
    public synchronized void grant(int userId, int productId) {
        accounts.get(userId).products.add(productId);
    }

    /**
     * Linear scan; a null phone, or one that no account has, gives null.
     */
    public synchronized Account account(String phone) {
        for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    /** Creates an account as registration does; pwd is the app's password hash. */
    public synchronized Account addAccount(String phone, String pwd) {
        Account a = new Account();
        a.id = nextUser++;
        a.phone = phone;
        a.pwd = pwd;
        a.nick = "考生" + a.id;
        accounts.put(a.id, a);
        return a;
    }

    // ---- transport ----

    void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            // Requests in proxy form carry an absolute URI; otherwise the Host header is used with
            // its port removed. With no header at all, String.valueOf yields "null", which matches
            // no host and ends in 404.
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String method = ex.getRequestMethod(), path = uri.getPath();
            // Read in full before routing; POST bodies hold the form and upload data.
            byte[] body = ex.getRequestBody().readAllBytes();
            if (API.equals(host)) {
                // The form body is read as ISO-8859-1 so each percent-encoded byte stays a char;
                // URLDecoder in param then decodes the escapes as UTF-8.
                String d = param("GET".equals(method) ? uri.getRawQuery() : new String(body, StandardCharsets.ISO_8859_1));
                // A missing d decodes as an empty map, so every parameter reads as absent.
                Map<String, String> p = decode(d == null ? "" : d);
                JsonElement answer;
                synchronized (this) {
                    // The route is the method's first letter plus the path, so POST
                    // /2af72f100c356273 becomes P/2af72f100c356273.
                    answer = api(method.charAt(0) + path, p);
                }
                // api gives null for an unknown route and for a bad token on a route outside
                // AUTHED.
                if (answer == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    // the bank is large: Snappy; question and paper bodies: zlib; the rest plain
                    int flag = path.equals("/7b3e0c5a91d24f68") ? 1
                            : path.equals("/0a5e51dff933c243") || path.equals("/49bf7bee2f81cd90") ? 2 : 0;
                    send(ex, 200, "application/octet-stream", frame(answer.toString(), flag));
                }
            } else if (UPLOAD.equals(host) && "POST".equals(method)) {
                upload(ex, body);
            } else if (AVATARS.equals(host) && "GET".equals(method) && avatars.containsKey(path.substring(1))) {
                send(ex, 200, "image/jpeg", avatars.get(path.substring(1)));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    /**
     * Length -1 tells HttpExchange there is no body; the empty write and the close still end the
     * exchange.
     */
    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** Value of d in a query or urlencoded form. */
    static String param(String query) {
        if (query == null) return null;
        for (String kv : query.split("&")) {
            if (kv.startsWith("d=")) return URLDecoder.decode(kv.substring(2), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** Base64 of key\0value\0... (standard or url-safe alphabet, padding optional). */
    static Map<String, String> decode(String d) {
        String s = d.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        s += "===".substring(0, (4 - s.length() % 4) % 4);
        byte[] b = Base64.getDecoder().decode(s);
        Map<String, String> p = new LinkedHashMap<>();
        String key = null;
        for (int i = 0, start = 0; i < b.length; i++) {
            if (b[i] != 0) continue;
            String part = new String(b, start, i - start, StandardCharsets.UTF_8);
            if (key == null) {
                key = part;
            } else {
                p.put(key, part);
                key = null;
            }
            start = i + 1;
        }
        return p;
    }

    /** 4 random XOR key bytes, 0, compression flag (0 plain, 1 Snappy raw block, 2 zlib), then the XORed body. */
    byte[] frame(String json, int flag) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        if (flag == 1) {
            SnappyCompressor c = new SnappyCompressor();
            // The buffer is sized for the worst case, then trimmed to the length compress returns.
            byte[] out = new byte[c.maxCompressedLength(b.length)];
            b = Arrays.copyOf(out, c.compress(b, 0, b.length, out, 0, out.length));
        } else if (flag == 2) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // Closing the stream finishes the deflate data, so toByteArray below holds a complete
            // zlib stream with header and checksum.
            try (DeflaterOutputStream z = new DeflaterOutputStream(o)) {
                z.write(b);
            }
            b = o.toByteArray();
        }
        byte[] f = new byte[b.length + 6];
        // Fills the whole array, the four key bytes included; bytes 4 and 5 and the body are then
        // overwritten.
        random.nextBytes(f);
        f[4] = 0;
        f[5] = (byte) flag;
        for (int i = 0; i < b.length; i++) f[i + 6] = (byte) (b[i] ^ f[i % 4]);
        return f;
    }

    // ---- upload and avatar hosts ----

    void upload(HttpExchange ex, byte[] body) throws IOException {
        // Takes the boundary, quoted or not; without a Content-Type header no boundary is found,
        // the part map stays empty and the request is refused with 401.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        Map<String, byte[]> parts = bm.find() ? multipart(body, bm.group(1)) : Collections.emptyMap();
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        synchronized (this) {
            Object[] up = uploads.get(token);
            // The token must have been issued by the avatar-upload call and the key must be the
            // one issued with it; a file part is also required.
            if (up == null || !up[0].equals(key) || file == null) {
                send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Tokens are single-use: removed before the file is stored, so a repeated post gets
            // 401.
            uploads.remove(token);
            avatars.put(key, file);
            // The account may have been deactivated since the token was issued; the file is still
            // stored, but no avatar is set.
            Account a = accounts.get((Integer) up[2]);
            if (a != null) a.avatar = (String) up[1];
        }
        JsonObject r = new JsonObject();
        // hex gives the SHA-1 of the file as lowercase hex.
        r.addProperty("hash", hex(file));
        r.addProperty("key", key);
        send(ex, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each part runs from the end of its header block to the CRLF before the next boundary, so a
     * part counts only if another boundary line follows it. A part's name comes from its
     * name="..." header; a repeated name keeps the last part. next + 2 skips that CRLF, so pos
     * lands on the next --boundary.
     */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
            if (next < 0) break;
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next));
            pos = next + 2;
        }
        return parts;
    }

    /**
     * Plain byte search from from onwards; gives -1 when not found or when what is longer than b.
     */
    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- api host ----

    JsonElement api(String route, Map<String, String> p) {
        Account a;
        switch (route) {
            case "P/2af72f100c356273": { // start-up config
                JsonObject r = reply(0, "");
                r.addProperty("v", version);
                r.addProperty("wp", data.get("wp").getAsString());
                r.addProperty("qp", data.get("qp").getAsString());
                r.addProperty("fl", FLAGS);
                return r;
            }
            // t defaults to 0: u is then a phone; for t 1 and t 2 it is a user id. Any other t, or
            // a t 2 account with nothing bound, gives a null stored value and so REJECTED.
            case "P/d56b699830e77ba5": { // login: t 0 account + hash, 1 user id + stored hash, 2 user id + bound token
                String t = p.getOrDefault("t", "0"), w = p.get("w");
                if (t.equals("0")) {
                    a = account(p.get("u"));
                    if (a == null) return reply(-1, NO_USER);
                    if (!Objects.equals(a.pwd, w)) return reply(-1, "密码错误，请重新输入");
                } else {
                    a = user(p);
                    String stored = a == null ? null : t.equals("1") ? a.pwd : t.equals("2") ? a.bound : null;
                    if (stored == null || !stored.equals(w)) return reply(REJECTED, "登录信息已失效，请重新登录");
                }
                // A missing or non-numeric c is 0, which login treats as an unknown category.
                return login(a, toInt(p.get("c")));
            }
            case "P/6df07c93adac8f3b": { // register with phone, SMS code and password hash
                String phone = p.get("n");
                if (phone == null || account(phone) != null) return reply(-1, "该手机号已注册，请直接登录");
                if (!useCode(phone, "1", p.get("y"))) return reply(-1, "验证码错误或已过期");
                a = addAccount(phone, p.get("w"));
                // An unknown category id leaves cid 0.
                if (categories.containsKey(toInt(p.get("c")))) a.cid = toInt(p.get("c"));
                return login(a, a.cid);
            }
            // The account is looked up before the format check; a null phone finds none, so the
            // check below still refuses it.
            case "P/13c0781dba49919e": { // send SMS code
                String phone = p.get("n"), t = p.getOrDefault("t", "");
                Account owner = account(phone);
                int uid = 0;
                if (phone == null || !phone.matches("\\d{11}")) return reply(-1, "手机号格式不正确");
                // Purpose 2 (reset) needs a registered phone; 1 (register) and 3 (change) need an
                // unused one, and 3 also needs a valid u. Only a reset answers with the owner's id
                // in u; the others send 0.
                if (t.equals("2")) {
                    if (owner == null) return reply(-1, "该手机号尚未注册");
                    uid = owner.id;
                } else if (t.equals("1") || t.equals("3")) {
                    if (owner != null) return reply(-1, "该手机号已被使用");
                    if (t.equals("3") && user(p) == null) return reply(-1, NO_USER);
                } else {
                    return reply(-1, "参数错误");
                }
                // Six digits with leading zeros, so a draw of 42 is sent as 000042. A new code
                // replaces any earlier one for the phone.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, new Object[]{code, t, System.currentTimeMillis(), false});
                System.out.println("[sms] to " + phone + ": " + code);
                JsonObject r = reply(0, "验证码已发送");
                r.addProperty("u", uid);
                return r;
            }
            case "P/4410b3a84ff70ee8": // reset password with SMS code
                // The code is checked against the account's own phone; an account without one
                // cannot reset.
                a = user(p);
                if (a == null) return reply(-1, NO_USER);
                if (a.phone == null || !useCode(a.phone, "2", p.get("y"))) return reply(-1, "验证码错误或已过期");
                a.pwd = p.get("w");
                return reply(0, "密码已重置，请重新登录");
            case "P/2cde15bdeda0715e": // WeChat login
            case "G/2cde15bdeda0715e": // WeChat bind
                // the auth code can only be redeemed with WeChat's server, which does not exist here
                return reply(-1, "微信授权已失效，请重试");
            case "P/c4ef352f74e502ef": { // category list
                a = user(p);
                JsonObject r = reply(0, "");
                // The account's chosen category if it has one, else the default from data.json.
                r.addProperty("cid", a != null && a.cid != 0 ? a.cid : data.get("cid").getAsInt());
                r.add("items", data.get("categories"));
                return r;
            }
            case "G/c4ef352f74e502ef": // chosen category
                a = user(p);
                // An unknown category or user is ignored, and the reply is still r 0.
                if (a != null && categories.containsKey(toInt(p.get("c")))) a.cid = toInt(p.get("c"));
                return reply(0, "");
            case "P/a5531fbe06313d56": { // news of a category (bare array)
                JsonArray l = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("news")) {
                    int c = e.getAsJsonObject().get("c").getAsInt();
                    // News filed under category 0 is listed for every category.
                    if (c == 0 || c == toInt(p.get("c"))) l.add(e);
                }
                return l;
            }
            case "P/3c095b3d7ecf41ad": { // avatar upload key and token
                a = user(p);
                if (a == null) return reply(-1, NO_USER);
                // For user 10001's first upload: name 10001-1, key a/10001-1.jpg.
                String name = a.id + "-" + ++nextUpload, key = "a/" + name + ".jpg", token = token();
                uploads.put(token, new Object[]{key, name, a.id});
                JsonObject r = reply(0, "");
                r.addProperty("k", key);
                r.addProperty("f", name);
                r.addProperty("t", token);
                return r;
            }
            case "P/3c3662bcb661d6de": // gender
                a = user(p);
                if (a == null) return reply(-1, NO_USER);
                a.gender = toInt(p.get("s"));
                return reply(0, "修改成功");
            default:
                break;
        }
        // every other call sends at, checked against u
        a = user(p);
        if (a == null || a.token == null || !a.token.equals(p.get("at"))) {
            return AUTHED.contains(route) ? reply(BAD_TOKEN, "登录已失效，请重新登录") : null;
        }
        // Most of the calls below read p as a product id; a missing p is 0.
        int product = toInt(p.get("p"));
        switch (route) {
            case "P/e80674170aae0390": // nickname
                a.nick = p.get("n");
                return reply(0, "昵称修改成功");
            case "P/4c212864bb3ca0fe": // password change (old and new hashes)
                if (!Objects.equals(a.pwd, p.get("v1"))) return reply(-1, "当前密码不正确");
                a.pwd = p.get("v2");
                return reply(0, "密码修改成功");
            case "P/9f93ce93d450ce0e": // change phone with SMS code
            case "G/8a368eed7a3237db": { // bind phone with password
                String phone = p.get("v");
                Account owner = account(phone);
                // A phone the same account already holds may be set again.
                if (owner != null && owner != a) return reply(-1, "该手机号已被使用");
                if (route.startsWith("P")) {
                    if (!useCode(phone, "3", p.get("c"))) return reply(-1, "验证码错误或已过期");
                } else {
                    a.pwd = p.get("p");
                }
                a.phone = phone;
                return reply(0, "手机号绑定成功");
            }
            case "P/00a2f916b02a954a": // deactivate
                // Only the account goes; its orders, notes and stored avatars remain.
                accounts.remove(a.id);
                return reply(0, "账号已注销");
            case "P/7b3e0c5a91d24f68": // question bank of a category
                return bank(toInt(p.get("c")));
            case "P/0a5e51dff933c243": { // question bodies, analysis only with the product
                // A paid reply has r 1 and includes j, the analysis. Ids are comma-separated, and
                // ids with no question are skipped.
                boolean paid = a.products.contains(product);
                JsonArray l = new JsonArray();
                for (String id : p.getOrDefault("q", "").split(",")) {
                    JsonObject q = questions.get(toInt(id.trim()));
                    if (q != null) l.add(question(q, paid));
                }
                JsonObject r = reply(paid ? 1 : 0, paid ? "" : "开通题库VIP后可查看名师解析");
                r.add("l", l);
                return r;
            }
            case "P/72eafef8ea44675e": { // paper list (all papers, only when the app's list version is old); r 1 = product owned
                boolean paid = a.products.contains(product);
                JsonArray l = new JsonArray();
                // The newest version over all papers. An app sending v 3 when the newest is 5 gets
                // the list; one sending 5 gets only r, m and v.
                int v = 0;
                for (JsonObject paper : papers.values()) {
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"i", "s", "t", "n", "d", "p"}) row.add(k, paper.get(k));
                    l.add(row);
                    v = Math.max(v, paper.get("v").getAsInt());
                }
                // The message is chosen by the product's last digit, matching the t term of
                // productOf: 0 for past papers, else pre-exam.
                JsonObject r = reply(paid ? 1 : 0, paid ? "" : product % 10 == 0 ? "购买后可练习历年真题" : "购买后可练习考前押题");
                r.addProperty("v", v);
                if (toInt(p.get("v")) != v) r.add("l", l);
                return r;
            }
            case "P/49bf7bee2f81cd90": { // one paper
                // Here p is a paper id; ownership is checked against the product that productOf
                // derives from the paper.
                JsonObject paper = papers.get(product);
                if (paper == null) return reply(-1, "试卷不存在");
                if (!a.products.contains(productOf(paper))) return reply(-1, "购买后可练习本试卷");
                return paper(paper);
            }
            case "P/e1f04a7c3b9d5286": { // smart-paper template: r 1 locked, 0 template, 2 random paper
                if (!a.products.contains(product)) return reply(1, "智能组卷尚未解锁");
                // product % 1000 / 10 recovers the subject id: product 2031 gives 31 / 10 = 3. The
                // template goes back as JSON text in m.
                JsonObject tpl = data.getAsJsonObject("templates").getAsJsonObject(String.valueOf(product % 1000 / 10));
                return tpl == null ? reply(2, "本科目暂不支持智能组卷") : reply(0, tpl.toString());
            }
            case "P/6468eb94f7eb1ddf": // question correction
                corrections.add(new LinkedHashMap<>(p));
                return reply(0, "感谢纠错，我们会尽快核实");
            case "P/9a6b3c1d5e7f2048": // note on a question; an absent or empty note removes it
                // One note per user and question: any earlier one is dropped before the new one is
                // stored.
                notes.removeIf(n -> Objects.equals(n.get("u"), p.get("u")) && Objects.equals(n.get("q"), p.get("q")));
                if (!p.getOrDefault("n", "").isEmpty()) notes.add(new LinkedHashMap<>(p));
                return reply(0, "");
            case "P/2f5e8a0c7d1b4963": // feedback
                feedback.add(new LinkedHashMap<>(p));
                return reply(0, "感谢你的反馈，我们会尽快处理");
            case "P/f5bf48aa40cad789": { // product info
                JsonObject pr = products.get(product);
                if (pr == null) return reply(-1, "商品不存在");
                JsonObject r = reply(0, "");
                // Every field of the product entry is copied into the reply.
                for (Map.Entry<String, JsonElement> e : pr.entrySet()) r.add(e.getKey(), e.getValue());
                return r;
            }
            case "P/70a17ffa722a3985": { // new order: an unpaid store, nothing ever marks it paid
                JsonObject pr = products.get(product);
                if (pr == null) return reply(-1, "商品不存在");
                // A product already granted is refused with r 1, and no order is made.
                if (a.products.contains(product)) return reply(1, "你已开通该服务，无需重复购买");
                int type = toInt(p.get("t"));
                Order o = new Order();
                // With two orders already stored, this id is 100000000003.
                o.id = 100000000000L + orders.size() + 1;
                o.user = a.id;
                o.product = product;
                o.type = type;
                o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                String payData = payData(o, pr);
                // Types without a channel in payData are refused, and the order is not stored.
                if (payData == null) return reply(-1, "暂不支持此支付方式，请改用其他方式支付");
                orders.add(o);
                JsonObject r = reply(0, "");
                r.addProperty("orderId", o.id);
                r.addProperty("payType", type);
                r.addProperty("payData", payData);
                return r;
            }
            case "P/b84f1d6e3a0c5927": { // my orders, newest first
                JsonArray l = new JsonArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    // Orders are stored oldest first, so walking backwards lists the newest first.
                    if (o.user != a.id) continue;
                    JsonObject pr = products.get(o.product), row = new JsonObject();
                    row.addProperty("i", o.id);
                    row.add("n", pr.get("n"));
                    row.add("p", pr.get("p"));
                    row.addProperty("d", o.date);
                    row.addProperty("z", o.paid ? 1 : 0);
                    l.add(row);
                }
                JsonObject r = reply(0, "");
                r.add("l", l);
                return r;
            }
            case "P/d3a9c7e15f0b2846": { // order status
                long id = toLong(p.get("o"));
                for (Order o : orders) {
                    // r 1 paid, 0 unpaid; an order of another user reads as not found.
                    if (o.id == id && o.user == a.id) return o.paid ? reply(1, "") : reply(0, "订单尚未支付");
                }
                return reply(-1, "订单不存在");
            }
            default:
                return null;
        }
    }


    /** The session answer; tv is the bank version of the category the app is on (else the account's). */
    JsonObject login(Account a, int cid) {
        a.token = token();
        JsonObject r = reply(0, "");
        r.addProperty("i", a.id);
        r.addProperty("t", a.token);
        r.addProperty("n", a.nick);
        r.addProperty("a", a.avatar);
        r.addProperty("iw", a.bound);
        r.addProperty("mo", a.phone == null ? 0 : toLong(a.phone));
        r.addProperty("s", a.gender);
        r.addProperty("c", a.cid);
        JsonObject c = categories.get(categories.containsKey(cid) ? cid : a.cid);
        r.addProperty("tv", c == null ? 0 : c.get("extra").getAsInt());
        return r;
    }

    /**
     * A code passes only for the purpose it was sent for, with the exact value, unused and within
     * 10 minutes (600000 ms) of sending. Success marks it used, so a second try fails; a null code
     * never matches.
     */
    boolean useCode(String phone, String purpose, String code) {
        Object[] c = codes.get(phone);
        if (c == null || !c[1].equals(purpose) || !c[0].equals(code) || (Boolean) c[3]
                || System.currentTimeMillis() - (Long) c[2] > 10 * 60 * 1000) return false;
        c[3] = true;
        return true;
    }

    /** Tables n (subject rows l=0, chapters l>0), t (question rows) and m (materials) of one category. */
    JsonObject bank(int cid) {
        JsonArray n = new JsonArray(), q = new JsonArray(), m = new JsonArray();
        int row = 0;
        for (JsonObject s : subjects.values()) {
            if (s.get("c").getAsInt() != cid) continue;
            int sid = s.get("i").getAsInt();
            n.add(node(++row, sid, 0, 0, s.get("n").getAsString(), count(sid, 0, Integer.MAX_VALUE)));
            for (JsonElement e : s.getAsJsonArray("ch")) {
                int code = e.getAsJsonArray().get(0).getAsInt();
                int size = code % 1000000 == 0 ? 1000000 : code % 10000 == 0 ? 10000 : 100;
                int level = size == 1000000 ? 1 : size == 10000 ? 2 : 3;
                n.add(node(++row, sid, code, level, e.getAsJsonArray().get(1).getAsString(), count(sid, code, code + size)));
            }
            for (JsonObject d : questions.values()) {
                if (d.get("s").getAsInt() != sid) continue;
                JsonObject r = new JsonObject();
                for (String k : new String[]{"i", "s", "e", "p"}) r.add(k, d.get(k));
                // 0 marks a question without material.
                r.addProperty("m", d.has("m") ? d.get("m").getAsInt() : 0);
                // a material's questions are filed under the material's type (7, 8): smart-paper sections of
                // types 1-6 pick by t, those of 7/8 by material, so no question lands in both; bodies keep their own t
                r.add("t", d.has("m") ? materials.get(d.get("m").getAsInt()).get("t") : d.get("t"));
                q.add(r);
            }
            for (JsonObject d : materials.values()) {
                if (d.get("s").getAsInt() != sid) continue;
                JsonObject r = new JsonObject();
                for (String k : new String[]{"i", "s", "t", "y", "n"}) r.add(k, d.get(k));
                m.add(r);
            }
        }
        JsonObject r = new JsonObject();
        // The category's extra value, which login also sends as tv; 0 for an unknown category.
        r.addProperty("v", categories.containsKey(cid) ? categories.get(cid).get("extra").getAsInt() : 0);
        r.add("n", n);
        r.add("q", q);
        r.add("m", m);
        return r;
    }

    /**
     * o copies i, so display order equals row number.
     */
    static JsonObject node(int i, int s, int e, int l, String name, int t) {
        JsonObject r = new JsonObject();
        r.addProperty("i", i);
        r.addProperty("s", s);
        r.addProperty("e", e);
        r.addProperty("l", l);
        r.addProperty("o", i);
        r.addProperty("n", name);
        r.addProperty("t", t);
        return r;
    }

    /**
     * Counts questions of the subject whose e lies in [from, to).
     */
    int count(int sid, int from, int to) {
        int c = 0;
        for (JsonObject d : questions.values()) {
            int e = d.get("e").getAsInt();
            if (d.get("s").getAsInt() == sid && e >= from && e < to) c++;
        }
        return c;
    }

    /** A question body as the screens read it: options "0text" (leading 0 = plain text), m = material text. */
    JsonObject question(JsonObject d, boolean analysis) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"i", "t", "e", "q", "o", "a"}) r.add(k, d.get(k).deepCopy());
        JsonObject material = d.has("m") ? materials.get(d.get("m").getAsInt()) : null;
        r.addProperty("m", material == null ? "" : material.get("x").getAsString());
        if (analysis) r.add("j", d.get("j"));
        return r;
    }

    /** A paper: a header entry (t 0, q name, a description, s points per right option) before each section. */
    JsonObject paper(JsonObject paper) {
        JsonArray l = new JsonArray();
        float total = 0;
        int count = 0;
        for (JsonElement se : paper.getAsJsonArray("l")) {
            JsonObject sec = se.getAsJsonObject(), head = new JsonObject();
            head.addProperty("i", 0);
            head.addProperty("t", 0);
            head.add("q", sec.get("n"));
            head.add("a", sec.get("a"));
            head.add("s", sec.get("s"));
            head.add("o", new JsonArray());
            l.add(head);
            for (JsonElement qe : sec.getAsJsonArray("q")) {
                JsonObject q = question(questions.get(qe.getAsJsonArray().get(0).getAsInt()), true);
                q.add("s", qe.getAsJsonArray().get(1));
                total += qe.getAsJsonArray().get(1).getAsFloat();
                count++;
                l.add(q);
            }
        }
        JsonObject r = new JsonObject();
        r.add("n", paper.get("n"));
        r.add("t", paper.get("t"));
        r.add("d", paper.get("d"));
        r.addProperty("s", total);
        r.addProperty("c", count);
        r.add("l", l);
        return r;
    }

    /** cid*1000 + sid*10 (+1 for pre-exam papers). */
    int productOf(JsonObject paper) {
        int sid = paper.get("s").getAsInt();
        return subjects.get(sid).get("c").getAsInt() * 1000 + sid * 10 + paper.get("t").getAsInt();
    }

    /** What each pay channel hands the app; every order stays unpaid. */
    String payData(Order o, JsonObject pr) {
        long now = System.currentTimeMillis() / 1000;
        String nonce = token(), price = pr.get("p").getAsString(), s;
        switch (o.type) {
            case 1: // Alipay order string
                s = "out_trade_no=\"" + o.id + "\"&subject=\"" + pr.get("n").getAsString() + "\"&total_fee=\"" + price
                        + "\"&notify_url=\"http://" + API + "/notify\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
                return s + "&sign=\"" + hex(s.getBytes(StandardCharsets.UTF_8)) + "\"&sign_type=\"RSA\"";
            case 2: // WeChat app pay
                s = "appId=" + data.get("wp").getAsString() + "&partnerId=1900000109&prepayId=wx" + o.id
                        + "&packageValue=Sign=WXPay&nonceStr=" + nonce + "&timeStamp=" + now;
                return s + "&sign=" + hex(s.getBytes(StandardCharsets.UTF_8));
            case 3: // WeChat scan pay (QR content)
                return "weixin://wxpay/bizpayurl?pr=" + nonce.substring(0, 12);
            case 7: // QQ scan pay (QR content)
                return "https://qpay.qq.com/qr/" + nonce.substring(0, 12);
            case 4: // page shared to a WeChat friend who pays
                return "http://app.example/pay/" + o.id + ".htm";
            case 6: // QQ wallet pay
                s = "appId=" + data.get("qp").getAsString() + "&serialNumber=" + o.id + "&tokenId=" + nonce
                        + "&nonce=" + token() + "&timeStamp=" + now + "&bargainorId=1900000109";
                return s + "&sig=" + hex(s.getBytes(StandardCharsets.UTF_8)) + "&sigType=HMAC-SHA1";
            default:
                return null;
        }
    }

    /**
     * A missing or non-numeric u reads as 0, and no account has id 0 because ids start at 10001.
     */
    Account user(Map<String, String> p) {
        return accounts.get(toInt(p.get("u")));
    }

    /**
     * The common answer shape: result code r and message m.
     */
    static JsonObject reply(int r, String m) {
        JsonObject o = new JsonObject();
        o.addProperty("r", r);
        o.addProperty("m", m);
        return o;
    }

    /**
     * hex of 16 random bytes is 40 hex chars; the first 32 are kept.
     */
    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b).substring(0, 32);
    }

    /**
     * Gives the SHA-1 digest of the bytes as 40 lowercase hex chars, not the bytes themselves in
     * hex.
     */
    static String hex(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null is caught as a NullPointerException, so null, blank and non-numeric input all give 0.
     */
    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Same rules as toInt: null or non-numeric input gives 0.
     */
    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
