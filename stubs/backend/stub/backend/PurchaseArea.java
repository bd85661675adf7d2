// Backend stand-in, purchase area (a billing service, which is not rebuilt): the paid services
// of a user, all unpaid unless a test calls buy(). 3713 tells whether a VIP plan (iCJLB 11/21
// metabolic diet and exercise guide, 12/22 weight diet and exercise plan) is open; 3336 the state
// of bio-age (PG61), report reading (JDFA) and archiving (GDSF); 3337 spends one use (bPG61,
// bISJD) or archives a body-check report (iSCID). Unpaid answers carry ErrCode 3002 and the
// purchase page (pay.aspx), which only says the service is not bought.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PurchaseArea {

    /** Uses left per "guid/service". */
    private static final Map<String, Integer> balance = new ConcurrentHashMap<>();
    /** Services with a use taken and not yet spent, per "guid/service". */
    private static final Map<String, Boolean> active = new ConcurrentHashMap<>();

    /**
     * For tests only: gives a user uses of a service ("PG61", "JDFA", "GDSF", or "VIP" + iCJLB for
     * the VIP plans, whose one use keeps them open).
     */
    public static void buy(String guid, String service, int uses) {
        balance.merge(guid + "/" + service, uses, Integer::sum);
    }

    static int balance(String guid, String service) {
        return balance.getOrDefault(guid + "/" + service, 0);
    }

    /** Spends the taken use of a service (or, when none was taken, one use left); false when there is none. */
    static synchronized boolean use(String guid, String service) {
        if (active.remove(guid + "/" + service) != null) {
            return true;
        }
        return take(guid, service) && active.remove(guid + "/" + service) != null;
    }

    /** Takes one use left, making the service active. */
    private static synchronized boolean take(String guid, String service) {
        int left = balance(guid, service);
        if (left <= 0) {
            return false;
        }
        balance.put(guid + "/" + service, left - 1);
        active.put(guid + "/" + service, true);
        return true;
    }

    private static JSONObject state(String guid, String service) throws Exception {
        if (active.containsKey(guid + "/" + service)) {
            return HealthDataArea.ok().put("result", true).put("Balance", balance(guid, service));
        }
        int left = balance(guid, service);
        JSONObject o = new JSONObject().put("Result", false).put("result", false).put("Balance", left);
        return left > 0 ? o.put("ErrCode", 3001).put("Message", "剩余" + left + "次")
                : o.put("ErrCode", 3002).put("Message", "尚未购买").put("URL", Backend.root() + "pay.aspx?service=" + service);
    }

    static void install() {
        AccountArea.on(3713, p -> {
            String service = "VIP" + p.get("iCJLB");
            return balance(HealthDataArea.guid(p), service) > 0 ? HealthDataArea.ok() : state(HealthDataArea.guid(p), service);
        });
        AccountArea.on(3336, p -> {
            String guid = HealthDataArea.guid(p);
            return HealthDataArea.ok().put("PG61", state(guid, "PG61")).put("JDFA", state(guid, "JDFA"))
                    .put("GDSF", state(guid, "GDSF"));
        });
        AccountArea.on(3337, p -> {
            String guid = HealthDataArea.guid(p);
            if (p.containsKey("iSCID")) {
                BodyCheckArea.Report r = BodyCheckArea.report(guid, p.get("iSCID"));
                if (r == null) {
                    return Backend.fail("体检报告不存在");
                }
                if (r.cljg == 5) {
                    return Backend.fail("体检报告已归档");
                }
                if (!use(guid, "GDSF")) {
                    return Backend.fail("尚未购买体检归档服务").put("ErrCode", 3002);
                }
                BodyCheckArea.archive(r);
                return HealthDataArea.ok().put("Message", "归档成功");
            }
            boolean age = "true".equalsIgnoreCase(p.get("bPG61"));
            boolean read = "true".equalsIgnoreCase(p.get("bISJD"));
            if (age && !active.containsKey(guid + "/PG61") && balance(guid, "PG61") <= 0
                    || read && balance(guid, "JDFA") <= 0) {
                return Backend.fail("剩余次数不足，请先购买").put("ErrCode", 3002);
            }
            if (age && !active.containsKey(guid + "/PG61")) {
                take(guid, "PG61");
            }
            if (read) {
                balance.merge(guid + "/JDFA", -1, Integer::sum);
                BodyCheckArea.askReading(guid);
            }
            return HealthDataArea.ok().put("Message", "申请成功");
        });
        Backend.page("pay.aspx", ex -> Backend.send(ex, 200, "text/html; charset=utf-8",
                "<html><body><p>此服务尚未购买。</p></body></html>".getBytes(StandardCharsets.UTF_8)));
    }
}
