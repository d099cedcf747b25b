// Stand-in for the backend's chat group endpoints (/chat/groupIntro and the other /chat/ group calls): groups, their members, join applications and invitations, kept in step with the chat service's group info.
package backend;

import cn.jpush.im.android.api.model.MessageService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Groups are made by the operators ({@link #createGroup}); the owner is the first member. A user
 * joins by applying, which the owner (or a manager) approves, or at once when the owner or a
 * manager invited him (in a chat, the group card; or his phone number). Each change of members or
 * name is made in the chat service too (chat user names are the uids in decimal), whose group
 * conversations carry the messages. relationType of a group to a user: 0 none, 1 applied, 2 refused,
 * 3 member.
 */
public class GroupRoutes {

    private static final Map<BackendServer, GroupRoutes> INSTANCES = new WeakHashMap<>();

    /** Error code of a group that no longer exists (the app then drops it). */
    public static final int GROUP_DELETED = 90014;

    public static final class Group {
        public long groupId;
        public long ownerId;
        public String groupName;
        public String groupDesc;
        public String avatar = "";
        /** The kind of group that the hot-group lists ask for (0, 2, 3). */
        public int groupType;
        /** Owner first, then in the order they joined. */
        public final Set<Long> members = new LinkedHashSet<>();
        public final Set<Long> managers = new LinkedHashSet<>();
    }

    /** Groups by id, oldest first. */
    public final Map<Long, Group> groups = Collections.synchronizedMap(new LinkedHashMap<Long, Group>());
    /** Join applications by id, oldest first: {id, groupId, userID, inviteUserId, applyStatus (0 open, 1 agreed, 2 refused)}. */
    public final Map<Long, JSONObject> applications = Collections.synchronizedMap(new LinkedHashMap<Long, JSONObject>());
    /** Invitations, oldest first: {groupId, inviteUserId, and userID or mobile}. */
    public final List<JSONObject> invitations = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final BackendServer s;

    private GroupRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized GroupRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        GroupRoutes g = new GroupRoutes(s);
        synchronized (GroupRoutes.class) {
            INSTANCES.put(s, g);
        }
        s.route("/chat/groupIntro", g.ofGroup(g::groupIntro));
        s.route("/chat/hotGroups", loggedIn(g::hotGroups));
        s.route("/chat/myGroups", loggedIn(g::myGroups));
        s.route("/chat/groupMembers", g.ofGroup(g::members));
        s.route("/chat/applyJoinGroup", g.ofGroup(g::apply));
        s.route("/chat/groupApplyList", loggedIn(g::applyList));
        s.route("/chat/dealGroupApply", loggedIn(g::dealApply));
        s.route("/chat/quitGroup", g.ofGroup(g::quit));
        s.route("/chat/updateGroupInfo", g.ofGroup(g::update));
        s.route("/chat/removeGroupMembers", g.ofGroup(g::remove));
        s.route("/chat/inviteMobile", g.ofGroup(g::inviteMobile));
        s.route("/chat/getUserFriends", loggedIn(g::friends));
        s.route("/chat/groupInviteUrl", g.ofGroup(g::inviteUrl));
        s.route("/chat/groupQRCode", g.ofGroup(g::inviteUrl));
        s.route("/chat/groupInvitePage", g::invitePage);
    }

    // ---- what the operators do (from their console, not from the app)

    /** A new group of this owner, who is its first member; the chat service gets it too. */
    public Group createGroup(long ownerId, String name, String desc, int groupType) {
        Group g = new Group();
        g.groupId = s.nextId();
        g.ownerId = ownerId;
        g.groupName = name;
        g.groupDesc = desc;
        g.groupType = groupType;
        g.members.add(ownerId);
        groups.put(g.groupId, g);
        MessageService.updateGroupInfo(g.groupId, name, String.valueOf(ownerId));
        return g;
    }

    /** Adds the users to the group, here and in the chat service. */
    public void addMembers(Group g, List<Long> uids) {
        List<String> names = new ArrayList<>();
        synchronized (g) {
            for (long uid : uids) {
                if (g.members.add(uid)) {
                    names.add(String.valueOf(uid));
                }
            }
        }
        if (!names.isEmpty()) {
            MessageService.addGroupMembers(g.groupId, names);
        }
    }

    // ---- the app's calls

    private boolean canManage(Group g, long uid) {
        return g.ownerId == uid || g.managers.contains(uid);
    }

    private int relationType(Group g, long uid) {
        if (g.members.contains(uid)) {
            return 3;
        }
        int type = 0;
        synchronized (applications) {
            for (JSONObject a : applications.values()) {
                if (a.optLong("groupId") == g.groupId && a.optLong("userID") == uid) {
                    type = a.optInt("applyStatus") == 0 ? 1 : a.optInt("applyStatus") == 2 ? 2 : 0;
                }
            }
        }
        return type;
    }

    /** The group as ImGroupBean reads it, seen by this user. */
    JSONObject groupJson(Group g, long uid) throws Exception {
        JSONArray nine = new JSONArray();
        JSONArray avatars = new JSONArray();
        synchronized (g) {
            for (long member : g.members) {
                JSONObject u = s.users.get(member);
                if (u != null && nine.length() < 9) {
                    nine.put(ChatRoutes.of(s).publicProfile(u));
                    avatars.put(u.optString("avatar"));
                }
            }
            return new JSONObject().put("groupId", g.groupId).put("ownerId", g.ownerId).put("groupName", g.groupName)
                    .put("groupDesc", g.groupDesc).put("avatar", g.avatar).put("groupType", g.groupType)
                    .put("memberCount", g.members.size()).put("relationType", relationType(g, uid))
                    .put("managerIds", new JSONArray(g.managers).toString())
                    .put("memberUids", new JSONArray(g.members).toString())
                    .put("nineMembers", nine).put("memberAvatar", avatars);
        }
    }

    private Group group(BackendServer.Call c) {
        return groups.get(c.getLong("groupId", 0));
    }

    /** A call about one group (groupId) that exists. */
    private interface GroupCall {
        Object handle(BackendServer.Call c, Group g) throws Exception;
    }

    /** The route answers callers who are logged in; others are asked to log in. */
    private static BackendServer.Route loggedIn(BackendServer.Route r) {
        return c -> c.user == null ? BackendServer.fail(100000, "请先登录") : r.handle(c);
    }

    /** The route answers logged-in callers about a group; one that no longer exists answers GROUP_DELETED. */
    private BackendServer.Route ofGroup(GroupCall r) {
        return loggedIn(c -> {
            Group g = group(c);
            return g == null ? BackendServer.fail(GROUP_DELETED, "抱歉，此群已经删除") : r.handle(c, g);
        });
    }

    /** One page (from 1) of the list; a page size past the list's length gives it all. */
    private static <T> List<T> page(List<T> list, BackendServer.Call c, int defaultSize) {
        long size = Math.max(1, c.getLong("rowPerPage", defaultSize));
        long from = (Math.max(1, c.getLong("page", 1)) - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    Object groupIntro(BackendServer.Call c, Group g) throws Exception {
        return BackendServer.ok(groupJson(g, c.uid()));
    }

    /** The groups, most members first. */
    private List<Group> hot() {
        List<Group> list;
        synchronized (groups) {
            list = new ArrayList<>(groups.values());
        }
        Collections.sort(list, (a, b) -> a.members.size() != b.members.size() ? b.members.size() - a.members.size()
                : Long.compare(a.groupId, b.groupId));
        return list;
    }

    /**
     * The groups of a type: "rows" (those the caller didn't make, a page) and "myCreateGroup" (his
     * own, on the first page); and of all of them, "recommendedList" (not joined) and "myGroupList"
     * (joined).
     */
    Object hotGroups(BackendServer.Call c) throws Exception {
        int type = c.getInt("type", 0);
        List<Group> others = new ArrayList<>();
        JSONArray mine = new JSONArray();
        JSONArray recommended = new JSONArray();
        JSONArray joined = new JSONArray();
        for (Group g : hot()) {
            if (g.groupType != type) {
                continue;
            }
            if (g.ownerId == c.uid()) {
                mine.put(groupJson(g, c.uid()));
            } else {
                others.add(g);
            }
            (g.members.contains(c.uid()) ? joined : recommended).put(groupJson(g, c.uid()));
        }
        JSONArray rows = new JSONArray();
        for (Group g : page(others, c, 20)) {
            rows.put(groupJson(g, c.uid()));
        }
        return BackendServer.ok(new JSONObject().put("rows", rows)
                .put("myCreateGroup", c.getLong("page", 1) <= 1 ? mine : new JSONArray())
                .put("recommendedList", recommended).put("myGroupList", joined));
    }

    /** The groups the caller joined: "myCreateGroup" (his own, on the first page) and "myGroupList" (the others, a page). */
    Object myGroups(BackendServer.Call c) throws Exception {
        JSONArray mine = new JSONArray();
        List<Group> joined = new ArrayList<>();
        for (Group g : hot()) {
            if (g.ownerId == c.uid()) {
                mine.put(groupJson(g, c.uid()));
            } else if (g.members.contains(c.uid())) {
                joined.add(g);
            }
        }
        JSONArray rows = new JSONArray();
        for (Group g : page(joined, c, 20)) {
            rows.put(groupJson(g, c.uid()));
        }
        return BackendServer.ok(new JSONObject().put("myGroupList", rows)
                .put("myCreateGroup", c.getLong("page", 1) <= 1 ? mine : new JSONArray()));
    }

    /** A page of the members' profiles, owner first; for members only. */
    Object members(BackendServer.Call c, Group g) throws Exception {
        if (!g.members.contains(c.uid())) {
            return BackendServer.fail(1, "你不是群成员");
        }
        List<Long> uids;
        synchronized (g) {
            uids = new ArrayList<>(g.members);
        }
        JSONArray list = new JSONArray();
        for (long uid : page(uids, c, 20)) {
            JSONObject u = s.users.get(uid);
            if (u != null) {
                list.put(ChatRoutes.of(s).publicProfile(u));
            }
        }
        return BackendServer.ok(list);
    }

    /** Whether the owner or a manager of the group invited this user (in a chat, or his phone number). */
    private boolean invitedByManager(Group g, JSONObject user, long inviteUserId) {
        if (inviteUserId > 0 && canManage(g, inviteUserId)) {
            return true;
        }
        synchronized (invitations) {
            for (JSONObject i : invitations) {
                if (i.optLong("groupId") == g.groupId && canManage(g, i.optLong("inviteUserId"))
                        && user.optString("userAccount").equals(i.optString("mobile"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The caller asks to join: invited by the owner or a manager he joins at once (relationType 3),
     * else an application waits for them (relationType 1).
     */
    Object apply(BackendServer.Call c, Group g) throws Exception {
        long inviter = c.getLong("inviteUserId", -1);
        if (!g.members.contains(c.uid()) && invitedByManager(g, c.user, inviter)) {
            invitations.add(new JSONObject().put("groupId", g.groupId).put("inviteUserId", inviter)
                    .put("userID", c.uid()));
            addMembers(g, Collections.singletonList(c.uid()));
        } else if (!g.members.contains(c.uid())) {
            if (relationType(g, c.uid()) == 1) {
                return BackendServer.fail(1, "已申请，请等待群主审核");
            }
            long id = s.nextId();
            applications.put(id, new JSONObject().put("id", id).put("groupId", g.groupId).put("userID", c.uid())
                    .put("inviteUserId", inviter).put("applyStatus", 0).put("applyDT", System.currentTimeMillis()));
        }
        return BackendServer.ok(new JSONObject().put("relationType", relationType(g, c.uid())));
    }

    /**
     * The applications to the groups that the caller owns or manages, newest first: each the
     * applicant's profile with applyInfo {id, groupId, groupName}, applyStatus, its dealStatus as the
     * review list shows it (0 open, 2 refused, 3 agreed) and msg.
     */
    Object applyList(BackendServer.Call c) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (applications) {
            for (JSONObject a : applications.values()) {
                Group g = groups.get(a.optLong("groupId"));
                if (g != null && canManage(g, c.uid())) {
                    mine.add(0, a);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : page(mine, c, 10)) {
            JSONObject u = s.users.get(a.optLong("userID"));
            Group g = groups.get(a.optLong("groupId"));
            if (u != null && g != null) {
                int status = a.optInt("applyStatus");
                list.put(ChatRoutes.of(s).publicProfile(u)
                        .put("applyInfo", new JSONObject().put("id", a.optLong("id")).put("groupId", g.groupId)
                                .put("groupName", g.groupName))
                        .put("applyStatus", status).put("dealStatus", status == 1 ? 3 : status)
                        .put("msg", "申请加入「" + g.groupName + "」"));
            }
        }
        return BackendServer.ok(list);
    }

    /** The owner or a manager agrees (applyStatus 1: the applicant joins) or refuses (2) an open application. */
    Object dealApply(BackendServer.Call c) throws Exception {
        JSONObject a = applications.get(c.getLong("applyId", 0));
        Group g = a == null ? null : groups.get(a.optLong("groupId"));
        if (g == null || !canManage(g, c.uid())) {
            return BackendServer.fail(1, "申请不存在");
        }
        int status = c.getInt("applyStatus", 0);
        if (status != 1 && status != 2) {
            return BackendServer.fail(1, "参数错误");
        }
        synchronized (a) {
            if (a.optInt("applyStatus") != 0) {
                return BackendServer.fail(2, "该申请已处理");
            }
            a.put("applyStatus", status).put("operator", c.uid());
        }
        if (status == 1) {
            addMembers(g, Collections.singletonList(a.optLong("userID")));
        }
        return BackendServer.ok(new JSONObject().put("applyStatus", status));
    }

    /** A member leaves; the owner can't. */
    Object quit(BackendServer.Call c, Group g) throws Exception {
        if (g.ownerId == c.uid()) {
            return BackendServer.fail(1, "群主不能退出群聊");
        }
        synchronized (g) {
            if (!g.members.remove(c.uid())) {
                return BackendServer.fail(1, "你不是群成员");
            }
            g.managers.remove(c.uid());
        }
        MessageService.removeGroupMembers(g.groupId, Collections.singletonList(String.valueOf(c.uid())), true);
        return BackendServer.ok(null);
    }

    /** The owner or a manager renames the group or changes its description. */
    Object update(BackendServer.Call c, Group g) throws Exception {
        if (!canManage(g, c.uid())) {
            return BackendServer.fail(1, "只有群主和管理员可以修改");
        }
        String name = c.get("groupName", "").trim();
        if (name.isEmpty()) {
            return BackendServer.fail(1, "群名称不能为空");
        }
        g.groupName = name;
        g.groupDesc = c.get("groupDesc", "").trim();
        MessageService.updateGroupInfo(g.groupId, name, String.valueOf(g.ownerId));
        return BackendServer.ok(groupJson(g, c.uid()));
    }

    /** The owner removes members (userIDs, a JSON array); a manager removes ordinary members. */
    Object remove(BackendServer.Call c, Group g) throws Exception {
        if (!canManage(g, c.uid())) {
            return BackendServer.fail(1, "只有群主和管理员可以移除成员");
        }
        JSONArray ids = new JSONArray(c.get("userIDs", "[]"));
        List<String> removed = new ArrayList<>();
        synchronized (g) {
            for (int i = 0; i < ids.length(); i++) {
                long uid = ids.optLong(i);
                if (uid == g.ownerId || (g.managers.contains(uid) && g.ownerId != c.uid())) {
                    return BackendServer.fail(1, "不能移除群主或管理员");
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                if (g.members.remove(ids.optLong(i))) {
                    g.managers.remove(ids.optLong(i));
                    removed.add(String.valueOf(ids.optLong(i)));
                }
            }
        }
        if (removed.isEmpty()) {
            return BackendServer.fail(1, "所选用户不是群成员");
        }
        MessageService.removeGroupMembers(g.groupId, removed, false);
        return BackendServer.ok(null);
    }

    /** A member invites a phone number; its user may then join. */
    Object inviteMobile(BackendServer.Call c, Group g) throws Exception {
        String mobile = c.get("mobile", "").trim();
        if (!g.members.contains(c.uid()) || !mobile.matches("1\\d{10}")) {
            return BackendServer.fail(1, "邀请失败");
        }
        invitations.add(new JSONObject().put("groupId", g.groupId).put("inviteUserId", c.uid()).put("mobile", mobile));
        return BackendServer.ok(null);
    }

    /** The caller's friends: the app users he has chatted with, newest first (one page holds them all). */
    Object friends(BackendServer.Call c) throws Exception {
        JSONArray list = new JSONArray();
        if (c.getLong("page", 1) <= 1) {
            for (String name : MessageService.getConversationPeers(String.valueOf(c.uid()))) {
                JSONObject u;
                try {
                    u = s.users.get(Long.parseLong(name));
                } catch (NumberFormatException e) {
                    u = null;
                }
                if (u != null) {
                    list.put(ChatRoutes.of(s).publicProfile(u));
                }
            }
        }
        return BackendServer.ok(list);
    }

    /** The link to the group's invitation page (shared, or shown as the group's QR code), from the caller. */
    Object inviteUrl(BackendServer.Call c, Group g) throws Exception {
        return BackendServer.ok(s.url() + "/chat/groupInvitePage?groupId=" + g.groupId + "&inviteUserId=" + c.uid());
    }

    Object invitePage(BackendServer.Call c) throws Exception {
        Group g = group(c);
        if (g == null) {
            return new BackendServer.Raw(404, "text/plain", "no group".getBytes("UTF-8"));
        }
        String html = "<html><body><h3>" + g.groupName.replace("<", "&lt;") + "（" + g.members.size()
                + "人）</h3><p>邀请你加入群聊</p></body></html>";
        return new BackendServer.Raw(200, "text/html;charset=utf-8", html.getBytes("UTF-8"));
    }
}
