// Stand-in for the account server (a sign-in service that can't be had here): a small HTTP server
// on loopback with the endpoints the app calls. State is kept in memory; it sends no SMS or mail,
// but prints each code and captcha answer it "sends" so that a person can type them.
package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AccountServer {
    // The server's rules; a test may change them on its own instance.
    public int captchaAfterSends = 2;    // codes sent within an hour before a captcha is asked
    public int limitAfterSends = 4;      // ... before the frequency limit
    public int dayLimit = 10, monthLimit = 30;
    public int helpAfterWrongCodes = 3;
    public int pwdCaptchaAfter = 2, pwdLimitAfter = 4, freezeAfter = 6;
    public long limitMillis = 60_000, freezeMillis = 300_000;
    public boolean vkSupport = false;

    static class Account {
        String id, username, nickname, phone, email, password, third;
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>(), captchas = new HashMap<>(),
            tokens = new HashMap<>(), authTokens = new HashMap<>();
    private final Map<String, List<Long>> sends = new HashMap<>();
    private final Map<String, Long> countSince = new HashMap<>(), limits = new HashMap<>(), frozen = new HashMap<>();
    private final Map<String, Integer> wrongCodes = new HashMap<>(), wrongPwds = new HashMap<>();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        new AccountServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** Starts on the loopback port given (0: a free one) with one account that has a password. */
    public AccountServer start(int port) throws IOException {
        Account demo = register("1-5550100", "demo@example.com", null);
        demo.username = "demo";
        demo.password = "demo1234";
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            }
            ex.close();
        });
        http.start();
        System.out.println("account server on " + url() + "; user demo / demo@example.com / +1 5550100, password demo1234");
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent for "scene:account", as a person reads it off the console. */
    public synchronized String codeFor(String key) {
        return codes.get(key);
    }

    public synchronized String captchaFor(String uuid) {
        return captchas.get(uuid);
    }

    /** Forgets every token it issued, as a restart would. */
    public synchronized void forgetTokens() {
        tokens.clear();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (ex.getRequestMethod().equals("GET")) {
            get(ex, path, base);
            return;
        }
        JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        Object data = null;
        String account = str(req, "account");
        long now = System.currentTimeMillis();
        switch (path) {
            case "/app/cloud/config":
                data = Map.of("privacyVersion", "1.0", "userAgreementVersion", "1.0", "fbSupport", true, "vkSupport", vkSupport);
                break;
            case "/app/policy":
                data = Map.of("usageUrl", base + "/web/usage", "privacyUrl", base + "/web/privacy");
                break;
            case "/app/country/list":
                String[][] list = {{"United States", "1"}, {"China", "86"}, {"India", "91"}, {"Nigeria", "234"}};
                List<Map<String, String>> countries = new ArrayList<>();
                for (String[] c : list) {
                    countries.add(Map.of("name", c[0], "enName", c[0], "cc", c[1]));
                }
                data = Map.of("countries", countries, "defaultCc", "1");
                break;
            case "/app/permission/check":
                data = Map.of("result", str(req, "pkgName") == null ? "denied" : "allowed");
                break;
            case "/app/limit/refresh":
                data = Map.of("cacheSeconds", 3600, "dayLimit", dayLimit, "monthLimit", monthLimit);
                break;
            case "/app/captcha":
                String uuid = UUID.randomUUID().toString(), answer = digits(4);
                captchas.put(uuid, answer);
                System.out.println("captcha " + uuid + ": " + answer);
                data = Map.of("uuid", uuid, "image", Base64.getEncoder().encodeToString(png(100, 40, random.nextInt())));
                break;
            case "/app/sms/send":
                sendCode(res, account, str(req, "scene"), req, now);
                break;
            case "/app/login/code":
                String code = codes.get("login:" + account);
                if (code == null || !code.equals(str(req, "code"))) {
                    int wrong = wrongCodes.merge(account, 1, Integer::sum);
                    fail(res, wrong >= helpAfterWrongCodes ? 2002 : 2001, "wrong code", 0);
                } else {
                    codes.remove("login:" + account);
                    wrongCodes.remove(account);
                    Account a = find(account);
                    data = login(a != null ? a : account.contains("@") ? register(null, account, null)
                            : register(account, null, null), base, null);
                }
                break;
            case "/app/login/pwd":
                data = passwordLogin(res, account, req, base, now);
                break;
            case "/app/third/token":
                String authToken = UUID.randomUUID().toString();
                authTokens.put(authToken, "");
                data = Map.of("authToken", authToken);
                break;
            case "/app/login/third":
                String identity = authTokens.remove(str(req, "token"));
                if (identity == null || identity.isEmpty()) {
                    fail(res, 5001, "third-party login not authorized", 0);
                } else {
                    Account a = accounts.stream().filter(x -> identity.equals(x.third)).findFirst().orElse(null);
                    data = login(a != null ? a : register(null, null, identity), base, req.get("type").getAsString());
                }
                break;
            case "/app/account/info":
                Account a = byId(tokens.get(str(req, "accessToken")));
                if (a == null) {
                    fail(res, 4001, "token invalid", 0);
                } else {
                    data = accountRes(a, base);
                }
                break;
            case "/app/pwd/reset":
                Account r = find(account);
                String resetCode = codes.get("reset:" + account);
                if (r == null || resetCode == null || !resetCode.equals(str(req, "code"))) {
                    fail(res, 2001, "wrong code", 0);
                } else {
                    codes.remove("reset:" + account);
                    r.password = str(req, "password");
                    wrongPwds.remove(account);
                }
                break;
            default:
                fail(res, 404, "no such endpoint " + path, 0);
        }
        if (data != null) {
            res.add("data", new Gson().toJsonTree(data));
        }
        send(ex, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex, String path, String base) throws IOException {
        if (path.startsWith("/avatar/")) {
            send(ex, "image/png", png(64, 64, path.hashCode()));
        } else if (path.equals("/auth-page/authBind")) {
            // Stands in for the third-party sign-in: a known token is signed in under that type.
            Map<String, String> q = new HashMap<>();
            for (String kv : ex.getRequestURI().getQuery().split("&")) {
                q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
            boolean known = authTokens.containsKey(q.get("authToken"));
            if (known) {
                authTokens.put(q.get("authToken"), "third-" + q.get("authType") + "-" + q.get("pkgName"));
            }
            ex.getResponseHeaders().add("Location", "palmid://auth?status=" + (known ? 1 : 0));
            ex.sendResponseHeaders(302, -1);
        } else {
            send(ex, "text/html", ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1)
                    + "</h1><p>Terms of the account service.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendCode(JsonObject res, String account, String scene, JsonObject req, long now) {
        if ("reset".equals(scene) && find(account) == null) {
            fail(res, 4002, "no such account", 0);
            return;
        }
        List<Long> times = sends.computeIfAbsent(account, k -> new ArrayList<>());
        LocalDate today = LocalDate.now();
        long dayStart = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long monthStart = today.withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long since = Math.max(now - 3600_000, countSince.getOrDefault(account, 0L));
        if (times.stream().filter(t -> t >= monthStart).count() >= monthLimit) {
            fail(res, 1005, "month limit", 0);
        } else if (times.stream().filter(t -> t >= dayStart).count() >= dayLimit) {
            fail(res, 1004, "day limit", 0);
        } else if (limits.getOrDefault(account, 0L) > now) {
            fail(res, 1003, "too frequent", limits.get(account));
        } else if (times.stream().filter(t -> t >= since).count() >= limitAfterSends) {
            limits.put(account, now + limitMillis);
            countSince.put(account, now + limitMillis);
            fail(res, 1003, "too frequent", now + limitMillis);
        } else if (times.stream().filter(t -> t >= since).count() >= captchaAfterSends && !captchaOk(res, req)) {
            return;
        } else {
            String code = digits(6);
            codes.put(scene + ":" + account, code);
            times.add(now);
            System.out.println("code for " + account + " (" + scene + "): " + code);
        }
    }

    /** Checks the captcha of a request that needs one; each captcha is good for one answer. */
    private boolean captchaOk(JsonObject res, JsonObject req) {
        String uuid = str(req, "uuid");
        if (uuid == null) {
            fail(res, 1001, "captcha required", 0);
            return false;
        }
        String answer = captchas.remove(uuid);
        if (answer == null || !answer.equals(str(req, "captcha"))) {
            fail(res, 1002, "wrong captcha", 0);
            return false;
        }
        return true;
    }

    private Object passwordLogin(JsonObject res, String account, JsonObject req, String base, long now) {
        Account a = find(account);
        String key = a != null ? a.id : account;
        int wrong = wrongPwds.getOrDefault(key, 0);
        if (frozen.getOrDefault(key, 0L) > now) {
            fail(res, 3004, "frozen", frozen.get(key));
        } else if (limits.getOrDefault("pwd:" + key, 0L) > now) {
            fail(res, 3003, "password limit", limits.get("pwd:" + key));
        } else if (wrong >= pwdCaptchaAfter && !captchaOk(res, req)) {
            return null;
        } else if (a == null || a.password == null || !a.password.equals(str(req, "password"))) {
            wrongPwds.put(key, ++wrong);
            if (wrong >= freezeAfter) {
                frozen.put(key, now + freezeMillis);
                fail(res, 3004, "frozen", now + freezeMillis);
            } else if (wrong == pwdLimitAfter) {
                limits.put("pwd:" + key, now + limitMillis);
                fail(res, 3003, "password limit", now + limitMillis);
            } else {
                fail(res, wrong >= pwdCaptchaAfter ? 3002 : 3001, "wrong password", 0);
            }
        } else {
            wrongPwds.remove(key);
            return login(a, base, null);
        }
        return null;
    }

    /** An account by phone ("cc-number", or the number alone), e-mail or user name. */
    private Account find(String account) {
        for (Account a : accounts) {
            if (account.equals(a.phone) || account.equalsIgnoreCase(a.email) || account.equals(a.username)
                    || (a.phone != null && a.phone.endsWith("-" + account))) {
                return a;
            }
        }
        return null;
    }

    private Account byId(String id) {
        return accounts.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    private Account register(String phone, String email, String third) {
        Account a = new Account();
        a.id = String.valueOf(100001 + accounts.size());
        a.username = "user" + a.id;
        a.nickname = "User " + a.id;
        a.phone = phone;
        a.email = email;
        a.third = third;
        accounts.add(a);
        System.out.println("registered " + a.username + " (" + (phone != null ? phone : email != null ? email : third) + ")");
        return a;
    }

    private Map<String, Object> login(Account a, String base, String thirdType) {
        String access = UUID.randomUUID().toString();
        tokens.put(access, a.id);
        return Map.of("account", accountRes(a, base),
                "loginedThird", thirdType == null ? List.of() : List.of(thirdType),
                "tokens", Map.of("accessToken", access, "refreshToken", UUID.randomUUID().toString()));
    }

    private Map<String, String> accountRes(Account a, String base) {
        return Map.of("username", a.username, "nickname", a.nickname, "xuanniaoId", a.id,
                "openId", "open-" + a.id, "avatarUrl", base + "/avatar/" + a.id + ".png");
    }

    private static void fail(JsonObject res, int code, String msg, long until) {
        res.addProperty("code", code);
        res.addProperty("msg", msg);
        res.addProperty("until", until);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** A plain image of one colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }
}
