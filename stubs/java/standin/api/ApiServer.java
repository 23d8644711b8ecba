/*
 * A stand-in for the app's API server (the host that TruenessService and MainApplication's A/B-test
 * fetch talk to), which these machines don't have. It is not the real server: a small program of
 * our own, written from the app's requests and the JSON its models read, that keeps everything in
 * memory and answers every reply from what earlier requests stored.
 *
 * Run: ApiServer <port> [typeob] [email:password ...]   (port 0 = any free port; loopback only)
 * typeob is what /backend/projects/<id>/params answers; each email:password makes a user that can
 * sign in through /api/dashboard/login/. Tests start it in-process with ApiServer.start(...).
 *
 * Units as the app reads them: distances in metres, speeds in m/s, statistics durations in minutes,
 * timeline durations in whole seconds, times as ISO 8601 UTC ("2024-05-01T12:30:00.000Z").
 */
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state sits in the fields below and is read or changed only under this object's monitor,
 * either inside handle's synchronized block or in the synchronized readers. nextId is one counter
 * shared by users, requests, friendships, places, subscriptions, points and images, so no two
 * records of any kind get the same id.
 */
public final class ApiServer {

    /**
     * Every time the server writes goes through this: UTC, milliseconds always present, and a
     * literal Z in place of an offset.
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /**
     * A path ending in a numeric segment and a slash. For /api/places/42/, group 1 is /api/places/
     * and group 2 is 42, which route turns into the key DELETE /api/places/{id}/ with id 42; the
     * greedy first group makes the last numeric segment the id.
     */
    private static final Pattern ID_PATH = Pattern.compile("(.*/)(\\d+)/");

    private final HttpServer http;
    private final String typeob;
    private final Gson gson = new Gson();
    /**
     * Starts at 1 and only ever goes up, so with the accounts given at start they get ids 1, 2, …
     * in argument order.
     */
    private long nextId = 1;

    private final Map<String, Long> tokens = new HashMap<>();          // access token -> user id
    private final Map<String, String> deviceTokens = new HashMap<>();  // device id -> access token
    /**
     * Insertion-ordered, so dashboardLogin and userByPhone try users oldest first; only userView
     * and user() copy a record before it leaves the server.
     */
    private final Map<Long, JsonObject> users = new LinkedHashMap<>(); // stored user fields
    /**
     * Only the accounts given at start have a password; users made through get_token have none and
     * can never pass dashboardLogin.
     */
    private final Map<Long, String> passwords = new HashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();       // id, user (sender), code, phone
    private final List<long[]> friendships = new ArrayList<>();        // {id, user a, user b}
    private final Map<Long, JsonObject> places = new LinkedHashMap<>();
    private final Map<Long, JsonObject> subscriptions = new LinkedHashMap<>();
    /**
     * Each point carries the id and the epoch-millisecond field t that bulkAdd adds; the lists are
     * made on first use by points().
     */
    private final Map<Long, List<JsonObject>> locations = new HashMap<>(); // per user, by time
    private final List<JsonObject> sosSignals = new ArrayList<>();
    /**
     * Keyed by the same id as imageTypes and served, without a token, under /media/{id}/.
     */
    private final Map<Long, byte[]> images = new HashMap<>();
    private final Map<Long, String> imageTypes = new HashMap<>();

    private ApiServer(int port, String typeob, String... accounts) throws IOException {
        this.typeob = typeob;
        // Each account is split at its first colon, so a password may itself hold colons; an entry
        // with no colon makes substring throw after its user has been made.
        for (String account : accounts) {
            int colon = account.indexOf(':');
            JsonObject user = newUser();
            user.addProperty("email", account.substring(0, colon));
            passwords.put(user.get("id").getAsLong(), account.substring(colon + 1));
        }
        // Bound to the loopback address only; a backlog of 0 lets the system choose its own.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context takes every path; no executor is set, so the JDK's default runs each handler
        // on the server's own thread, and the lock in handle guards the state against callers of
        // the readers on other threads.
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) and returns it running. */
    public static ApiServer start(int port, String typeob, String... accounts) throws IOException {
        return new ApiServer(port, typeob, accounts);
    }

    public static void main(String[] args) throws IOException {
        // With no arguments the port is 8080; with fewer than two, typeob is null; every argument
        // from the third on is an account.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String[] accounts = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new String[0];
        ApiServer server = start(port, args.length > 1 ? args[1] : null, accounts);
        System.out.println("API stand-in listening on " + server.url());
    }

    /** Base URL, with the trailing slash Retrofit needs, e.g. http://127.0.0.1:40123/ */
    public String url() {
        // Reads the bound port, so a server started on port 0 reports the one the system picked.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    /** What the server holds for a user (a copy), or null. */
    public synchronized JsonObject user(long id) {
        JsonObject u = users.get(id);
        return u == null ? null : u.deepCopy();
    }

    /** The locations a user uploaded (copies), oldest first. */
    public synchronized List<JsonObject> locations(long userId) {
        List<JsonObject> copy = new ArrayList<>();
        // points() makes and stores an empty list for an unknown id, so this gives an empty list
        // rather than null.
        for (JsonObject p : points(userId)) copy.add(p.deepCopy());
        return copy;
    }

    /** The SOS signals recorded: user, friends (the ids told), created_at. */
    public synchronized List<JsonObject> sosSignals() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject s : sosSignals) copy.add(s.deepCopy());
        return copy;
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        /**
         * Becomes the Content-Type header; handle sends an empty body as no body at all.
         */
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Thrown anywhere under route to end the request with this status and a success:false body
     * carrying the detail.
     */
    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // The body is read before the lock is taken, so the lock is held only while routing
            // and not while a large upload arrives.
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (HttpError e) {
            reply = json(e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            reply = json(400, error(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpExchange there is no body; any other reply is sent with its
        // exact length.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private JsonObject error(String detail) {
        JsonObject err = new JsonObject();
        err.addProperty("success", false);
        err.addProperty("detail", detail);
        return err;
    }

    private Reply json(int status, JsonElement body) {
        // The Gson here has its default settings, so object members holding JSON null, such as a
        // missing typeob or a page's absent next link, are left out of the written text.
        return new Reply(status, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(JsonElement data) {
        // Used for single-object replies; list replies go through page, which builds the same
        // envelope plus paging fields.
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        envelope.addProperty("success", true);
        return json(200, envelope);
    }

    private Reply done() {
        // For actions with nothing to return: only success:true.
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        return json(200, ok);
    }

    private Reply route(HttpExchange ex, byte[] raw) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // String.valueOf turns a missing header into the text "null", so the JSON check below
        // fails and multipart answers "not multipart" with no NullPointerException.
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // The body is parsed only when it is non-empty and declared as JSON; otherwise it is an
        // empty object, so field lookups give null. JSON that is not an object makes
        // getAsJsonObject throw, and handle answers 400.
        JsonObject body = raw.length > 0 && contentType.startsWith("application/json")
                ? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();

        // Open to all: the A/B parameters, the two logins, and the kept images.
        if (method.equals("GET") && path.matches("/backend/projects/[^/]+/params/?")) {
            JsonObject params = new JsonObject();
            params.addProperty("typeob", typeob);
            return json(200, params);
        }
        if (method.equals("GET") && path.matches("/media/\\d+/.*")) {
            // Splitting /media/7/photo.png on "/" gives "", "media", "7", "photo.png", so index 2
            // is the id and the file name after it is ignored.
            long id = Long.parseLong(path.split("/")[2]);
            if (!images.containsKey(id)) throw new HttpError(404, "no such image");
            return new Reply(200, imageTypes.get(id), images.get(id));
        }
        // Both logins come before the token check, since they are how a client gets a token.
        if (method.equals("POST") && path.equals("/api/users/get_token/")) return getToken(body);
        if (method.equals("POST") && path.equals("/api/dashboard/login/")) return dashboardLogin(body);

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // substring(7) drops "Bearer ". A missing header, another scheme or a token never issued
        // all give null and a 401. Tokens never expire.
        Long me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (me == null) throw new HttpError(401, "unknown token");

        Matcher idPath = ID_PATH.matcher(path);
        // -1 when the path has no numeric tail; only the {id} cases read it.
        long id = idPath.matches() ? Long.parseLong(idPath.group(2)) : -1;
        // Example: GET /api/locations/timeline/15/ becomes the key GET
        // /api/locations/timeline/{id}/ with id 15; a path without a numeric tail is used as it
        // stands.
        String route = method + " " + (idPath.matches() ? idPath.group(1) + "{id}/" : path);
        switch (route) {
            case "GET /api/users/me/": return ok(userView(me, true));
            case "POST /api/users/me/": return updateMe(me, body);
            case "POST /api/users/image/add/": return addImage(me, raw, contentType);
            case "GET /api/users/friends/": return json(200, page(friendsOf(me), q, path));
            case "GET /api/users/friends/requests/": return friendRequests(me, q, path);
            case "POST /api/users/friends/create_request/": return createRequest(me, body);
            case "POST /api/users/friends/accept_request/": return acceptRequest(me, body);
            case "DELETE /api/users/friends/delete_request/{id}/": return deleteRequest(me, id);
            case "DELETE /api/users/friends/{id}/": return deleteFriend(me, id);
            case "POST /api/users/friends/emit_sos_signal/": return emitSos(me);
            case "POST /api/users/users/disable_gps/":
                // userView strips this field from every reply, so only the user() reader shows it.
                users.get(me).addProperty("gps_disabled_at", TIME.format(Instant.now()));
                return done();
            case "POST /api/locations/bulk_add/": return bulkAdd(me, body);
            case "GET /api/locations/timeline/": return json(200, page(timeline(me, q.get("date")), q, path));
            case "GET /api/locations/timeline/{id}/":
                // member() lets through the caller's own id or a friend's and answers 403 for
                // anyone else.
                return json(200, page(timeline(member(me, id), q.get("date")), q, path));
            case "GET /api/places/my/": return json(200, page(placesOf(me), q, path));
            case "POST /api/places/add/": return addPlace(me, body);
            case "DELETE /api/places/{id}/": return deletePlace(me, id);
            // Filtered only by the query's place_id and subscriber_id, not by who is asking.
            case "GET /api/places/subscriptions/": return json(200, page(placeSubscriptions(q), q, path));
            // The id is drawn before saveSubscription checks the place, so a request refused with
            // 404 still uses one up.
            case "POST /api/places/subscriptions/": return ok(saveSubscription(nextId++, body));
            case "PATCH /api/places/subscriptions/{id}/":
                if (!subscriptions.containsKey(id)) throw new HttpError(404, "no such subscription");
                // The stored subscription is replaced whole by the body's five fields, so any
                // field the body leaves out becomes null.
                return json(200, saveSubscription(id, body));
            case "GET /api/statistic/common_statistic/":
                // friend_id and dt_start are both required; dt_start is in epoch milliseconds, and
                // a missing one makes parseLong throw, which gives 400.
                return json(200, statistics(me, member(me, Long.parseLong(q.get("friend_id"))),
                        Long.parseLong(q.get("dt_start"))));
            // The only route outside /api; the member is named by ReqLocUserId in the JSON body.
            case "POST /users/CriticalIncident": return json(200, driverInfo(member(me, body.get("ReqLocUserId").getAsLong())));
            default: throw new HttpError(404, "no such endpoint: " + method + " " + path);
        }
    }

    private static Map<String, String> query(String raw) {
        // Pairs split on &. A pair with no = or an empty key is dropped, a repeated key keeps its
        // last value, and values are URL-decoded (a + becomes a space) while keys are not.
        // Insertion order is kept for page's links.
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A list reply: the data/success envelope with total, page, limit and links. */
    private JsonObject page(List<JsonObject> all, Map<String, String> q, String path) {
        // Example: 25 items with limit=10&page=3 give from 20, items 20 to 24, no next link (30 is
        // not below 25), and a previous link to page 2. A page past the end gives empty data; page
        // 0 or less gives a negative start, and subList throws, which handle answers with 400.
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 100;
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        int from = Math.min((page - 1) * limit, all.size());
        JsonArray data = new JsonArray();
        for (JsonObject item : all.subList(from, Math.min(from + limit, all.size()))) data.add(item);
        // The links repeat every query pair but page, with values as decoded, on this server's own
        // URL and path.
        StringBuilder others = new StringBuilder(url() + path.substring(1) + "?");
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("page")) others.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        JsonObject links = new JsonObject();
        links.addProperty("next", from + limit < all.size() ? others + "page=" + (page + 1) : null);
        links.addProperty("previous", page > 1 ? others + "page=" + (page - 1) : null);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("success", true);
        reply.addProperty("total", all.size());
        reply.addProperty("page", page);
        reply.addProperty("limit", limit);
        reply.add("links", links);
        return reply;
    }

    // ---- users ----

    private JsonObject newUser() {
        // A new user has an id, an 8-character invite code and a join time, and no name or phone
        // until updateMe; it is stored at once.
        long id = nextId++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("invite_code", UUID.randomUUID().toString().substring(0, 8));
        user.addProperty("date_joined", TIME.format(Instant.now()));
        users.put(id, user);
        return user;
    }

    private String newToken(long userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** One token per device id; a new device id makes a new user. */
    private Reply getToken(JsonObject body) {
        // The first call for a device id makes a user and its token and answers is_new true. Later
        // calls for that device return the same token with is_new false. A firebase_token in the
        // body is stored on every call, for new and known devices alike.
        String deviceId = text(body, "device_id");
        if (deviceId == null || deviceId.isEmpty()) throw new HttpError(400, "device_id is required");
        boolean isNew = !deviceTokens.containsKey(deviceId);
        if (isNew) {
            JsonObject user = newUser();
            user.addProperty("device_id", deviceId);
            deviceTokens.put(deviceId, newToken(user.get("id").getAsLong()));
        }
        String token = deviceTokens.get(deviceId);
        if (body.has("firebase_token")) users.get(tokens.get(token)).add("firebase_token", body.get("firebase_token"));
        JsonObject reply = new JsonObject();
        reply.addProperty("accessToken", token);
        reply.addProperty("is_new", isNew);
        return json(200, reply);
    }

    private Reply dashboardLogin(JsonObject body) {
        // Emails match without regard to case and passwords exactly. Users with no password never
        // match, and each success mints a new token while older ones keep working.
        String email = text(body, "email");
        for (JsonObject user : users.values()) {
            long id = user.get("id").getAsLong();
            if (email != null && email.equalsIgnoreCase(text(user, "email"))
                    && passwords.containsKey(id) && passwords.get(id).equals(text(body, "password"))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("token", newToken(id));
                return json(200, reply);
            }
        }
        throw new HttpError(400, "wrong email or password");
    }

    /** Name, phone, push token and the registration fields, as sent; the reply is the user. */
    private Reply updateMe(long me, JsonObject body) {
        JsonObject user = users.get(me);
        // Only these keys are taken. A JSON null is skipped, so a field can be changed but not
        // cleared this way.
        for (String key : new String[] {"name", "phone", "firebase_token", "device_id", "device_type", "phone_model", "time_zone"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) user.add(key, body.get(key));
        }
        return ok(userView(me, true));
    }

    /** A user as the app reads it; places are its own, last location and battery come from its uploaded points. */
    private JsonObject userView(long id, boolean self) {
        // The stored record is copied before fields are removed. Only the self view keeps
        // device_id, firebase_token, email, invite_code, device_type, phone_model and time_zone.
        // last_location and battery_percentage appear only once the user has points, and battery
        // is left out of the reply when the last point has none.
        JsonObject view = users.get(id).deepCopy();
        view.remove("gps_disabled_at");
        if (!self) {
            for (String key : new String[] {"device_id", "firebase_token", "email", "invite_code", "device_type", "phone_model", "time_zone"}) {
                view.remove(key);
            }
        }
        JsonArray own = new JsonArray();
        for (JsonObject place : placesOf(id)) own.add(place);
        view.add("places", own);
        List<JsonObject> pts = points(id);
        if (!pts.isEmpty()) {
            JsonObject last = pts.get(pts.size() - 1);
            view.add("last_location", locationView(id, last));
            view.add("battery_percentage", last.get("battery_percentage"));
        }
        return view;
    }

    private Reply addImage(long me, byte[] raw, String contentType) {
        Map<String, String[]> heads = new HashMap<>();
        Map<String, byte[]> parts = multipart(raw, contentType, heads);
        if (!parts.containsKey("image")) throw new HttpError(400, "no image part");
        // A user part, when sent, must name the caller; without one the image is still added to
        // the caller.
        if (parts.containsKey("user") && Long.parseLong(new String(parts.get("user"), StandardCharsets.UTF_8).trim()) != me) {
            throw new HttpError(403, "not your user");
        }
        long id = nextId++;
        images.put(id, parts.get("image"));
        String[] head = heads.get("image");
        // The part's own Content-Type header becomes the type the image is later served with, and
        // its filename becomes the last segment of its URL.
        imageTypes.put(id, head[1] != null ? head[1] : "application/octet-stream");
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("uid", UUID.randomUUID().toString());
        boolean main = parts.containsKey("is_main") && new String(parts.get("is_main"), StandardCharsets.UTF_8).trim().equals("true");
        image.addProperty("main", main);
        image.addProperty("image", url() + "media/" + id + "/" + (head[0] != null ? head[0] : "image"));
        // Only an is_main part reading true makes the image the caller's avatar_image; the reply
        // lists the one new image either way.
        if (main) users.get(me).add("avatar_image", image);
        JsonArray data = new JsonArray();
        data.add(image);
        return ok(data);
    }

    /** Parts of a multipart/form-data body by name; heads gets each part's {filename, type}. */
    private static Map<String, byte[]> multipart(byte[] raw, String contentType, Map<String, String[]> heads) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) throw new HttpError(400, "not multipart");
        // ISO-8859-1 maps each byte to one char and back again, so binary image data survives the
        // string split unchanged.
        String all = new String(raw, StandardCharsets.ISO_8859_1); // one char per byte
        // Splitting on --boundary leaves the preamble and the closing "--" as chunks with no blank
        // line, which the check below skips.
        for (String chunk : all.split(Pattern.quote("--" + b.group(1)))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = chunk.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            heads.put(name.group(1), new String[] {file.find() ? file.group(1) : null, type.find() ? type.group(1) : null});
            // The data starts after the four characters of the blank line, and the CRLF that comes
            // before the next boundary is trimmed off.
            String data = chunk.substring(split + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
            parts.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---- friends ----

    private static String digits(String phone) {
        // Keeps only digits: "+1 (555) 123" becomes "1555123", so phones written in different
        // styles compare equal.
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** Whether a has digits and b has the same ones. */
    private static boolean samePhone(String a, String b) {
        String da = digits(a);
        // A phone with no digits matches nothing, so users who have no phone never match each
        // other.
        return !da.isEmpty() && da.equals(digits(b));
    }

    private Long userByPhone(String phone) {
        for (JsonObject user : users.values()) {
            // The first user in creation order whose phone matches.
            if (samePhone(phone, text(user, "phone"))) return user.get("id").getAsLong();
        }
        return null;
    }

    private long[] friendship(long a, long b) {
        for (long[] f : friendships) {
            // A pair is found in either order, so it does not matter who sent the request.
            if ((f[1] == a && f[2] == b) || (f[1] == b && f[2] == a)) return f;
        }
        return null;
    }

    /** The user itself or one of its friends; anyone else is refused. */
    private long member(long me, long id) {
        if (id != me && friendship(me, id) == null) throw new HttpError(403, "not a friend");
        return id;
    }

    private List<JsonObject> friendsOf(long me) {
        List<JsonObject> list = new ArrayList<>();
        for (long[] f : friendships) {
            if (f[1] != me && f[2] != me) continue;
            long other = f[1] == me ? f[2] : f[1];
            JsonObject member = new JsonObject();
            // The entry's id is the friendship id, which DELETE /api/users/friends/{id}/ takes,
            // and not the friend's user id.
            member.addProperty("id", f[0]);
            member.addProperty("user", me);
            member.add("friend_user", userView(other, false));
            member.add("name", users.get(other).get("name"));
            member.add("phone", users.get(other).get("phone"));
            List<JsonObject> mine = points(me), theirs = points(other);
            if (!mine.isEmpty() && !theirs.isEmpty()) {
                // Rounded metres between both users' latest points, given only when both have
                // uploaded any.
                member.addProperty("distance", Math.round(distance(mine.get(mine.size() - 1), theirs.get(theirs.size() - 1))));
            }
            list.add(member);
        }
        return list;
    }

    private JsonObject requestView(JsonObject request) {
        JsonObject view = new JsonObject();
        view.add("id", request.get("id"));
        view.add("user", userView(request.get("user").getAsLong(), false));
        view.add("code", request.get("code"));
        view.add("phone", request.get("phone"));
        // The name comes from the user who owns the requested phone, not from the sender; the flag
        // tells whether such a user exists.
        Long target = userByPhone(text(request, "phone"));
        if (target != null) view.add("name", users.get(target).get("name"));
        view.addProperty("is_user_with_phone_exist", target != null);
        return view;
    }

    /** by_phone=true: the requests made to my phone; otherwise the requests I made. */
    private Reply friendRequests(long me, Map<String, String> q, String path) {
        boolean byPhone = "true".equals(q.get("by_phone"));
        String myPhone = text(users.get(me), "phone");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : requests) {
            boolean toMe = samePhone(myPhone, text(r, "phone"));
            // A user without a phone gets an empty list with by_phone=true, since samePhone needs
            // digits.
            if (byPhone ? toMe : r.get("user").getAsLong() == me) list.add(requestView(r));
        }
        return json(200, page(list, q, path));
    }

    private Reply createRequest(long me, JsonObject body) {
        String phone = text(body, "phone");
        if (digits(phone).isEmpty()) throw new HttpError(400, "phone is required");
        JsonObject request = new JsonObject();
        request.addProperty("id", nextId++);
        request.addProperty("user", me);
        // Six upper-case hex characters from a random UUID; the phone is kept as sent and compared
        // by digits later.
        request.addProperty("code", UUID.randomUUID().toString().substring(0, 6).toUpperCase());
        request.addProperty("phone", phone);
        requests.add(request);
        return ok(requestView(request));
    }

    /** The request's code makes its sender and the accepting user friends; the reply is my friends. */
    private Reply acceptRequest(long me, JsonObject body) {
        String code = text(body, "code");
        for (JsonObject r : requests) {
            long sender = r.get("user").getAsLong();
            // Matching is by code alone, and a sender cannot accept its own request. If the two
            // are friends already, the request is still consumed and no second friendship is made.
            if (r.get("code").getAsString().equals(code) && sender != me) {
                // Removing inside the loop is followed at once by return, so iteration never goes
                // on over the changed list.
                requests.remove(r);
                if (friendship(me, sender) == null) friendships.add(new long[] {nextId++, sender, me});
                return json(200, page(friendsOf(me), new HashMap<>(), "/api/users/friends/"));
            }
        }
        throw new HttpError(404, "no such request code");
    }

    /** Its sender cancels a request, or the phone's user declines it. */
    private Reply deleteRequest(long me, long id) {
        String myPhone = text(users.get(me), "phone");
        for (JsonObject r : requests) {
            // A request that is not found, or that neither belongs to the caller nor names the
            // caller's phone, answers 404 rather than 403.
            if (r.get("id").getAsLong() == id && (r.get("user").getAsLong() == me || samePhone(myPhone, text(r, "phone")))) {
                requests.remove(r);
                return done();
            }
        }
        throw new HttpError(404, "no such request");
    }

    private Reply deleteFriend(long me, long id) {
        for (long[] f : friendships) {
            // Matched by friendship id, as friendsOf reports it; either party may remove it.
            if (f[0] == id && (f[1] == me || f[2] == me)) {
                friendships.remove(f);
                return done();
            }
        }
        throw new HttpError(404, "no such friend");
    }

    /** Recorded for each of the user's friends. */
    private Reply emitSos(long me) {
        JsonObject signal = new JsonObject();
        signal.addProperty("user", me);
        JsonArray told = new JsonArray();
        // Recorded even when the user has no friends, with an empty list; it is only kept for the
        // sosSignals() reader.
        for (long[] f : friendships) {
            if (f[1] == me || f[2] == me) told.add(f[1] == me ? f[2] : f[1]);
        }
        signal.add("friends", told);
        signal.addProperty("created_at", TIME.format(Instant.now()));
        sosSignals.add(signal);
        return done();
    }

    // ---- places ----

    private List<JsonObject> placesOf(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : places.values()) {
            // Stored objects in creation order; callers that add them to replies share them rather
            // than copy them.
            if (p.get("user").getAsLong() == userId) list.add(p);
        }
        return list;
    }

    private Reply addPlace(long me, JsonObject body) {
        if (!body.has("lat") || !body.has("lng")) throw new HttpError(400, "lat and lng are required");
        JsonObject place = new JsonObject();
        place.addProperty("id", nextId++);
        place.addProperty("user", me);
        place.add("name", body.get("name"));
        place.add("lat", body.get("lat"));
        place.add("lng", body.get("lng"));
        // Radius defaults to 80 metres. A missing name is stored as null.
        place.addProperty("radius", body.has("radius") ? body.get("radius").getAsDouble() : 80.0);
        places.put(place.get("id").getAsLong(), place);
        return ok(place);
    }

    private Reply deletePlace(long me, long id) {
        JsonObject place = places.get(id);
        // Another user's place answers the same 404 as a missing one.
        if (place == null || place.get("user").getAsLong() != me) throw new HttpError(404, "no such place");
        places.remove(id);
        // Subscriptions to the removed place go with it.
        subscriptions.values().removeIf(s -> s.get("place").getAsLong() == id);
        return ok(place);
    }

    /** The user's place that holds the point (within its radius), or null. */
    private JsonObject placeAt(long userId, JsonObject point) {
        for (JsonObject place : placesOf(userId)) {
            // Where places overlap, the oldest one that holds the point wins.
            if (distance(place, point) <= place.get("radius").getAsDouble()) return place;
        }
        return null;
    }

    private List<JsonObject> placeSubscriptions(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : subscriptions.values()) {
            // Compared as text, so place_id=7 matches a stored place of 7.
            if ((!q.containsKey("place_id") || s.get("place").getAsString().equals(q.get("place_id")))
                    && (!q.containsKey("subscriber_id") || s.get("subscriber").getAsString().equals(q.get("subscriber_id")))) {
                list.add(s);
            }
        }
        return list;
    }

    private JsonObject saveSubscription(long id, JsonObject body) {
        if (!places.containsKey(body.get("place").getAsLong())) throw new HttpError(404, "no such place");
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        // Exactly these five keys are copied; any the body lacks are stored as null.
        for (String key : new String[] {"subscriber", "subscribed_to", "place", "is_arrive_allowed", "is_leave_allowed"}) {
            s.add(key, body.get(key));
        }
        subscriptions.put(id, s);
        return s;
    }

    // ---- locations ----

    private List<JsonObject> points(long userId) {
        // Makes and stores an empty list for a user with no points, so callers can always iterate
        // or add.
        return locations.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private Reply bulkAdd(long me, JsonObject body) {
        List<JsonObject> pts = points(me);
        for (JsonElement e : body.getAsJsonArray("locations")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("id", nextId++);
            // Every point needs an ISO 8601 created_at with zone; if one fails to parse, the
            // points before it stay added and the request answers 400.
            p.addProperty("t", Instant.parse(p.get("created_at").getAsString()).toEpochMilli());
            pts.add(p);
        }
        // List.sort is stable, so points with the same time keep their upload order.
        pts.sort((a, b) -> Long.compare(a.get("t").getAsLong(), b.get("t").getAsLong()));
        return done();
    }

    private JsonObject locationView(long userId, JsonObject p) {
        JsonObject view = new JsonObject();
        view.add("id", p.get("id"));
        view.add("lat", p.get("lat"));
        view.add("lng", p.get("lng"));
        JsonObject place = placeAt(userId, p);
        if (place != null) view.add("location_name", place.get("name"));
        // Written from t, so a created_at sent with an offset comes back in UTC with milliseconds.
        view.addProperty("created_at", TIME.format(Instant.ofEpochMilli(p.get("t").getAsLong())));
        return view;
    }

    /** Metres between two things with lat and lng (haversine). */
    private static double distance(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(a.get("lat").getAsDouble()), la2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = la2 - la1, dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        // The earth's radius is taken as 6,371 km, so 0.001 degree of latitude gives about 111
        // metres.
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double speed(JsonObject p) {
        // A point with no speed counts as 0 m/s, which kind reads as stand.
        return p.has("speed") ? p.get("speed").getAsDouble() : 0;
    }

    /** drive, cycle, run, walk or stand: the reported motion, else read from the speed. */
    private static String kind(JsonObject p) {
        // A missing motion_type becomes the text "null" and, like any unknown value, falls to the
        // speed: 0.4 m/s is stand, 2 walk, 3 run, 5 drive.
        switch (String.valueOf(text(p, "motion_type"))) {
            case "in_vehicle": return "drive";
            case "on_bicycle": return "cycle";
            case "running": return "run";
            case "walking": case "on_foot": return "walk";
            case "still": return "stand";
            default:
                double v = speed(p);
                return v < 0.5 ? "stand" : v < 2.5 ? "walk" : v < 4.5 ? "run" : "drive";
        }
    }

    /** Change of speed between two points, in m/s², or 0 when they share a time. */
    private static double accel(JsonObject a, JsonObject b) {
        long dt = b.get("t").getAsLong() - a.get("t").getAsLong();
        // Example: 20 m/s then 10 m/s two seconds later gives -5 m/s², below the -3 that timeline
        // and statistics count as braking.
        return dt <= 0 ? 0 : (speed(b) - speed(a)) * 1000 / dt;
    }

    /**
     * Consecutive points of one kind, from the start of the day of date (the user's time zone) on,
     * newest first (the history list and the map read entry 0 as the latest).
     */
    private List<JsonObject> timeline(long userId, String date) {
        long from = Long.MIN_VALUE;
        if (date != null) {
            JsonElement tz = users.get(userId).get("time_zone");
            // time_zone must be a whole number of hours, or missing for UTC. Example: a date
            // instant at 22:30 UTC with time_zone 3 is 01:30 the next local day, so from is that
            // local midnight, 21:00 UTC. There is no end bound, so later days follow too.
            ZoneOffset zone = ZoneOffset.ofHours(tz == null ? 0 : tz.getAsInt());
            from = Instant.parse(date).atOffset(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        }
        List<List<JsonObject>> segments = new ArrayList<>();
        String lastKind = null; // the kind of the last segment's points
        for (JsonObject p : points(userId)) {
            if (p.get("t").getAsLong() < from) continue;
            String kind = kind(p);
            // A new segment starts whenever the kind changes, so walk, walk, drive, walk gives
            // three segments.
            if (!kind.equals(lastKind)) segments.add(new ArrayList<>());
            lastKind = kind;
            segments.get(segments.size() - 1).add(p);
        }
        List<JsonObject> list = new ArrayList<>();
        String prev = null;
        for (List<JsonObject> seg : segments) {
            JsonObject first = seg.get(0), end = seg.get(seg.size() - 1);
            String kind = kind(first);
            JsonObject item = new JsonObject();
            // A segment takes the id of its first point.
            item.addProperty("id", first.get("id").getAsInt());
            item.addProperty("user", userId);
            // drive and cycle are both shown as ride, but only drive segments get an incident
            // block below.
            item.addProperty("type", kind.equals("drive") || kind.equals("cycle") ? "ride" : kind);
            double metres = 0;
            JsonArray locs = new JsonArray();
            JsonObject top = first;
            JsonArray braking = new JsonArray(), boost = new JsonArray();
            for (int i = 0; i < seg.size(); i++) {
                locs.add(locationView(userId, seg.get(i)));
                if (speed(seg.get(i)) > speed(top)) top = seg.get(i);
                if (i == 0) continue;
                metres += distance(seg.get(i - 1), seg.get(i));
                double a = accel(seg.get(i - 1), seg.get(i));
                if (a < -3) braking.add(seg.get(i).get("id"));
                if (a > 3) boost.add(seg.get(i).get("id"));
            }
            item.addProperty("distance", String.valueOf(Math.round(metres)));
            // Distance is rounded metres and duration whole seconds, truncated, both as strings; a
            // segment of one point has 0 for both.
            item.addProperty("duration", String.valueOf((end.get("t").getAsLong() - first.get("t").getAsLong()) / 1000));
            item.addProperty("created_at", TIME.format(Instant.ofEpochMilli(first.get("t").getAsLong())));
            item.addProperty("updated_at", TIME.format(Instant.ofEpochMilli(end.get("t").getAsLong())));
            item.add("locations", locs);
            // Only stand segments get a place, judged by their first point.
            JsonObject place = kind.equals("stand") ? placeAt(userId, first) : null;
            if (place != null) item.add("place", place);
            // Set from the older neighbour before the list is reversed, so in the reply each item
            // names the start of the item after it.
            if (prev != null) item.addProperty("prev_created_at", prev);
            if (kind.equals("drive")) {
                JsonObject incident = new JsonObject();
                // top is the first of the fastest points, since only a strictly higher speed
                // replaces it.
                incident.add("top_speed", incident(List.of(top.get("id")), speed(top)));
                incident.add("incident_braking", incident(braking, braking.size()));
                incident.add("incident_boost", incident(boost, boost.size()));
                item.add("incident", incident);
            }
            prev = item.get("created_at").getAsString();
            list.add(item);
        }
        java.util.Collections.reverse(list);
        return list;
    }

    private static JsonObject incident(Iterable<JsonElement> ids, double value) {
        // value is the speed in m/s for top_speed and the number of points for braking and boost.
        JsonObject incident = new JsonObject();
        JsonArray locs = new JsonArray();
        for (JsonElement id : ids) locs.add(id);
        incident.add("locations", locs);
        incident.addProperty("value", value);
        return incident;
    }

    /** The member's figures since dtStart (ms): distances in metres, times in minutes, speed in m/s. */
    private JsonObject statistics(long me, long member, long dtStart) {
        double walk = 0, run = 0, cycle = 0, drive = 0, driveTime = 0, jam = 0, maxSpeed = 0;
        double atPlace = 0, home = 0, office = 0, together = 0;
        int braking = 0, boost = 0;
        JsonObject prev = null;
        // Points are in time order, so each step from prev to p is credited to p's kind; stand
        // steps add to no distance. A point at dt_start or later still counts toward maxSpeed when
        // it is the first in the window.
        for (JsonObject p : points(member)) {
            if (p.get("t").getAsLong() < dtStart) continue;
            maxSpeed = Math.max(maxSpeed, speed(p));
            if (prev != null) {
                double metres = distance(prev, p), minutes = (p.get("t").getAsLong() - prev.get("t").getAsLong()) / 60000.0;
                switch (kind(p)) {
                    case "walk": walk += metres; break;
                    case "run": run += metres; break;
                    case "cycle": cycle += metres; break;
                    case "drive":
                        drive += metres;
                        driveTime += minutes;
                        // Driving minutes spent below 2 m/s count as traffic jam.
                        if (speed(p) < 2) jam += minutes;
                        double a = accel(prev, p);
                        if (a < -3) braking++;
                        if (a > 3) boost++;
                        break;
                    default: break;
                }
                JsonObject place = placeAt(member, p);
                // The identity check works because placeAt returns the stored place objects; a
                // step counts only when both ends lie in the same place.
                if (place != null && place == placeAt(member, prev)) {
                    atPlace += minutes;
                    String name = String.valueOf(text(place, "name"));
                    if (name.equalsIgnoreCase("home")) home += minutes;
                    if (name.equalsIgnoreCase("office")) office += minutes;
                }
                // Time together is counted only for a friend's figures, never for one's own.
                if (member != me && near(me, p)) together += minutes;
            }
            prev = p;
        }
        JsonObject s = new JsonObject();
        s.addProperty("walk_dist", walk);
        s.addProperty("run_dist", run);
        s.addProperty("cycl_dist", cycle);
        s.addProperty("drive_dist", drive);
        s.addProperty("drive_time", driveTime);
        s.addProperty("traffic_jam", jam);
        s.addProperty("max_speed", maxSpeed);
        s.addProperty("stay_at_place", atPlace);
        s.addProperty("spend_at_home", home);
        s.addProperty("spend_at_office", office);
        s.addProperty("time_together", together);
        s.addProperty("incident_braking", braking);
        s.addProperty("incident_boost", boost);
        return s;
    }

    /** Whether the user was within 100 m of the point, by its own point nearest in time (5 min at most). */
    private boolean near(long userId, JsonObject point) {
        JsonObject best = null;
        long t = point.get("t").getAsLong();
        // Scans every one of the user's points; on a tie in time distance the earlier point stays.
        for (JsonObject p : points(userId)) {
            if (best == null || Math.abs(p.get("t").getAsLong() - t) < Math.abs(best.get("t").getAsLong() - t)) best = p;
        }
        // 300,000 ms is five minutes.
        return best != null && Math.abs(best.get("t").getAsLong() - t) <= 300000 && distance(best, point) <= 100;
    }

    /** The member's latest drive: its route, top speed and sharp speed changes. */
    private JsonObject driverInfo(long member) {
        List<JsonObject> pts = points(member), drive = new ArrayList<>();
        // Walks back from the newest point and collects the latest unbroken run of drive points.
        // Example: walk, drive, drive, stand gives the two drives: stand is passed over while
        // nothing is collected, and walk ends the run. With no drive at all, the route is empty
        // and every figure is 0.
        for (int i = pts.size() - 1; i >= 0; i--) {
            if (kind(pts.get(i)).equals("drive")) drive.add(0, pts.get(i));
            else if (!drive.isEmpty()) break;
        }
        JsonArray route = new JsonArray();
        double maxSpeed = 0;
        int braking = 0, boost = 0, critical = 0;
        for (int i = 0; i < drive.size(); i++) {
            JsonObject c = new JsonObject();
            c.add("latitude", drive.get(i).get("lat"));
            c.add("longitude", drive.get(i).get("lng"));
            route.add(c);
            maxSpeed = Math.max(maxSpeed, speed(drive.get(i)));
            if (i == 0) continue;
            double a = accel(drive.get(i - 1), drive.get(i));
            if (a < -3) braking++;
            if (a > 3) boost++;
            // A change beyond 7 m/s² either way is also counted as braking or boost.
            if (Math.abs(a) > 7) critical++;
        }
        JsonObject info = new JsonObject();
        info.add("Locations", route);
        info.addProperty("CriticalIncidents", critical);
        // Example: no critical change, 2 brakings and 1 boost make 3 sharp changes and style 2.
        // Style is 3 with any critical change, 0 with none at all, and 1 for one or two.
        info.addProperty("DrivingStyle", critical > 0 ? 3 : braking + boost == 0 ? 0 : braking + boost <= 2 ? 1 : 2);
        info.addProperty("IncidentBoost", boost);
        info.addProperty("IncidentBraking", braking);
        info.addProperty("MaxSpeed", maxSpeed);
        return info;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Null for a missing key or JSON null; a number comes back as its text, while an object or
        // array makes getAsString throw.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
