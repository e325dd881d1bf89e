package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Hot patches and behaviour records. Seed tables (patch.json): patches (by version name; status "A"
 * is live), patchUserHis (install history the app reports), userBehaviors (uploaded records).
 * A patch file is served as a zip with Tinker's package meta (platform=all) and nothing signed in it.
 */
public class PatchServices implements StandInServer.Module {
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.service("com.dorlaria.plugin.patch.getLastPatchByVersion.biz.ext", this::getLastPatchByVersion);
        s.service("com.dorlaria.plugin.patch.insertUserHis.biz.ext", this::insertUserHis);
        s.service("com.dorlaria.plugin.behavior.saveUserBehavior.biz.ext", this::saveUserBehavior);
        s.raw("/ydapp/patch/file/", ex -> {
            JsonObject patch = s.find("patches", "patchId", ex.getRequestURI().getPath().substring("/ydapp/patch/file/".length()));
            byte[] body = patch == null ? new byte[0] : patchFile(patch);
            StandInServer.reply(ex, patch == null ? 404 : 200, "application/octet-stream", body);
        });
    }

    /** The live patch with the highest id for the version, or patch null. */
    private JsonObject getLastPatchByVersion(JsonObject body) {
        String version = body.get("versionName").getAsString();
        JsonObject last = null;
        for (JsonElement e : s.table("patches")) {
            JsonObject p = e.getAsJsonObject();
            if (version.equals(p.get("versionName").getAsString()) && "A".equals(p.get("status").getAsString())
                    && (last == null || p.get("patchId").getAsLong() > last.get("patchId").getAsLong())) {
                last = p;
            }
        }
        JsonObject r = StandInServer.ok();
        if (last == null) {
            r.add("patch", JsonNull.INSTANCE);
        } else {
            JsonObject patch = last.deepCopy();
            patch.addProperty("filePath", s.mpHost() + "patch/file/" + last.get("patchId").getAsLong());
            r.add("patch", patch);
        }
        return r;
    }

    private JsonObject insertUserHis(JsonObject body) {
        JsonObject his = body.getAsJsonObject("userHis");
        if (his == null || body.get("userId").getAsLong() != his.get("userId").getAsLong()) {
            return StandInServer.fail("userHis is missing or belongs to another user");
        }
        his.addProperty("hisId", s.nextId());
        s.table("patchUserHis").add(his);
        JsonObject r = StandInServer.ok();
        r.add("userHis", his);
        return r;
    }

    private JsonObject saveUserBehavior(JsonObject body) {
        for (JsonElement e : body.getAsJsonArray("actions")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("behaviorId", s.nextId());
            s.table("userBehaviors").add(b);
        }
        return StandInServer.ok();
    }

    private static byte[] patchFile(JsonObject patch) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/package_meta.txt"));
            zip.write(("platform=all\npatchName=" + patch.get("patchName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
