// Backend stand-in, health readings: 2011 saves one reading of a user (iSJLX data type, iSBLX
// device type, iXM item, dtTime or now, and the reading's own values such as SYS/DIA/PR, HEI/WEI
// or WAI/HIP). readings() hands them to the methods that read them back.
package stub.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataArea {

    private static final Map<Integer, List<Map<String, String>>> readings = new HashMap<>();

    static void install() {
        AccountArea.on(2011, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            Map<String, String> reading = new HashMap<>(p);
            reading.keySet().removeAll(java.util.Arrays.asList("method", "guid", "iSJLX", "iSBLX", "iXM", "dtTime"));
            if (AccountArea.number(p, "iSJLX", 0) == 0 || reading.isEmpty()) {
                return Backend.fail("没有数据");
            }
            reading = new HashMap<>(p);
            reading.remove("method");
            reading.remove("guid");
            if (AccountArea.empty(reading.get("dtTime"))) {
                reading.put("dtTime", AccountArea.now("yyyy-MM-dd HH:mm:ss"));
            }
            readings.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(reading);
            return AccountArea.ok();
        });
    }

    /** The readings of a user of one data type (iSJLX), oldest first, keys as the app sent them. */
    public static List<Map<String, String>> readings(AccountArea.User u, int type) {
        synchronized (AccountArea.LOCK) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : readings.getOrDefault(u.uid, new ArrayList<>())) {
                if (String.valueOf(type).equals(r.get("iSJLX"))) {
                    out.add(new HashMap<>(r));
                }
            }
            return out;
        }
    }
}
