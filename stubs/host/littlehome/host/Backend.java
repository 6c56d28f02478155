// Stand-in for the app's own server (GlobalDefine.URL_BASE): a loopback HTTP server that answers
// the paths the app calls from what it is sent and what it stored, and serves plain files.
package littlehome.host;

import com.calvidor.littlehome.GlobalDefine;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** One request as received; authorization is the Authorization header or null. */
    public record Request(String method, String path, String body, String authorization) {
    }

    /** Days from today to the end of an invitation's event. */
    public static final int EVENT_DAYS = 30;
    private static final Pattern ITEM = Pattern.compile("(.*)/(\\d+)/?");

    private final File folder;
    private HttpServer server;
    private int nextId = 1;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    // invitations and acceptances per invitation collection path, e.g. ".../base_invitation"
    private final Map<String, Map<Integer, JsonObject>> invitations = new HashMap<>();
    private final Map<String, List<JsonObject>> accepted = new HashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final List<String> suggestions = new ArrayList<>();
    private final List<JsonObject> acquisitions = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** Serves the files of {@code folder} (may be null) under their relative paths. */
    public Backend(File folder) {
        this.folder = folder;
    }

    private Backend() {
        this(null);
    }

    private Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    private static Backend shared;

    /**
     * One server for a whole run: app classes keep URLs built from URL_BASE when they load, so every
     * test and the launcher share this one and URL_BASE is pointed at it on each call.
     */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) {
            shared = new Backend().start();
        }
        GlobalDefine.URL_BASE = shared.url();
        return shared;
    }

    /** Starts it and points GlobalDefine.URL_BASE at it. */
    public Backend startAsUrlBase() throws IOException {
        start();
        GlobalDefine.URL_BASE = url();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized void setSearchSuggestions(List<String> queries) {
        suggestions.clear();
        suggestions.addAll(queries);
    }

    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path.startsWith("/") ? path : "/" + path, bytes);
    }

    public synchronized List<JsonObject> devices() {
        return new ArrayList<>(devices);
    }

    public synchronized List<JsonObject> acquisitions() {
        return new ArrayList<>(acquisitions);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            // "//a/b" would parse as host a, so the doubled slashes are collapsed before decoding
            String raw = ex.getRequestURI().toString().split("[?#]")[0].replaceAll("/{2,}", "/");
            String path = URI.create(raw).getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            requests.add(new Request(method, path, body, auth));
            JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            // the bearer token stands for the user making the request
            String user = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
            JsonElement out;
            byte[] file = null;
            synchronized (this) {
                out = answer(method, path, in, user);
                if (out == null) file = file(path);
            }
            if (out != null) {
                int status = out.isJsonObject() && out.getAsJsonObject().has("detail") ? 400 : 200;
                send(ex, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (file != null) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type == null ? "application/octet-stream" : type, file);
            } else {
                send(ex, 404, "application/json", "{\"detail\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", detail(e.toString()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer for an API path, or null when the path is not one. */
    private JsonElement answer(String method, String path, JsonObject in, String user) {
        if (path.endsWith("/invite")) {
            String collection = path.substring(0, path.length() - "/invite".length());
            JsonObject inv = in.deepCopy();
            inv.remove("csrftoken");
            inv.addProperty("id", nextId++);
            inv.addProperty("inviter", user);
            inv.addProperty("event_end", LocalDate.now().plusDays(EVENT_DAYS).toString());
            invitations.computeIfAbsent(collection, k -> new LinkedHashMap<>()).put(inv.get("id").getAsInt(), inv);
            return inv;
        }
        if (path.endsWith("/maybe_accept_invitation")) {
            String collection = path.substring(0, path.length() - "/maybe_accept_invitation".length());
            JsonObject res = new JsonObject();
            int id = in.has("invitation_id") ? in.get("invitation_id").getAsInt() : 0;
            List<JsonObject> list = accepted.computeIfAbsent(collection, k -> new ArrayList<>());
            boolean known = invitations.getOrDefault(collection, Map.of()).containsKey(id);
            boolean again = list.stream().anyMatch(a -> a.get("invitation").getAsInt() == id
                    && a.get("user").getAsString().equals(user));
            res.addProperty("is_accepted", known && !again);
            if (known && !again) {
                JsonObject userInvite = new JsonObject();
                userInvite.addProperty("id", nextId++);
                userInvite.addProperty("invitation", id);
                userInvite.addProperty("user", user);
                list.add(userInvite);
                res.add("user_invite", userInvite);
            }
            return res;
        }
        if (path.endsWith("/accepted_users")) {
            // the acceptances of the invitations the requesting user made
            String collection = path.substring(0, path.length() - "/accepted_users".length());
            Map<Integer, JsonObject> mine = invitations.getOrDefault(collection, Map.of());
            JsonArray res = new JsonArray();
            for (JsonObject a : accepted.getOrDefault(collection, List.of())) {
                JsonObject inv = mine.get(a.get("invitation").getAsInt());
                if (inv.get("inviter").getAsString().equals(user)) res.add(a);
            }
            return res;
        }
        if (path.endsWith("android_devices/maybe_create")) {
            // "Bearer " with no token arrives trimmed to "Bearer"
            if (user.isEmpty() || user.equals("Bearer")) return detail("Authentication credentials were not provided.");
            if (!in.has("registration_id") || !in.has("user_id")) {
                return detail("registration_id and user_id are required.");
            }
            String regId = in.get("registration_id").getAsString();
            int userId = in.get("user_id").getAsInt();
            for (JsonObject d : devices) {
                if (d.get("registration_id").getAsString().equals(regId) && d.get("user").getAsInt() == userId) return d;
            }
            JsonObject d = new JsonObject();
            d.addProperty("id", nextId++);
            d.addProperty("user", userId);
            d.addProperty("registration_id", regId);
            devices.add(d);
            return d;
        }
        if (path.endsWith("/search_suggestions")) {
            JsonArray res = new JsonArray();
            for (String q : suggestions) res.add(query(q));
            return res;
        }
        if (path.endsWith("/search_suggestion")) {
            String word = in.has("query") ? in.get("query").getAsString() : "";
            JsonObject res = new JsonObject();
            res.addProperty("query", word);
            JsonArray results = new JsonArray();
            for (String q : suggestions) if (q.startsWith(word)) results.add(query(q));
            res.add("results", results);
            return res;
        }
        if (path.endsWith("/user_acquire/acquire_user")) {
            JsonObject a = in.deepCopy();
            a.addProperty("id", nextId++);
            a.addProperty("user", user);
            acquisitions.add(a);
            return a;
        }
        Matcher m = ITEM.matcher(path);
        if (m.matches() && invitations.containsKey(m.group(1))) {
            JsonObject inv = invitations.get(m.group(1)).get(Integer.parseInt(m.group(2)));
            if (inv == null) return null;
            if (method.equals("PATCH") && in.has("link")) inv.add("link", in.get("link"));
            return inv;
        }
        return null;
    }

    private byte[] file(String path) throws IOException {
        if (files.containsKey(path)) return files.get(path);
        if (folder == null || path.contains("..")) return null;
        File f = new File(folder, path);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static JsonObject query(String q) {
        JsonObject o = new JsonObject();
        o.addProperty("query", q);
        return o;
    }

    private static JsonObject detail(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", text);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
