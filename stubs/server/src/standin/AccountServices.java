/*
 * Registers handlers by service name on the server passed in. Each handler reads request and row
 * fields through str, which turns a missing or JSON-null field into "". It finds rows with s.find
 * and edits them in place, so later calls see the change. issueCode keeps one verificationCodes
 * row per mobile and overwrites its code when a new one is issued. The reset and change-password
 * handlers remove that row after a match, so a code works once. User objects in replies go through
 * userJson, which leaves out the password, and employees orders rows by ascending employeeId.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Account services of the stand-in backend: login, user lookup, SMS codes (the server stands in for
 * the SMS gateway too: it keeps each code it issues in table "verificationCodes" and prints it to its
 * log), password reset / change, user detail and update, and the app's latest version (request 363).
 * Tables: users, employees, orgs, departments, appReleases (seed: data/account.json).
 */
public class AccountServices implements StandInServer.Module {

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StandInServer s) {
        s.service("com.dorlaria.login.svr.login.login.ext", body -> login(s, body));
        s.service("com.dorlaria.sysmgr.user.getUserByUserCode.biz.ext", body -> {
            JsonObject r = StandInServer.ok();
            JsonObject user = s.find("users", "userCode", str(body, "userCode"));
            if (user != null) {
                r.add("user", userJson(user));
            }
            return r;
        });
        s.service("com.dorlaria.gddc.oauth.getVerificationCode4Mobile.biz.ext", body -> {
            JsonObject user = s.find("users", "userCode", str(body, "userCode"));
            if (user == null || !str(user, "mobile").equals(str(body, "mobile"))) {
                return StandInServer.fail("手机号与账号不匹配");
            }
            issueCode(s, str(body, "mobile"));
            return StandInServer.ok();
        });
        s.service("com.dorlaria.gddc.oauth.resetPassword4Mobile.biz.ext", body -> {
            JsonObject user = s.find("users", "userCode", str(body, "userCode"));
            if (user == null || !str(user, "mobile").equals(str(body, "mobile"))) {
                return StandInServer.fail("手机号与账号不匹配");
            }
            JsonObject code = s.find("verificationCodes", "mobile", str(body, "mobile"));
            if (code == null || !str(code, "code").equals(str(body, "verificationCode"))) {
                return StandInServer.fail("验证码不正确");
            }
            s.table("verificationCodes").remove(code);
            user.addProperty("password", str(body, "newPassword"));
            return StandInServer.ok();
        });
        s.service("com.dorlaria.gddc.oauth.updatePassword4Mobile.biz.ext", body -> {
            JsonObject user = s.find("users", "userCode", str(body, "userCode"));
            if (user == null || !str(user, "password").equals(str(body, "oldPassword"))) {
                return StandInServer.fail("原密码不正确");
            }
            user.addProperty("password", str(body, "newPassword"));
            return StandInServer.ok();
        });
        // ContactRequestUtil.getValidateCode: the code goes back to the app, which checks it too; request 161 sends it back
        s.service("com.dorlaria.sysmgr.sms.getValidateCode.biz.ext", body -> {
            if (s.find("users", "mobile", str(body, "mobile")) == null) {
                return StandInServer.fail("该手机号未注册");
            }
            JsonObject r = StandInServer.ok();
            r.addProperty("validateCode", issueCode(s, str(body, "mobile")));
            return r;
        });
        // request 161
        s.service("com.dorlaria.sysmgr.user.changePassword.biz.ext", body -> {
            JsonObject user = s.find("users", "userId", str(body, "userId"));
            if (user == null || str(body, "newPwd").isEmpty()) {
                return StandInServer.fail("用户不存在");
            }
            JsonObject code = s.find("verificationCodes", "mobile", str(user, "mobile"));
            if (code == null || !str(code, "code").equals(str(body, "validateCode"))) {
                return StandInServer.fail("验证码不正确");
            }
            s.table("verificationCodes").remove(code);
            user.addProperty("password", str(body, "newPwd"));
            return StandInServer.ok();
        });
        // request 363: the latest version of an app by package and OS
        s.service("com.dorlaria.appstore.app.getAppLastHisByPackage.biz.ext", body -> {
            JsonObject last = null;
            for (JsonElement e : s.table("appReleases")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "pkgName").equals(str(body, "pkgName")) && str(o, "osName").equalsIgnoreCase(str(body, "osName"))
                        && (last == null || o.get("versionCode").getAsInt() > last.get("versionCode").getAsInt())) {
                    last = o;
                }
            }
            if (last == null) {
                return StandInServer.fail("未找到该应用的版本");
            }
            JsonObject his = new JsonObject();
            his.addProperty("packageName", str(last, "pkgName"));
            his.addProperty("appUrl", s.mpHost() + str(last, "appPath"));
            his.addProperty("appName", str(last, "versionName"));
            JsonObject r = StandInServer.ok();
            r.add("his", his);
            return r;
        });
        s.service("com.dorlaria.sysmgr.user.getUserDetail.biz.ext", body -> {
            JsonObject user = s.find("users", "userId", str(body, "userId"));
            if (user == null) {
                return StandInServer.fail("用户不存在");
            }
            JsonObject r = StandInServer.ok();
            r.add("user", userJson(user));
            r.add("positions", employees(s, str(user, "userId")));
            return r;
        });
        // only the fields the app sends and the user may change
        s.service("com.dorlaria.sysmgr.user.updateUserInfo.biz.ext", body -> {
            JsonObject changes = body.getAsJsonObject("user");
            JsonObject user = changes == null ? null : s.find("users", "userId", str(changes, "userId"));
            if (user == null) {
                return StandInServer.fail("用户不存在");
            }
            for (String field : new String[]{"userName", "gender", "email", "signature"}) {
                if (changes.has(field) && !changes.get(field).isJsonNull()) {
                    user.add(field, changes.get(field));
                }
            }
            JsonObject r = StandInServer.ok();
            r.add("user", userJson(user));
            return r;
        });
    }

    private JsonObject login(StandInServer s, JsonObject body) {
        JsonObject in = body.getAsJsonObject("user");
        JsonObject user = in == null ? null : s.find("users", "userCode", str(in, "userCode"));
        if (user == null || !str(user, "password").equals(str(in, "password"))) {
            return StandInServer.fail("账号或密码错误");
        }
        JsonArray emp = employees(s, str(user, "userId"));
        JsonArray orgs = new JsonArray();
        for (JsonElement e : emp) {
            JsonObject org = s.find("orgs", "orgId", str(e.getAsJsonObject(), "orgId"));
            if (org != null && !orgs.contains(org)) {
                orgs.add(org);
            }
        }
        JsonObject r = StandInServer.ok();
        r.add("user", userJson(user));
        r.add("emp", emp);
        r.add("orgs", orgs);
        r.addProperty("clientIdPrefix", 1000 + user.get("userId").getAsLong());
        r.addProperty("orgQuery", str(user, "orgId"));
        return r;
    }

    /** A new 6-digit code for the mobile, kept until used and "sent" to the server's log. */
    private String issueCode(StandInServer s, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject row = s.find("verificationCodes", "mobile", mobile);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("mobile", mobile);
            s.table("verificationCodes").add(row);
        }
        row.addProperty("code", code);
        System.out.println("[stand-in SMS] to " + mobile + ": verification code " + code);
        return code;
    }

    /** The user's employee rows, main position (lowest employeeId) first. */
    private static JsonArray employees(StandInServer s, String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("employees")) {
            if (str(e.getAsJsonObject(), "userId").equals(userId)) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort(Comparator.comparingLong(o -> o.get("employeeId").getAsLong()));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** The user as the app's MpUsers reads it: every field but the password. */
    public static JsonObject userJson(JsonObject row) {
        JsonObject u = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().equals("password")) {
                u.add(e.getKey(), e.getValue());
            }
        }
        return u;
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
