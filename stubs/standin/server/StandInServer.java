// Stand-in for the SDK's own servers, which can't be had here: a local HTTP server that answers the SDK's calls;
// the answers are in the *Endpoints classes beside it.
package standin.server;

import android.util.Base64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server: a local HTTP server on 127.0.0.1 that records every call, checks its signature with the app
 * key and answers it in the SDK's envelope ({"code", "msg", "data"}). Tests read the calls and change the answers
 * through {@link #settings}.
 */
public class StandInServer {
    private final String appKey;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, RawHandler> rawHandlers = new ConcurrentHashMap<String, RawHandler>();
    private final List<Call> calls = new CopyOnWriteArrayList<Call>();
    /** Values the endpoints read through {@link #setting}; tests put them here before the SDK asks. */
    public final Map<String, Object> settings = new ConcurrentHashMap<String, Object>();
    private HttpServer http;

    public StandInServer(String appKey) {
        this.appKey = appKey;
        CoreEndpoints.install(this);
        AccountEndpoints.install(this);
        GameEndpoints.install(this);
        PayEndpoints.install(this);
        UpdateEndpoints.install(this);
        OverlayEndpoints.install(this);
        PushEndpoints.install(this);
        LiveEndpoints.install(this);
        StudioEndpoints.install(this);
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Registers a handler that answers the exchange itself, without the envelope, the record or the sign check. */
    public void registerRaw(String path, RawHandler handler) {
        rawHandlers.put(path, handler);
    }

    /** Starts listening on a free port and returns the base URL. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public List<Call> calls() {
        return Collections.unmodifiableList(calls);
    }

    public List<Call> calls(String path) {
        List<Call> result = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                result.add(call);
            }
        }
        return result;
    }

    public Object setting(String key, Object defaultValue) {
        Object value = settings.get(key);
        return value == null ? defaultValue : value;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        RawHandler raw = rawHandlers.get(path);
        if (raw != null) {
            raw.handle(exchange);
            return;
        }
        JSONObject envelope = new JSONObject();
        try {
            Call call = new Call(path, readFields(exchange));
            calls.add(call);
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                throw new Refusal(404, "未知接口 " + path);
            }
            checkSign(call.fields);
            Object data = endpoint.answer(call);
            envelope.put("code", 200);
            envelope.put("msg", "success");
            envelope.put("data", data == null ? new JSONObject() : data);
        } catch (Refusal refusal) {
            put(envelope, "code", refusal.code);
            put(envelope, "msg", refusal.getMessage());
        } catch (Exception e) {
            put(envelope, "code", 500);
            put(envelope, "msg", String.valueOf(e));
        }
        sendJson(exchange, envelope);
    }

    /** Answers the exchange with the JSON text, status 200. */
    static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
            // only a null key or a non-finite number fails; the field is then left out
        }
    }

    /**
     * The request's fields from the query and the form body. When they hold "data" (Base64 of a JSON object, as the
     * SDK sends), the fields are that object's members instead.
     */
    private static Map<String, String> readFields(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, form);
        }
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
        Map<String, String> fields = new HashMap<String, String>();
        String data = form.get("data");
        if (data == null || data.isEmpty()) {
            fields.putAll(form);
            return fields;
        }
        byte[] decoded = Base64.decode(data.replace(' ', '+'), Base64.DEFAULT);
        JSONObject json = new JSONObject(new String(decoded, StandardCharsets.UTF_8));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            fields.put(key, json.isNull(key) ? "null" : String.valueOf(json.get(key)));
        }
        return fields;
    }

    /** Adds the pairs of a URL-encoded form; a '+' is kept as a plus (Base64), not read as a space. */
    private static void parseForm(String text, Map<String, String> into) throws Exception {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Checks "sn": upper-case MD5 of the other fields as sorted key=value pairs joined by '&', plus the app key. */
    private void checkSign(Map<String, String> fields) throws Refusal {
        if (appKey == null || !fields.containsKey("sn")) {
            return;
        }
        String[] keys = fields.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (key.equals("sn")) continue;
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(fields.get(key));
        }
        if (!md5(text + appKey).toUpperCase(Locale.ENGLISH).equals(fields.get("sn"))) {
            throw new Refusal(412, "签名错误");
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from alternating keys and values. */
    static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(json, (String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    static JSONArray array(Object... values) {
        return new JSONArray(Arrays.asList(values));
    }

    /** One request the server received: its path and fields. */
    public static class Call {
        public final String path;
        public final Map<String, String> fields;

        Call(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }

        /** The field's value, or "" when it is missing. */
        public String get(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }

        public int getInt(String key, int defaultValue) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /** The field's value; a missing or empty one refuses the call with code 400. */
        public String require(String key) throws Refusal {
            String value = get(key);
            if (value.isEmpty()) {
                throw new Refusal(400, "缺少参数 " + key);
            }
            return value;
        }
    }

    public interface RawHandler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** Answers a call with the envelope's data (null gives an empty object), or refuses it. */
    public interface Endpoint {
        Object answer(Call call) throws Refusal;
    }

    /** Refuses a call: the envelope gets this code and message instead of data. */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Answers with a plain one-colour PNG picture. */
    static void sendPng(HttpExchange exchange, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] body = png.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
