// Backend stand-in, friends and family: following (3133 follow or rename, 3134 unfollow; the
// store's follows), a user's card (3135), search (3132), contacts matched by the MD5 of their
// mobile numbers (3136) and followed with their contact names (3137), a message to a user
// (2143, kept in the store's messages), and family members bound by their account and password
// (2252), listed (2251) and unbound (2253).
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendArea {

    /** A family binding: the member's guid, the relation named (GXBZ) and its id (GXFID). */
    static class Member {
        final int id;
        final String owner;
        final String member;
        final String relation;

        Member(int id, String owner, String member, String relation) {
            this.id = id;
            this.owner = owner;
            this.member = member;
            this.relation = relation;
        }
    }

    static final List<Member> family = new ArrayList<>();

    static Store.User other(String uid) {
        return uid == null ? null : Backend.store().byUid(uid);
    }

    /** The 16-byte MD5 of a user's mobile number (their login when no number is kept). */
    static byte[] phoneHash(Store.User u) throws Exception {
        String phone = u.mobile.isEmpty() ? u.loginId : u.mobile;
        return phone.isEmpty() ? null : MessageDigest.getInstance("MD5").digest(phone.getBytes(StandardCharsets.UTF_8));
    }

    /** The other users whose mobile hash is among the 16-byte hashes sent, in the order sent (null where none). */
    static List<Store.User> matches(String guid, String data) throws Exception {
        byte[] all = Base64.getMimeDecoder().decode(data == null ? "" : data.trim());
        List<Store.User> out = new ArrayList<>();
        for (int i = 0; i + 16 <= all.length; i += 16) {
            byte[] one = Arrays.copyOfRange(all, i, i + 16);
            Store.User found = null;
            for (Store.User u : Backend.store().users.values()) {
                if (!u.guid.equals(guid) && Arrays.equals(one, phoneHash(u))) {
                    found = u;
                }
            }
            out.add(found);
        }
        return out;
    }

    static JSONObject card(String guid, Store.User u) throws Exception {
        Store.Follow f = Backend.store().follows.get(guid + "|" + u.guid);
        return new JSONObject().put("UID", u.uid).put("KHXB", u.sex).put("PHOTO", u.photo).put("KHNC", u.nickname)
                .put("KHBZ", f == null ? "" : f.remark).put("TJSJ", f == null ? "" : f.time).put("QY1", u.area1).put("QY2", u.area2);
    }

    static void install() {
        Backend.method(3133, p -> {
            Store.User u = other(p.get("sUID"));
            if (u == null || u.guid.equals(p.get("guid"))) {
                return Backend.fail("用户不存在");
            }
            Backend.store().follow(p.get("guid"), u.guid, p.get("sKHBZ"));
            return HealthDataArea.ok().put("Message", "关注成功");
        });
        Backend.method(3134, p -> {
            Store.User u = other(p.get("sUID"));
            if (u == null || Backend.store().follows.remove(p.get("guid") + "|" + u.guid) == null) {
                return Backend.fail("尚未关注该用户");
            }
            return HealthDataArea.ok().put("Message", "已取消关注");
        });
        Backend.method(3135, p -> {
            Store.User u = other(p.get("sUID"));
            if (u == null) {
                return Backend.fail("用户不存在");
            }
            JSONObject reply = card(p.get("guid"), u).put("Result", true);
            return reply.put("GZBZ", Backend.store().relation(p.get("guid"), u.guid));
        });
        Backend.method(3132, p -> {
            String q = p.getOrDefault("sQuery", "").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (Store.User u : Backend.store().users.values()) {
                if (!q.isEmpty() && !u.guid.equals(p.get("guid")) && (u.nickname.contains(q) || q.equals(u.mobile)
                        || q.equals(u.loginId) || q.equals(u.uid))) {
                    rows.add(card(p.get("guid"), u));
                }
            }
            return HealthDataArea.ok().put("RowCount", rows.size()).put("Value", new JSONArray(HealthDataArea.page(rows, p)));
        });
        Backend.method(3136, p -> {
            ByteArrayOutputStream found = new ByteArrayOutputStream();
            for (Store.User u : matches(p.get("guid"), p.get("aData"))) {
                if (u != null) {
                    found.write(phoneHash(u));
                }
            }
            return HealthDataArea.ok().put("Value", Base64.getEncoder().encodeToString(found.toByteArray()));
        });
        Backend.method(3137, p -> {
            String[] names = p.getOrDefault("asKHBZ", "").split(",");
            List<Store.User> users = matches(p.get("guid"), p.get("aData"));
            int n = 0;
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i) != null) {
                    Backend.store().follow(p.get("guid"), users.get(i).guid, i < names.length ? names[i] : "");
                    n++;
                }
            }
            return n == 0 ? Backend.fail("没有可关注的联系人") : HealthDataArea.ok().put("Message", "已关注" + n + "位好友");
        });
        Backend.method(2143, p -> {
            Store.User u = other(p.get("sUID"));
            String text = p.getOrDefault("sTZNR", "");
            if (u == null || text.trim().isEmpty()) {
                return Backend.fail(u == null ? "用户不存在" : "消息内容不能为空");
            }
            Backend.store().send(Backend.store().user(p.get("guid")).guid, u.guid, 2, "", text);
            return HealthDataArea.ok().put("Message", "发送成功");
        });
        Backend.method(2252, p -> {
            String account = p.getOrDefault("sGXKH", "");
            for (Store.User u : Backend.store().users.values()) {
                if (!account.isEmpty() && (account.equals(u.loginId) || account.equals(u.mobile))) {
                    if (!u.password.equals(p.get("sPassword"))) {
                        return Backend.fail("账号或密码错误");
                    }
                    if (u.guid.equals(p.get("guid")) || member(p.get("guid"), u.uid) != null) {
                        return Backend.fail(u.guid.equals(p.get("guid")) ? "不能关联自己" : "已关联该家人");
                    }
                    synchronized (family) {
                        family.add(new Member(family.size() + 1, p.get("guid"), u.guid, p.getOrDefault("sGXBZ", "")));
                    }
                    return HealthDataArea.ok().put("Message", "关联成功");
                }
            }
            return Backend.fail("账号或密码错误");
        });
        Backend.method(2251, p -> {
            List<JSONObject> rows = new ArrayList<>();
            synchronized (family) {
                for (Member m : family) {
                    if (m.owner.equals(p.get("guid"))) {
                        Store.User u = Backend.store().user(m.member);
                        rows.add(new JSONObject().put("UID", u.uid).put("KHNC", u.nickname).put("GXBZ", m.relation)
                                .put("GXFID", String.valueOf(m.id)));
                    }
                }
            }
            return HealthDataArea.ok().put("RowCount", rows.size()).put("Value", new JSONArray(HealthDataArea.page(rows, p)));
        });
        Backend.method(2253, p -> {
            Member m = member(p.get("guid"), p.get("sUID"));
            if (m == null) {
                return Backend.fail("未关联该家人");
            }
            synchronized (family) {
                family.remove(m);
            }
            return HealthDataArea.ok().put("Message", "已取消关注");
        });
    }

    static Member member(String guid, String uid) {
        Store.User u = other(uid);
        synchronized (family) {
            for (Member m : family) {
                if (u != null && m.owner.equals(guid) && m.member.equals(u.guid)) {
                    return m;
                }
            }
        }
        return null;
    }
}
