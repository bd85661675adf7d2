// Backend stand-in, friends and family: following (3133 follow or rename, 3134 unfollow; the
// follows are AccountArea's, the remarks and times kept here), a user's card (3135), search
// (3132), contacts matched by the MD5 of their mobile numbers (3136) and followed with their
// contact names (3137), a message to a user (2143, into AccountArea's messages), and family
// members bound by their mobile number and password (2252), listed (2251) and unbound (2253).
package stub.backend;

import cn.lanroren.base.util.SFEncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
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
    /** The remark (KHBZ) and time (TJSJ) of each follow, by "follower uid|followed uid". */
    static final Map<String, String[]> remarks = new HashMap<>();

    static AccountArea.User other(String uid) {
        return uid == null || !uid.trim().matches("\\d+") ? null : AccountArea.byUid(Integer.parseInt(uid.trim()));
    }

    static void follow(AccountArea.User from, AccountArea.User to, String remark) {
        from.follows.add(to.uid);
        String[] r = remarks.computeIfAbsent(from.uid + "|" + to.uid, k -> new String[] {"", BodyCheckArea.now()});
        if (remark != null) {
            r[0] = remark;
        }
    }

    /** How a sees b (GZBZ): 0 none, 1 friends (both follow), 2 a follows b, 3 b follows a. */
    static int relation(AccountArea.User a, AccountArea.User b) {
        boolean ab = a.follows.contains(b.uid);
        boolean ba = b.follows.contains(a.uid);
        return ab && ba ? 1 : ab ? 2 : ba ? 3 : 0;
    }

    /** The 16-byte MD5 of a user's mobile number (their login when no number is kept). */
    static byte[] phoneHash(AccountArea.User u) throws Exception {
        return u.mobile.isEmpty() ? null : MessageDigest.getInstance("MD5").digest(u.mobile.getBytes(StandardCharsets.UTF_8));
    }

    /** The other users whose mobile hash is among the 16-byte hashes sent, in the order sent (null where none). */
    static List<AccountArea.User> matches(String guid, String data) throws Exception {
        byte[] all = Base64.getMimeDecoder().decode(data == null ? "" : data.trim());
        List<AccountArea.User> out = new ArrayList<>();
        for (int i = 0; i + 16 <= all.length; i += 16) {
            byte[] one = Arrays.copyOfRange(all, i, i + 16);
            AccountArea.User found = null;
            for (AccountArea.User u : AccountArea.all()) {
                if (!u.guid.equals(guid) && Arrays.equals(one, phoneHash(u))) {
                    found = u;
                }
            }
            out.add(found);
        }
        return out;
    }

    static JSONObject card(AccountArea.User me, AccountArea.User u) throws Exception {
        String[] f = me.follows.contains(u.uid) ? remarks.get(me.uid + "|" + u.uid) : null;
        return new JSONObject().put("UID", String.valueOf(u.uid)).put("KHXB", u.sex).put("PHOTO", u.photo()).put("KHNC", u.nickname)
                .put("KHBZ", f == null ? "" : f[0]).put("TJSJ", f == null ? "" : f[1]).put("QY1", u.area1).put("QY2", u.area2);
    }

    static void install() {
        AccountArea.on(3133, p -> {
            AccountArea.User me = HealthDataArea.me(p);
            AccountArea.User u = other(p.get("sUID"));
            if (u == null || u == me) {
                return Backend.fail("用户不存在");
            }
            follow(me, u, p.get("sKHBZ"));
            return HealthDataArea.ok().put("Message", "关注成功");
        });
        AccountArea.on(3134, p -> {
            AccountArea.User u = other(p.get("sUID"));
            if (u == null || !HealthDataArea.me(p).follows.remove(u.uid)) {
                return Backend.fail("尚未关注该用户");
            }
            return HealthDataArea.ok().put("Message", "已取消关注");
        });
        AccountArea.on(3135, p -> {
            AccountArea.User me = HealthDataArea.me(p);
            AccountArea.User u = other(p.get("sUID"));
            if (u == null) {
                return Backend.fail("用户不存在");
            }
            return card(me, u).put("Result", true).put("GZBZ", relation(me, u));
        });
        AccountArea.on(3132, p -> {
            String q = p.getOrDefault("sQuery", "").trim();
            AccountArea.User me = HealthDataArea.me(p);
            List<JSONObject> rows = new ArrayList<>();
            for (AccountArea.User u : AccountArea.all()) {
                if (!q.isEmpty() && u != me && (u.nickname.contains(q) || q.equals(u.mobile) || q.equals(String.valueOf(u.uid)))) {
                    rows.add(card(me, u));
                }
            }
            return HealthDataArea.ok().put("RowCount", rows.size()).put("Value", new JSONArray(HealthDataArea.page(rows, p)));
        });
        AccountArea.on(3136, p -> {
            ByteArrayOutputStream found = new ByteArrayOutputStream();
            for (AccountArea.User u : matches(HealthDataArea.guid(p), p.get("aData"))) {
                if (u != null) {
                    found.write(phoneHash(u));
                }
            }
            return HealthDataArea.ok().put("Value", Base64.getEncoder().encodeToString(found.toByteArray()));
        });
        AccountArea.on(3137, p -> {
            String[] names = p.getOrDefault("asKHBZ", "").split(",");
            AccountArea.User me = HealthDataArea.me(p);
            List<AccountArea.User> users = matches(me.guid, p.get("aData"));
            int n = 0;
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i) != null) {
                    follow(me, users.get(i), i < names.length ? names[i] : "");
                    n++;
                }
            }
            return n == 0 ? Backend.fail("没有可关注的联系人") : HealthDataArea.ok().put("Message", "已关注" + n + "位好友");
        });
        AccountArea.on(2143, p -> {
            AccountArea.User u = other(p.get("sUID"));
            String text = p.getOrDefault("sTZNR", "");
            if (u == null || text.trim().isEmpty()) {
                return Backend.fail(u == null ? "用户不存在" : "消息内容不能为空");
            }
            AccountArea.message(HealthDataArea.me(p).uid, u.uid, 2, "", text);
            return HealthDataArea.ok().put("Message", "发送成功");
        });
        AccountArea.on(2252, p -> {
            String account = p.getOrDefault("sGXKH", "");
            for (AccountArea.User u : AccountArea.all()) {
                if (!account.isEmpty() && account.equals(u.mobile)) {
                    if (!SFEncryptionUtil.SHA(p.getOrDefault("sPassword", "")).replace("-", "").equals(u.pwd)) {
                        return Backend.fail("账号或密码错误");
                    }
                    if (u.guid.equals(HealthDataArea.guid(p)) || member(HealthDataArea.guid(p), String.valueOf(u.uid)) != null) {
                        return Backend.fail(u.guid.equals(HealthDataArea.guid(p)) ? "不能关联自己" : "已关联该家人");
                    }
                    synchronized (family) {
                        family.add(new Member(family.size() + 1, HealthDataArea.guid(p), u.guid, p.getOrDefault("sGXBZ", "")));
                    }
                    return HealthDataArea.ok().put("Message", "关联成功");
                }
            }
            return Backend.fail("账号或密码错误");
        });
        AccountArea.on(2251, p -> {
            List<JSONObject> rows = new ArrayList<>();
            synchronized (family) {
                for (Member m : family) {
                    if (m.owner.equals(HealthDataArea.guid(p))) {
                        AccountArea.User u = HealthDataArea.byGuid(m.member);
                        rows.add(new JSONObject().put("UID", String.valueOf(u.uid)).put("KHNC", u.nickname).put("GXBZ", m.relation)
                                .put("GXFID", String.valueOf(m.id)));
                    }
                }
            }
            return HealthDataArea.ok().put("RowCount", rows.size()).put("Value", new JSONArray(HealthDataArea.page(rows, p)));
        });
        AccountArea.on(2253, p -> {
            Member m = member(HealthDataArea.guid(p), p.get("sUID"));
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
        AccountArea.User u = other(uid);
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
