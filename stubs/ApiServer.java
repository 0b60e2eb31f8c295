// Stand-in for the app's API server and the pay API, which can't be had here: a small JDK-only
// server on 127.0.0.1 that answers every ApiClient call and the pay module's
// {dormeno_id}/get_channel_app_id/?channel=wx. The app reaches it through the JVM's
// http.proxyHost/http.proxyPort, so only the path of each request counts, not its host.
// SMS codes are printed on this console. Accounts live in memory for as long as it runs.
//
//   java stubs/ApiServer.java [port (8080)] [dormeno id (1)] [WeChat app id (wx0000000000000000)]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each request by reading its body into a map of its string-valued JSON fields and
 * building the reply while holding this server's lock, so the in-memory maps are touched by one
 * request at a time; the reply goes out with status 200 when it is a JSON object and 404 for the
 * plain "not found". The WeChat app-id path is matched by pattern before the fixed paths, and
 * gives code 0 only for the configured dormeno id with the query exactly channel=wx. A
 * verification code is removed by its first matching use, and each login ac_code can be traded for
 * one game token, after which it is gone.
 */
public class ApiServer {
    static final long CODE_INTERVAL_MS = 60_000;
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    static final Pattern WX_APP_ID = Pattern.compile(".*/(\\d+)/get_channel_app_id/");

    final SecureRandom random = new SecureRandom();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> registerCodes = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, Long> codeSentAt = new HashMap<>();
    final Map<String, String> acCodes = new HashMap<>();
    final String quinHost;
    final int dormenoId;
    final String wxAppId;

    ApiServer(String quinHost, int dormenoId, String wxAppId) {
        this.quinHost = quinHost;
        this.dormenoId = dormenoId;
        this.wxAppId = wxAppId;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer api = new ApiServer("http://quin.example/", args.length > 1 ? Integer.parseInt(args[1]) : 1,
                args.length > 2 ? args[2] : "wx0000000000000000");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("API stand-in on 127.0.0.1:" + port + " (dormeno id " + api.dormenoId + ", WeChat app id " + api.wxAppId + ")");
    }

    void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            answer = answer(path, exchange.getRequestURI().getQuery(), fields(body));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.startsWith("{") ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String path, String query, Map<String, String> in) {
        Matcher wx = WX_APP_ID.matcher(path);
        if (wx.matches()) {
            boolean known = Integer.parseInt(wx.group(1)) == dormenoId && "channel=wx".equals(query);
            return known ? "{\"code\":0,\"channel_app_id\":" + quote(wxAppId) + "}" : "{\"code\":1}";
        }
        String mobile = in.get("mobile");
        switch (path) {
            case "/env_config/":
                return ok("{\"quin_host\":" + quote(quinHost) + ",\"use_direct\":false}");
            case "/config/":
                return ok("{}");
            case "/user/register_code/":
                if (passwords.containsKey(mobile)) return error(3, "该手机号已注册");
                return sendCode(mobile, registerCodes, "register");
            case "/user/reset_code/":
                if (!passwords.containsKey(mobile)) return error(4, "该手机号未注册");
                return sendCode(mobile, resetCodes, "reset");
            case "/user/register/":
                if (passwords.containsKey(mobile)) return error(3, "该手机号已注册");
                if (!useCode(registerCodes, mobile, in.get("code"))) return error(2, "验证码错误");
                passwords.put(mobile, in.get("password"));
                return ok("{\"mobile\":" + quote(mobile) + "}");
            case "/user/reset_password/":
                if (!useCode(resetCodes, mobile, in.get("code"))) return error(2, "验证码错误");
                passwords.put(mobile, in.get("password"));
                return ok(quote("ok"));
            case "/user/login/":
                if (mobile == null || !passwords.containsKey(mobile) || !passwords.get(mobile).equals(in.get("password"))) {
                    return error(5, "手机号或密码错误");
                }
                String acCode = UUID.randomUUID().toString();
                acCodes.put(acCode, mobile);
                return ok("{\"ac_code\":" + quote(acCode) + "}");
            case "/game/token/":
                if (acCodes.remove(in.get("ac_code")) == null) return error(6, "登录已失效，请重新登录");
                return ok("{\"token\":" + quote(UUID.randomUUID().toString()) + "}");
            default:
                return "not found";
        }
    }

    /** A second code of the same kind for the same number within 60 s is refused with error 9. */
    String sendCode(String mobile, Map<String, String> codes, String kind) {
        if (mobile == null || mobile.isEmpty()) return error(1, "请输入手机号");
        Long sentAt = codeSentAt.get(kind + mobile);
        long now = System.currentTimeMillis();
        if (sentAt != null && now - sentAt < CODE_INTERVAL_MS) return error(9, "验证码发送过于频繁");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        codeSentAt.put(kind + mobile, now);
        System.out.println("[SMS] to " + mobile + ": your " + kind + " code is " + code);
        return ok("null");
    }

    static boolean useCode(Map<String, String> codes, String mobile, String code) {
        return code != null && mobile != null && codes.remove(mobile, code);
    }

    static Map<String, String> fields(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return fields;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
    }
}
