// Part of the stand-in server (see StandInServer): the live host's home endpoints, the paths
// cn.teldero.livesdk.home.LiveHomeRepoImpl names, and the game host's live statistics (stat/liveData).
// The live API differs from the game hosts: the live HttpHelper sends its fields as a plain query or form, its app
// key, user token and guid as the headers AppKey, User-Token and GUID, and signs all of them with the live app's
// secret into the header Sign; its envelope is {code, msg, data} with code 1 for success. registerLive serves a
// path that way (the studio endpoints on the live host can use it too).
// The live app is the one the game server hands out in enter-game: the setting "live" holds that JSON text
// (pop_live_now, show_live_icon, show_live_menu, app_key, app_secret, game_id, live_channel, pay_url, vip_level);
// without it the live host knows no app and refuses every call. The server holds its rooms (setting "live.rooms",
// their count, 13 when unset; every fifth anchor is away), each user by open_id (profile, balances, playback
// settings) and the signed-in sessions.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LiveEndpoints {

    /** Success code of the live API's envelope. */
    static final int LIVE_SUCCESS = 1;

    /** The headers the live HttpHelper signs along with the fields. */
    private static final List<String> SIGNED_HEADERS = Arrays.asList("AppKey", "GUID", "User-Token");

    private static final Map<StandInServer, LiveHost> HOSTS = Collections.synchronizedMap(new WeakHashMap<>());

    private LiveEndpoints() {
    }

    /** One viewer as the live host knows them. */
    public static final class User {
        public final String openId;
        public final long userId;
        public volatile String nickname;
        public volatile long modifyNameTime;
        public volatile int coin;
        public volatile long point;
        public volatile int gameCoinIngot;
        /** The viewer's playback settings as the server keeps them (internet, small_window, backstage, inplay, minitype). */
        public final JSONObject settings;

        User(String openId, long userId, String nickname, StandInServer server) {
            this.openId = openId;
            this.userId = userId;
            this.nickname = nickname;
            this.coin = ((Number) server.setting("studio.coin", 100)).intValue();
            this.gameCoinIngot = ((Number) server.setting("studio.gameCoinIngot", 1000)).intValue();
            this.point = ((Number) server.setting("studio.point", 0)).longValue();
            this.settings = StandInServer.json("internet", 0, "small_window", 1, "backstage", 0, "inplay", 0,
                    "minitype", 0);
        }

        JSONObject profile() {
            return StandInServer.json("appId", String.valueOf(LiveHost.APP_ID), "userId", String.valueOf(userId),
                    "nickname", nickname, "avatar", "", "coin", coin, "point", point,
                    "gameCoinIngot", gameCoinIngot, "modifyNameTime", modifyNameTime);
        }
    }

    /** The live host's state on one stand-in server. */
    static final class LiveHost {
        static final long APP_ID = 7001;

        final StandInServer server;
        final List<StandInServer.Call> calls = new CopyOnWriteArrayList<>();
        final Map<String, User> users = new ConcurrentHashMap<>();
        /** Live session token to open_id. */
        final Map<String, String> sessions = new ConcurrentHashMap<>();
        private List<JSONObject> rooms;

        LiveHost(StandInServer server) {
            this.server = server;
        }

        /** The rooms on air; they change when the setting "live.rooms" does. */
        synchronized List<JSONObject> rooms() {
            int count = ((Number) server.setting("live.rooms", 13)).intValue();
            if (rooms == null || rooms.size() != count) {
                rooms = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    rooms.add(newRoom(server.baseUrl() + "live/img/", String.valueOf(1000 + i), i % 5 == 0 ? 1 : 2,
                            3500L * i * i));
                }
            }
            return rooms;
        }

        JSONObject room(String id) {
            for (JSONObject room : rooms()) {
                if (room.optString("id").equals(id)) {
                    return room;
                }
            }
            return null;
        }

        User user(String openId, String roleName) {
            return users.computeIfAbsent(openId, key -> new User(key, 500000L + users.size() + 1,
                    roleName.isEmpty() ? "观众" + key : roleName, server));
        }

        /** The user of the request's live session, refused when it has none. */
        User signedIn(StandInServer.Call call) throws StandInServer.Refusal {
            String openId = sessions.get(call.get("User-Token"));
            if (openId == null || !openId.equals(call.get("open_id"))) {
                throw new StandInServer.Refusal(403, "请先登录直播");
            }
            return users.get(openId);
        }
    }

    /** The live host's state on this server (created with the server's endpoints). */
    static LiveHost host(StandInServer server) {
        synchronized (HOSTS) {
            LiveHost host = HOSTS.get(server);
            if (host == null) {
                host = new LiveHost(server);
                HOSTS.put(server, host);
            }
            return host;
        }
    }

    /** The live requests received on one path, oldest first (fields and the signed headers). */
    public static List<StandInServer.Call> calls(StandInServer server, String path) {
        List<StandInServer.Call> result = new ArrayList<>();
        for (StandInServer.Call call : host(server).calls) {
            if (call.path.equals(path)) {
                result.add(call);
            }
        }
        return result;
    }

    /** A viewer the live host knows, by open_id, or null. */
    public static User user(StandInServer server, String openId) {
        return host(server).users.get(openId);
    }

    /** The live app of the enter-game setting "live", or null when the game has no live. */
    static JSONObject liveApp(StandInServer server) {
        Object live = server.setting("live", null);
        if (live == null) {
            return null;
        }
        try {
            return live instanceof JSONObject ? (JSONObject) live : new JSONObject(String.valueOf(live));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serves path on the live host: reads the query and form fields and the signed headers, checks the app key
     * and the signature with the live app's secret, and answers the live envelope.
     */
    static void registerLive(final StandInServer server, final String path, final StandInServer.Endpoint endpoint) {
        server.registerRaw(path, exchange -> {
            JSONObject envelope = new JSONObject();
            try {
                StandInServer.Call call = new StandInServer.Call(path, readLiveFields(exchange));
                host(server).calls.add(call);
                checkLiveSign(server, call);
                Object data = endpoint.answer(call);
                envelope.put("code", LIVE_SUCCESS);
                envelope.put("msg", "success");
                envelope.put("data", data == null ? new JSONObject() : data);
            } catch (StandInServer.Refusal refusal) {
                StandInServer.put(envelope, "code", refusal.code);
                StandInServer.put(envelope, "msg", refusal.getMessage());
            } catch (Exception e) {
                StandInServer.put(envelope, "code", 500);
                StandInServer.put(envelope, "msg", String.valueOf(e));
            }
            StandInServer.sendJson(exchange, envelope);
        });
    }

    static void install(final StandInServer server) {
        final LiveHost host = host(server);

        // Sign-in: the game user's token comes as User-Token; the user is kept by open_id and gets a live session.
        registerLive(server, "api/sdk/init", call -> {
            call.require("User-Token");
            String openId = call.require("open_id");
            call.require("server_id");
            call.require("role_id");
            User user = host.user(openId, call.get("role_name"));
            String token = "live-" + UUID.randomUUID().toString().replace("-", "");
            host.sessions.put(token, openId);
            return StandInServer.json("intermodal", false,
                    "userInfo", user.profile(),
                    "imUserInfo", StandInServer.json("token", "im-" + token, "port", 0),
                    "linkConf", StandInServer.json("websocketUrl", "im.live-sdk.example",
                            "chestWebUrl", server.baseUrl() + "live/chest"),
                    "settings", user.settings,
                    "token", token);
        });

        // The launcher: its audio plays the first live room, its announcement names the rooms on air.
        registerLive(server, "api/sdk/icon", call -> {
            host.signedIn(call);
            JSONObject first = null;
            int onAir = 0;
            for (JSONObject room : host.rooms()) {
                if (room.optInt("status") == 2) {
                    onAir++;
                    if (first == null) {
                        first = room;
                    }
                }
            }
            return StandInServer.json("urlAudioPlay", first != null ? first.optString("playbackAudio") : "",
                    "icon", first != null ? first.optString("avatar") : "",
                    "msg", onAir > 0 ? onAir + "位主播正在直播" : "");
        });

        registerLive(server, "api/live/info", call -> {
            host.signedIn(call);
            JSONObject room = host.room(call.require("studio_id"));
            if (room == null) {
                throw new StandInServer.Refusal(404, "直播间不存在");
            }
            return room;
        });

        // One page of the rooms; a page past the end is not available.
        registerLive(server, "api/game/livelist", call -> {
            host.signedIn(call);
            call.require("server_id");
            int page = Math.max(1, call.getInt("page", 1));
            int perPage = Math.max(1, call.getInt("per_page", 10));
            List<JSONObject> rooms = host.rooms();
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * perPage; i < rooms.size() && i < page * perPage; i++) {
                items.put(rooms.get(i));
            }
            return StandInServer.json("available", items.length() > 0, "items", items);
        });

        registerLive(server, "api/user/info", call -> StandInServer.json("userInfo", host.signedIn(call).profile()));

        registerLive(server, "api/sdk/event", call -> {
            host.signedIn(call);
            return StandInServer.json("event", call.require("event"));
        });

        registerLive(server, "api/anchor/info", call -> {
            host.signedIn(call);
            String account = call.require("account");
            for (JSONObject room : host.rooms()) {
                if (room.optString("account").equals(account)) {
                    return room.optJSONObject("anchor");
                }
            }
            throw new StandInServer.Refusal(404, "主播不存在");
        });

        // A new nickname: 1 to 14 characters, not taken by another viewer.
        registerLive(server, "api/user/nickname", call -> {
            User user = host.signedIn(call);
            String nickname = call.require("nickname").trim();
            if (nickname.isEmpty() || nickname.codePointCount(0, nickname.length()) > 14) {
                throw new StandInServer.Refusal(400, "昵称长度为1-14个字符");
            }
            for (User other : host.users.values()) {
                if (other != user && nickname.equals(other.nickname)) {
                    throw new StandInServer.Refusal(409, "昵称已被使用");
                }
            }
            user.nickname = nickname;
            user.modifyNameTime = System.currentTimeMillis() / 1000;
            return StandInServer.json("nickname", nickname, "modifyNameTime", user.modifyNameTime);
        });

        // The game host's live statistics (LiveStat): the event type and its value.
        server.register("stat/liveData", call -> {
            String et = call.require("et");
            if (!Arrays.asList("open_live", "close_live", "click_pay", "enter_room", "exit_room").contains(et)) {
                throw new StandInServer.Refusal(400, "未知事件 " + et);
            }
            return StandInServer.json("et", et, "ev", call.require("ev"));
        });

        // Live pictures: a room's cover, the anchors' and fans' avatar, the gifts' thumbnail.
        server.registerRaw("live/img/thumbnail.png", exchange -> StandInServer.sendPng(exchange, 320, 180, Color.DARK_GRAY));
        server.registerRaw("live/img/avatar.png", exchange -> StandInServer.sendPng(exchange, 64, 64, Color.YELLOW));
        server.registerRaw("live/img/gift.png", exchange -> StandInServer.sendPng(exchange, 64, 64, Color.RED));
    }

    private static JSONObject newRoom(String images, String id, int status, long watchCount) {
        String account = "anchor" + id;
        String nickname = "主播" + id;
        JSONObject playbacks = new JSONObject();
        StandInServer.put(playbacks, "超清", "rtmp://live-sdk.example/live/" + id + "_hd");
        StandInServer.put(playbacks, "标清", "rtmp://live-sdk.example/live/" + id + "_sd");
        return StandInServer.json("id", id, "account", account, "nickname", nickname, "avatar", images + "avatar.png",
                "thumbnail", images + "thumbnail.png", "status", status, "watchCount", watchCount,
                "playbackAudio", "rtmp://live-sdk.example/live/" + id + "_audio",
                "playbacks", playbacks,
                "anchor", StandInServer.json("nickname", nickname, "avatar", images + "avatar.png", "description", "",
                        "follows", 0, "firePoints", 0, "watchNum", (int) watchCount, "following", false));
    }

    /** Query and form fields, plus the headers the live client signs (and Sign and Sdk-Version). */
    private static Map<String, String> readLiveFields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, fields);
        }
        parseForm(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), fields);
        for (String name : SIGNED_HEADERS) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                fields.put(name, value);
            }
        }
        for (String name : new String[]{"Sign", "Sdk-Version"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                fields.put(name, value);
            }
        }
        return fields;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * The live app must be the enter-game one, and Sign = upper(MD5(sorted "k=v&..." of the fields and the signed
     * headers, then the app secret)).
     */
    private static void checkLiveSign(StandInServer server, StandInServer.Call call) throws StandInServer.Refusal {
        JSONObject app = liveApp(server);
        if (app == null || !app.optString("app_key").equals(call.get("AppKey"))) {
            throw new StandInServer.Refusal(403, "应用未开通直播");
        }
        List<String> keys = new ArrayList<>(call.fields.keySet());
        keys.remove("Sign");
        keys.remove("Sdk-Version");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(call.fields.get(key));
        }
        String expected = StandInServer.md5(text + app.optString("app_secret")).toUpperCase(Locale.ENGLISH);
        if (!expected.equals(call.get("Sign"))) {
            throw new StandInServer.Refusal(412, "签名错误");
        }
    }
}
