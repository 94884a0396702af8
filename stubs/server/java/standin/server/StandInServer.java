/*
 * Stand-in for the app's backend, for tests and local runs only (the real backend cannot be had
 * here). A small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. It answers the
 * app's requests from what its in-memory Store holds, under the URL bases that the app builds from
 * assets/server_config.xml:
 *   app   http://127.0.0.1:<port>/ttx/service
 *   cloud http://127.0.0.1:<port>/ttxfav/service
 *   im    http://127.0.0.1:<port>/ttx/imService
 *   media http://127.0.0.1:<port>/tnws/services/MediaService/view/tnimages/avatar
 * This file holds the server, the routing and the request wrapper. The endpoints live in the
 * *Endpoints classes, grouped by area; each registers its routes in register(StandInServer), so an
 * endpoint is one line there (app("/sub/url", Area::method)) plus its handler method, and a new
 * area is one more register call in the constructor.
 */
package standin.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The port that the default entry of assets/server_config.xml names. */
    public static final int PORT = 18088;
    public static final String HOST = "127.0.0.1";

    static final String APP = "/ttx/service";
    static final String CLOUD = "/ttxfav/service";
    static final String IM = "/ttx/imService";
    static final String MEDIA = "/tnws/services/MediaService/view/tnimages/avatar";

    static final ObjectMapper JSON = new ObjectMapper();

    private volatile boolean available = true;

    /** An endpoint: returns a Map or List (sent as JSON), a String (plain text), Raw or StreamBody. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply that writes its own headers and body, outside the store lock (the IM stream). */
    interface StreamBody {
        void write(HttpExchange ex) throws IOException;
    }

    /** Raw bytes with their content type (images). */
    static final class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Ends a request with an HTTP status other than 200 (405 unknown token, 406 expired token). */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final int port;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final ExecutorService pool;
    private final HttpServer http;

    /** Starts the server on 127.0.0.1:port with the data file stubs/server/data.json. */
    public StandInServer(int port) throws IOException {
        this(port, defaultDataFile());
    }

    public StandInServer(int port, Path dataFile) throws IOException {
        this.port = port;
        this.store = new Store(dataFile, baseUrl(port));
        AccountEndpoints.register(this);
        SystemEndpoints.register(this);
        FavoriteEndpoints.register(this);
        MessageEndpoints.register(this);
        ToolsEndpoints.register(this);
        NearbyEndpoints.register(this);
        CouponEndpoints.register(this);
        TopicEndpoints.register(this);
        MomentEndpoints.register(this);
        ProfileEndpoints.register(this);
        PoiEndpoints.register(this);
        ActivityEndpoints.register(this);
        BonusEndpoints.register(this);
        FriendEndpoints.register(this);
        ImEndpoints.register(this);
        FindFriendEndpoints.register(this);
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(HOST, port), 50);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static StandInServer start() throws IOException {
        return new StandInServer(PORT);
    }

    /** Ends the open IM streams and closes the port. */
    public void stop() {
        synchronized (store) {
            store.closeAllStreams();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    /** e.g. http://127.0.0.1:18088 */
    public String getBaseUrl() {
        return baseUrl(port);
    }

    // ---- accessors for tests ------------------------------------------------------------------

    /** The store itself; lock it (synchronized (server.getStore())) while the app may be calling. */
    public Store getStore() {
        return store;
    }

    public Store.Account getAccount(long userId) {
        synchronized (store) {
            return store.accounts.get(userId);
        }
    }

    /** The account that a token the server issued belongs to, or null. */
    public Store.Account getAccountByToken(String ssoToken) {
        synchronized (store) {
            Long userId = store.tokens.get(ssoToken);
            return userId == null ? null : store.accounts.get(userId);
        }
    }

    public List<Store.Account> getAccounts() {
        synchronized (store) {
            return new ArrayList<>(store.accounts.values());
        }
    }

    /** The verification code last issued to a phone number or email address, or null. */
    public String getVerifyCode(String credentialId) {
        synchronized (store) {
            return store.verifyCodes.get(credentialId);
        }
    }

    /** While false, every request is answered 503, as a backend that is down. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** Forgets the devices seen so far, so the next anonymous sign-up of any device is a new user. */
    public void forgetDevices() {
        synchronized (store) {
            store.devices.clear();
        }
    }

    /** Marks an issued token as expired: later requests with it get HTTP 406. */
    public void expireToken(String ssoToken) {
        synchronized (store) {
            store.expireToken(ssoToken);
        }
    }

    /** Sets what /system/version compares with, e.g. ("Android-1.0.0", null) for "no upgrade". */
    public void setVersion(String latestVersion, String minVersion) {
        synchronized (store) {
            store.version.put("latestVersion", latestVersion);
            store.version.put("minVersion", minVersion);
        }
    }

    /** The event logs received on /log/batch (ClientEventLog keys). */
    public List<Map<String, Object>> getEventLogs() {
        synchronized (store) {
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> row : store.eventLogs.rows.values()) {
                logs.add(Store.out(row));
            }
            return logs;
        }
    }

    /** The last deviceJson sent for a device (/identity/anonymous, /device/add), or null. */
    public Map<String, Object> getDevice(String deviceInstId) {
        synchronized (store) {
            Map<String, Object> row = store.devices.get(deviceInstId);
            return row == null ? null : Store.out(row);
        }
    }

    /** The tnPoiIds of a user's favourite POIs, oldest first. */
    public List<Long> getFavoritePoiIds(long userId) {
        synchronized (store) {
            return new ArrayList<>(store.favPoisOf(userId).keySet());
        }
    }

    /** Makes a POI (by tnPoiId) the newest favourite of a user, as liking it on another device would. */
    public void addFavoritePoi(long userId, long tnPoiId) {
        synchronized (store) {
            store.favPoisOf(userId).put(tnPoiId, Store.now());
        }
    }

    /** Makes a coupon the newest favourite of a user, as liking it on another device would. */
    public void addFavoriteCoupon(long userId, long couponId) {
        synchronized (store) {
            store.favCouponsOf(userId).put(couponId, Store.now());
        }
    }

    /** The ids of a user's favourite coupons, oldest first. */
    public List<Long> getFavoriteCouponIds(long userId) {
        synchronized (store) {
            return new ArrayList<>(store.favCouponsOf(userId).keySet());
        }
    }

    /** The inbox rows of a user (MessageBean keys; "new" tells whether it is still unread). */
    public List<Map<String, Object>> getMessages(long userId) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : store.messages.rows.values()) {
                if (Store.lng(row.get("_to")) == userId) {
                    list.add(Store.out(row));
                }
            }
            return list;
        }
    }

    /**
     * Puts a message into a user's inbox as another user's action would ("5" chat, "14" reminder,
     * "16" inner message, ...) and pushes it on the user's open IM streams.
     */
    public Map<String, Object> addMessage(long toUserId, String type, long fromUserId, String content) {
        synchronized (store) {
            return Store.out(store.addMessage(toUserId, type, fromUserId, null, content, null, 0, null));
        }
    }

    /**
     * Like addMessage, with a push payload (IPushProtocol keys such as "t", "u", "s", "c", "p"), as
     * the server's own announcements (coupons, links) are sent.
     */
    public Map<String, Object> addMessage(long toUserId, String type, long fromUserId, String content,
            Map<String, Object> extraPayload) {
        synchronized (store) {
            return Store.out(store.addMessage(toUserId, type, fromUserId, null, content, null, 0,
                    extraPayload));
        }
    }

    /**
     * A notice from the server's staff ("16" inner message) with a title and content, linked to an
     * activity when activityId is not 0 (attachmentType "activity").
     */
    public Map<String, Object> addNotice(long toUserId, String title, String content, long activityId) {
        synchronized (store) {
            return Store.out(store.addMessage(toUserId, "16", null, title, content,
                    activityId == 0 ? null : "activity", activityId, null));
        }
    }

    /**
     * A friend request from one user to another, as the sender's app makes it: a pending
     * invitation, and a "1" message with the comment pushed on the invited user's IM streams.
     */
    public void addInvitation(long fromUserId, long toUserId, String comment) {
        synchronized (store) {
            store.invitations.add(Store.map("_from", fromUserId, "_to", toUserId, "comment", comment,
                    "createTime", Store.now(), "_state", "pending"));
            store.addMessage(toUserId, "1", fromUserId, null, comment, null, 0, null);
        }
    }

    /** Whether the user's app holds an IM stream open, on which pushes reach it at once. */
    public boolean isImStreamOpen(long userId) {
        synchronized (store) {
            return store.hasStream(userId);
        }
    }

    /** Ends the open IM streams, as the server does when it drops its connections. */
    public void closeImStreams() {
        synchronized (store) {
            store.closeAllStreams();
        }
    }

    /** The comments of the invitations still pending to a user, oldest first. */
    public List<String> getPendingInvitations(long toUserId) {
        synchronized (store) {
            List<String> comments = new ArrayList<>();
            for (Map<String, Object> i : store.invitations.rows.values()) {
                if (Store.lng(i.get("_to")) == toUserId && "pending".equals(i.get("_state"))) {
                    comments.add(Store.str(i.get("comment")));
                }
            }
            return comments;
        }
    }

    // ---- routing ------------------------------------------------------------------------------

    /** Registers an endpoint under the app base, e.g. app("/profile/get", h). */
    void app(String subUrl, Handler handler) {
        routes.put(APP + subUrl, handler);
    }

    /** Registers an endpoint under the cloud base (favourites, recent browsing). */
    void cloud(String subUrl, Handler handler) {
        routes.put(CLOUD + subUrl, handler);
    }

    /** Registers an endpoint by its full path, e.g. the IM base itself. */
    void path(String fullPath, Handler handler) {
        routes.put(fullPath, handler);
    }

    /** Registers a handler for every path that starts with the prefix (media downloads). */
    void prefix(String fullPathPrefix, Handler handler) {
        prefixRoutes.put(fullPathPrefix, handler);
    }

    private void dispatch(HttpExchange ex) {
        try {
            if (!available) {
                send(ex, 503, Store.map("status", "0", "message", "service unavailable"));
                return;
            }
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        handler = e.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                send(ex, 404, Store.map("status", "0", "message", "no such endpoint: " + path));
                return;
            }
            Req req = new Req(this, ex, path);
            Object result;
            synchronized (store) {
                result = handler.handle(req);
            }
            if (result instanceof StreamBody) {
                ((StreamBody) result).write(ex);
            } else {
                send(ex, 200, result);
            }
        } catch (HttpError e) {
            sendQuietly(ex, e.code, Store.map("status", "0", "message", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            sendQuietly(ex, 500, Store.map("status", "0", "message", String.valueOf(e)));
        } finally {
            try {
                ex.close();
            } catch (RuntimeException ignored) {
                // the client went away first
            }
        }
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] data;
        String type;
        if (body instanceof Raw) {
            data = ((Raw) body).data;
            type = ((Raw) body).type;
        } else if (body instanceof String) {
            data = ((String) body).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            data = JSON.writeValueAsBytes(body);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    private static void sendQuietly(HttpExchange ex, int code, Object body) {
        try {
            send(ex, code, body);
        } catch (IOException | RuntimeException ignored) {
            // headers were already sent, or the client went away
        }
    }

    static String baseUrl(int port) {
        return "http://" + HOST + ":" + port;
    }

    /**
     * The system property standin.data, else stubs/server/data.json found from the working
     * directory upwards.
     */
    static Path defaultDataFile() throws IOException {
        String configured = System.getProperty("standin.data");
        if (configured != null) {
            return Paths.get(configured);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/data.json");
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
            candidate = dir.resolve("main/stubs/server/data.json");
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
        }
        throw new IOException("stubs/server/data.json not found (set -Dstandin.data=<path>)");
    }

    // ---- request ------------------------------------------------------------------------------

    /**
     * One request. Parameters are read tolerantly from the query and, for form bodies, from the
     * body (split on & and =, percent-decoded as UTF-8; malformed escapes stay as they are), since
     * the app sends many values raw and puts the token in either place.
     */
    static final class Req {
        final StandInServer server;
        final Store store;
        final String method;
        final String path;
        final String contentType;
        final byte[] body;
        private final List<String[]> query;
        private final List<String[]> form;

        Req(StandInServer server, HttpExchange ex, String path) throws IOException {
            this.server = server;
            this.store = server.store;
            this.method = ex.getRequestMethod();
            this.path = path;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            this.contentType = type == null ? "" : type.toLowerCase();
            this.body = ex.getRequestBody().readAllBytes();
            this.query = parse(ex.getRequestURI().getRawQuery());
            boolean formBody = body.length > 0 && !contentType.contains("json")
                    && !contentType.contains("multipart") && !contentType.startsWith("image");
            this.form = formBody ? parse(new String(body, StandardCharsets.UTF_8)) : new ArrayList<>();
        }

        /** First value from the query, else from the body; the literal "null" reads as null. */
        String p(String name) {
            String v = raw(name);
            return "null".equals(v) ? null : v;
        }

        String raw(String name) {
            for (String[] kv : query) {
                if (kv[0].equals(name)) {
                    return kv[1];
                }
            }
            for (String[] kv : form) {
                if (kv[0].equals(name)) {
                    return kv[1];
                }
            }
            return null;
        }

        /** Every value of a repeated key (ids=1&ids=2), query first, then body. */
        List<String> all(String name) {
            List<String> values = new ArrayList<>();
            for (String[] kv : query) {
                if (kv[0].equals(name)) {
                    values.add(kv[1]);
                }
            }
            for (String[] kv : form) {
                if (kv[0].equals(name)) {
                    values.add(kv[1]);
                }
            }
            return values;
        }

        /** Every value of a repeated key as numbers; values that are not numbers are skipped. */
        List<Long> longs(String name) {
            List<Long> values = new ArrayList<>();
            for (String v : all(name)) {
                for (String part : v.split(",")) {
                    try {
                        values.add(Long.parseLong(part.trim()));
                    } catch (NumberFormatException ignored) {
                        // not an id
                    }
                }
            }
            return values;
        }

        long lng(String name, long def) {
            String v = p(name);
            try {
                return v == null ? def : (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int num(String name, int def) {
            return (int) lng(name, def);
        }

        /** NaN when absent or not a number. */
        double dbl(String name) {
            String v = p(name);
            try {
                return v == null ? Double.NaN : Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        boolean bool(String name, boolean def) {
            String v = p(name);
            return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A parameter that carries a JSON object; null when absent, HTTP 400 when not JSON. */
        @SuppressWarnings("unchecked")
        Map<String, Object> jsonParam(String name) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return JSON.readValue(v, Map.class);
            } catch (IOException e) {
                throw new HttpError(400, name + " is not a JSON object");
            }
        }

        /**
         * The account of the token sent in the query or the body. Null when no token was sent
         * (absent, empty or the literal "null"). A token the server never issued gives HTTP 405,
         * an expired one HTTP 406.
         */
        Store.Account user() {
            for (String token : all("ssoToken")) {
                if (token != null && !token.isEmpty() && !"null".equals(token)) {
                    return store.accountByToken(token);
                }
            }
            return null;
        }

        /** Like user(), but a request without any token gets HTTP 400. */
        Store.Account me() {
            Store.Account account = user();
            if (account == null) {
                throw new HttpError(400, "no ssoToken");
            }
            return account;
        }

        String baseUrl() {
            return server.getBaseUrl();
        }

        String mediaUrl(String photoId) {
            return photoId == null ? null : server.getBaseUrl() + MEDIA + "/usr-" + photoId;
        }

        private static List<String[]> parse(String s) {
            List<String[]> pairs = new ArrayList<>();
            if (s == null || s.isEmpty()) {
                return pairs;
            }
            for (String part : s.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                pairs.add(new String[] {decode(key.trim()), decode(value)});
            }
            return pairs;
        }

        private static String decode(String s) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '+') {
                    out.write(' ');
                } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                    if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                        b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                        i++;
                    }
                    out.write(b, 0, b.length);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static boolean isHex(char c) {
            return Character.digit(c, 16) >= 0;
        }
    }
}
