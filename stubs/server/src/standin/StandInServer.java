package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the host that UrlConstants.MP_HOST names), which can't be had here.
 * Plain JDK HTTP server: every service is POST {MP_HOST}{service name} with a JSON body and a JSON
 * reply. State is kept in memory, seeded from the JSON files in stubs/server/data, and every reply
 * is computed from that state by the service modules listed in MODULES.
 */
public class StandInServer {

    /** A service: the request body in, the reply out. */
    public interface Service {
        JsonObject handle(JsonObject body) throws Exception;
    }

    /** A module registers its services on start. */
    public interface Module {
        void register(StandInServer server);
    }

    static final String[] MODULES = {
            "standin.AccountServices", "standin.NoticeServices", "standin.AppServices",
            "standin.MailServices", "standin.ContactServices", "standin.ChatServices",
            "standin.LiveServices", "standin.PatchServices"};

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> tables = new HashMap<>();
    private long nextId = 100000;

    private StandInServer(int port, File dataDir) throws IOException {
        File[] seeds = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (seeds != null) {
            for (File f : seeds) {
                JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                    table(e.getKey()).addAll(e.getValue().getAsJsonArray());
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/ydapp/", this::serve);
        for (String name : MODULES) {
            try {
                ((Module) Class.forName(name).getDeclaredConstructor().newInstance()).register(this);
            } catch (ClassNotFoundException e) {
                // that area has no services yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer s = new StandInServer(port, dataDir);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the app's MP_HOST setting must be to reach this server. */
    public String mpHost() {
        return "http://127.0.0.1:" + port() + "/ydapp/";
    }

    public void stop() {
        http.stop(0);
    }

    public void service(String name, Service service) {
        services.put(name, service);
    }

    /** Any other path (files, uploads): the handler gets the raw exchange. */
    public void raw(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    public synchronized long nextId() {
        return ++nextId;
    }

    /** First row of the table whose field equals the value (numbers and strings compared as text). */
    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    public static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("errCode", "S");
        return r;
    }

    public static JsonObject fail(String errMsg) {
        JsonObject r = new JsonObject();
        r.addProperty("errCode", "E");
        r.addProperty("errMsg", errMsg);
        return r;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ydapp/".length());
        Service service = services.get(name);
        if (service == null) {
            reply(ex, 404, "text/plain", ("no service " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject result;
        try {
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (this) {
                result = service.handle(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the server alone: java standin.StandInServer [port] [data folder]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer s = start(port, data);
        System.out.println("stand-in server on " + s.mpHost());
        Thread.currentThread().join();
    }
}
