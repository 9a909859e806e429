// The game-server stand-in's billing: a payment stand-in that answers every payment unpaid.
// Card payments get a payment page that leads to <scheme>://bill_visa_fail; QIWI and mobile
// payments are recorded as pending and never paid.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.GameServer.CURRENCY;
import static stubserver.GameServer.obj;

/** The cashier's methods (cc, qiwi, mk) and the payments posted to their action URLs. */
final class Billing {

    static final int OUT_MIN = 100, OUT_MAX = 15000;
    private static final String[][] METHODS = {
            {"cc", "Банковская карта", "100", "15000"}, {"qiwi", "QIWI", "100", "15000"}, {"mk", "Мобильный", "100", "5000"}};

    /** One payment request; status new (pending), fail (payment page shown) or paid (never set here). */
    static final class Payment {
        final int id;
        final String method, contact, scheme;
        final double sum;
        final long dt = GameServer.now();
        String status = "new";

        Payment(int id, String method, double sum, String contact, String scheme) {
            this.id = id;
            this.method = method;
            this.sum = sum;
            this.contact = contact;
            this.scheme = scheme;
        }

        /** The deposit-history row of this payment. */
        Map<String, Object> row() {
            return obj("id", String.valueOf(id), "sysname", "+", "sum", sum, "currency", CURRENCY, "bonus", "",
                    "dt", dt, "method_name", name(method), "method_sysname", method,
                    "name", "paid".equals(status) ? "Пополнение" : "Пополнение не оплачено");
        }
    }

    private final GameServer server;
    private final Map<Integer, Payment> payments = new HashMap<>();

    Billing(GameServer server) {
        this.server = server;
    }

    private static String[] method(String sysname) {
        for (String[] m : METHODS) {
            if (m[0].equals(sysname)) {
                return m;
            }
        }
        throw new GameServer.Fail(404, "validation_no_method", "Нет способа оплаты " + sysname);
    }

    private static String name(String sysname) {
        return method(sysname)[1];
    }

    /** GET /cashier.json: every method keyed by its sysname. */
    Map<String, Object> settings() {
        Map<String, Object> all = obj();
        for (String[] m : METHODS) {
            all.put(m[0], setting(m[0]));
        }
        return all;
    }

    /** One method's setting: its action URL on this server, sums, limits and fields. */
    Map<String, Object> setting(String sysname) {
        String[] m = method(sysname);
        Map<String, Object> fields = obj("sum", obj("value", "money", "name", "sum", "mandatory", true,
                "min_sum", Integer.parseInt(m[2]), "max_sum", Integer.parseInt(m[3]), "money_currency", CURRENCY,
                "money_exchange", 1, "amounts", List.of(100, 500, 1000)));
        if (!sysname.equals("cc")) {
            fields.put("contact", obj("value", "number", "name", "contact", "mandatory", true,
                    "number_prefix", obj("+7", "Россия")));
        }
        Map<String, Object> s = obj("sysname", sysname, "name", m[1], "action", "/cashier/pay/" + sysname + ".json",
                "disabled", false, "cashout_range", obj("min", OUT_MIN, "max", OUT_MAX, "currency", CURRENCY),
                "fields", fields);
        if (sysname.equals("cc")) {
            s.put("cashier", "outer");
            s.put("rebill_numbers", List.of());
        }
        return s;
    }

    /** A payment posted to a method's action URL: recorded unpaid; the card one gets a payment page. */
    Object pay(GameServer.Req r, GameServer.User u, String sysname) {
        String[] m = method(sysname);
        int sum = GameServer.parseInt(r.s("sum"), -1);
        if (sum < Integer.parseInt(m[2]) || sum > Integer.parseInt(m[3])) {
            throw new GameServer.Fail(422, "validation__bad_sum", "Сумма вне допустимых пределов", "sum");
        }
        String contact = null;
        if (!sysname.equals("cc")) {
            contact = GameServer.phone(r.s("contact"));
            if (contact == null) {
                throw new GameServer.Fail(422, "validation__bad_number", "Неверный номер телефона", "contact");
            }
            if ("true".equals(r.s("save")) && !u.mobiles.contains(contact)) {
                u.mobiles.add(contact);
            }
        }
        String scheme = r.header("x-protocol");
        Payment p = new Payment(server.nextId(), sysname, sum, contact, scheme == null || scheme.isEmpty() ? "slotapp" : scheme);
        payments.put(p.id, p);
        u.payments.add(p);
        Map<String, Object> answer = obj("status", "ok");
        if (sysname.equals("cc")) {
            String host = r.header("Host");
            answer.put("goto", (host == null ? server.getBaseUrl() : "http://" + host) + "/billing/card/" + p.id + ".html");
        }
        return answer;
    }

    /** The card payment page: it leads straight to <scheme>://bill_visa_fail (the payment is not made). */
    GameServer.Raw page(int id) {
        Payment p = payments.get(id);
        if (p == null) {
            throw new GameServer.Fail(404, "not_found", "Нет платежа " + id);
        }
        p.status = "fail";
        String target = p.scheme + "://bill_visa_fail";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url="
                + target + "\"><title>Оплата</title></head><body><p>Оплата " + (long) p.sum + " " + CURRENCY
                + ": платёж не выполнен.</p><script>location.href='"
                + target + "';</script><a href=\"" + target + "\">Продолжить</a></body></html>";
        return new GameServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
