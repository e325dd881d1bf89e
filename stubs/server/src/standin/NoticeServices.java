package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notices and news: the portal query account, the document list and detail, read records, likes
 * and comments (the services GDRequestUtil's notice methods call). Seed tables (notice.json):
 * portalAccounts, docs, noticeFiles, docReads, praises, comments.
 */
public class NoticeServices implements StandInServer.Module {
    private static final String P = "com.dorlaria.gddc.comment.";
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.service("com.dorlaria.gddc.portalutils.getProtalQueryAccount.biz.ext", b -> {
            JsonObject acc = s.find("portalAccounts", "userId", str(b, "userId"));
            if (acc == null) {
                return StandInServer.fail("没有门户查询账号");
            }
            JsonObject r = StandInServer.ok();
            r.add("queryId", acc.get("queryId"));
            return r;
        });
        s.service("com.sie.gddc.oanews.inf.getDocInfoList.biz.ext", this::docList);
        s.service("com.sie.gddc.oanews.inf.getDocDetail.biz.ext", b -> {
            JsonObject acc = s.find("portalAccounts", "queryId", str(b, "userId"));
            JsonObject doc = s.find("docs", "docid", str(b, "docId"));
            if (acc == null || doc == null) {
                return StandInServer.fail("文章不存在");
            }
            JsonArray docs = new JsonArray();
            docs.add(docOut(doc, acc, true));
            JsonObject result = new JsonObject();
            result.add("docs", docs);
            JsonObject r = StandInServer.ok();
            r.add("result", result);
            return r;
        });
        s.service(P + "saveReadRecord.biz.ext", b -> {
            String user = str(b, "userId"), doc = str(b, "record/sourceId");
            if (s.find("docs", "docid", doc) == null) {
                return StandInServer.fail("文章不存在");
            }
            if (!hasRead(user, doc)) {
                JsonObject read = new JsonObject();
                read.addProperty("userId", user);
                read.addProperty("docId", doc);
                s.table("docReads").add(read);
            }
            return StandInServer.ok();
        });
        s.service(P + "savePariseRecord.biz.ext", this::savePraise);
        s.service(P + "saveCommentParise.biz.ext", this::savePraise);
        s.service(P + "queryComment.biz.ext", b -> comments(b, false));
        s.service(P + "queryMyComment.biz.ext", b -> comments(b, true));
        s.service(P + "saveComment.biz.ext", b -> {
            if (str(b, "comment/content").trim().isEmpty() || s.find("docs", "docid", str(b, "comment/sourceId")) == null) {
                return StandInServer.fail("留言内容或文章无效");
            }
            JsonObject c = new JsonObject();
            c.addProperty("commentId", s.nextId());
            c.addProperty("sourceId", Long.parseLong(str(b, "comment/sourceId")));
            c.addProperty("sourceCode", str(b, "comment/sourceCode"));
            c.addProperty("commentBy", str(b, "comment/commentBy"));
            c.addProperty("userId", str(b, "userId"));
            c.addProperty("content", str(b, "comment/content"));
            c.addProperty("isShow", str(b, "comment/isShow"));
            c.addProperty("commonDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // 新留言待审核
            c.addProperty("status", "A");
            s.table("comments").add(c);
            JsonObject r = StandInServer.ok();
            r.add("comment", c.deepCopy());
            return r;
        });
        s.service(P + "updateCommentStatus.biz.ext", b -> {
            JsonObject c = s.find("comments", "commentId", str(b, "commentId"));
            if (c == null) {
                return StandInServer.fail("留言不存在");
            }
            c.addProperty("status", str(b, "status"));
            return StandInServer.ok();
        });
        // 附件文件
        s.raw("/ydapp/notice/files/", ex -> {
            JsonObject f = s.find("noticeFiles", "fileUrl", ex.getRequestURI().getPath().substring("/ydapp/".length()));
            if (f == null) {
                StandInServer.reply(ex, 404, "text/plain", new byte[0]);
            } else {
                StandInServer.reply(ex, 200, "application/octet-stream", f.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private JsonObject docList(JsonObject b) {
        JsonObject acc = s.find("portalAccounts", "queryId", str(b, "userId"));
        if (acc == null) {
            return StandInServer.fail("无效的查询账号");
        }
        String type = str(b, "queryType"), title = str(b, "title"), date = str(b, "queryDate");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.table("docs")) {
            JsonObject d = e.getAsJsonObject();
            if (type.equals(str(d, "queryType")) && str(d, "docTitle").contains(title)
                    && (date.isEmpty() || str(d, "docDateTime").compareTo(date) <= 0)) {
                found.add(d);
            }
        }
        found.sort((x, y) -> str(y, "docDateTime").compareTo(str(x, "docDateTime")));
        int size = b.get("size").getAsInt(), from = (b.get("page").getAsInt() - 1) * size;
        JsonArray docs = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, found.size()); i++) {
            docs.add(docOut(found.get(i), acc, false));
        }
        JsonObject result = new JsonObject();
        result.addProperty("isLastPage", from + size >= found.size());
        result.addProperty("status", "S");
        result.add("docs", docs);
        JsonObject r = StandInServer.ok();
        r.add("result", result);
        r.add("empCode", acc.get("empCode"));
        return r;
    }

    private JsonObject docOut(JsonObject doc, JsonObject acc, boolean detail) {
        JsonObject d = doc.deepCopy();
        d.remove("queryType");
        if (!detail) {
            d.remove("docContent");
            d.remove("docFiles");
        } else if (d.has("docFiles")) {
            for (JsonElement f : d.getAsJsonArray("docFiles")) {
                JsonObject o = f.getAsJsonObject();
                o.addProperty("fileUrl", s.mpHost() + str(o, "fileUrl"));
            }
        }
        String id = str(doc, "docid");
        d.addProperty("docIsRead", hasRead(str(acc, "userId"), id));
        d.addProperty("docReadCount", String.valueOf(count("docReads", "docId", id, null, null)));
        return d;
    }

    private boolean hasRead(String user, String doc) {
        return count("docReads", "docId", doc, "userId", user) > 0;
    }

    /** Likes of an article (APARISE) and of a comment (PARISE): one record per user and target, status A or I. */
    private JsonObject savePraise(JsonObject b) {
        String type = str(b, "record/recordType"), src = str(b, "record/sourceId"), rel = str(b, "record/relId");
        if (s.find("docs", "docid", src) == null || (!rel.isEmpty() && s.find("comments", "commentId", rel) == null)) {
            return StandInServer.fail("点赞对象不存在");
        }
        JsonObject rec = praise(str(b, "userId"), type, src, rel);
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("recordId", s.nextId());
            rec.addProperty("userId", str(b, "userId"));
            rec.addProperty("recordType", type);
            rec.addProperty("sourceId", Long.parseLong(src));
            rec.addProperty("sourceCode", str(b, "record/sourceCode"));
            rec.addProperty("recordBy", str(b, "record/recordBy"));
            rec.addProperty("relId", rel.isEmpty() ? 0 : Long.parseLong(rel));
            rec.addProperty("relType", str(b, "record/relType"));
            s.table("praises").add(rec);
        }
        rec.addProperty("status", str(b, "record/status"));
        JsonObject r = StandInServer.ok();
        r.add("record", rec.deepCopy());
        return r;
    }

    private JsonObject praise(String user, String type, String src, String rel) {
        for (JsonElement e : s.table("praises")) {
            JsonObject p = e.getAsJsonObject();
            if (user.equals(str(p, "userId")) && type.equals(str(p, "recordType")) && src.equals(str(p, "sourceId"))
                    && (rel.isEmpty() ? "0" : rel).equals(str(p, "relId"))) {
                return p;
            }
        }
        return null;
    }

    private int praises(String type, String src, String rel) {
        int n = 0;
        for (JsonElement e : s.table("praises")) {
            JsonObject p = e.getAsJsonObject();
            if (type.equals(str(p, "recordType")) && src.equals(str(p, "sourceId")) && rel.equals(str(p, "relId")) && "A".equals(str(p, "status"))) {
                n++;
            }
        }
        return n;
    }

    /** The comments of an article: approved ones plus the asker's own (all of the asker's when mine). */
    private JsonObject comments(JsonObject b, boolean mine) {
        String user = str(b, "userId"), src = str(b, "sourceId");
        JsonArray data = new JsonArray();
        for (JsonElement e : s.table("comments")) {
            JsonObject c = e.getAsJsonObject();
            boolean own = user.equals(str(c, "userId"));
            if (!src.equals(str(c, "sourceId")) || "I".equals(str(c, "status")) || (mine ? !own : !own && !"D".equals(str(c, "status")))) {
                continue;
            }
            JsonObject o = c.deepCopy();
            JsonObject u = s.find("users", "userId", str(c, "userId"));
            if (u != null) {
                o.add("userCode", u.get("userCode"));
                o.add("userName", u.get("userName"));
                o.add("avatar", u.get("avatar"));
            }
            String id = str(c, "commentId");
            o.addProperty("pariseCount", String.valueOf(praises("PARISE", src, id)));
            JsonObject p = praise(user, "PARISE", src, id);
            o.addProperty("isParise", p != null && "A".equals(str(p, "status")) ? "1" : "0");
            data.add(o);
        }
        JsonObject r = StandInServer.ok();
        JsonObject p = praise(user, "APARISE", src, "");
        r.addProperty("isParise", p != null && "A".equals(str(p, "status")) ? "1" : "0");
        r.addProperty("pariseTotal", String.valueOf(praises("APARISE", src, "0")));
        r.addProperty("readTotal", String.valueOf(count("docReads", "docId", src, null, null)));
        r.addProperty("commTotal", String.valueOf(data.size()));
        r.add("commentData", data);
        return r;
    }

    private int count(String table, String f1, String v1, String f2, String v2) {
        int n = 0;
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (v1.equals(str(o, f1)) && (f2 == null || v2.equals(str(o, f2)))) {
                n++;
            }
        }
        return n;
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
