/*
 * SSO服务器替身（stand-in）：SSO服务器是另一个程序，不在本代码中。
 * 这里只做客户端需要的部分，在本机端口8081上运行，启动：java stubs/SSOServer.java（在项目根目录）
 *   GET /                        登录页，显示err；name和password正确时签发新的loginToken，
 *                                设置sso-user cookie（SSOUser的JSON的Base64），并显示跨域登录参数
 *   GET /SSO/checkUserPermission 签发过的name和loginToken返回{"code":1}，否则{"code":-1}
 * 用户在stubs/users.properties里。
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SSOServer {
    private static final Properties users = new Properties();

    /**
     * 签发的loginToken -> 用户名
     */
    private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    public static void main(String[] args) throws IOException {
        try (InputStream in = new FileInputStream("stubs/users.properties")) {
            users.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
        server.createContext("/", SSOServer::login);
        server.createContext("/SSO/checkUserPermission", SSOServer::checkUserPermission);
        server.start();
        System.out.println("SSO server stand-in on http://localhost:8081");
    }

    private static void login(HttpExchange ex) throws IOException {
        Map<String, String> params = query(ex);
        String name = params.get("name");
        String msg = params.get("err");
        String body = "";
        if (name != null) {
            String[] user = users.getProperty(name, "").split(",", 2);
            if (user.length == 2 && user[1].equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, name);
                String json = "{\"id\":" + user[0] + ",\"name\":\"" + name + "\",\"loginToken\":\"" + token + "\"}";
                String cookie = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
                ex.getResponseHeaders().add("Set-Cookie", "sso-user=" + cookie + "; Path=/");
                body = "<p>已登录：" + escape(name) + "</p><p>跨域登录参数：<code>_SSO_LOGIN=1&amp;id=" + user[0]
                        + "&amp;name=" + escape(encode(name)) + "&amp;loginToken=" + token + "</code></p>";
                send(ex, "text/html", page(body));
                return;
            }
            msg = "用户名或者密码错误";
        }
        if (msg != null) {
            body = "<p>" + escape(msg) + "</p>";
        }
        body += "<form method=\"get\" action=\"/\">用户名 <input name=\"name\"> 密码 <input name=\"password\" type=\"password\">"
                + " <button>登录</button></form>";
        send(ex, "text/html", page(body));
    }

    private static void checkUserPermission(HttpExchange ex) throws IOException {
        Map<String, String> params = query(ex);
        String token = params.get("loginToken");
        boolean ok = token != null && params.get("name") != null && params.get("name").equals(tokens.get(token));
        send(ex, "application/json", ok ? "{\"code\":1}" : "{\"code\":-1}");
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "utf-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
            }
        }
        return params;
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "utf-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>SSO</title></head><body>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
