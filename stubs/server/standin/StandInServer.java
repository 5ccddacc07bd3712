// Stand-in (test double) for the app's server (/ballq/...) and the ad server (api.adserver.example); it is NOT the real servers.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.net.ssl.*;

/**
 * In-memory HTTP stand-in: the app's /ballq API, the ad server's splash / reward video / list ad
 * endpoints, the ad tracker URLs, article pages and a few placeholder files. Data comes from
 * seed.json and files/ in the folder named by the system property standin.dir (default stubs/server).
 * The ad endpoints answer only over HTTPS, as the ad host api.adserver.example: a CONNECT proxy hands that host's
 * connections to a TLS side whose certificate is made with keytool at start and trusted by this JVM alone.
 */
public class StandInServer {
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String[] TRACKER_TYPES = {"show", "click", "deeplink", "downstart", "downend", "installstart"};
    private static final List<String> AD_KINDS = Arrays.asList("web", "app", "apk", "none", "error");
    private static final String AD_HOST = "api.adserver.example";
    private static StandInServer instance;

    private final Path dir = Paths.get(System.getProperty("standin.dir", "stubs/server"));
    private final Random random = new SecureRandom();
    private final Map<String, List<String>> trackers = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket proxy;
    private final SSLContext tlsContext;
    private final ExecutorService tunnels = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-tunnel");
        t.setDaemon(true);
        return t;
    });
    private final String root;
    private volatile String adKind = "web";
    private volatile String lastAdRequest;
    private volatile String failNext;
    // Guarded by this:
    private List<JSONObject> users, categories, infos, comments, assists, collections, histories;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();

    private StandInServer(String host, int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        root = "http://" + host + ":" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        tlsContext = adHostTls();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext));
        tls.createContext("/", this::handle);
        tls.setExecutor(Executors.newFixedThreadPool(2));
        tls.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        tunnels.execute(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    tunnels.execute(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** A key and self-signed certificate for AD_HOST made by the JDK's keytool, used to serve and to trust. */
    private static SSLContext adHostTls() throws IOException {
        Path store = Files.createTempDirectory("standin").resolve("adhost.p12");
        store.getParent().toFile().deleteOnExit();
        store.toFile().deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "standin",
                    "-alias", "adhost", "-keyalg", "EC", "-dname", "CN=" + AD_HOST, "-ext", "SAN=dns:" + AD_HOST,
                    "-validity", "7").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
            km.init(keys, "standin".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
            tm.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** One proxy connection: a CONNECT to AD_HOST:443 is piped to the TLS side; anything else is refused. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            OutputStream out = c.getOutputStream();
            // Unlike a general CONNECT proxy, which opens a tunnel to whatever host the request
            // names, this one accepts only AD_HOST on port 443 and pipes it to the local TLS side
            // rather than out to the network; every other target gets 403 and the connection
            // closes.
            if (!head.toString("ISO-8859-1").startsWith("CONNECT " + AD_HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(UTF8));
                return;
            }
            try (Socket side = new Socket("127.0.0.1", tls.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF8));
                out.flush();
                Future<?> up = tunnels.submit(() -> pipe(in, side));
                pipe(side.getInputStream(), c);
                up.get();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private static Void pipe(InputStream from, Socket to) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = from.read(buffer)) != -1; ) {
            to.getOutputStream().write(buffer, 0, n);
            to.getOutputStream().flush();
        }
        to.shutdownOutput();
        return null;
    }

    /** Starts the one server of this JVM (later calls return it) and points the app and Java's HTTP proxy at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer("127.0.0.1", 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("url.root", instance.root);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
            // HTTPS through the stand-in's proxy, which serves the ad host and refuses the rest, so no request leaves.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(instance.proxy.getLocalPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(instance.tlsContext.getSocketFactory());
        }
        return instance;
    }

    /** Runs the server alone: args = [port (default 8088)] [bind address (default 127.0.0.1)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        System.out.println("Stand-in server running at " + new StandInServer(host, port).root());
    }

    public String root() {
        return root;
    }

    /** Reloads seed.json and forgets tokens, SMS codes, tracker calls, the last ad request and failNext; ads answer "web". */
    public synchronized void reset() {
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(dir.resolve("seed.json")), UTF8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users = list(seed, "users");
        categories = list(seed, "categories");
        infos = list(seed, "infos");
        comments = list(seed, "comments");
        assists = list(seed, "assists");
        collections = list(seed, "collections");
        histories = list(seed, "histories");
        tokens.clear();
        smsCodes.clear();
        trackers.values().forEach(List::clear);
        lastAdRequest = null;
        failNext = null;
        adKind = "web";
    }

    /** The next call to this path answers HTTP 500, as a failed request. */
    public void failNext(String path) {
        failNext = path;
    }

    /** What the ad endpoints answer: "web", "app" (deeplink and download), "apk" (download only), "none" or "error". */
    public void useAd(String kind) {
        if (!AD_KINDS.contains(kind)) throw new IllegalArgumentException("ad kind must be one of " + AD_KINDS);
        adKind = kind;
    }

    /** The raw (undecoded) path?query of each call to /track/TYPE, in order; a live thread-safe list. */
    public List<String> trackerCalls(String type) {
        return trackers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
    }

    public String lastAdRequest() {
        return lastAdRequest;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + path);
            String body = new String(ex.getRequestBody().readAllBytes(), UTF8);
            if (path.equals(failNext)) {
                failNext = null;
                ex.sendResponseHeaders(500, -1);
            } else if (path.startsWith("/ballq/")) {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(body, p);
                JSONObject r = ballq(path.substring("/ballq/".length()), p);
                String code = r.getString("code");
                send(ex, "401".equals(code) || "404".equals(code) ? Integer.parseInt(code) : 200, JSON_TYPE, r.toJSONString());
            } else if (ex instanceof HttpsExchange && (path.startsWith("/ad/v2/") || path.startsWith("/v1/") || path.startsWith("/yz/v1/"))) {
                lastAdRequest = body;
                String kind = adKind;
                if ("error".equals(kind)) ex.sendResponseHeaders(500, -1);
                else send(ex, 200, JSON_TYPE, ad(kind).toJSONString());
            } else if (path.startsWith("/track/")) {
                String type = path.substring("/track/".length());
                String query = ex.getRequestURI().getRawQuery();
                List<String> calls = trackerCalls(type);
                int n;
                synchronized (calls) {
                    calls.add(ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
                    n = calls.size();
                }
                System.out.println("tracker " + type + ": " + n);
                send(ex, 200, JSON_TYPE, ok(null).toJSONString());
            } else if (path.equals("/landing")) {
                send(ex, 200, "text/html; charset=utf-8", html("广告落地页", "<p>这是替身广告服务器的落地页。</p>"));
            } else if (path.startsWith("/page/")) {
                JSONObject info;
                synchronized (this) {
                    info = find(infos, "id", toInt(path.substring("/page/".length()), -1));
                }
                if (info == null) send(ex, 404, "text/html; charset=utf-8", html("404", ""));
                else send(ex, 200, "text/html; charset=utf-8", html(info.getString("name"), info.getString("text")));
            } else if (path.startsWith("/files/")) {
                Path files = dir.resolve("files").toAbsolutePath().normalize();
                Path f = files.resolve(path.substring("/files/".length())).normalize();
                if (!f.startsWith(files) || !Files.isRegularFile(f)) {
                    send(ex, 404, JSON_TYPE, fail("404", "no such file").toJSONString());
                } else {
                    send(ex, 200, mime(f.getFileName().toString()), Files.readAllBytes(f));
                }
            } else {
                send(ex, 404, JSON_TYPE, fail("404", "unknown path").toJSONString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON_TYPE, fail("500", String.valueOf(e)).toJSONString());
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- the app's server

    private synchronized JSONObject ballq(String op, Map<String, String> p) {
        String token = p.containsKey("otoken") ? p.get("otoken") : p.getOrDefault("userId", "");
        Integer uid = tokens.get(token);
        JSONObject user = uid == null ? null : find(users, "id", uid);
        int infoId = toInt(p.getOrDefault("infoId", p.get("id")), -1);
        JSONObject info = find(infos, "id", infoId);
        String phone = p.getOrDefault("phone", "");
        switch (op) {
            case "user/sendSms": {
                if (phone.isEmpty()) return fail("500", "请输入手机号");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return ok(null);
            }
            case "user/register": {
                String pwd = p.getOrDefault("pwd", ""), sms = p.getOrDefault("smsCode", "");
                JSONObject u = find(users, "phone", phone);
                if (sms.isEmpty()) {
                    if (u == null || !pwd.equals(u.getString("pwd"))) return fail("500", "手机号或密码错误");
                } else {
                    if (!sms.equals(smsCodes.get(phone))) return fail("500", "验证码错误");
                    if (u != null) return fail("500", "该手机号已注册");
                    if (phone.isEmpty() || pwd.isEmpty()) return fail("500", "手机号和密码不能为空");
                    int id = users.stream().mapToInt(x -> x.getIntValue("id")).max().orElse(0) + 1;
                    u = obj("id", id, "phone", phone, "pwd", pwd,
                            "name", "用户" + phone.substring(Math.max(0, phone.length() - 4)), "photo", "");
                    users.add(u);
                }
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, u.getIntValue("id"));
                return ok(obj("otoken", newToken, "name", u.getString("name"), "phone", u.getString("phone")));
            }
            case "user/getUser": {
                if (user == null) return fail("401", "请先登录");
                int id = user.getIntValue("id");
                return ok(obj("id", String.valueOf(id), "name", user.getString("name"), "phone", user.getString("phone"),
                        "photo", abs(user.getString("photo")),
                        "assist", String.valueOf(count(assists, "userId", id)),
                        "comment", String.valueOf(count(comments, "userId", id)),
                        "collection", String.valueOf(count(collections, "userId", id)),
                        "history", String.valueOf(count(histories, "userId", id))));
            }
            case "category/getInfoCategory":
                return ok(new JSONArray(categories.stream().map(c -> (Object) obj("id", c.getIntValue("id"), "name", c.getString("name")))
                        .collect(Collectors.toList())));
            case "info/getInfoByCategory": {
                int category = toInt(p.get("category"), -1);
                return ok(infoPage(i -> i.getIntValue("category") == category, p));
            }
            case "info/getInfoVideo":
                return ok(infoPage(i -> "1".equals(i.getString("type")), p));
            case "info/getInfoById": {
                if (info == null) return fail("404", "没有这篇文章");
                JSONObject r = item(info);
                r.put("assist", count(assists, "infoId", infoId));
                r.put("comment", count(comments, "infoId", infoId));
                r.put("u_collect", user != null && indexOf(collections, infoId, uid) >= 0);
                r.put("u_assist", user != null && indexOf(assists, infoId, uid) >= 0);
                return ok(r);
            }
            case "comment/getCommentByInfo": {
                List<JSONObject> list = new ArrayList<>(comments);
                Collections.reverse(list); // newest first, also among equal times
                list.removeIf(c -> c.getIntValue("infoId") != infoId);
                list.sort(Comparator.comparing((JSONObject c) -> c.getString("createTime")).reversed());
                int row = toInt(p.get("row"), 10);
                JSONArray result = new JSONArray();
                for (JSONObject c : slice(list, (toInt(p.get("page"), 1) - 1) * row, row)) {
                    JSONObject u = find(users, "id", c.getIntValue("userId"));
                    result.add(obj("userName", u == null ? "" : u.getString("name"), "userPhoto", u == null ? "" : abs(u.getString("photo")),
                            "comment", c.getString("comment"), "createTime", c.getString("createTime")));
                }
                return ok(result);
            }
            case "comment/saveComment":
            case "comment/saveAssist":
            case "comment/saveCollection":
            case "comment/saveHistory":
                if (user == null) return fail("401", "请先登录");
                if (info == null) return fail("404", "没有这篇文章");
                return save(op.substring("comment/save".length()), infoId, uid, p.getOrDefault("comment", ""));
            default:
                return fail("404", "unknown endpoint");
        }
    }

    private JSONObject save(String what, int infoId, int uid, String comment) {
        if (what.equals("Comment")) {
            if (comment.trim().isEmpty()) return fail("500", "评论不能为空");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            comments.add(obj("infoId", infoId, "userId", uid, "comment", comment, "createTime", now));
            return ok(null);
        }
        List<JSONObject> rel = what.equals("Assist") ? assists : what.equals("Collection") ? collections : histories;
        int at = indexOf(rel, infoId, uid);
        if (what.equals("History")) {
            if (at < 0) rel.add(obj("infoId", infoId, "userId", uid));
            return ok(null);
        }
        if (at >= 0) rel.remove(at);
        else rel.add(obj("infoId", infoId, "userId", uid));
        return ok(obj("state", at < 0, "count", count(rel, "infoId", infoId)));
    }

    private JSONArray infoPage(Predicate<JSONObject> filter, Map<String, String> p) {
        List<JSONObject> list = infos.stream().filter(filter)
                .sorted(Comparator.comparing((JSONObject i) -> i.getString("createTime")).thenComparing(i -> i.getIntValue("id")).reversed())
                .collect(Collectors.toList());
        int size = toInt(p.get("s"), 10);
        JSONArray result = new JSONArray();
        for (JSONObject i : slice(list, toInt(p.get("n"), 0) * size, size)) result.add(item(i));
        return result;
    }

    private JSONObject item(JSONObject info) {
        int id = info.getIntValue("id");
        boolean video = "1".equals(info.getString("type"));
        return obj("id", String.valueOf(id), "name", info.getString("name"), "pic", abs(info.getString("pic")),
                "type", info.getString("type"), "text", info.getString("text"),
                "comment", String.valueOf(count(comments, "infoId", id)), "assist", String.valueOf(count(assists, "infoId", id)),
                "createTime", info.getString("createTime"), "url", video ? abs(info.getString("url")) : root + "/page/" + id);
    }

    // ---------------------------------------------------------------- the ad server

    private JSONObject ad(String kind) {
        if ("none".equals(kind)) return obj("code", 1, "ads", new JSONArray());
        JSONArray trackerList = new JSONArray();
        for (String t : TRACKER_TYPES) {
            // Placeholders only where the app fills them: location in show, click and deeplink; the tap in the last two.
            String url = root + "/track/" + t;
            if (t.equals("show") || t.equals("click") || t.equals("deeplink")) url += "?lat={LATITUDE}&lon={LONGITUDE}";
            if (t.equals("click") || t.equals("deeplink")) url += "&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__";
            trackerList.add(obj("type", t, "urls", arr(url)));
        }
        JSONObject ad = obj("imgs", arr(root + "/files/ad.png"), "txts", arr("省钱理财好帮手"),
                "video", obj("videourl", root + "/files/ad.mp4", "coverurl", root + "/files/ad.png"), "trackers", trackerList);
        if ("app".equals(kind) || "apk".equals(kind)) {
            if ("app".equals(kind)) ad.put("deeplink", "standin://open?lat={LATITUDE}&lon={LONGITUDE}");
            ad.put("download", obj("apppackage", "com.standin.adapp", "downloadurl", root + "/files/app.apk"));
            ad.put("clickurl", root + "/files/app.apk");
        } else {
            ad.put("clickurl", root + "/landing?dx=__DOWN_X__&dy=__DOWN_Y__");
        }
        return obj("code", 0, "ads", arr(ad));
    }

    // ---------------------------------------------------------------- helpers

    private String abs(String url) {
        return url == null || url.isEmpty() ? "" : url.startsWith("/") ? root + url : url;
    }

    private static JSONObject ok(Object result) {
        return result == null ? obj("code", "200") : obj("code", "200", "data", obj("result", result));
    }

    private static JSONObject fail(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONArray arr(Object... items) {
        return new JSONArray(new ArrayList<>(Arrays.asList(items)));
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        JSONArray a = seed.getJSONArray(key);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject find(List<JSONObject> list, String key, Object value) {
        for (JSONObject o : list) if (String.valueOf(value).equals(o.getString(key))) return o;
        return null;
    }

    private static int count(List<JSONObject> list, String key, int value) {
        return (int) list.stream().filter(o -> o.getIntValue(key) == value).count();
    }

    private static int indexOf(List<JSONObject> rel, int infoId, int userId) {
        for (int i = 0; i < rel.size(); i++) {
            if (rel.get(i).getIntValue("infoId") == infoId && rel.get(i).getIntValue("userId") == userId) return i;
        }
        return -1;
    }

    private static <T> List<T> slice(List<T> list, int from, int size) {
        from = Math.max(0, from);
        return from >= list.size() || size <= 0 ? Collections.emptyList() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF8));
        }
    }

    private static String html(String title, String bodyHtml) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1>"
                + bodyHtml + "</body></html>";
    }

    private static String mime(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
