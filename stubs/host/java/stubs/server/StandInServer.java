/*
 * Stand-in for the servers the app calls and that can't be had here: the app server's form API
 * (m.appservice.example), the store's details page (play.google.com), the shop in the data
 * (shop.example: main page, login page, login exec), the notice list (admin.noticehub.example)
 * and the image host (assets.example). One HTTPS server on 127.0.0.1:443 (stubs/hosts points
 * those names there), seeded from stubs/data.json; what the app sends is kept in memory.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    /** What the app sent, by kind: lists of the fields of each request, and maps kept by key. */
    private static final String[] LISTS = {"requests", "login_stat", "statistics", "file_logs", "exception_logs",
            "push_requests", "logins", "notice_views", "tokens"};
    private static final String[] MAPS = {"agreements", "matching", "sessions"};
    /** The site settings check_apikey answers with. */
    private static final String[] SITE_KEYS = {"site_url", "cookie_url", "solution_type", "tracker_id", "account_id",
            "gcm_id", "url_param", "marketing_url", "app_name", "update_use"};

    private static StandInServer instance;

    private final HttpsServer server;
    private JSONObject data;
    private JSONObject state;

    /** Starts the server once per JVM (class loader) and returns that same instance afterwards. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws Exception {
        reset();
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes set up their curve tables once; that fails under the Conscrypt
        // provider Robolectric puts first, so the first engine is made without it.
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            java.security.Security.removeProvider("Conscrypt");
            try {
                ssl.createSSLEngine();
            } finally {
                java.security.Security.insertProviderAt(conscrypt, 1);
            }
        }

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // Started from a daemon thread, so the server's own dispatcher thread is a daemon too and
        // never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Forgets everything the app sent and reloads the seed data (system property standin.data). */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("standin.data", "stubs/data.json"))), StandardCharsets.UTF_8));
            state = new JSONObject();
            for (String key : LISTS) state.put(key, new JSONArray());
            for (String key : MAPS) state.put(key, new JSONObject());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data not readable", e);
        }
    }

    /**
     * A copy of what the app sent: requests [{host, method, path, mode}], agreements {pack_name:
     * {marketing_agree, notice_push_agree, order_push_agree}}, tokens [token], matching {member_id:
     * token}, login_stat, statistics, file_logs (with file_name and content), exception_logs,
     * push_requests, notice_views and logins [fields sent], sessions {session id: member_id}.
     */
    public synchronized JSONObject state() {
        try {
            return new JSONObject(state.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live seed data; a test may change a shop before the app asks for it. */
    public synchronized JSONObject data() {
        return data;
    }

    /** A request the server refuses: the status and the message of the answer. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Unlike a real server, requests are served strictly one at a time, since this method and
     * state() share one lock. Every request, even one later refused, is first added to requests,
     * and a Host not among the four fixed names is taken for a shop site.
     */
    private synchronized void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = new HashMap<>();
            Map<String, JSONObject> files = new HashMap<>();
            readFields(ex, f, files);
            state.getJSONArray("requests").put(new JSONObject().put("host", host).put("method", ex.getRequestMethod())
                    .put("path", path).put("mode", f.containsKey("mode") ? f.get("mode") : ""));
            try {
                switch (host) {
                    case "m.appservice.example": json(ex, 200, api(path, f, files)); break;
                    case "play.google.com": store(ex, path, f); break;
                    case "admin.noticehub.example": notices(ex, path, f); break;
                    case "assets.example": image(ex, path); break;
                    default: shop(ex, host, path, f);
                }
            } catch (Refusal r) {
                if ("m.appservice.example".equals(host)) {
                    json(ex, r.status, new JSONObject().put("result", "N").put("message", r.getMessage()));
                } else {
                    html(ex, r.status, page(String.valueOf(r.status), "<p>" + r.getMessage() + "</p>"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** Query fields, then the body's: form-urlencoded, or multipart where file parts go to files. */
    private static void readFields(HttpExchange ex, Map<String, String> f, Map<String, JSONObject> files) throws Exception {
        parseForm(ex.getRequestURI().getRawQuery(), f);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            parseForm(new String(body, StandardCharsets.UTF_8), f);
            return;
        }
        // Bytes map one to one onto ISO-8859-1 chars, so parts are cut as text and decoded after.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = new String(part.substring(split + 4, Math.max(split + 4, part.length() - 2))
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                files.put(name.group(1), new JSONObject().put("file_name", file.group(1)).put("content", value));
            } else {
                f.put(name.group(1), value);
            }
        }
    }

    private static void parseForm(String form, Map<String, String> f) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private JSONObject shopBy(String key, String value) throws Exception {
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (value != null && value.equals(shops.getJSONObject(i).optString(key))) return shops.getJSONObject(i);
        }
        return null;
    }

    private static String need(Map<String, String> f, String key) {
        String value = f.get(key);
        if (value == null || value.isEmpty()) throw new Refusal(400, key + " 값이 없습니다.");
        return value;
    }

    private void keep(String list, Map<String, String> f) throws Exception {
        state.getJSONArray(list).put(new JSONObject(f));
    }

    // ---- m.appservice.example: the app server's form API ----

    private JSONObject api(String path, Map<String, String> f, Map<String, JSONObject> files) throws Exception {
        JSONObject ok = new JSONObject().put("result", "Y");
        // No push goes anywhere: a known account_id with a non-empty aos_token is only kept in
        // push_requests, yet the answer says the push was sent.
        if (path.equals("/api/push-one.php")) {
            if (shopBy("account_id", f.get("account_id")) == null) throw new Refusal(404, "등록되지 않은 계정입니다.");
            need(f, "aos_token");
            keep("push_requests", f);
            return ok.put("message", "테스트 푸시를 보냈습니다.");
        }
        if (!path.matches("/api/[\\w-]+\\.php")) throw new Refusal(404, "없는 API입니다.");
        JSONObject shop = shopBy("pack_name", f.get("pack_name"));
        if (shop == null) throw new Refusal(404, "등록되지 않은 앱입니다.");
        // The agreement requests carry no device id, so the app's pack_name stands for its device.
        JSONObject agreements = state.getJSONObject("agreements");
        JSONObject agreement = agreements.has(shop.getString("pack_name"))
                ? agreements.getJSONObject(shop.getString("pack_name")) : new JSONObject();

        String mode = String.valueOf(f.get("mode"));
        switch (mode) {
            case "check_apikey":
                for (String key : SITE_KEYS) ok.put(key, shop.optString(key));
                return ok;
            case "get_intro":
                return ok.put("version", shop.getJSONObject("intro").optString("version"))
                        .put("intro_img", shop.getJSONObject("intro").getJSONArray("images"));
            case "get_theme":
                return new JSONObject(shop.getJSONObject("theme").toString()).put("result", "Y");
            case "get_marketing_msg":
                return ok.put("marketing", shop.getJSONObject("marketing"));
            case "set_agree":
                agreement.put("notice_push_agree", need(f, "notice_push_agree")).put("order_push_agree", need(f, "order_push_agree"));
                agreements.put(shop.getString("pack_name"), agreement);
                return ok;
            case "set_push_agree_tot":
                if (!need(f, "marketing_agree").matches("[YN]")) throw new Refusal(400, "marketing_agree 값이 잘못되었습니다.");
                agreements.put(shop.getString("pack_name"), agreement.put("marketing_agree", f.get("marketing_agree")));
                return ok.put("marketing_agree", f.get("marketing_agree"));
            case "get_push_agree_tot":
                return ok.put("result", agreement.optString("marketing_agree", "N"));
            case "add_token": {
                String token = need(f, "token");
                JSONArray tokens = state.getJSONArray("tokens");
                if (!tokens.toString().contains(JSONObject.quote(token))) tokens.put(token);
                return ok;
            }
            case "matching":
                state.getJSONObject("matching").put(need(f, "member_id"), f.containsKey("token") ? f.get("token") : "");
                return ok;
            case "set_login_stat":
                need(f, "member_id");
                if (!need(f, "login_stat").matches("[YN]")) throw new Refusal(400, "login_stat 값이 잘못되었습니다.");
                keep("login_stat", f);
                return ok;
            case "set_statistic":
                need(f, "page");
                keep("statistics", f);
                return ok;
            case "set_file_log": {
                JSONObject file = files.get("log_file");
                if (file == null) throw new Refusal(400, "log_file 파일이 없습니다.");
                JSONObject log = new JSONObject(f).put("file_name", file.get("file_name")).put("content", file.get("content"));
                state.getJSONArray("file_logs").put(log);
                return ok;
            }
            case "set_exception_log":
                need(f, "result_data");
                keep("exception_logs", f);
                return ok;
            default:
                throw new Refusal(400, "알 수 없는 mode입니다: " + mode);
        }
    }

    // ---- play.google.com: the store's details page ----

    private void store(HttpExchange ex, String path, Map<String, String> f) throws Exception {
        // Only /store/apps/details with the id of a seeded pack_name is served, and the page holds
        // just the app name, update date and current version inside fixed class names; every other
        // store path or id gets a 404, which the live store does not do for its other pages.
        JSONObject shop = path.equals("/store/apps/details") ? shopBy("pack_name", f.get("id")) : null;
        if (shop == null) throw new Refusal(404, "요청한 URL을 이 서버에서 찾을 수 없습니다.");
        JSONObject store = shop.getJSONObject("store");
        html(ex, 200, page(shop.optString("app_name"), "<h1 class=\"AHFaub\">" + shop.optString("app_name") + "</h1>"
                + "<div class=\"IxB2fe\">" + detail("업데이트 날짜", store.optString("updated"))
                + detail("현재 버전", store.optString("version")) + "</div>"));
    }

    private static String detail(String label, String value) {
        return "<div class=\"hAyfc\"><div class=\"BgcNfc\">" + label + "</div><span class=\"htlgb\"><div class=\"IQ1z0d\">"
                + "<span class=\"htlgb\">" + value + "</span></div></span></div>";
    }

    // ---- the shops' own sites (site_url host): main page, login page, login exec ----

    private void shop(HttpExchange ex, String host, String path, Map<String, String> f) throws Exception {
        JSONObject shop = shopBy("site_url", "https://" + host);
        if (shop == null) throw new Refusal(404, "없는 사이트입니다.");
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        Matcher sid = Pattern.compile("PHPSESSID=(\\w+)").matcher(cookie);
        String memberId = sid.find() ? state.getJSONObject("sessions").optString(sid.group(1)) : "";

        if ("POST".equals(ex.getRequestMethod()) && path.equals("/main/exec.php") && "member/login.exe.php".equals(f.get("exec_file"))) {
            login(ex, shop, f);
        } else if (path.equals("/member/login.php")) {
            loginPage(ex, shop);
        } else if (path.equals("/") || path.equals("/index.php")) {
            JSONObject m = member(shop, memberId);
            html(ex, 200, page(shop.optString("app_name"), "<h1>" + shop.optString("app_name") + "</h1>" + (m == null
                    ? "<a href=\"/member/login.php\">로그인</a>" : "<p class=\"member\"><b>" + m.optString("name") + "</b>님, 환영합니다.</p>")));
        } else {
            // Only the main page, the login page and the POST login exec are served. The
            // guest-order form from loginPage posts exec_file mypage/order_detail.exe.php to
            // /main/exec.php, so that form also ends here with a 404, as do the SNS callback
            // /member/sns_login.php and any other shop page.
            throw new Refusal(404, "요청한 페이지를 찾을 수 없습니다.");
        }
    }

    private static JSONObject member(JSONObject shop, String memberId) throws Exception {
        JSONArray members = shop.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).optString("member_id").equals(memberId)) return members.getJSONObject(i);
        }
        return null;
    }

    /** Checks member_id and pwd: {"success": true} with a new session (Set-Cookie), else false and why. */
    private void login(HttpExchange ex, JSONObject shop, Map<String, String> f) throws Exception {
        JSONObject member = member(shop, f.get("member_id"));
        boolean success = member != null && member.optString("pwd").equals(f.get("pwd"));
        state.getJSONArray("logins").put(new JSONObject().put("member_id", String.valueOf(f.get("member_id"))).put("success", success));
        if (!success) {
            json(ex, 200, new JSONObject().put("success", false).put("message", "아이디 또는 비밀번호가 일치하지 않습니다."));
            return;
        }
        // Each successful login adds a new random 32-hex-character session held only in memory;
        // older sessions of that member stay valid, and only reset() or a new JVM drops them.
        String session = UUID.randomUUID().toString().replace("-", "");
        state.getJSONObject("sessions").put(session, f.get("member_id"));
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        json(ex, 200, new JSONObject().put("success", true));
    }

    /** The login form, the SNS login scripts the shop has in its data, and the guest-order form. */
    private void loginPage(HttpExchange ex, JSONObject shop) throws Exception {
        JSONObject sns = shop.optJSONObject("sns") == null ? new JSONObject() : shop.optJSONObject("sns");
        String back = java.net.URLEncoder.encode(shop.optString("site_url") + "/member/sns_login.php", "UTF-8");
        StringBuilder script = new StringBuilder("<script type=\"text/javascript\">\n");
        if (sns.has("naver")) script.append("function loginWithNaver() {\n\tlocation.href = \"https://nid.naver.com/oauth2.0/authorize?response_type=code&client_id=")
                .append(sns.getString("naver")).append("&redirect_uri=").append(back).append("&state=naver\";\n}\n");
        if (sns.has("facebook")) script.append("function loginWithFacebook() {\n\tlocation.href = 'https://www.facebook.com/dialog/oauth?client_id=")
                .append(sns.getString("facebook")).append("&redirect_uri=").append(back).append("';\n}\n");
        if (sns.has("kakao")) script.append("Kakao.init('").append(sns.getString("kakao")).append("');\n");
        script.append("</script>\n");
        String guest = !shop.optBoolean("guest_order") ? "" : "<form method=\"post\" action=\"/main/exec.php\">"
                + "<input type=\"hidden\" name=\"exec_file\" value=\"mypage/order_detail.exe.php\">"
                + "<input type=\"hidden\" name=\"exec\" value=\"orderDetail\">주문번호 <input type=\"text\" name=\"ono\"> "
                + "주문자명 <input type=\"text\" name=\"buyer_name\"> <button type=\"submit\">비회원 주문조회</button></form>";
        html(ex, 200, page("로그인 - " + shop.optString("app_name"), script
                + "<form method=\"post\" action=\"/main/exec.php\"><input type=\"hidden\" name=\"exec_file\" value=\"member/login.exe.php\">"
                + "<input type=\"hidden\" name=\"rURL\" value=\"/\">아이디 <input type=\"text\" name=\"member_id\"> "
                + "비밀번호 <input type=\"password\" name=\"pwd\"> <button type=\"submit\">로그인</button></form>" + guest));
    }

    // ---- admin.noticehub.example: the notice list a device is shown ----

    private void notices(HttpExchange ex, String path, Map<String, String> f) throws Exception {
        JSONObject shop = path.equals("/notice/user_list.php") ? shopBy("account_id", f.get("account_id")) : null;
        if (shop == null) throw new Refusal(404, "요청한 페이지를 찾을 수 없습니다.");
        // A missing header is recorded as the text null, which String.valueOf gives for a null
        // reference. The whole seeded notice list is answered to every request, with only the item
        // whose seq equals MAGIC_NOTIFI_SEQ marked on.
        String seq = String.valueOf(ex.getRequestHeaders().getFirst("MAGIC_NOTIFI_SEQ"));
        JSONObject view = new JSONObject(f).put("device_id", String.valueOf(ex.getRequestHeaders().getFirst("MAGIC_DEVICE_ID")))
                .put("user_id", String.valueOf(ex.getRequestHeaders().getFirst("MAGIC_USER_ID"))).put("notifi_seq", seq);
        state.getJSONArray("notice_views").put(view);

        StringBuilder list = new StringBuilder("<ul class=\"notice-list\">");
        JSONArray items = shop.getJSONArray("notices");
        for (int i = 0; i < items.length(); i++) {
            JSONObject n = items.getJSONObject(i);
            list.append("<li").append(n.optString("seq").equals(seq) ? " class=\"on\"" : "").append("><strong>")
                    .append(n.optString("title")).append("</strong><span>").append(n.optString("date")).append("</span><p>")
                    .append(n.optString("content")).append("</p></li>");
        }
        html(ex, 200, page(shop.optString("app_name") + " 알림", "<link rel=\"stylesheet\" href=\"/notice/css/user-list.css\">"
                + list + "</ul>" + (items.length() == 0 ? "<p class=\"empty\">받은 알림이 없습니다.</p>" : "")));
    }

    // ---- assets.example: solid-colour images made from the path ----

    private void image(HttpExchange ex, String path) throws Exception {
        // Nothing is stored here: any path ending in .png, .jpg or .jpeg gets a generated image,
        // 180 by 320 under /img/intro/ and 48 by 48 elsewhere, filled with the colour from the low
        // 24 bits of the path's hashCode, so one path always shows the same colour; any other
        // ending gets a 404.
        String format = path.endsWith(".png") ? "png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "jpg" : null;
        if (format == null) throw new Refusal(404, "없는 이미지입니다.");
        boolean intro = path.startsWith("/img/intro/");
        BufferedImage img = new BufferedImage(intro ? 180 : 48, intro ? 320 : 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        send(ex, 200, "png".equals(format) ? "image/png" : "image/jpeg", out.toByteArray());
    }

    // ---- answers ----

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"ko\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws Exception {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String body) throws Exception {
        send(ex, status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
