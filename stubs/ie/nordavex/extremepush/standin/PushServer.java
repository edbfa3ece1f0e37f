package ie.nordavex.extremepush.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push provider's server, which can't be had here. It runs on 127.0.0.1 (the SDK
 * finds it through the "server_url" setting of SharedPrefUtils) and speaks the JSON protocol of
 * network.ConnectionManager: it registers devices, records tags, events and message actions,
 * answers device updates with in-app polling on, serves the in-app messages queued for a device
 * (once) and the image bytes put under a name. A request for an unknown device gets code 901.
 */
public class PushServer {

    private final HttpServer server;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, List<JSONObject>> inappQueues = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Device ids in order of registration (a device registering again appears again). */
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<>());
    /** [device id, tag, value] */
    public final List<String[]> tags = Collections.synchronizedList(new ArrayList<>());
    /** [device id, event] */
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<>());
    /** [device id, message id, action] */
    public final List<String[]> actions = Collections.synchronizedList(new ArrayList<>());
    /** Locations answered to location checks: [{"id", "lat", "lng", "radius"}]. */
    public final JSONArray locations = new JSONArray();
    private int nextDeviceId = 1;

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void queueInapp(String deviceId, JSONObject message) {
        inappQueues.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(message);
    }

    public synchronized void putImage(String name, byte[] bytes) {
        images.put(name, bytes);
    }

    /** The server loses every device, as after a reset on its side. */
    public synchronized void forgetDevices() {
        devices.clear();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/image/")) {
                byte[] image = images.get(path.substring("/image/".length()));
                reply(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
                return;
            }
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/device/register")) {
                String id = body.optString("device_id");
                if (!devices.containsKey(id)) {
                    id = String.valueOf(nextDeviceId++);
                }
                devices.put(id, body);
                registrations.add(id);
                json(exchange, 200, new JSONObject().put("code", 200).put("device_id", id));
                return;
            }
            String deviceId = body.optString("device_id");
            JSONObject device = devices.get(deviceId);
            if (device == null) {
                json(exchange, 401, new JSONObject().put("code", 901).put("message", "device not registered"));
                return;
            }
            JSONObject answer = new JSONObject().put("code", 200);
            switch (path) {
                case "/device/update":
                    device.put("token", body.optString("token"));
                    answer = new JSONObject().put("inapp_auto_poll", true);
                    break;
                case "/tags":
                    JSONArray list = body.getJSONArray("tags");
                    for (int i = 0; i < list.length(); i++) {
                        tags.add(new String[]{deviceId, list.getJSONObject(i).getString("tag"), list.getJSONObject(i).optString("value", null)});
                    }
                    break;
                case "/event":
                    events.add(new String[]{deviceId, body.getString("event")});
                    break;
                case "/message/action":
                    actions.add(new String[]{deviceId, body.getString("message_id"), body.getString("action")});
                    break;
                case "/inapp/poll":
                    List<JSONObject> queued = inappQueues.remove(deviceId);
                    answer.put("messages", new JSONArray(queued == null ? new ArrayList<>() : queued));
                    break;
                case "/locations":
                    answer.put("locations", locations);
                    break;
                case "/location/hit":
                case "/beacon/hit":
                    events.add(new String[]{deviceId, body.getString("type")});
                    break;
                default:
                    json(exchange, 404, new JSONObject().put("code", 404));
                    return;
            }
            json(exchange, 200, answer);
        } catch (JSONException e) {
            reply(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
