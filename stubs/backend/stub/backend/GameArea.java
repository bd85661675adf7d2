// Backend stand-in, game area: step and duration games (比赛) between users or run groups, and
// run groups (跑团). A game's ranking comes from the players' uploaded pedometer days between its
// dates (WalkArea). Personal games cost their stakes in points (the creator pays the creator's and
// a player's stake, each player a player's stake); when a game has ended its pot goes to the
// leader. An open game (BSLX 1) may be joined by anyone, an invitation game (BSLX 2) only after an
// invitation, which reaches the invited user as a message (2146). Organisation games and groups
// (DWBH > 0) are seen by the organisation's members only. The organisation's own game is seed data.
// Games: 3101 mine, 3102 groups to invite, 3103 history, 3104 open to join, 3105 detail and
// ranking, 3106 create, 3107 invite, 3108 join, 3110 quit, 3115/3116 comments, 3131 friends to
// invite (iType 2 and 3: the users followed and the fans). Groups: 3211 mine, 3212 browse, 3213
// home page, 3214 create, 3215 edit, 3221 members, 3224 remove a member, 3226 invite, 3227 quit,
// 3228 join, 3231/3232 group chat.
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameArea {

    static class Group {
        int id, leader, limit, org;
        String name, desc, icon;
        final Set<Integer> members = new LinkedHashSet<>();
        final List<JSONObject> chat = new ArrayList<>();
    }

    static class Game {
        int id, creator, group, org, type, item, limit, creatorStake, playerStake;
        boolean team, settled;
        String name, from, to, reward;
        /** Players by group (0 for a personal game). */
        final Map<Integer, Set<Integer>> players = new LinkedHashMap<>();
        final Set<Integer> invited = new HashSet<>();
        final List<JSONObject> comments = new ArrayList<>();
    }

    private static final Map<Integer, Group> groups = new LinkedHashMap<>();
    private static final Map<Integer, Game> games = new LinkedHashMap<>();
    private static int comments;

    static void install() {
        Game official = new Game();
        official.id = 1;
        official.org = HomeArea.orgNumber();
        official.type = 1;
        official.item = 1;
        official.name = "机构健走月赛";
        official.reward = "月度步数前三名可获机构纪念品";
        official.from = day(0);
        official.to = day(30);
        games.put(1, official);

        AccountArea.on(3101, p -> {
            AccountArea.User u = me(p);
            JSONArray value = new JSONArray();
            for (Game g : games.values()) {
                if (status(g) < 3 && visible(u, g, p) && g.team == bool(p, "bGPBZ") && (g.creator == u.uid || takesPart(u, g))) {
                    value.put(row(u, g));
                }
            }
            JSONObject reply = AccountArea.ok().put("Value", value);
            return u.org > 0 ? reply.put("ORG", new JSONObject().put("DWBH", u.org).put("DWMC", HomeArea.orgName(u.org))
                    .put("ICON", HomeArea.orgIconUrl(u.org))) : reply;
        });
        AccountArea.on(3102, p -> {
            AccountArea.User u = me(p);
            Game g = game(p);
            List<JSONObject> rows = new ArrayList<>();
            for (Group gr : groups.values()) {
                if (gr.org == g.org && !g.players.containsKey(gr.id)) {
                    rows.add(new JSONObject().put("GPID", gr.id).put("GNAME", gr.name).put("GDESC", gr.desc).put("ICON", gr.icon)
                            .put("CYSL", gr.members.size()).put("isMyGame", false));
                }
            }
            return page(p, rows);
        });
        AccountArea.on(3103, p -> {
            AccountArea.User u = me(p);
            List<JSONObject> rows = new ArrayList<>();
            for (Game g : games.values()) {
                if (status(g) == 3 && g.team == bool(p, "bGPBZ") && takesPart(u, g)) {
                    rows.add(row(u, g));
                }
            }
            return page(p, rows);
        });
        AccountArea.on(3104, p -> {
            AccountArea.User u = me(p);
            int group = AccountArea.number(p, "iGPID", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (Game g : games.values()) {
                boolean open = g.type == 1 || g.invited.contains(group > 0 ? -group : u.uid);
                if (status(g) < 3 && open && visible(u, g, p) && g.team == (group > 0)
                        && (group > 0 ? !g.players.containsKey(group) : !takesPart(u, g))) {
                    rows.add(row(u, g));
                }
            }
            return page(p, rows);
        });
        AccountArea.on(3105, p -> {
            AccountArea.User u = me(p);
            Game g = game(p);
            settle(g);
            JSONObject reply = row(u, g).put("Result", true).put("GPBZ", g.team).put("DWBH", g.org).put("JOIN", takesPart(u, g))
                    .put("BSLX_Text", g.type == 1 ? "公开赛" : "邀请赛").put("BSXM", g.item)
                    .put("BSXM_Text", g.item % 10 == 1 ? "步数" : "运动时长").put("BSJF", g.creatorStake).put("CJJF", g.playerStake);
            List<Object[]> ranking = new ArrayList<>();
            for (Map.Entry<Integer, Set<Integer>> e : g.players.entrySet()) {
                if (g.team) {
                    int score = 0;
                    for (int uid : e.getValue()) {
                        score += score(g, uid);
                    }
                    ranking.add(new Object[]{e.getKey(), score});
                } else {
                    for (int uid : e.getValue()) {
                        ranking.add(new Object[]{uid, score(g, uid)});
                    }
                }
            }
            ranking.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
            JSONArray rows = new JSONArray();
            for (int i = 0; i < ranking.size(); i++) {
                int id = (Integer) ranking.get(i)[0];
                JSONObject r = new JSONObject().put("BSDF", ranking.get(i)[1]).put("BSPM", i + 1).put("BSXM", g.item);
                if (g.team) {
                    Group gr = groups.get(id);
                    r.put("GPID", id).put("GNAME", gr.name).put("ICON", gr.icon).put("CSRS", g.players.get(id).size())
                            .put("JOIN", g.players.get(id).contains(u.uid) ? 1 : 0);
                } else {
                    AccountArea.User o = AccountArea.byUid(id);
                    r.put("UID", String.valueOf(id)).put("KHNC", o.nickname).put("PHOTO", o.photo()).put("SELF", id == u.uid)
                            .put("FQRBZ", id == g.creator).put("JLJF", i == 0 && status(g) == 3 ? pot(g) : 0);
                }
                rows.put(r);
            }
            return reply.put("CJZT", rows);
        });
        AccountArea.on(3106, p -> {
            AccountArea.User u = me(p);
            Game g = new Game();
            g.team = bool(p, "bGPBZ");
            g.group = AccountArea.number(p, "iGPID", 0);
            g.org = bool(p, "bOrgFlag") ? u.org : 0;
            g.name = p.getOrDefault("sBSMC", "").trim();
            g.type = AccountArea.number(p, "iBSLX", 1);
            g.item = AccountArea.number(p, "iBSXM", g.team ? 11 : 1);
            g.limit = AccountArea.number(p, "iRSXZ", 0);
            g.creatorStake = AccountArea.number(p, "iBSJF", 0);
            g.playerStake = AccountArea.number(p, "iCJJF", 0);
            g.from = p.getOrDefault("dtKSRQ", "");
            g.to = p.getOrDefault("dtJSRQ", "");
            g.reward = p.getOrDefault("sJSSM", "");
            g.creator = u.uid;
            if (g.name.isEmpty() || !g.from.matches("\\d{4}-\\d{2}-\\d{2}") || !g.to.matches("\\d{4}-\\d{2}-\\d{2}")
                    || g.from.compareTo(day(0)) < 0 || g.to.compareTo(g.from) < 0) {
                return Backend.fail("比赛名称或日期有误");
            }
            if (g.team && (!groups.containsKey(g.group) || groups.get(g.group).leader != u.uid)) {
                return Backend.fail("只有团长可以为跑团创建比赛");
            }
            if (!g.team) {
                if (u.points < g.creatorStake + g.playerStake) {
                    return Backend.fail("积分不足");
                }
                u.points -= g.creatorStake + g.playerStake;
                g.players.computeIfAbsent(0, k -> new LinkedHashSet<>()).add(u.uid);
            }
            g.id = games.size() + 1;
            games.put(g.id, g);
            return AccountArea.ok().put("Message", "创建成功");
        });
        AccountArea.on(3107, p -> {
            AccountArea.User u = me(p);
            Game g = game(p);
            for (String id : p.getOrDefault("asUIDLIST", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    g.invited.add(Integer.parseInt(id.trim()));
                    AccountArea.message(u.uid, Integer.parseInt(id.trim()), 2, "act=BSXQ&bsid=" + g.id,
                            u.nickname + "邀请您参加比赛《" + g.name + "》");
                }
            }
            for (String id : p.getOrDefault("aiGPLIST", "").split(",")) {
                Group gr = id.trim().isEmpty() ? null : groups.get(Integer.parseInt(id.trim()));
                if (gr != null) {
                    g.invited.add(-gr.id);
                    AccountArea.message(u.uid, gr.leader, 2, "act=BSXQ&bsid=" + g.id + "&gpid=" + gr.id,
                            u.nickname + "邀请" + gr.name + "参加比赛《" + g.name + "》");
                }
            }
            return AccountArea.ok().put("Message", "邀请已发送");
        });
        AccountArea.on(3108, p -> {
            AccountArea.User u = me(p);
            Game g = game(p);
            int group = AccountArea.number(p, "iGPID", 0);
            if (status(g) == 3 || takesPart(u, g)) {
                return Backend.fail(status(g) == 3 ? "比赛已结束" : "您已参加该比赛");
            }
            if (g.team != (group > 0) || (group > 0 && (!groups.containsKey(group) || !groups.get(group).members.contains(u.uid)))) {
                return Backend.fail("请选择您所在的跑团");
            }
            if (g.type == 2 && g.creator != u.uid && !g.invited.contains(group > 0 ? -group : u.uid)) {
                return Backend.fail("该比赛仅限受邀参加");
            }
            if (g.limit > 0 && (g.team ? !g.players.containsKey(group) && g.players.size() >= g.limit : players(g) >= g.limit)) {
                return Backend.fail("参赛名额已满");
            }
            if (u.points < g.playerStake) {
                return Backend.fail("积分不足");
            }
            u.points -= g.playerStake;
            g.players.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(u.uid);
            return AccountArea.ok().put("Message", "参赛成功");
        });
        AccountArea.on(3110, p -> {
            AccountArea.User u = me(p);
            Game g = game(p);
            Set<Integer> in = g.players.get(AccountArea.number(p, "iGPID", 0));
            if (in == null || !in.remove(u.uid)) {
                return Backend.fail("您未参加该比赛");
            }
            if (in.isEmpty()) {
                g.players.remove(AccountArea.number(p, "iGPID", 0));
            }
            return AccountArea.ok().put("Message", "已退出比赛");
        });
        AccountArea.on(3115, p -> {
            me(p);
            return page(p, reversed(game(p).comments));
        });
        AccountArea.on(3116, p -> {
            AccountArea.User u = me(p);
            Game g = game(p);
            if (AccountArea.empty(p.get("sPLNR"))) {
                return Backend.fail("评论内容不能为空");
            }
            g.comments.add(new JSONObject().put("PLID", ++comments).put("PLNR", p.get("sPLNR")).put("KHNC", u.nickname)
                    .put("KHXB", u.sex).put("PHOTO", u.photo()).put("PLSJ", AccountArea.now("yyyy-MM-dd HH:mm:ss")));
            return AccountArea.ok();
        });
        AccountArea.on(3131, p -> {
            AccountArea.User u = me(p);
            Group gr = groups.get(AccountArea.number(p, "iGPID", 0));
            List<JSONObject> rows = new ArrayList<>();
            if ("2".equals(p.get("iType")) || "3".equals(p.get("iType"))) {
                // the relation lists: 2 the users followed, 3 those who follow this user
                for (AccountArea.User f : AccountArea.all()) {
                    if ("2".equals(p.get("iType")) ? u.follows.contains(f.uid) : f.follows.contains(u.uid)) {
                        rows.add(FriendArea.card(u, f));
                    }
                }
                return page(p, rows);
            }
            for (int uid : u.follows) {
                AccountArea.User f = AccountArea.byUid(uid);
                if (f != null && (gr == null || !gr.members.contains(uid))) {
                    rows.add(new JSONObject().put("UID", String.valueOf(uid)).put("KHNC", f.nickname).put("PHOTO", f.photo())
                            .put("KHXB", f.sex).put("KHBZ", "").put("KHFZ", "").put("QY1", f.area1).put("QY2", f.area2)
                            .put("isMyGame", true));
                }
            }
            return page(p, rows);
        });

        AccountArea.on(3211, p -> {
            AccountArea.User u = me(p);
            JSONArray value = new JSONArray();
            for (Group gr : groups.values()) {
                if (gr.members.contains(u.uid)) {
                    value.put(groupRow(u, gr));
                }
            }
            return AccountArea.ok().put("Value", value);
        });
        AccountArea.on(3212, p -> {
            AccountArea.User u = me(p);
            int org = bool(p, "bOrgFlag") ? u.org : 0;
            List<JSONObject> rows = new ArrayList<>();
            for (Group gr : groups.values()) {
                if (gr.org == org && gr.members.size() >= AccountArea.number(p, "iMinCYSL", 0)) {
                    rows.add(groupRow(u, gr));
                }
            }
            return page(p, rows);
        });
        AccountArea.on(3213, p -> {
            AccountArea.User u = me(p);
            Group gr = group(p, u, false);
            return AccountArea.ok().put("Admin", gr.leader == u.uid).put("Member", gr.members.contains(u.uid)).put("GNAME", gr.name)
                    .put("USER_COUNT", gr.members.size()).put("SLXZ", gr.limit).put("KHNC", AccountArea.byUid(gr.leader).nickname)
                    .put("ICON", gr.icon).put("GDESC", gr.desc);
        });
        AccountArea.on(3214, p -> {
            AccountArea.User u = me(p);
            if (AccountArea.empty(p.get("sGNAME"))) {
                return Backend.fail("跑团名称不能为空");
            }
            Group gr = new Group();
            gr.id = groups.size() + 1;
            gr.leader = u.uid;
            gr.name = p.get("sGNAME").trim();
            gr.desc = p.getOrDefault("sGDESC", "");
            gr.icon = p.getOrDefault("sICON", "");
            gr.limit = AccountArea.number(p, "iSLXZ", 0);
            gr.org = bool(p, "bOrgFlag") ? u.org : 0;
            gr.members.add(u.uid);
            groups.put(gr.id, gr);
            return AccountArea.ok().put("Message", "创建成功");
        });
        AccountArea.on(3215, p -> {
            Group gr = group(p, me(p), true);
            if (p.containsKey("sGNAME") && AccountArea.empty(p.get("sGNAME"))) {
                return Backend.fail("跑团名称不能为空");
            }
            gr.name = p.getOrDefault("sGNAME", gr.name);
            gr.desc = p.getOrDefault("sGDESC", gr.desc);
            gr.icon = p.getOrDefault("sICON", gr.icon);
            gr.limit = AccountArea.number(p, "iSLXZ", gr.limit);
            return AccountArea.ok().put("Message", "修改成功");
        });
        AccountArea.on(3221, p -> {
            Group gr = group(p, me(p), false);
            List<JSONObject> rows = new ArrayList<>();
            for (int uid : gr.members) {
                AccountArea.User m = AccountArea.byUid(uid);
                rows.add(new JSONObject().put("UID", String.valueOf(uid)).put("KHNC", m.nickname).put("PHOTO", m.photo())
                        .put("GLBZ", uid == gr.leader).put("KHQY", (m.area1 + " " + m.area2).trim()));
            }
            return page(p, rows);
        });
        AccountArea.on(3224, p -> {
            Group gr = group(p, me(p), true);
            int uid = AccountArea.number(p, "sUID", 0);
            if (uid == gr.leader || !gr.members.remove(uid)) {
                return Backend.fail("不能移除该成员");
            }
            return AccountArea.ok();
        });
        AccountArea.on(3226, p -> {
            AccountArea.User u = me(p);
            Group gr = group(p, u, false);
            for (String id : p.getOrDefault("asUID", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    AccountArea.message(u.uid, Integer.parseInt(id.trim()), 3, "act=PTXQ&ptid=" + gr.id,
                            u.nickname + "邀请您加入跑团" + gr.name);
                }
            }
            return AccountArea.ok().put("Message", "邀请已发送");
        });
        AccountArea.on(3227, p -> {
            AccountArea.User u = me(p);
            Group gr = group(p, u, false);
            if (gr.leader == u.uid || !gr.members.remove(u.uid)) {
                return Backend.fail(gr.leader == u.uid ? "团长不能退出跑团" : "您不是该跑团成员");
            }
            return AccountArea.ok().put("Message", "已退出跑团");
        });
        AccountArea.on(3228, p -> {
            AccountArea.User u = me(p);
            Group gr = group(p, u, false);
            if (gr.org > 0 && gr.org != u.org) {
                return Backend.fail("该跑团仅限本机构成员加入");
            }
            if (gr.limit > 0 && gr.members.size() >= gr.limit && !gr.members.contains(u.uid)) {
                return Backend.fail("跑团人数已满");
            }
            gr.members.add(u.uid);
            return AccountArea.ok().put("Value", true).put("Message", "已加入跑团");
        });
        AccountArea.on(3231, p -> {
            Group gr = group(p, me(p), false);
            return page(p, reversed(gr.chat));
        });
        AccountArea.on(3232, p -> {
            AccountArea.User u = me(p);
            Group gr = group(p, u, false);
            if (!gr.members.contains(u.uid) || AccountArea.empty(p.get("sZTNR"))) {
                return Backend.fail(gr.members.contains(u.uid) ? "内容不能为空" : "您不是该跑团成员");
            }
            gr.chat.add(new JSONObject().put("GTID", gr.chat.size() + 1).put("ZTNR", p.get("sZTNR")).put("KHNC", u.nickname)
                    .put("PHOTO", u.photo()).put("FTSJ", AccountArea.now("yyyy-MM-dd HH:mm:ss")));
            return AccountArea.ok();
        });
    }

    /** Test hook, as time would do it: the game ran from the day before yesterday to yesterday. */
    public static void end(int game) {
        synchronized (AccountArea.LOCK) {
            games.get(game).from = day(-2);
            games.get(game).to = day(-1);
        }
    }

    /** The uids of a run group's members (empty for an unknown group). */
    public static Set<Integer> members(int group) {
        synchronized (AccountArea.LOCK) {
            Group gr = groups.get(group);
            return gr == null ? new HashSet<>() : new HashSet<>(gr.members);
        }
    }

    private static AccountArea.User me(Map<String, String> p) {
        AccountArea.User u = AccountArea.user(p.get("guid"));
        if (u == null) {
            throw new AccountArea.Refusal("请先登录");
        }
        return u;
    }

    private static Game game(Map<String, String> p) {
        Game g = games.get(AccountArea.number(p, "iBSID", 0));
        if (g == null) {
            throw new AccountArea.Refusal("比赛不存在");
        }
        return g;
    }

    private static Group group(Map<String, String> p, AccountArea.User u, boolean leader) {
        Group gr = groups.get(AccountArea.number(p, "iGPID", 0));
        if (gr == null || (leader && gr.leader != u.uid)) {
            throw new AccountArea.Refusal(gr == null ? "跑团不存在" : "只有团长可以管理跑团");
        }
        return gr;
    }

    private static boolean bool(Map<String, String> p, String key) {
        return Boolean.parseBoolean(p.get(key));
    }

    /** An organisation game or group shows to its members under bOrgFlag=true, others under false. */
    private static boolean visible(AccountArea.User u, Game g, Map<String, String> p) {
        return bool(p, "bOrgFlag") ? g.org > 0 && g.org == u.org : g.org == 0;
    }

    private static boolean takesPart(AccountArea.User u, Game g) {
        for (Set<Integer> in : g.players.values()) {
            if (in.contains(u.uid)) {
                return true;
            }
        }
        return false;
    }

    private static int players(Game g) {
        int n = 0;
        for (Set<Integer> in : g.players.values()) {
            n += in.size();
        }
        return n;
    }

    /** 1 not started, 2 running, 3 ended. */
    private static int status(Game g) {
        String today = day(0);
        return today.compareTo(g.from) < 0 ? 1 : today.compareTo(g.to) <= 0 ? 2 : 3;
    }

    private static int pot(Game g) {
        return g.creatorStake + g.playerStake * players(g);
    }

    /** Pays an ended personal game's pot to its leader, once. */
    private static void settle(Game g) {
        if (!g.team && !g.settled && status(g) == 3 && !g.players.isEmpty()) {
            int best = -1, top = -1;
            for (int uid : g.players.get(0)) {
                if (score(g, uid) > best) {
                    best = score(g, uid);
                    top = uid;
                }
            }
            AccountArea.byUid(top).points += pot(g);
            g.settled = true;
        }
    }

    /** Steps, or effective minutes for the duration items, between the game's dates. */
    private static int score(Game g, int uid) {
        WalkArea.Day d = WalkArea.total(AccountArea.byUid(uid), g.from, g.to);
        return g.item % 10 == 1 ? d.steps : d.effective / 60;
    }

    private static JSONObject row(AccountArea.User u, Game g) throws Exception {
        AccountArea.User creator = AccountArea.byUid(g.creator);
        Group gr = groups.get(g.group);
        return new JSONObject().put("BSID", g.id).put("BSMC", g.name).put("SELF", g.creator == u.uid).put("GFBZ", creator == null)
                .put("bRunGame", g.team).put("ZJF", pot(g)).put("CJRS", g.team ? g.players.size() : players(g)).put("BSLX", g.type)
                .put("BSZT", status(g)).put("RSXZ", g.limit).put("KSRQ", g.from).put("JSRQ", g.to).put("SJSM", timeLeft(g))
                .put("FQKHNC", creator == null ? HomeArea.orgName(g.org) : creator.nickname).put("BSJJ", g.reward)
                .put("PHOTO", creator == null ? "" : creator.photo()).put("FQICON", gr == null ? "" : gr.icon);
    }

    /** Time to the start (not started) or to the end of the last day, as "2d5h30'". */
    private static String timeLeft(Game g) throws Exception {
        int status = status(g);
        if (status == 3) {
            return "已结束";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(status == 1 ? g.from : g.to));
        if (status == 2) {
            c.add(Calendar.DATE, 1);
        }
        long minutes = (c.getTimeInMillis() - System.currentTimeMillis()) / 60000;
        return minutes / 1440 + "d" + minutes % 1440 / 60 + "h" + minutes % 60 + "'";
    }

    private static JSONObject groupRow(AccountArea.User u, Group gr) throws Exception {
        return new JSONObject().put("GPID", gr.id).put("GNAME", gr.name).put("GDESC", gr.desc).put("ICON", gr.icon)
                .put("SELF", gr.leader == u.uid).put("JRYZ", false).put("RZBZ", gr.org > 0).put("DWBH", gr.org)
                .put("DWMC", HomeArea.orgName(gr.org)).put("CYSL", gr.members.size()).put("SLXZ", gr.limit)
                .put("KHNC", AccountArea.byUid(gr.leader).nickname).put("FLAG", gr.org > 0 ? 1 : 0)
                .put("SFBZ", gr.members.contains(u.uid) ? 1 : 0);
    }

    private static List<JSONObject> reversed(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    /** One page (startRowIndex, maximumRows; 0 rows for all) with RowCount. */
    private static JSONObject page(Map<String, String> p, List<JSONObject> rows) throws Exception {
        int start = AccountArea.number(p, "startRowIndex", 0), max = AccountArea.number(p, "maximumRows", 0);
        JSONArray value = new JSONArray();
        for (int i = start; i < rows.size() && (max == 0 || i < start + max); i++) {
            value.put(rows.get(i));
        }
        return AccountArea.ok().put("Value", value).put("RowCount", rows.size());
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
