// The game-server stand-in: a plain in-memory server on 127.0.0.1 that answers the app's protocol
// (shared/spec/protocol.md). It is no real game server; payments go to the Billing stand-in.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * HTTP, routing, sessions, accounts, personal data, support, cashier records, settings files and
 * game downloads. Game rounds are in {@link Games}, payments in {@link Billing}.
 */
public class GameServer {

    static final String COOKIE = "slots_session";
    static final String CURRENCY = "RUB";
    /** The welcome offer runs 24 hours, as the app's reminders and its two-digit hours countdown expect. */
    static final int WELCOME_SECONDS = 24 * 3600;
    /** Levels: name, sysname, min exp, max exp, bonus paid on reaching the level. */
    static final Object[][] LEVELS = {
            {"Новичок", "novice", 0, 500, 0}, {"Игрок", "player", 500, 5000, 100},
            {"Знаток", "expert", 5000, 25000, 300}, {"Мастер", "master", 25000, 100000, 1000},
            {"Профи", "pro", 100000, 1000000000, 3000}};
    static final String[] DATA_FIELDS = {"last_name", "first_name", "middle_name", "sex", "b_dt", "country",
            "city", "address", "zip_code", "mobile", "goodtime"};
    static final String[] COMPLETE_FIELDS = {"last_name", "first_name", "b_dt", "country", "city", "address", "mobile"};
    /** A level bonus becomes withdrawable once the real-money bets placed after it add up to this many times its sum. */
    static final int WAGER = 10;

    /** An error answered in the error envelope: a simple (common) one, or a validation one on field. */
    static final class Fail extends RuntimeException {
        final int state;
        final String sysname;
        final String field;

        Fail(int state, String sysname, String message) {
            this(state, sysname, message, null);
        }

        Fail(int state, String sysname, String message, String field) {
            super(message);
            this.state = state;
            this.sysname = sysname;
            this.field = field;
        }
    }

    static final class User {
        String login, password, imei, fkey, banned;
        double main = 1000, fun = 100000, exp;
        boolean funMode;
        final long registered = now();
        final Map<String, String> data = new LinkedHashMap<>();
        final List<String> mobiles = new ArrayList<>();
        final List<Map<String, Object>> support = new ArrayList<>();
        final List<Map<String, Object>> obtained = new ArrayList<>();
        final List<Billing.Payment> payments = new ArrayList<>();
        final List<Map<String, Object>> cashouts = new ArrayList<>();
        final Map<String, Games.Round> rounds = new HashMap<>();
        /** The real-money bets placed since each level bonus not yet withdrawable was paid, by the bonus's id. */
        final Map<String, Double> wagered = new HashMap<>();
        /** The bonus that became withdrawable, for the game answer to send as bonus_up. */
        Map<String, Object> bonusUp;

        double balance() {
            return funMode ? fun : main;
        }

        /** The withdrawable part of the main balance: all of it but the level bonuses not yet wagered through. */
        double actual() {
            double held = 0;
            for (Map<String, Object> b : obtained) {
                held += wagered.containsKey(b.get("id")) ? ((Number) b.get("sum")).doubleValue() : 0;
            }
            return Math.max(0, r2(main - held));
        }

        void add(double sum) {
            if (funMode) {
                fun = r2(fun + sum);
            } else {
                main = r2(main + sum);
            }
        }
    }

    /** One request: method, path, query and form parameters, headers, and the session's user. */
    final class Req {
        final String method, path;
        final Map<String, String> p = new LinkedHashMap<>();
        final HttpExchange ex;
        String setCookie;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The user of the session cookie, or a 401 error. */
        User user() {
            String cookies = header("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && COOKIE.equals(kv[0]) && sessions.containsKey(kv[1])) {
                        User u = sessions.get(kv[1]);
                        if (u.banned != null) {
                            throw new Fail(403, "banned", u.banned);
                        }
                        return u;
                    }
                }
            }
            throw new Fail(401, "user__not_authorized", "Требуется авторизация");
        }
    }

    /** A body that is not a JSON answer (property file, zip, payment page). */
    record Raw(String type, byte[] body) {
    }

    private final File gamesDir;
    final Random random = new Random(Long.getLong("slots.server.seed", 20240101L));
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final Games games;
    private final Billing billing = new Billing(this);
    private HttpServer http;
    private int port;
    private int nextId = 1;
    private Map<String, Object> lastGame;
    /** The app settings file's values (app.properties), as setAppSetting leaves them. */
    private final Map<String, String> appSettings = new TreeMap<>(Map.of("enableCashier", "true",
            "loadGeoPosition", "false", "showRedownloadPopup", "false"));

    public GameServer(File gamesDir) {
        this.gamesDir = gamesDir;
        games = new Games(this, gamesDir);
    }

    /** Starts on a free port, or after a stop on the port it had. */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Stops answering; the sessions go with the running server, the accounts stay. */
    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        synchronized (this) {
            sessions.clear();
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Bans the account: each request of its sessions gets 403 "banned" with the reason. */
    public synchronized void ban(String login, String reason) {
        users.get(login).banned = reason;
    }

    /** Sets a value of the app settings file (app.properties) the app reads at its start; null leaves it out. */
    public synchronized void setAppSetting(String key, String value) {
        if (value == null) {
            appSettings.remove(key);
        } else {
            appSettings.put(key, value);
        }
    }

    /** The form parameters of every registration, in order (referrer r, tr[...], transaction_id...). */
    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(new File(args.length > 0 ? args[0] : "src/main/assets/defaultGames"));
        server.start();
        System.out.println(server.getBaseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        Object answer;
        try {
            Object out = route(r);
            answer = out instanceof Raw ? out : obj("state", 200, "data", out);
        } catch (Fail f) {
            Object err = obj("sysname", f.sysname, "message", f.getMessage());
            answer = obj("state", f.state, "error", f.field == null ? obj("common", err) : obj("validation", obj(f.field, err)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = obj("state", 500, "error", obj("system", obj("sysname", "system__error", "message", String.valueOf(e))));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer : new Raw("application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        if (r.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.setCookie + "; Path=/");
        }
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(200, raw.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body());
        }
    }

    private Object route(Req r) throws IOException {
        String path = r.path;
        boolean get = "GET".equals(r.method), post = "POST".equals(r.method);
        if (path.equals("/system/ping.json")) {
            return obj("pong", true);
        } else if (path.equals("/user/login.json") && post) {
            return login(r);
        } else if (path.equals("/user.json") && post) {
            return register(r);
        } else if (path.equals("/user.json") && get) {
            return userInfo(r.user());
        } else if (path.equals("/user/password/restore.json") && post) {
            return restore(r);
        } else if (path.matches("/user/account/mode/(fun|main)\\.json") && post) {
            User u = r.user();
            u.funMode = path.endsWith("fun.json");
            return obj("mode", u.funMode ? "fun" : "main", "balance", u.balance());
        } else if (path.equals("/user/account/mode.json") && get) {
            User u = r.user();
            return obj("mode", u.funMode ? "fun" : "main", "balance", u.balance());
        } else if (path.equals("/user/bonus.json") && get) {
            return bonuses(r.user());
        } else if (path.equals("/user/data.json")) {
            return post ? saveData(r, r.user()) : userData(r.user());
        } else if (path.equals("/support.json")) {
            return post ? support(r, r.user()) : supportTopics(r.user());
        } else if (path.equals("/cashier.json") && get) {
            r.user();
            return billing.settings();
        } else if (path.matches("/cashier/forms/\\w+\\.json") && get) {
            r.user();
            return billing.setting(path.substring("/cashier/forms/".length(), path.length() - 5));
        } else if (path.matches("/cashier/pay/\\w+\\.json") && post) {
            return billing.pay(r, r.user(), path.substring("/cashier/pay/".length(), path.length() - 5));
        } else if (path.matches("/billing/card/\\d+\\.html")) {
            return billing.page(Integer.parseInt(path.replaceAll("\\D", "")));
        } else if (path.equals("/cashier/cashout.json")) {
            return post ? cashout(r, r.user()) : page(r, r.user().cashouts);
        } else if (path.matches("/cashier/cashout/\\d+\\.json") && "DELETE".equals(r.method)) {
            return cancelCashout(r.user(), path.replaceAll("\\D", ""));
        } else if (path.equals("/cashier/history.json") && get) {
            return depositHistory(r, r.user());
        } else if (path.equals("/game.json") && post) {
            User u = r.user();
            lastGame = games.act(u, r.p);
            if (u.bonusUp != null) {
                lastGame.put("bonus_up", u.bonusUp);
                u.bonusUp = null;
            }
            return lastGame;
        } else if (path.matches("/settings/bonus/\\w+\\.png") && get) {
            return picture(path.hashCode());
        } else if (path.startsWith("/settings/") && path.endsWith(".properties")) {
            return settingsFile(path.substring("/settings/".length()));
        } else if (path.matches("/games/[\\w.-]+\\.zip") && get) {
            return zip(path.substring("/games/".length(), path.length() - 4));
        }
        throw new Fail(404, "not_found", "Неизвестный запрос " + r.method + " " + path);
    }

    // ---------------------------------------------------------------- sign-in and registration

    private Object login(Req r) {
        User u;
        if (r.p.containsKey("login") || r.p.containsKey("password")) {
            u = users.get(r.s("login"));
            if (u == null) {
                throw new Fail(401, "user__login_invalid_login", "Неверный логин");
            }
            if (!u.password.equals(r.s("password"))) {
                throw new Fail(401, "user__login_invalid_password", "Неверный пароль");
            }
        } else {
            String fkey = r.s("fkey"), imei = r.s("imei");
            u = users.values().stream().filter(x -> !fkey.isEmpty() && fkey.equals(x.fkey)
                    && (imei.isEmpty() || x.imei.isEmpty() || imei.equals(x.imei))).findFirst().orElse(null);
            if (u == null) {
                throw new Fail(401, "user__login_invalid_login", "Быстрый вход невозможен");
            }
        }
        r.setCookie = newSession(u);
        return obj("login", u.login, "fkey", u.fkey);
    }

    private Object register(Req r) {
        String login = r.s("login").isEmpty() ? r.s("contact") : r.s("login");
        if (login.isEmpty() && !r.s("imei").isEmpty()) {
            login = r.s("imei") + "@device";
        }
        if (login.isEmpty()) {
            throw new Fail(422, "validation__empty", "Не указан логин", "login");
        }
        if (users.containsKey(login)) {
            throw new Fail(422, "validation__userreg_param_exists", "Пользователь уже зарегистрирован", "login");
        }
        User u = new User();
        u.login = login;
        u.password = r.s("password").isEmpty() ? hex(4) : r.s("password");
        u.imei = r.s("imei");
        u.fkey = hex(8);
        users.put(login, u);
        registrations.add(new LinkedHashMap<>(r.p));
        r.setCookie = newSession(u);
        return obj("login", login);
    }

    private Object restore(Req r) {
        User u = users.get(r.s("contact"));
        if (u == null) {
            throw new Fail(422, "validation__user_not_found", "Пользователь не найден", "contact");
        }
        return obj("password", u.password, "fkey", u.fkey);
    }

    private String newSession(User u) {
        String token = hex(16);
        sessions.put(token, u);
        return token;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- account, level, bonuses

    Map<String, Object> account(User u) {
        return obj("mode", u.funMode ? "fun" : "main", "balance_fun", u.fun, "balance_main", u.main,
                "balance_actual", u.actual(), "balance_points", u.exp,
                "currency", obj("code", CURRENCY, "symbol", "р.", "format", ""));
    }

    static int level(User u) {
        int n = 0;
        while (n + 1 < LEVELS.length && u.exp >= (Integer) LEVELS[n + 1][2]) {
            n++;
        }
        return n;
    }

    /** The level in the shape of /user.json (v2). */
    Map<String, Object> levelV2(User u) {
        Object[] l = LEVELS[level(u)];
        return obj("name", l[0], "sysname", l[1], "exp", u.exp, "points", l[2], "max_points", l[3],
                "level_number", level(u) + 1, "bonus", l[4], "max_bet", 500);
    }

    /** The level in the shape game answers carry (v1). */
    Map<String, Object> levelV1(User u) {
        Object[] l = LEVELS[level(u)];
        return obj("exp", u.exp, "points", u.exp, "current_level", obj("level", level(u) + 1, "sysname", l[1],
                "name", l[0], "min_exp", l[2], "max_exp", l[3], "max_bet", 500, "bonus", l[4]));
    }

    /**
     * A real-money bet adds experience; each level reached pays its bonus to the main balance, held (progress 0)
     * until the bets placed after it reach WAGER times its sum: then its progress is 100, it is withdrawable
     * and the game answer carries it as bonus_up.
     */
    void wager(User u, double bet) {
        if (u.funMode) {
            return;
        }
        for (Map<String, Object> b : u.obtained) {
            Double done = u.wagered.get(b.get("id"));
            if (done != null) {
                double need = WAGER * ((Number) b.get("sum")).doubleValue(), bets = r2(done + bet);
                b.put("progress", Math.min(100, r2(bets * 100 / need)));
                if (bets >= need) {
                    u.wagered.remove(b.get("id"));
                    u.bonusUp = obj("title", b.get("name"), "sum", b.get("sum"));
                } else {
                    u.wagered.put((String) b.get("id"), bets);
                }
            }
        }
        int before = level(u);
        u.exp = r2(u.exp + bet);
        for (int n = before + 1; n <= level(u); n++) {
            int bonus = (Integer) LEVELS[n][4];
            u.main = r2(u.main + bonus);
            String id = String.valueOf(nextId++);
            u.obtained.add(obj("id", id, "sysname", "lvlupDefault",
                    "name", "Бонус за уровень " + (n + 1), "sum", bonus, "dt", now(), "progress", 0));
            u.wagered.put(id, 0.0);
        }
    }

    private Object userInfo(User u) {
        Map<String, Object> bonus = obj("count", u.obtained.size());
        if (!u.obtained.isEmpty()) {
            bonus.put("current_bonus", u.obtained.get(u.obtained.size() - 1));
        }
        String mobile = u.mobiles.isEmpty() ? "" : u.mobiles.get(0);
        return obj("profile", obj("login", u.login, "fakename", u.login.split("@")[0], "avatar", "", "site", "",
                        "sitegroup", "", "contact", obj("mobile", mobile, "email", u.login,
                                "default_contact_type", "email", "all_mobiles", new ArrayList<>(u.mobiles))),
                "account", account(u), "level", levelV2(u), "bonus", bonus);
    }

    /** Welcome bonus until the first paid deposit (and for 24 hours); QIWI bonus until a QIWI payment. */
    private Object bonuses(User u) {
        List<Object> available = new ArrayList<>();
        long left = u.registered + WELCOME_SECONDS - now();
        if (left > 0 && u.payments.stream().noneMatch(p -> "paid".equals(p.status))) {
            available.add(obj("id", "welcome", "sysname", "eightdays1", "name", "Приветственный бонус", "sum", 500,
                    "min_dep_sum", "100", "max_dep_sum", "15000", "dt", u.registered, "progress", 0, "left_seconds", left));
        }
        if (u.payments.stream().noneMatch(p -> "qiwi".equals(p.method))) {
            available.add(obj("id", "qiwi", "sysname", "qiwi", "name", "Бонус за пополнение QIWI", "sum", 100,
                    "min_dep_sum", "500", "progress", 0));
        }
        return obj("obtained", new ArrayList<>(u.obtained), "available", available);
    }

    // ---------------------------------------------------------------- personal data and support

    private Object userData(User u) {
        boolean complete = Stream.of(COMPLETE_FIELDS).allMatch(f -> !u.data.getOrDefault(f, "").isEmpty());
        return obj("data", new LinkedHashMap<>(u.data), "flag", complete ? 1 : 0);
    }

    private Object saveData(Req r, User u) {
        String date = r.s("b_dt");
        if (!date.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            try {
                if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || format.parse(date).getTime() > System.currentTimeMillis()) {
                    throw new ParseException(date, 0);
                }
            } catch (ParseException e) {
                throw new Fail(422, "validation__bad_date", "Неверная дата рождения", "b_dt");
            }
        }
        String mobile = r.s("mobile");
        if (!mobile.isEmpty() && phone(mobile) == null) {
            throw new Fail(422, "validation__bad_number", "Неверный номер телефона", "mobile");
        }
        for (String f : DATA_FIELDS) {
            if (r.p.containsKey(f)) {
                u.data.put(f, r.s(f));
            }
        }
        if (!mobile.isEmpty() && !u.mobiles.contains(phone(mobile))) {
            u.mobiles.add(0, phone(mobile));
        }
        return userData(u);
    }

    /** The 11 digits of a Russian phone number (7XXXXXXXXXX), or null when it is not one. */
    static String phone(String s) {
        if (!s.matches("[+0-9() -]+")) {
            return null;
        }
        String d = s.replaceAll("\\D", "");
        if (d.length() == 10) {
            d = "7" + d;
        } else if (d.length() == 11 && d.startsWith("8")) {
            d = "7" + d.substring(1);
        }
        return d.length() == 11 && d.startsWith("7") ? d : null;
    }

    private Object supportTopics(User u) {
        return obj("subject", List.of("Платежи", "Вывод средств", "Игры", "Другое"));
    }

    private Object support(Req r, User u) {
        if (r.s("text").isEmpty()) {
            throw new Fail(422, "validation__empty", "Введите текст сообщения", "text");
        }
        Map<String, Object> message = obj("id", String.valueOf(nextId++), "name", r.s("name"), "email", r.s("email"),
                "subject", r.s("subject"), "text", r.s("text"), "dt", now());
        u.support.add(message);
        return obj("id", message.get("id"));
    }

    // ---------------------------------------------------------------- cashier records

    private Object cashout(Req r, User u) {
        String method = r.s("method"), number = r.s("requisites[number]").replace(" ", "");
        if (!List.of("cc", "qiwi", "sms", "mk").contains(method)) {
            throw new Fail(422, "validation_no_method", "Неизвестный способ вывода", "method");
        }
        if (!number.matches("\\+?\\d{10,19}")) {
            throw new Fail(422, "validation__bad_number", "Неверные реквизиты", "requisites");
        }
        double sum;
        try {
            sum = Double.parseDouble(r.s("sum"));
        } catch (NumberFormatException e) {
            sum = -1;
        }
        if (sum != Math.floor(sum) || sum < Billing.OUT_MIN || sum > Billing.OUT_MAX) {
            throw new Fail(422, "validation__bad_sum", "Сумма вне допустимых пределов", "sum");
        }
        if (sum > u.actual()) {
            throw new Fail(422, "validation__low_balance", "Недостаточно средств", "balance");
        }
        u.main = r2(u.main - sum);
        Map<String, Object> item = obj("id", String.valueOf(nextId++), "dt", now(), "sum", sum,
                "requisites", number, "currency", CURRENCY, "status", "new", "method", method);
        u.cashouts.add(0, item);
        return obj("id", item.get("id"));
    }

    private Object cancelCashout(User u, String id) {
        for (Map<String, Object> item : u.cashouts) {
            if (id.equals(item.get("id")) && "new".equals(item.get("status"))) {
                item.put("status", "canceled");
                item.put("proc_dt", now());
                u.main = r2(u.main + (Double) item.get("sum"));
                return obj("id", id);
            }
        }
        throw new Fail(400, "validation__ambigous_data", "Request " + id + " can not be canceled");
    }

    private Object depositHistory(Req r, User u) {
        String sysname = r.s("sysname");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Billing.Payment p : u.payments) {
            if (sysname.isEmpty() || sysname.equals("+")) {
                rows.add(0, p.row());
            }
        }
        return page(r, rows);
    }

    /** One page of rows: page and perpage from the request, pages = 0 when there are none. */
    private Object page(Req r, List<Map<String, Object>> rows) {
        int perPage = Math.max(1, parseInt(r.s("perpage"), 10)), pageNo = Math.max(1, parseInt(r.s("page"), 1));
        int from = Math.min(rows.size(), (pageNo - 1) * perPage);
        return obj("pages", (rows.size() + perPage - 1) / perPage,
                "params", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + perPage))));
    }

    // ---------------------------------------------------------------- settings files and downloads

    private Raw settingsFile(String name) {
        StringBuilder sb = new StringBuilder();
        if (name.equals("app.properties")) {
            appSettings.forEach((key, value) -> sb.append(key).append('=').append(value).append('\n'));
        } else if (name.equals("bonus_info.properties") || name.equals("bonus_info_rub.properties")) {
            int k = name.contains("rub") ? 1 : 100;
            sb.append("eightdays1=").append(json(obj("interval", 86400, "title", "Приветственный бонус",
                    "messages", List.of("Пополните счёт и получите бонус!", "Ваш бонус ждёт вас"),
                    "sum", 500 / k, "payType", "cc", "imageUrls", List.of(getBaseUrl() + "/settings/bonus/eightdays1.png")))).append('\n');
            sb.append("qiwi=").append(json(obj("interval", 86400, "title", "Бонус за QIWI",
                    "messages", List.of("Пополните счёт через QIWI и получите бонус"), "sum", 500 / k, "payType", "qiwi",
                    "imageUrls", List.of(getBaseUrl() + "/settings/bonus/qiwi.png")))).append('\n');
        } else {
            throw new Fail(404, "not_found", "Нет файла " + name);
        }
        return new Raw("text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The picture of a bonus offer: a plain placeholder, one solid colour for each picture. */
    private static Raw picture(int seed) throws IOException {
        BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(new Random(seed).nextInt(0x808080)));
        g.fillRect(0, 0, 640, 400);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new Raw("image/png", bytes.toByteArray());
    }

    /** A game's package: one the app ships (in dir), else one only this server offers (stubs/server/games). */
    static File folder(File dir, String id) {
        File shipped = new File(dir, id);
        return shipped.isDirectory() ? shipped : new File("stubs/server/games", id);
    }

    /** The game's package folder zipped, description.xml first and at the root. */
    private Raw zip(String id) throws IOException {
        Path dir = folder(gamesDir, id).toPath();
        if (!Files.isRegularFile(dir.resolve("description.xml"))) {
            throw new Fail(404, "game__not_found", "Нет игры " + id);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).map(dir::relativize)
                    .sorted((a, b) -> a.toString().equals("description.xml") ? -1
                            : b.toString().equals("description.xml") ? 1 : a.compareTo(b))::iterator) {
                zip.putNextEntry(new ZipEntry(f.toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(dir.resolve(f)));
                zip.closeEntry();
            }
        }
        return new Raw("application/zip", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- for tests: game rounds in a given state

    /** The data of the last /game.json answer. */
    public synchronized Map<String, Object> lastGameAnswer() {
        return lastGame;
    }

    /** Restarts the random draws from seed, so the spins that follow repeat. */
    public synchronized void seed(long seed) {
        random.setSeed(seed);
    }

    /** Sets the balance of the account's current mode (e.g. a player down to the last bet). */
    public synchronized void setBalance(String login, double balance) {
        users.get(login).add(balance - users.get(login).balance());
    }

    /** Forgets the account's game sessions, as a restarted game server does. */
    public synchronized void forgetGameSessions(String login) {
        users.get(login).rounds.clear();
    }

    // ---------------------------------------------------------------- small helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    int nextId() {
        return nextId++;
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** JSON text of maps, collections, int arrays, strings, numbers, booleans and null. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",");
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            for (Object e : c) {
                sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",");
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof int[] a) {
            List<Integer> list = new ArrayList<>();
            for (int v : a) {
                list.add(v);
            }
            write(sb, list);
        } else if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
        } else if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
