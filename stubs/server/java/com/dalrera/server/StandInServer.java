/*
 * Stand-in for the app's server (which can't be had): a plain JDK HTTP server keeping its state in
 * memory, seeded from seed.json. It speaks the main form of dt.http.DefaultHttpUtils (a form POST of
 * method + params + token, time, appkey, sign to one URL, answered {result, info, rsObj}) and the
 * base64 picture upload, and serves uploads and the update package back by URL. Each group of
 * methods lives in its own *Endpoints class.
 */
package com.dalrera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    /** One answer: result code ("1" success), message and data. */
    public static class Reply {
        final String result;
        final String info;
        final Object rsObj;

        Reply(String result, String info, Object rsObj) {
            this.result = result;
            this.info = info;
            this.rsObj = rsObj;
        }
    }

    public static Reply ok(Object rsObj) {
        return new Reply("1", "操作成功", rsObj);
    }

    public static Reply fail(String info) {
        return new Reply("2", info, null);
    }

    /** One call: its parameters and, for methods that need a login, the caller's carrier record. */
    public static class Call {
        public final Map<String, String> params;
        public final JSONObject user;

        Call(Map<String, String> params, JSONObject user) {
            this.params = params;
            this.user = user;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        /** The bytes of a file part (readParams gives them as base64). */
        public byte[] bytes(String key) {
            return Base64.getDecoder().decode(get(key));
        }
    }

    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    /** An endpoint of the old form: it answers the raw JSON its callers read their own keys from. */
    public interface OldEndpoint {
        JSONObject handle(Call call) throws Exception;
    }

    private static class Method {
        final boolean needsLogin;
        final Endpoint endpoint;

        Method(boolean needsLogin, Endpoint endpoint) {
            this.needsLogin = needsLogin;
            this.endpoint = endpoint;
        }
    }

    private final HttpServer http;
    private final Map<String, Method> methods = new HashMap<>();
    /** Old form: path (e.g. "/driver/replyTeam") -> endpoint. */
    private final Map<String, OldEndpoint> oldPaths = new HashMap<>();
    /** token -> user id, for every token ever issued; currentTokens holds each user's newest. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> currentTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The seed data, changed in place by the endpoints. */
    public JSONObject data;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v3/driver/ios", exchange -> handleMethod(exchange));
        http.createContext("/image/upload/base64", exchange -> handleMethod(exchange));
        http.createContext("/files/", exchange -> serveFile(exchange));
        http.createContext("/topic/toShowHelp", exchange -> serveHelp(exchange));
        for (String group : new String[]{"/driver/", "/dict/", "/upload/"}) {
            http.createContext(group, exchange -> handleOld(exchange));
        }
        reset();
        LoginEndpoints.register(this);
        WaybillEndpoints.register(this);
        GoodsEndpoints.register(this);
        MeEndpoints.register(this);
        WalletEndpoints.register(this);
        ParkEndpoints.register(this);
        TruckEndpoints.register(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("server stand-in at " + server.url());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The seed files; each gives some of the top-level lists of data. */
    private static final String[] SEEDS = {"seed.json", "trips.json", "goods.json", "wallets.json", "parks.json", "trucks.json"};

    /** Back to the seed data; issued tokens, codes and uploads are forgotten. */
    public synchronized void reset() {
        data = new JSONObject();
        for (String seed : SEEDS) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/" + seed)) {
                JSONObject part = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, part.get(key));
                }
            } catch (Exception e) {
                throw new IllegalStateException(seed, e);
            }
        }
        tokens.clear();
        currentTokens.clear();
        files.clear();
        smsCodes.clear();
        log.clear();
    }

    public void on(String method, boolean needsLogin, Endpoint endpoint) {
        methods.put(method, new Method(needsLogin, endpoint));
    }

    public void onOld(String path, OldEndpoint endpoint) {
        oldPaths.put(path, endpoint);
    }

    /** An old-form answer: result ("1" success), with its message under both "info" and "resultInfo". */
    static JSONObject oldAnswer(String result, String info) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        answer.put("info", info);
        answer.put("resultInfo", info);
        return answer;
    }

    // ---- helpers for the endpoints ----

    synchronized void print(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    /** "Sends" an SMS (or voice) code: the code is printed to the log and kept for the phone. */
    String sendCode(String tel, boolean voice) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        smsCodes.put(tel, code);
        print((voice ? "voice" : "sms") + " code " + code + " to " + tel);
        return code;
    }

    /** The code last sent to a phone, or null. */
    public String lastCode(String tel) {
        return smsCodes.get(tel);
    }

    boolean checkCode(String tel, String code) {
        return code != null && code.equals(smsCodes.get(tel));
    }

    void forgetCode(String tel) {
        smsCodes.remove(tel);
    }

    /** A new login token for the user; earlier ones now answer result "6". */
    String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        currentTokens.put(userId, token);
        return token;
    }

    public JSONObject findBy(String list, String key, String value) {
        JSONArray array = data.optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    /** Stores an uploaded file and gives its URL. */
    String storeFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return url() + "/files/" + name;
    }

    /** One page of the rows: page_num rows a page, page_start the page counted from 1. */
    static <T> List<T> page(Call call, List<T> rows) {
        int size = Math.max(1, number(call.get("page_num"), 10));
        int from = (Math.max(1, number(call.get("page_start"), 1)) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A JSON object as a Map, for rsObj. */
    static Map<String, Object> toMap(JSONObject object, String... keys) {
        Map<String, Object> map = new HashMap<>();
        for (String key : keys) {
            map.put(key, object.opt(key));
        }
        return map;
    }

    // ---- HTTP ----

    private void handleMethod(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = readParams(exchange);
            reply = dispatch(params);
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("服务器异常");
        }
        JSONObject body = new JSONObject();
        try {
            body.put("result", reply.result);
            body.put("info", reply.info);
            body.put("rsObj", reply.rsObj == null ? JSONObject.NULL : JSONObject.wrap(reply.rsObj));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Old form: multipart form POST to the path, the caller named by "userid", raw JSON answered. */
    private void handleOld(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            Map<String, String> params = readParams(exchange);
            print("call " + path + " " + withoutLongValues(params));
            OldEndpoint endpoint = oldPaths.get(path);
            if (endpoint == null) {
                answer = oldAnswer("2", "未知的接口：" + path);
            } else {
                JSONObject user = params.containsKey("userid") ? findBy("carriers", "user_id", params.get("userid")) : null;
                answer = endpoint.handle(new Call(params, user));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new JSONObject();
            try {
                answer = oldAnswer("2", "服务器异常");
            } catch (Exception ignored) {
            }
        }
        send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply dispatch(Map<String, String> params) throws Exception {
        String name = params.getOrDefault("method", "");
        print("call " + name + " " + withoutLongValues(params));
        if (!sign(params).equals(params.get("sign"))) {
            return fail("签名错误");
        }
        Method method = methods.get(name);
        if (method == null) {
            return fail("未知的接口：" + name);
        }
        JSONObject user = null;
        if (method.needsLogin) {
            String token = params.getOrDefault("token", "");
            String userId = tokens.get(token);
            if (userId == null) {
                return fail("请先登录");
            }
            if (!token.equals(currentTokens.get(userId))) {
                return new Reply("6", "您的账号已在其他设备登录", null);
            }
            user = findBy("carriers", "user_id", userId);
        }
        return method.endpoint.handle(new Call(params, user));
    }

    /** The same signature the app makes: MD5 of the sorted key=value& pairs, sign left out. */
    static String sign(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, String> withoutLongValues(Map<String, String> params) {
        Map<String, String> shown = new TreeMap<>(params);
        shown.remove("sign");
        shown.remove("time");
        shown.remove("appkey");
        for (Map.Entry<String, String> entry : shown.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 60) {
                entry.setValue(entry.getValue().substring(0, 20) + "...(" + entry.getValue().length() + ")");
            }
        }
        return shown;
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            // Split byte for byte (ISO-8859-1): text parts are then read as UTF-8, file parts given as base64.
            for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(boundary)) {
                int nameAt = part.indexOf("name=\"");
                int dataAt = part.indexOf("\r\n\r\n");
                if (nameAt < 0 || dataAt < 0) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(dataAt + 4);
                byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
                params.put(name, part.substring(0, dataAt).contains("filename=") ? Base64.getEncoder().encodeToString(bytes)
                        : new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            addPairs(params, body);
        }
        addPairs(params, exchange.getRequestURI().getRawQuery());
        return params;
    }

    private static void addPairs(Map<String, String> params, String pairs) throws IOException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = files.get(name);
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            print("download " + name);
            send(exchange, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", bytes);
        }
    }

    /** The older screens' help page; type 0 is the drivers' help. */
    private void serveHelp(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        print("help " + query);
        if (!"type=0".equals(query)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><head><meta charset=\"UTF-8\"><title>帮助</title></head><body><h3>司机帮助</h3>"
                + "<p>绑定车辆：在首页点击车牌或“添加车辆”，输入车牌号，有GPS的车辆填写终端号。</p>"
                + "<p>寻找货源：点击“寻找货源”，填写出发地、目的地和截止日期。</p>"
                + "<p>客服热线：40000-12345</p></body></html>";
        send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
