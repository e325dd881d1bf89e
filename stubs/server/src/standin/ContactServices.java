/*
 * Handlers filter tables through rows, a linear scan that compares one field as a string via str,
 * where a missing field reads as "". A friend request is stored in friendApplies with status N,
 * and a repeat request while one is pending adds nothing. acceptFriend sets the status to Y and
 * calls addContact in both directions; addContact skips a pair that already exists. A department
 * with an empty parentId counts as "0", and "0" is also used when the request has no deptId.
 * createGroup needs a name and at least two users and departments combined, and it checks every
 * user before writing anything. It skips departments it cannot find and records the caller as
 * master.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contacts (com.dorlaria.contact.*): the user's contacts; friends found by name, account or mobile,
 * applied for and accepted (both become each other's contacts); the user's orgs and an org's tree of
 * departments (parentId, none = top) and employees; applications to join an org from a scanned code.
 * Group creation with its members (tables groups / groupMembers, shared with ChatServices) and joining a
 * group from a scanned code (needConfirm "Y" and not invited by the master: recorded for the master);
 * the white list of scanned URLs (scanWhiteList: prefix).
 * Tables: contacts (contactId, ownerId, contactSourceId, contactType, contactName, contactAvatar, contatStatus),
 * friendApplies (applyId, fromId, toId, status N/Y), orgApplies, groupApplies; users, orgs, departments,
 * employees come from account.json.
 */
public class ContactServices implements StandInServer.Module {
    private static final String C = "com.dorlaria.contact.";
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.service(C + "queryContacts.biz.ext", b -> reply("contacts", rows("contacts", "ownerId", str(b, "userId"))));
        s.service(C + "org.queryUserOrgs.biz.ext", b -> {
            JsonArray orgs = new JsonArray();
            for (JsonElement e : rows("employees", "userId", str(b, "userId"))) {
                JsonObject org = s.find("orgs", "orgId", str(e.getAsJsonObject(), "orgId"));
                if (org != null && !orgs.contains(org)) {
                    orgs.add(org);
                }
            }
            return reply("orgs", orgs);
        });
        s.service(C + "org.queryDeptAndEmployee.biz.ext", b -> {
            String parent = str(b, "deptId").isEmpty() ? "0" : str(b, "deptId");
            JsonArray depts = new JsonArray();
            for (JsonElement e : rows("departments", "orgId", str(b, "orgId"))) {
                String p = str(e.getAsJsonObject(), "parentId");
                if ((p.isEmpty() ? "0" : p).equals(parent)) {
                    depts.add(e);
                }
            }
            JsonArray emps = new JsonArray();
            for (JsonElement e : rows("employees", "orgId", str(b, "orgId"))) {
                if (str(e.getAsJsonObject(), "deptId").equals(parent)) {
                    emps.add(e);
                }
            }
            JsonObject r = reply("depts", depts);
            r.add("emps", emps);
            return r;
        });
        s.service(C + "friend.searchUsers.biz.ext", b -> {
            String token = str(b, "token");
            JsonArray users = new JsonArray();
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!token.isEmpty() && !str(u, "userId").equals(str(b, "userId"))
                        && (str(u, "userName").contains(token) || str(u, "userCode").contains(token) || str(u, "mobile").contains(token))) {
                    users.add(AccountServices.userJson(u));
                }
            }
            return reply("users", users);
        });
        s.service(C + "friend.applyFriend.biz.ext", b -> {
            String userId = str(b, "userId"), friendId = str(b, "friendId");
            if (s.find("users", "userId", friendId) == null || userId.equals(friendId)) {
                return StandInServer.fail("用户不存在");
            }
            if (contact(userId, friendId) != null) {
                return StandInServer.fail("对方已是你的联系人");
            }
            if (apply(userId, friendId) == null) {
                JsonObject a = new JsonObject();
                a.addProperty("applyId", s.nextId());
                a.addProperty("fromId", Long.parseLong(userId));
                a.addProperty("toId", Long.parseLong(friendId));
                a.addProperty("status", "N");
                s.table("friendApplies").add(a);
            }
            return StandInServer.ok();
        });
        s.service(C + "friend.queryNewFriends.biz.ext", b -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : rows("friendApplies", "toId", str(b, "userId"))) {
                if ("N".equals(str(e.getAsJsonObject(), "status"))) {
                    users.add(AccountServices.userJson(s.find("users", "userId", str(e.getAsJsonObject(), "fromId"))));
                }
            }
            return reply("users", users);
        });
        s.service(C + "friend.acceptFriend.biz.ext", b -> {
            String userId = str(b, "userId"), friendId = str(b, "friendId");
            JsonObject a = apply(friendId, userId);
            if (a == null) {
                return StandInServer.fail("没有该好友申请");
            }
            a.addProperty("status", "Y");
            addContact(userId, friendId);
            addContact(friendId, userId);
            return StandInServer.ok();
        });
        s.service(C + "org.applyJoinOrg.biz.ext", b -> {
            String userId = str(b, "userId"), orgId = str(b, "orgId");
            if (s.find("orgs", "orgId", orgId) == null) {
                return StandInServer.fail("组织不存在");
            }
            if (employee(userId, orgId)) {
                return StandInServer.fail("您已是该组织成员");
            }
            if (!employee(str(b, "fromId"), orgId)) {
                return StandInServer.fail("邀请人不属于该组织");
            }
            for (JsonElement e : rows("orgApplies", "userId", userId)) {
                if (str(e.getAsJsonObject(), "orgId").equals(orgId)) {
                    return StandInServer.fail("已申请，请等待审核");
                }
            }
            JsonObject a = copy(b, "userId", "orgId", "fromId");
            a.addProperty("applyId", s.nextId());
            s.table("orgApplies").add(a);
            return StandInServer.ok();
        });
        s.service("com.dorlaria.chat.group.createGroupWithUser.biz.ext", this::createGroup);
        s.service("com.dorlaria.chat.group.applyJoinGroup.biz.ext", b -> {
            JsonObject group = s.find("groups", "groupId", str(b, "groupId"));
            if (group == null || !"A".equals(str(group, "groupStatus"))) {
                return StandInServer.fail("群组不存在");
            }
            JsonObject user = s.find("users", "userId", str(b, "userId"));
            if ("Y".equals(str(group, "needConfirm")) && !str(b, "invitationFrom").equals(str(group, "groupMaster"))) {
                JsonObject a = copy(b, "groupId", "userId", "invitationFrom", "desc");
                a.addProperty("applyId", s.nextId());
                s.table("groupApplies").add(a);
            } else if (member(str(group, "groupId"), "USER", str(b, "userId")) == null) {
                addMember(s, group, "USER", str(b, "userId"), str(user, "userName"), str(user, "avatar"));
            }
            return reply("group", group);
        });
        s.service("com.sie.gddc.gdpub.scan.checkInfo.biz.ext", b -> {
            for (JsonElement e : s.table("scanWhiteList")) {
                if (str(b, "url").startsWith(str(e.getAsJsonObject(), "prefix"))) {
                    return StandInServer.ok();
                }
            }
            return StandInServer.fail("不在白名单");
        });
    }

    /** The group with the creator as master, its users and departments as members. */
    private JsonObject createGroup(JsonObject b) {
        JsonArray users = b.has("users") ? b.getAsJsonArray("users") : new JsonArray();
        JsonArray depts = b.has("depts") ? b.getAsJsonArray("depts") : new JsonArray();
        if (users.size() + depts.size() < 2 || str(b, "groupName").isEmpty()) {
            return StandInServer.fail("请至少选择一位成员");
        }
        for (JsonElement e : users) {
            if (s.find("users", "userId", str(e.getAsJsonObject(), "userId")) == null) {
                return StandInServer.fail("用户不存在");
            }
        }
        JsonObject group = copy(b, "groupName", "groupType", "orgId");
        group.addProperty("groupId", s.nextId());
        group.add("groupMaster", b.get("userId"));
        group.addProperty("groupStatus", "A");
        group.addProperty("needConfirm", "N");
        group.addProperty("memberPolicy", "ALL");
        group.addProperty("creationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        s.table("groups").add(group);
        JsonArray members = new JsonArray();
        for (JsonElement e : users) {
            JsonObject user = s.find("users", "userId", str(e.getAsJsonObject(), "userId"));
            members.add(addMember(s, group, "USER", str(user, "userId"), str(user, "userName"), str(user, "avatar")));
        }
        for (JsonElement e : depts) {
            JsonObject dept = s.find("departments", "deptId", str(e.getAsJsonObject(), "deptId"));
            if (dept != null) {
                members.add(addMember(s, group, "DEPT", str(dept, "deptId"), str(dept, "deptName"), ""));
            }
        }
        JsonObject r = reply("group", group);
        r.add("members", members);
        return r;
    }

    /** A member row of a group: a user, or a department with its people. */
    static JsonObject addMember(StandInServer s, JsonObject group, String sourceCode, String sourceId, String name, String avatar) {
        JsonObject m = new JsonObject();
        m.addProperty("memberId", s.nextId());
        m.add("groupId", group.get("groupId"));
        m.addProperty("memberName", name);
        m.addProperty("memberAvatar", avatar);
        m.addProperty("sourceCode", sourceCode);
        m.addProperty("sourceId", sourceId);
        m.addProperty("includeChild", "DEPT".equals(sourceCode) ? "Y" : "N");
        s.table("groupMembers").add(m);
        return m;
    }

    private JsonObject member(String groupId, String sourceCode, String sourceId) {
        for (JsonElement e : rows("groupMembers", "groupId", groupId)) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "sourceCode").equals(sourceCode) && str(m, "sourceId").equals(sourceId)) {
                return m;
            }
        }
        return null;
    }

    private void addContact(String ownerId, String userId) {
        if (contact(ownerId, userId) == null) {
            JsonObject user = s.find("users", "userId", userId);
            JsonObject c = new JsonObject();
            c.addProperty("contactId", s.nextId());
            c.addProperty("ownerId", Long.parseLong(ownerId));
            c.addProperty("contactSourceId", Long.parseLong(userId));
            c.addProperty("contactType", "USER");
            c.addProperty("contactName", str(user, "userName"));
            c.addProperty("contactAvatar", str(user, "avatar"));
            c.addProperty("contatStatus", "A");
            s.table("contacts").add(c);
        }
    }

    private JsonObject contact(String ownerId, String userId) {
        for (JsonElement e : rows("contacts", "ownerId", ownerId)) {
            if (str(e.getAsJsonObject(), "contactSourceId").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The pending friend application from one user to another. */
    private JsonObject apply(String fromId, String toId) {
        for (JsonElement e : rows("friendApplies", "fromId", fromId)) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "toId").equals(toId) && "N".equals(str(a, "status"))) {
                return a;
            }
        }
        return null;
    }

    private boolean employee(String userId, String orgId) {
        for (JsonElement e : rows("employees", "userId", userId)) {
            if (str(e.getAsJsonObject(), "orgId").equals(orgId)) {
                return true;
            }
        }
        return false;
    }

    private JsonArray rows(String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject reply(String key, JsonElement value) {
        JsonObject r = StandInServer.ok();
        r.add(key, value);
        return r;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
