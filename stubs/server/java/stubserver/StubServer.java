/*
 * Stand-in for the app's servers, which can't be had here: the content API, the location service,
 * the push-subscription service, the concurrency-monitoring service, the ad app-settings service,
 * and the images and web pages that their data name. It serves the data files in stubs/server/data
 * on this machine's loopback address; "{server}" in them becomes its own address.
 *
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test [-Dexec.args=8089]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers HTTP requests with canned JSON read from classpath data files, plus two kinds of live
 * state: push subscriptions and concurrency sessions. start binds the server to loopback and
 * records base, which every data file and schedule link is built from. handle picks a branch by
 * path: content, region, subscriptions, sessions, app settings, a generated PNG or a small HTML
 * page. A JSONException or RuntimeException from any branch becomes a 500 whose body is the
 * exception text. Handlers run on a thread pool, so tests can change region, maxSessions and
 * replacedData between requests, and the two maps are read and written only under the instance
 * lock.
 */
public final class StubServer {
    /**
     * Whatever follows this prefix is split on "/" in content, so ".../shows/12" names resource
     * "shows" and id "12".
     */
    private static final String CONTENT = "/wp-json/rdm-content/v1/";

    /** The region that the location service gives the caller. */
    public volatile String region = "toronto";
    /** How many sessions one user may hold open at once. */
    public volatile int maxSessions = 2;

    /** Data files replaced by other content, by name (e.g. "videos.json" -> "[]"). */
    public final Map<String, String> replacedData = new java.util.concurrent.ConcurrentHashMap<>();

    /** Push subscriptions: device|type|show|city -> the subscription. */
    private final Map<String, JSONObject> subscriptions = new LinkedHashMap<>();
    /** Open concurrency sessions: provider/user -> session ids. */
    private final Map<String, List<String>> sessions = new HashMap<>();
    /**
     * Null until start is called.
     */
    private HttpServer server;
    private String base;

    /** Starts on the given port (0: a free one) and returns the server's address. */
    public String start(int port) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // The cached pool runs requests concurrently, which is why the shared maps are locked.
        // Daemon threads keep a running server from holding the JVM open.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        // The port is read back from the bound address, so a start on port 0 still reports the
        // port actually chosen.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Builds a fresh list in the order the subscriptions were first added, taking the lock because
     * handler threads change the map.
     */
    public synchronized List<JSONObject> subscriptionsOf(String device) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject subscription : subscriptions.values()) {
            if (subscription.optString("device").equals(device)) list.add(subscription);
        }
        return list;
    }

    public synchronized int openSessions(String provider, String user) {
        // getOrDefault adds no entry, so a provider and user pair never seen gives 0.
        return sessions.getOrDefault(provider + "/" + user, new ArrayList<>()).size();
    }

    public static void main(String[] args) throws IOException {
        // Prints the address, using port 8089 when no argument is given.
        System.out.println(new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The raw query is used so that query() splits on "&" and "=" before decoding, which
            // keeps an encoded "&" inside a value.
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            if (path.startsWith(CONTENT)) {
                content(exchange, path.substring(CONTENT.length()), query);
            } else if (path.equals("/region")) {
                send(exchange, 200, new JSONObject().put("region", region).toString());
            } else if (path.equals("/api/subscriptions")) {
                subscription(exchange, query);
            } else if (path.startsWith("/cm/sessions/")) {
                session(exchange, path.substring("/cm/sessions/".length()).split("/"));
            } else if (path.startsWith("/api/v1/app_settings/")) {
                // The rest of the path is the key in app_settings.json, so
                // "/api/v1/app_settings/abc" answers with the object under "abc", or 404.
                JSONObject settings = json("app_settings.json").optJSONObject(path.substring("/api/v1/app_settings/".length()));
                send(exchange, settings == null ? 404 : 200, settings == null ? "{}" : settings.toString());
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, png(path));
            } else if (path.startsWith("/pages/")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                String name = path.substring("/pages/".length());
                send(exchange, 200, "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
            } else {
                send(exchange, 404, "{}");
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private void content(HttpExchange exchange, String resource, Map<String, String> query) throws IOException, JSONException {
        // An empty resource splits to a single empty string, which reaches the default branch and
        // gets 404.
        String[] parts = resource.split("/");
        switch (parts[0]) {
            case "config":
                // Only device=android gets the config; any other device, or none, gets 404.
                boolean android = "android".equals(query.get("device"));
                send(exchange, android ? 200 : 404, android ? json("config.json").toString() : "{}");
                break;
            case "shows":
                JSONArray shows = array("shows.json");
                if (parts.length > 1) {
                    // find compares ids as strings, so a numeric id 12 in the data matches "12"
                    // from the path.
                    JSONObject show = find(shows, "id", parts[1]);
                    send(exchange, show == null ? 404 : 200, show == null ? "{}" : show.toString());
                } else {
                    send(exchange, 200, sort(list(shows), query.get("sort")).toString());
                }
                break;
            case "videos":
                send(exchange, 200, videos(query).toString());
                break;
            case "spotlights":
                send(exchange, 200, array("spotlights.json").toString());
                break;
            case "live":
                // A missing region becomes the text "null" through String.valueOf and is
                // lowercased like any other, so "Toronto" looks up "toronto".
                JSONObject live = json("live.json").optJSONObject(String.valueOf(query.get("region")).toLowerCase(Locale.ROOT));
                send(exchange, live == null ? 404 : 200, live == null ? "{}" : live.toString());
                break;
            case "schedule":
                // Both dates must be ISO yyyy-MM-dd. A missing or malformed one throws, and handle
                // answers that with 500.
                send(exchange, 200, schedule(LocalDate.parse(query.get("start")), LocalDate.parse(query.get("end"))).toString());
                break;
            default:
                send(exchange, 404, "{}");
        }
    }

    /**
     * Videos filtered by type, tier, show_id, season and referenceIds (a JSON array), sorted by
     * sort. A listing of episodes carries the shows' clips too; a season's listing holds only its
     * episodes unless a type is asked for.
     */
    private JSONArray videos(Map<String, String> query) throws IOException, JSONException {
        // Null means the filter is off; an empty array from the query keeps it on and matches no
        // video.
        List<String> referenceIds = null;
        if (query.containsKey("referenceIds")) {
            referenceIds = new ArrayList<>();
            JSONArray ids = new JSONArray(query.get("referenceIds"));
            for (int i = 0; i < ids.length(); i++) referenceIds.add(ids.getString(i));
        }
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject video : list(array("videos.json"))) {
            // With no type, a season query implies "season". So ?season=2 gives that season's
            // episodes, ?type=episode gives episodes and clips, and ?season=2&type=clip gives only
            // season 2's clips.
            String type = query.containsKey("type") ? query.get("type") : query.containsKey("season") ? "season" : null;
            String mediatype = video.optString("mediatype");
            // && binds tighter than ||, so each pairing here is one alternative of the type test.
            if ((type == null || type.equals(mediatype) || type.equals("episode") && mediatype.equals("clip") || type.equals("season") && mediatype.equals("episode"))
                    && matches(query, "tier", video.optString("tier"))
                    && matches(query, "show_id", video.optString("show_id"))
                    && matches(query, "season", video.optString("season"))
                    && (referenceIds == null || referenceIds.contains(video.getJSONObject("cmsinfo").optString("reference_id")))) {
                videos.add(video);
            }
        }
        return sort(videos, query.get("sort"));
    }

    /** Each day from start to end gets the weekly grid's entries of its weekday. */
    private JSONArray schedule(LocalDate start, LocalDate end) throws IOException, JSONException {
        // The grid is keyed by short English weekday names such as "Mon". A day with no key adds
        // no entries.
        JSONObject grid = json("schedule.json");
        JSONArray shows = array("shows.json");
        JSONArray result = new JSONArray();
        // Both ends are included. A start after the end gives an empty array.
        for (LocalDate date = start; !date.isAfter(end); date = date.plusDays(1)) {
            JSONArray slots = grid.optJSONArray(date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                JSONObject entry = new JSONObject()
                        .put("title", slot.getString("title"))
                        .put("date", date.toString())
                        .put("start_time", slot.getString("start_time"))
                        .put("duration", slot.getString("duration"))
                        .put("episode", slot.optInt("episode"))
                        .put("season", slot.optInt("season"))
                        .put("description", slot.optString("description"))
                        .put("flags", new JSONObject().put("new", slot.optBoolean("new")));
                // If no show matches the slot's show_id, the entry is sent without a "show"
                // object.
                JSONObject show = find(shows, "id", slot.optString("show_id"));
                if (show != null) {
                    entry.put("show", new JSONObject().put("id", show.getInt("id")).put("title", show.getString("title"))
                            .put("description", show.optString("description")).put("streamable", true)
                            .put("permalink", base + "/shows/" + show.getInt("id"))
                            .put("thumbnail_src", base + "/images/show-" + show.getInt("id") + "-thumbnail.png"));
                }
                result.put(entry);
            }
        }
        return result;
    }

    /** POST sets (ON_OFF_MODE 1) or clears (0) one subscription; GET lists a device's subscriptions. */
    private void subscription(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        // A GET without a device compares each subscription against null and so returns an empty
        // array.
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, new JSONArray(subscriptionsOf(query.get("device"))).toString());
            return;
        }
        String[] names = {"DEVICE_TOKEN", "NOTIFICATION_TYPE", "SHOW_ID", "CITY_NAME", "PLATFORM", "ON_OFF_MODE"};
        Map<String, String> headers = new HashMap<>();
        for (String name : names) {
            List<String> values = exchange.getRequestHeaders().get(name);
            // Each of the six headers must appear exactly once, so a repeated header is rejected
            // as well as a missing one.
            if (values == null || values.size() != 1) {
                send(exchange, 400, "{\"error\":\"one " + name + " header is required\"}");
                return;
            }
            headers.put(name, values.get(0));
        }
        // PLATFORM and ON_OFF_MODE are not part of the key. Subscribing again with another
        // platform replaces the entry, for example "tok|show|12|toronto".
        String key = headers.get("DEVICE_TOKEN") + "|" + headers.get("NOTIFICATION_TYPE") + "|" + headers.get("SHOW_ID") + "|" + headers.get("CITY_NAME");
        // Any value other than "1" counts as off. Clearing a key that is not there still answers
        // subscribed false.
        boolean on = "1".equals(headers.get("ON_OFF_MODE"));
        synchronized (this) {
            if (on) {
                subscriptions.put(key, new JSONObject().put("device", headers.get("DEVICE_TOKEN")).put("type", headers.get("NOTIFICATION_TYPE"))
                        .put("show_id", headers.get("SHOW_ID")).put("city", headers.get("CITY_NAME")).put("platform", headers.get("PLATFORM")));
            } else {
                subscriptions.remove(key);
            }
        }
        send(exchange, 200, new JSONObject().put("subscribed", on).toString());
    }

    /** POST provider/user opens a session (202 + Location, or 409 past the limit); POST or DELETE .../id beats or closes it. */
    private void session(HttpExchange exchange, String[] parts) throws IOException, JSONException {
        // Read on every request, so a config.json replaced through replacedData changes the
        // required credentials at once.
        String appId = json("config.json").getJSONObject("device").getJSONObject("concurrency_monitoring").getString("app_id");
        // Basic auth with the app id as user and an empty password.
        String expected = "Basic " + Base64.getEncoder().encodeToString((appId + ":").getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{}");
            return;
        }
        // split drops trailing empty strings, so "p/u/" counts as two parts and opens a session.
        if (parts.length < 2 || parts.length > 3) {
            send(exchange, 404, "{}");
            return;
        }
        String method = exchange.getRequestMethod();
        synchronized (this) {
            // The entry is created even when the request then fails, which openSessions then
            // reports as 0 sessions.
            List<String> open = sessions.computeIfAbsent(parts[0] + "/" + parts[1], k -> new ArrayList<>());
            if (parts.length == 2 && "POST".equals(method)) {
                // With maxSessions 2, a third POST gets 409 until one of the open sessions is
                // deleted.
                if (open.size() >= maxSessions) {
                    send(exchange, 409, "{\"error\":\"too many open sessions\"}");
                    return;
                }
                String id = UUID.randomUUID().toString();
                open.add(id);
                // Location carries the bare session id, not a URL.
                exchange.getResponseHeaders().set("Location", id);
                send(exchange, 202, "");
            } else if (parts.length == 3 && open.contains(parts[2]) && ("POST".equals(method) || "DELETE".equals(method))) {
                if ("DELETE".equals(method)) open.remove(parts[2]);
                // A POST on an open session is a heartbeat answered with 200 and changes nothing.
                // A DELETE closes the session and answers 204.
                send(exchange, "POST".equals(method) ? 200 : 204, "");
            } else {
                send(exchange, 404, "{}");
            }
        }
    }

    private static boolean matches(Map<String, String> query, String key, String value) {
        // An absent key means no filter. A present one must match exactly, so season=2 matches "2"
        // but not "02".
        return !query.containsKey(key) || query.get(key).equals(value);
    }

    /** "^field" sorts by that field, ascending; numbers as numbers. */
    private static JSONArray sort(List<JSONObject> items, String sort) {
        // A sort that is null or does not start with "^" keeps the data file's order.
        if (sort != null && sort.startsWith("^")) {
            String field = sort.substring(1);
            // A missing field sorts as 0 or as "".
            Comparator<JSONObject> byNumber = Comparator.comparingDouble(item -> item.optDouble(field, 0));
            Comparator<JSONObject> byText = Comparator.comparing(item -> item.optString(field, ""));
            // Only the first item decides the mode. With episodes 10 and 9, the numeric order
            // gives 9,10, whereas text order would keep "10" before "9". List.sort is stable, so
            // ties keep file order.
            boolean numeric = !items.isEmpty() && !Double.isNaN(items.get(0).optDouble(field));
            items.sort(numeric ? byNumber : byText);
        }
        return new JSONArray(items);
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            // Returns the first match only.
            if (array.optJSONObject(i).optString(key).equals(value)) return array.optJSONObject(i);
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    private String data(String name) throws IOException {
        // A replacement also gets "{server}" substituted.
        if (replacedData.containsKey(name)) return replacedData.get(name).replace("{server}", base);
        // With neither a replacement nor a resource, the stream is null and the read throws, which
        // handle answers with 500.
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", base);
        }
    }

    private JSONObject json(String name) throws IOException, JSONException {
        return new JSONObject(data(name));
    }

    private JSONArray array(String name) throws IOException, JSONException {
        return new JSONArray(data(name));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        // A later duplicate name overwrites an earlier one, and URLDecoder turns "+" into a space.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no "=", or with an empty name such as "=x", is dropped.
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // -1 tells the HTTP server there is no body, whereas 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain 64x64 PNG of one colour, taken from the image's name. */
    private static byte[] png(String name) throws IOException {
        // Each channel is masked to at most 127. Since the colour comes from the hash of the full
        // path, the same path always gives the same colour.
        int rgb = name.hashCode() & 0x7f7f7f;
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            // Each row starts with filter byte 0 and then has 64 RGB triples, so 193 bytes per row
            // and 12352 in all.
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        // Deflater's default output has the zlib wrapper that PNG image data needs.
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height 64, bit depth 8, colour type 2 (RGB), and compression, filter and
        // interlace all 0.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        // ByteBuffer is big-endian by default, as PNG lengths require.
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        // The CRC covers the type and the data but not the length.
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // The cast keeps the low 32 bits of the CRC.
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
