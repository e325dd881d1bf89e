/*
 * At registration it builds an in-memory map of files from the apps table. For each listed version
 * of a HYBRID app it adds a zip holding the app's files plus its config as "<version>.json"; for
 * other apps it adds one entry per file. The "/ydapp/appshop/" handler serves these by path and
 * answers 404 with an empty body for an unknown path. A POST to "/upload" stores the body in the
 * same map under a new "upload/<id>/" folder, and any other method looks the request path up
 * there. The JSON services read and edit the userApps table. appOut copies a store app without
 * config, files and versions, then overlays the user's install row.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Apps: the user's installed apps, the app store, install / uninstall / unfollow, todo counts,
 * SSO tickets, file uploads (MP_UPLOAD_URL) and the files of the apps (hybrid zips built at start
 * from the seed, H5 pages). Seed tables (apps.json): apps (the store, latest version of each app,
 * with its config and files), userApps (what each user installed).
 */
public class AppServices implements StandInServer.Module {
    private static final String P = "com.dorlaria.appshop.";
    private StandInServer s;
    private final Map<String, byte[]> files = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        s = server;
        for (JsonElement e : s.table("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (!app.has("files")) {
                continue;
            }
            JsonObject appFiles = app.getAsJsonObject("files");
            if ("HYBRID".equals(NoticeServices.str(app, "appType"))) {
                for (JsonElement v : app.getAsJsonArray("versions")) {
                    files.put("appshop/zip/" + v.getAsLong() + ".zip", zip(appFiles, v.getAsLong() + ".json", app.get("config").toString()));
                }
            } else {
                for (Map.Entry<String, JsonElement> f : appFiles.entrySet()) {
                    files.put("appshop/h5/" + f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        s.raw("/ydapp/appshop/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath().substring("/ydapp/".length()));
            StandInServer.reply(ex, body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body);
        });
        s.raw("/upload", ex -> {
            if ("POST".equals(ex.getRequestMethod())) {
                String q = ex.getRequestURI().getRawQuery();
                String name = q != null && q.startsWith("fileName=") ? java.net.URLDecoder.decode(q.substring(9), "UTF-8") : "file";
                byte[] data = StandInServer.readAll(ex.getRequestBody());
                String dir = "upload/" + s.nextId() + "/";
                String path = dir + name;
                files.put(path, data);
                JsonObject r = StandInServer.ok();
                r.addProperty("fileName", name);
                r.addProperty("fileSize", data.length);
                // the link's path is percent-encoded, so a name in any script fetches back
                r.addProperty("fileUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + dir + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
                StandInServer.reply(ex, 200, "application/json; charset=utf-8", StandInServer.GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = files.get(ex.getRequestURI().getPath().substring(1));
                StandInServer.reply(ex, body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body);
            }
        });

        s.service(P + "queryUserApps.biz.ext", b -> {
            JsonArray apps = new JsonArray(), configs = new JsonArray();
            for (JsonElement e : s.table("userApps")) {
                JsonObject ua = e.getAsJsonObject();
                if (NoticeServices.str(ua, "userId").equals(NoticeServices.str(b, "userId"))) {
                    JsonObject app = s.find("apps", "appId", NoticeServices.str(ua, "appId"));
                    apps.add(appOut(app, ua));
                    if (app.has("config")) {
                        configs.add(config(app));
                    }
                }
            }
            JsonObject r = StandInServer.ok();
            r.add("apps", apps);
            r.add("configs", configs);
            return r;
        });
        s.service(P + "queryShopApps.biz.ext", b -> {
            JsonArray apps = new JsonArray();
            for (JsonElement e : s.table("apps")) {
                JsonObject app = e.getAsJsonObject();
                apps.add(appOut(app, userApp(NoticeServices.str(b, "userId"), NoticeServices.str(app, "appId"))));
            }
            JsonObject r = StandInServer.ok();
            r.add("apps", apps);
            return r;
        });
        // 安装或更新到最新版本
        s.service(P + "installApp.biz.ext", b -> {
            JsonObject app = s.find("apps", "appId", NoticeServices.str(b, "appId"));
            if (app == null) {
                return StandInServer.fail("应用不存在");
            }
            JsonObject ua = userApp(NoticeServices.str(b, "userId"), NoticeServices.str(b, "appId"));
            if (ua == null) {
                ua = new JsonObject();
                ua.addProperty("userId", b.get("userId").getAsLong());
                ua.add("appId", app.get("appId"));
                ua.addProperty("allowExecute", "Y");
                ua.addProperty("todoNum", 0);
                s.table("userApps").add(ua);
            }
            ua.add("appHisId", app.get("appHisId"));
            JsonObject r = StandInServer.ok();
            r.add("app", appOut(app, ua));
            if (app.has("config")) {
                r.add("config", config(app));
            }
            return r;
        });
        s.service(P + "uninstallApp.biz.ext", b -> remove(b, "appHisId", NoticeServices.str(b, "appHisId")));
        s.service(P + "unFollowService.biz.ext", b -> remove(b, "appId", NoticeServices.str(b, "serivceId")));
        s.service(P + "queryAppTodoNum.biz.ext", b -> {
            JsonArray todos = new JsonArray();
            for (JsonElement e : s.table("userApps")) {
                JsonObject ua = e.getAsJsonObject();
                if (NoticeServices.str(ua, "userId").equals(NoticeServices.str(b, "userId"))) {
                    JsonObject t = new JsonObject();
                    t.add("appId", ua.get("appId"));
                    t.add("todoNum", ua.get("todoNum"));
                    todos.add(t);
                }
            }
            JsonObject r = StandInServer.ok();
            r.add("todos", todos);
            return r;
        });
        s.service("com.dorlaria.gddc.oauth.getMobileTicketByUserCode.biz.ext", b -> {
            if (s.find("users", "userCode", NoticeServices.str(b, "userCode")) == null) {
                return StandInServer.fail("用户不存在");
            }
            JsonObject t = new JsonObject();
            t.addProperty("userCode", NoticeServices.str(b, "userCode"));
            t.addProperty("ticket", "ST-" + s.nextId() + "-" + Long.toHexString(System.nanoTime()));
            s.table("tickets").add(t);
            JsonObject r = StandInServer.ok();
            r.add("ticket", t.get("ticket"));
            return r;
        });
    }

    private JsonObject remove(JsonObject b, String field, String value) {
        for (Iterator<JsonElement> it = s.table("userApps").iterator(); it.hasNext(); ) {
            JsonObject ua = it.next().getAsJsonObject();
            if (NoticeServices.str(ua, "userId").equals(NoticeServices.str(b, "userId")) && NoticeServices.str(ua, field).equals(value)) {
                it.remove();
                return StandInServer.ok();
            }
        }
        return StandInServer.fail("应用未安装");
    }

    private JsonObject userApp(String userId, String appId) {
        for (JsonElement e : s.table("userApps")) {
            JsonObject ua = e.getAsJsonObject();
            if (NoticeServices.str(ua, "userId").equals(userId) && NoticeServices.str(ua, "appId").equals(appId)) {
                return ua;
            }
        }
        return null;
    }

    /** An MpAppHisV row: the store app with the user's installed version (lastHisId = latest). */
    private JsonObject appOut(JsonObject app, JsonObject ua) {
        JsonObject o = app.deepCopy();
        o.remove("config");
        o.remove("files");
        o.remove("versions");
        o.add("lastHisId", app.get("appHisId"));
        o.addProperty("installStatus", ua == null ? "N" : "Y");
        if (ua != null) {
            o.add("appHisId", ua.get("appHisId"));
            o.add("allowExecute", ua.get("allowExecute"));
            o.add("todoNum", ua.get("todoNum"));
        }
        if ("HYBRID".equals(NoticeServices.str(app, "appType"))) {
            o.addProperty("appUrl", s.mpHost() + "appshop/zip/" + o.get("appHisId").getAsLong() + ".zip");
        } else if (app.has("appUrl")) {
            o.addProperty("appUrl", s.mpHost() + NoticeServices.str(app, "appUrl"));
        }
        return o;
    }

    private JsonObject config(JsonObject app) {
        JsonObject c = new JsonObject();
        c.add("appId", app.get("appId"));
        c.addProperty("appConfig", app.get("config").toString());
        return c;
    }

    private static byte[] zip(JsonObject appFiles, String cfgName, String cfg) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                for (Map.Entry<String, JsonElement> f : appFiles.entrySet()) {
                    z.putNextEntry(new ZipEntry(f.getKey()));
                    z.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                }
                z.putNextEntry(new ZipEntry(cfgName));
                z.write(cfg.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
