/*
 * Stand-in for the maker's API server, which can't be had: it does that server's work for the six
 * addresses of UrlInfo, on this machine, with the JDK alone. Run from the project's root:
 *
 *   java stubs/server/apiserver/ApiServer.java [settings.json] [--apk VERSION URL] [--code CODE]...
 *
 * It listens at the api_url of the settings asset (src/main/assets/junhai_sdk.json by default) and
 * checks signs with its pay_sign. --apk offers the APK at URL to clients older than VERSION;
 * each --code is an activation code that activates one user once.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** Every request the server answered, as "path body -> answer", oldest first. */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<>());

    private final String paySign;
    private final String baseUrl;
    private int newVersion = -1;
    private String apkUrl;
    /** activation code -> the user it activated, or "" while unused */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> activatedUsers = new HashSet<>();
    private int orders;

    public static void main(String[] args) throws Exception {
        start(args);
    }

    public static HttpServer start(String... args) throws Exception {
        int first = args.length > 0 && !args[0].startsWith("--") ? 1 : 0;
        String settings = new String(Files.readAllBytes(Paths.get(first == 1 ? args[0] : "src/main/assets/junhai_sdk.json")),
                StandardCharsets.UTF_8);
        ApiServer api = new ApiServer(setting(settings, "pay_sign"), setting(settings, "api_url"));
        for (int i = first; i < args.length; i++) {
            if (args[i].equals("--apk")) {
                api.newVersion = Integer.parseInt(args[++i]);
                api.apkUrl = args[++i];
            } else if (args[i].equals("--code")) {
                api.codes.put(args[++i], "");
            }
        }
        URI uri = URI.create(api.baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("ApiServer listening at " + api.baseUrl);
        return server;
    }

    private ApiServer(String paySign, String baseUrl) {
        this.paySign = paySign;
        this.baseUrl = baseUrl;
    }

    private static String setting(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException("settings lack " + key);
        }
        return m.group(1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        synchronized (this) {
            answer = answer(path, body);
        }
        records.add(path + " " + body + " -> " + answer);
        System.out.println(path + " " + body + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, String body) {
        switch (path) {
            case "/active_accept":
                return reply(1, "", "");
            case "/device_accept":
                for (String field : new String[]{"user_id", "access_token"}) {
                    if (!Pattern.compile("\"" + field + "\"\\s*:\\s*\"[^\"]+\"").matcher(body).find()) {
                        return reply(0, field + " is missing", "");
                    }
                }
                return reply(1, "", "");
            case "/order":
                return order(form(body));
            case "/apk_update":
                return apkUpdate(form(body));
            case "/check_active_status":
            case "/check_active_code":
                return activation(path, form(body));
            default:
                return "";
        }
    }

    private String order(Map<String, String> p) {
        String message = "channel_id=" + p.get("channel_id") + "&extra_data=" + p.get("extra_data")
                + "&game_channel_id=" + p.get("game_channel_id") + "&game_id=" + p.get("game_id")
                + "&order_data=" + p.get("order_data") + "&pay_sign=" + paySign + "&time=" + p.get("time")
                + "&user_id=" + p.get("user_id");
        if (!md5(message).equals(p.get("sign"))) {
            return reply(0, "sign error", "");
        }
        String orderSn = p.get("game_id") + p.get("time") + String.format("%05d", ++orders);
        return reply(1, "", "{\"order_sn\":\"" + orderSn + "\",\"notify_url\":\"" + baseUrl + "/pay_notify\"}");
    }

    private String apkUpdate(Map<String, String> p) {
        StringBuilder message = new StringBuilder();
        for (String key : new String[]{"channel_id", "game_channel_id", "game_id", "time", "version"}) {
            if (p.containsKey(key)) {
                message.append(p.get(key));
            }
        }
        if (!md5(message + paySign).equals(p.get("sign"))) {
            return reply(0, "sign error", "");
        }
        if (apkUrl != null && Integer.parseInt(p.get("version")) < newVersion) {
            return reply(1, "", apkUrl);
        }
        return reply(0, "no update", "");
    }

    private String activation(String path, Map<String, String> p) {
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                message.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        if (!md5(message + "app_secret=" + paySign).equals(p.get("sign"))) {
            return reply(0, "sign error", "");
        }
        String user = p.get("game_id") + "/" + p.get("user_id");
        if (path.equals("/check_active_status")) {
            return reply(1, "", activatedUsers.contains(user) ? "1" : "0");
        }
        String code = p.get("active_code");
        if (!"".equals(codes.get(code))) {
            return reply(0, codes.containsKey(code) ? "activation code already used" : "unknown activation code", "");
        }
        codes.put(code, user);
        activatedUsers.add(user);
        return reply(1, "", "");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String reply(int ret, String msg, String content) {
        return "{\"ret\":" + ret + ",\"msg\":\"" + quote(msg) + "\",\"content\":\"" + quote(content) + "\"}";
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
