package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Push mail (com.dorlaria.plugin.pushmail.ews.*): per-user mailboxes bound with a mailbox
 * password, search with paging and keyword, unread count, read flags, delete, send / reply /
 * forward that land in the recipients' inboxes, mail contacts, the phone-sent list and its failed
 * count; bodies (mailbody/{id}) and attachments (mailfile/{fileId}) over HTTP. Also the chat
 * file-downloaded note to the PC (sendDownMsgToPc). Seed tables (mail.json): mailAccounts (userId,
 * address, password, bound = the password the phone bound with), mailFiles, mails (one row per
 * mailbox copy: id, owner, folder INBOX/OUTBOX, messageId, isRead, from, to, cc, subject, body,
 * date, attachments = file ids, failed = addresses with no mailbox).
 */
public class MailServices implements StandInServer.Module {
    private static final String P = "com.dorlaria.plugin.pushmail.ews.";
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.service(P + "bind.biz.ext", b -> {
            JsonObject acc = s.find("mailAccounts", "userId", str(b, "userId"));
            if (acc == null || !str(acc, "password").equals(str(b, "password"))) {
                return status(StandInServer.fail("邮箱密码错误"), "ERROR_PWD");
            }
            acc.addProperty("bound", str(b, "password"));
            return msg(status(StandInServer.ok(), "OK"), "绑定成功");
        });
        s.service(P + "unbind.biz.ext", b -> {
            JsonObject acc = s.find("mailAccounts", "userId", str(b, "userId"));
            if (acc != null) {
                acc.remove("bound");
            }
            return status(StandInServer.ok(), "UNBIND");
        });
        s.service(P + "searchEmails.biz.ext", b -> search(b, "INBOX", false));
        s.service(P + "SearchOutEmails.biz.ext", b -> search(b, "OUTBOX", true));
        s.service(P + "countUnRead.biz.ext", b -> {
            JsonObject r = bound(b);
            if (r != null) {
                return r;
            }
            int n = 0;
            for (JsonObject m : box(b, "INBOX")) {
                n += m.get("isRead").getAsBoolean() ? 0 : 1;
            }
            return total(status(StandInServer.ok(), "OK"), n);
        });
        s.service(P + "getEmailDetail.biz.ext", b -> {
            JsonObject r = bound(b);
            JsonObject m = own(b, str(b, "uniqueId"));
            if (r != null || m == null) {
                return r != null ? r : status(StandInServer.fail("邮件不存在"), "OK");
            }
            JsonObject mail = out(m);
            r = status(StandInServer.ok(), "OK");
            r.add("mail", mail);
            r.add("attachments", mail.get("attachments"));
            return r;
        });
        s.service(P + "markAsRead.biz.ext", b -> markRead(b, true));
        s.service(P + "markAsUnRead.biz.ext", b -> markRead(b, false));
        s.service(P + "deleteItems.biz.ext", b -> {
            List<String> ids = ids(b);
            int n = 0;
            for (String id : ids) {
                JsonObject m = own(b, id);
                if (m != null) {
                    s.table("mails").remove(m);
                    n++;
                }
            }
            return msg(status(StandInServer.ok(), "OK"), "已删除" + n + "封邮件");
        });
        s.service(P + "sendTextMail.biz.ext", b -> send(b, null, false));
        s.service(P + "replyTextMail.biz.ext", b -> send(b, str(b, "uniqueId"), false));
        s.service(P + "replyAllTextMail.biz.ext", b -> send(b, str(b, "uniqueId"), false));
        s.service(P + "forwardTextMail.biz.ext", b -> send(b, str(b, "uniqueId"), true));
        s.service(P + "searchMailContacts.biz.ext", b -> {
            String token = str(b, "token");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.table("mailAccounts")) {
                JsonObject c = contact(str(e.getAsJsonObject(), "address"));
                if (str(c, "name").contains(token) || str(c, "address").contains(token)) {
                    found.add(c);
                }
            }
            return page(StandInServer.ok(), found, b.has("page") ? b.getAsJsonObject("page") : new JsonObject(), "begin", "length");
        });
        s.service(P + "getSendFailCount.biz.ext", b -> {
            JsonObject r = bound(b);
            if (r != null) {
                return r;
            }
            int n = 0;
            for (JsonObject m : box(b, "OUTBOX")) {
                n += m.has("failed") && m.getAsJsonArray("failed").size() > 0 ? 1 : 0;
            }
            return total(status(StandInServer.ok(), "OK"), n);
        });
        s.service("com.dorlaria.msg.smartpush.sendDownMsgToPc.biz.ext", b -> {
            if (s.find("users", "userId", str(b, "fromUserId")) == null || s.find("users", "userId", str(b, "toUserId")) == null) {
                return StandInServer.fail("用户不存在");
            }
            s.table("pcMessages").add(b);
            return StandInServer.ok();
        });
        s.raw("/ydapp/mailbody/", ex -> {
            JsonObject m = s.find("mails", "id", ex.getRequestURI().getPath().substring("/ydapp/mailbody/".length()));
            String html = m == null ? "" : "<html><body><p>" + str(m, "body").replace("&", "&amp;").replace("<", "&lt;")
                    .replace("\n", "<br/>") + "</p></body></html>";
            StandInServer.reply(ex, m == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        s.raw("/ydapp/mailfile/", ex -> {
            JsonObject f = s.find("mailFiles", "id", ex.getRequestURI().getPath().substring("/ydapp/mailfile/".length()));
            StandInServer.reply(ex, f == null ? 404 : 200, f == null ? "text/plain" : str(f, "contentType"),
                    f == null ? new byte[0] : str(f, "text").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Inbox (921) or the phone-sent list (SearchOutEmails, flat page keys and state filters). */
    private JsonObject search(JsonObject b, String folder, boolean flat) {
        JsonObject r = bound(b);
        if (r != null) {
            return r;
        }
        String token = str(b, "token");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : box(b, folder)) {
            JsonObject o = out(m);
            String text = str(m, "subject") + str(m, "body") + o.get("sender") + o.get("toRecipients");
            if (text.contains(token) && matches(str(b, "isRead"), o.get("isRead").getAsBoolean())
                    && matches(str(b, "isAttachments"), o.getAsJsonArray("attachments").size() > 0)) {
                found.add(o);
            }
        }
        JsonObject page = flat ? b : (b.has("page") ? b.getAsJsonObject("page") : new JsonObject());
        return page(status(StandInServer.ok(), "OK"), found, page, flat ? "page/begin" : "begin", flat ? "page/length" : "length");
    }

    private static boolean matches(String filter, boolean value) {
        return filter.isEmpty() || filter.equals(value ? "Y" : "N");
    }

    private static JsonObject page(JsonObject r, List<JsonObject> rows, JsonObject page, String beginKey, String lengthKey) {
        int begin = page.has(beginKey) ? page.get(beginKey).getAsInt() : 0;
        int length = page.has(lengthKey) && page.get(lengthKey).getAsInt() > 0 ? page.get(lengthKey).getAsInt() : 20;
        JsonArray list = new JsonArray();
        for (int i = begin; i < Math.min(rows.size(), begin + length); i++) {
            list.add(rows.get(i));
        }
        r.add("list", list);
        return total(r, rows.size());
    }

    private JsonObject markRead(JsonObject b, boolean read) {
        JsonObject r = bound(b);
        if (r != null) {
            return r;
        }
        for (String id : ids(b)) {
            JsonObject m = own(b, id);
            if (m != null) {
                m.addProperty("isRead", read);
            }
        }
        return msg(status(StandInServer.ok(), "OK"), "");
    }

    /** A new mail (or a reply / forward of the user's mail original): a copy in the sender's OUTBOX and in each known recipient's INBOX. */
    private JsonObject send(JsonObject b, String original, boolean forward) {
        JsonObject r = bound(b);
        if (r != null) {
            return r;
        }
        JsonObject orig = original == null ? null : own(b, original);
        if (original != null && orig == null) {
            return status(StandInServer.fail("原邮件不存在"), "OK");
        }
        JsonArray to = strings(b, "toRecipients"), cc = strings(b, "ccRecipients");
        if (to.size() == 0) {
            return status(StandInServer.fail("收件人不能为空"), "OK");
        }
        String body = str(b, "body");
        if (orig != null) {
            body += "\n\n------ 原始邮件 ------\n" + str(orig, "subject") + "\n" + str(orig, "body");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("messageId", "msg" + s.nextId());
        mail.addProperty("from", str(s.find("mailAccounts", "userId", str(b, "userId")), "address"));
        mail.add("to", to);
        mail.add("cc", cc);
        mail.addProperty("subject", str(b, "subject"));
        mail.addProperty("body", body);
        mail.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mail.add("attachments", forward ? orig.getAsJsonArray("attachments") : new JsonArray());
        JsonArray failed = new JsonArray();
        List<String> failedText = new ArrayList<>();
        Set<String> all = new LinkedHashSet<>();
        for (JsonElement e : to) {
            all.add(e.getAsString());
        }
        for (JsonElement e : cc) {
            all.add(e.getAsString());
        }
        for (String address : all) {
            JsonObject acc = s.find("mailAccounts", "address", address);
            if (acc == null) {
                failed.add(address);
                failedText.add(address);
            } else {
                copy(mail, acc.get("userId").getAsLong(), "INBOX", false);
            }
        }
        copy(mail, b.get("userId").getAsLong(), "OUTBOX", true).add("failed", failed);
        return msg(status(StandInServer.ok(), "OK"), failed.size() == 0 ? "邮件已发出" : "以下地址投递失败：" + String.join("，", failedText));
    }

    private JsonObject copy(JsonObject mail, long owner, String folder, boolean read) {
        JsonObject m = mail.deepCopy();
        m.addProperty("id", "m" + s.nextId());
        m.addProperty("owner", owner);
        m.addProperty("folder", folder);
        m.addProperty("isRead", read);
        s.table("mails").add(m);
        return m;
    }

    /** Null when the user's mailbox is bound with its current password, else the reply the app checks (bindStatus). */
    private JsonObject bound(JsonObject b) {
        JsonObject acc = s.find("mailAccounts", "userId", str(b, "userId"));
        if (acc == null || !acc.has("bound")) {
            return total(status(StandInServer.ok(), "UNBIND"), 0);
        }
        if (!str(acc, "bound").equals(str(acc, "password"))) {
            JsonObject r = total(status(StandInServer.ok(), "ERROR_PWD"), 0);
            r.add("list", new JsonArray());
            return r;
        }
        return null;
    }

    /** The user's mails of a folder, newest first. */
    private List<JsonObject> box(JsonObject b, String folder) {
        List<JsonObject> rows = new ArrayList<>();
        JsonArray mails = s.table("mails");
        for (int i = mails.size() - 1; i >= 0; i--) {
            JsonObject m = mails.get(i).getAsJsonObject();
            if (str(m, "owner").equals(str(b, "userId")) && str(m, "folder").equals(folder)) {
                rows.add(m);
            }
        }
        rows.sort((x, y) -> str(y, "date").compareTo(str(x, "date")));
        return rows;
    }

    private JsonObject own(JsonObject b, String id) {
        JsonObject m = s.find("mails", "id", id);
        return m != null && str(m, "owner").equals(str(b, "userId")) ? m : null;
    }

    /** A mailbox row as the app reads it (EmailExchangeModel); a sent mail counts as read once every recipient has read it. */
    private JsonObject out(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id"));
        boolean read = m.get("isRead").getAsBoolean();
        if ("OUTBOX".equals(str(m, "folder"))) {
            read = !m.has("failed") || m.getAsJsonArray("failed").size() == 0;
            for (JsonElement e : s.table("mails")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "messageId").equals(str(m, "messageId")) && "INBOX".equals(str(c, "folder")) && !c.get("isRead").getAsBoolean()) {
                    read = false;
                }
            }
        }
        o.addProperty("isRead", read);
        o.addProperty("subject", str(m, "subject"));
        o.add("sender", contact(str(m, "from")));
        o.add("toRecipients", contacts(m.getAsJsonArray("to")));
        o.add("ccRecipients", contacts(m.getAsJsonArray("cc")));
        o.addProperty("dateTimeSent", str(m, "date"));
        o.addProperty("body", str(m, "body"));
        o.addProperty("bodyUrl", "mailbody/" + str(m, "id"));
        JsonArray files = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("attachments")) {
            JsonObject f = s.find("mailFiles", "id", e.getAsString());
            JsonObject a = new JsonObject();
            a.addProperty("id", str(f, "id"));
            a.addProperty("name", str(f, "name"));
            a.addProperty("url", "mailfile/" + str(f, "id"));
            a.addProperty("contentType", str(f, "contentType"));
            a.addProperty("size", str(f, "text").getBytes(StandardCharsets.UTF_8).length);
            a.addProperty("emailMessageId", str(m, "messageId"));
            files.add(a);
        }
        o.add("attachments", files);
        return o;
    }

    private JsonArray contacts(JsonArray addresses) {
        JsonArray list = new JsonArray();
        for (JsonElement e : addresses) {
            list.add(contact(e.getAsString()));
        }
        return list;
    }

    /** ContactsExchangeModel: a known mailbox carries its user's id and name, any other address itself. */
    private JsonObject contact(String address) {
        JsonObject c = new JsonObject();
        JsonObject acc = s.find("mailAccounts", "address", address);
        JsonObject user = acc == null ? null : s.find("users", "userId", str(acc, "userId"));
        c.addProperty("userId", acc == null ? 0 : acc.get("userId").getAsLong());
        c.addProperty("name", user == null ? address : str(user, "userName"));
        c.addProperty("address", address);
        c.addProperty("avatar", user == null ? "" : str(user, "avatar"));
        return c;
    }

    /** uniqueIds, a JSON array of mail ids. */
    private static List<String> ids(JsonObject b) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : strings(b, "uniqueIds")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    private static JsonArray strings(JsonObject b, String key) {
        return b.has(key) && b.get(key).isJsonArray() ? b.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject status(JsonObject r, String bindStatus) {
        r.addProperty("bindStatus", bindStatus);
        return msg(r, r.has("errMsg") ? str(r, "errMsg") : "");
    }

    private static JsonObject msg(JsonObject r, String errMsg) {
        r.addProperty("errMsg", errMsg);
        return r;
    }

    private static JsonObject total(JsonObject r, int total) {
        r.addProperty("total", total);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
