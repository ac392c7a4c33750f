/*
 * Stand-in for the app's own servers (servers that can't be had here): one small HTTP server on
 * 127.0.0.1:80 that answers the mosque, news and wishes requests from the data files in
 * stubs/server/data. stubs/hosts points the app's server names at this machine. One per JVM,
 * started by whoever needs it first.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackendStandIn {

    private static final File DATA = new File(System.getProperty("basedir", "."), "stubs/server/data");
    private static HttpServer server;
    private static final List<JSONObject> wishes = new ArrayList<>();
    /** The reports received, each {id, name, reason}. */
    public static final List<JSONObject> reports = new ArrayList<>();
    /** While set, the mosque, news and wishes requests are counted and answered with status 500. */
    public static volatile boolean failing;
    public static volatile int failedRequests;

    private BackendStandIn() {
    }

    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        wishes.addAll(newestFirst(read("wishes.json"), "createdate"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/android/fsq/index.php", exchange -> answer(exchange, BackendStandIn::mosques));
        server.createContext("/api/news.php", exchange -> answer(exchange, query -> news()));
        server.createContext("/api/index.php", exchange -> answer(exchange, BackendStandIn::wishes));
        server.createContext("/images/news.png", exchange -> {
            byte[] image = Files.readAllBytes(new File(DATA, "news.png").toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, image);
        });
        server.start();
    }

    /** {"android":[...]}: the mosques nearest to ll=LAT,LNG first, at most 20, distance in metres. */
    private static JSONObject mosques(Map<String, String> query) throws JSONException {
        String[] ll = query.get("ll").split(",");
        double latitude = Double.parseDouble(ll[0]);
        double longitude = Double.parseDouble(ll[1]);
        List<JSONObject> mosques = new ArrayList<>();
        JSONArray all = read("mosques.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject mosque = all.getJSONObject(i);
            mosque.put("metres", distance(latitude, longitude, mosque.getDouble("latitude"), mosque.getDouble("longitude")));
            mosques.add(mosque);
        }
        mosques.sort(Comparator.comparingDouble(mosque -> mosque.optDouble("metres")));
        JSONArray android = new JSONArray();
        for (JSONObject mosque : mosques.subList(0, Math.min(20, mosques.size()))) {
            mosque.put("distance", Math.round(mosque.getDouble("metres")) + " m");
            mosque.remove("metres");
            android.put(mosque);
        }
        return new JSONObject().put("android", android);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject news() throws JSONException {
        return success().put("News", new JSONArray(newestFirst(read("news.json"), "date")));
    }

    /** The wishes actions: get, add and report. */
    private static synchronized JSONObject wishes(Map<String, String> query) throws JSONException {
        String action = query.getOrDefault("a", "");
        String name = query.getOrDefault("name", "");
        if (action.equals("get")) {
            int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
            return success().put("Post", new JSONArray(wishes.subList(0, Math.min(limit, wishes.size()))));
        } else if (action.equals("add")) {
            String message = query.getOrDefault("message", "");
            if (name.isEmpty() || message.isEmpty()) {
                return failed(name.isEmpty() ? "Name is missing." : "Message is missing.");
            }
            int id = 0;
            for (JSONObject wish : wishes) {
                id = Math.max(id, wish.getInt("d_id"));
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            wishes.add(0, new JSONObject().put("name", name).put("message", message)
                    .put("createdate", now).put("d_id", String.valueOf(id + 1)));
            return success().put("Message", "Successfully added.");
        } else if (action.equals("report")) {
            String id = query.getOrDefault("id", "");
            String reason = query.getOrDefault("reason", "");
            boolean stored = false;
            for (JSONObject wish : wishes) {
                stored |= wish.getString("d_id").equals(id);
            }
            if (!stored || name.isEmpty() || reason.isEmpty()) {
                return failed(!stored ? "No such wish." : name.isEmpty() ? "Name is missing." : "Reason is missing.");
            }
            reports.add(new JSONObject().put("id", id).put("name", name).put("reason", reason));
            return success().put("Message", "Successfully reported.");
        }
        return failed("Unknown action.");
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("Result", "Success");
    }

    private static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("Result", "Failed").put("Message", message);
    }

    /** The items of a data file sorted by the given date field, newest first. */
    private static List<JSONObject> newestFirst(JSONArray items, String dateField) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        list.sort(Comparator.comparing((JSONObject item) -> item.optString(dateField)).reversed());
        return list;
    }

    private static JSONArray read(String file) throws JSONException {
        try {
            return new JSONArray(new String(Files.readAllBytes(new File(DATA, file).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private interface Reply {
        JSONObject get(Map<String, String> query) throws JSONException;
    }

    private static void answer(HttpExchange exchange, Reply reply) throws IOException {
        if (failing) {
            failedRequests++;
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        String json;
        try {
            json = reply.get(query(exchange)).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
