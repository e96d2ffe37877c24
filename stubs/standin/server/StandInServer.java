// Part of the stand-in server for the SDK's own servers (see StandInServer), which can't be had here.
package standin.server;

import android.util.Base64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.awt.Color;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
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
import org.json.JSONArray;
import org.json.JSONObject;
import standin.server.AccountEndpoints;
import standin.server.CoreEndpoints;
import standin.server.GameEndpoints;
import standin.server.LiveEndpoints;
import standin.server.OverlayEndpoints;
import standin.server.PayEndpoints;
import standin.server.PushEndpoints;
import standin.server.StudioEndpoints;
import standin.server.UpdateEndpoints;

public class StandInServer {
    private final String appKey;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, RawHandler> rawHandlers = new ConcurrentHashMap<String, RawHandler>();
    private final List<Call> calls = new CopyOnWriteArrayList<Call>();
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
        this.endpoints.put(path, endpoint);
    }

    public void registerRaw(String path, RawHandler handler) {
        this.rawHandlers.put(path, handler);
    }

    public String start() throws IOException {
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.http.createContext("/", this::serve);
        this.http.start();
        return this.baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + this.http.getAddress().getPort() + "/";
    }

    public void stop() {
        if (this.http != null) {
            this.http.stop(0);
            this.http = null;
        }
    }

    public List<Call> calls() {
        return Collections.unmodifiableList(this.calls);
    }

    public List<Call> calls(String path) {
        ArrayList<Call> result = new ArrayList<Call>();
        for (Call call : this.calls) {
            if (!call.path.equals(path)) continue;
            result.add(call);
        }
        return result;
    }

    public Object setting(String key, Object def) {
        Object value = this.settings.get(key);
        return value == null ? def : value;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        RawHandler raw = this.rawHandlers.get(path);
        if (raw != null) {
            raw.handle(exchange);
            return;
        }
        JSONObject envelope = new JSONObject();
        try {
            Call call = new Call(path, StandInServer.readFields(exchange));
            this.calls.add(call);
            Endpoint endpoint = this.endpoints.get(path);
            if (endpoint == null) {
                throw new Refusal(404, "未知接口 " + path);
            }
            this.checkSign(call.fields);
            Object data = endpoint.answer(call);
            envelope.put("code", 200);
            envelope.put("msg", "success");
            envelope.put("data", data == null ? new JSONObject() : data);
        }
        catch (Refusal refusal) {
            StandInServer.put(envelope, "code", refusal.code);
            StandInServer.put(envelope, "msg", refusal.getMessage());
        }
        catch (Exception e) {
            StandInServer.put(envelope, "code", 500);
            StandInServer.put(envelope, "msg", String.valueOf(e));
        }
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody();){
            out.write(body);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    private static Map<String, String> readFields(HttpExchange exchange) throws Exception {
        HashMap<String, String> form = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            StandInServer.parseForm(query, form);
        }
        StandInServer.parseForm(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
        HashMap<String, String> fields = new HashMap<String, String>();
        String data = (String)form.get("data");
        if (data == null || data.isEmpty()) {
            fields.putAll(form);
            return fields;
        }
        JSONObject json = new JSONObject(new String(Base64.decode(data.replace(' ', '+'), 0), StandardCharsets.UTF_8));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            fields.put(key, json.isNull(key) ? "null" : String.valueOf(json.get(key)));
        }
        return fields;
    }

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
        int n;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void checkSign(Map<String, String> fields) throws Refusal {
        if (this.appKey == null || !fields.containsKey("sn")) {
            return;
        }
        Object[] keys = fields.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder text = new StringBuilder();
        for (Object key : keys) {
            if (((String)key).equals("sn")) continue;
            if (text.length() > 0) {
                text.append('&');
            }
            text.append((String)key).append('=').append(fields.get(key));
        }
        if (!StandInServer.md5(text + this.appKey).toUpperCase(Locale.ENGLISH).equals(fields.get("sn"))) {
            throw new Refusal(412, "签名错误");
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject json(Object ... keyValues) {
        JSONObject json = new JSONObject();
        int i = 0;
        while (i + 1 < keyValues.length) {
            StandInServer.put(json, (String)keyValues[i], keyValues[i + 1]);
            i += 2;
        }
        return json;
    }

    static JSONArray array(Object ... values) {
        return new JSONArray(Arrays.asList(values));
    }

    public static class Call {
        public final String path;
        public final Map<String, String> fields;

        Call(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }

        public String get(String key) {
            String value = this.fields.get(key);
            return value == null ? "" : value;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(this.get(key));
            }
            catch (NumberFormatException e) {
                return def;
            }
        }

        public String require(String key) throws Refusal {
            String value = this.get(key);
            if (value.isEmpty()) {
                throw new Refusal(400, "缺少参数 " + key);
            }
            return value;
        }
    }

    public static interface RawHandler {
        public void handle(HttpExchange var1) throws IOException;
    }

    public static interface Endpoint {
        public Object answer(Call var1) throws Refusal;
    }

    public static class Refusal
    extends Exception {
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
