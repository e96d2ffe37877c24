// Part of the stand-in server (see StandInServer): the real-name, phone-binding, enter-game, role, play-time and
// token-refresh endpoints. They work on the accounts of AccountEndpoints.Store and keep the rest in Game (one per
// server): the roles entered per account, the play time the heartbeats report and the gifts handed out.
// Real-name rule: a name of 2-20 letters (no digits) and an 18-character ID (17 digits and a digit or X) whose
// characters 7-14 are a real birth date (yyyyMMdd) not in the future; 18 years or older today is an adult.
// Play time: an enter-game or foreground heartbeat (tp 1/2) starts a segment and gets a server_time; an alarm or
// background heartbeat (tp 0/3) with that server_time adds its dura_seg seconds to the account's day. A login answers
// with lastLoginDuration = playedSeconds (today's seconds for an account with real name, every second so far for one
// without), which the SDK holds against the limits the settings give.
// Settings read (server.settings): minor_day_seconds, trial_seconds, minor_start / minor_end ("HH:mm") and
// identity_act_url (the H5 real-name page) for the login answer; enter_auth_tip (showAuthTip of enter game for an
// account without real name), pay_sort, pay_discounts (Map pay type -> text), live, market for enter game.
package standin.server;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class GameEndpoints {

    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Map<StandInServer, Game> GAMES = Collections.synchronizedMap(new WeakHashMap<>());

    private GameEndpoints() {
    }

    /** A role of an account on a game server. */
    static final class Role {
        final String sdkRoleId;
        volatile String level;

        Role(String sdkRoleId, String level) {
            this.sdkRoleId = sdkRoleId;
            this.level = level;
        }
    }

    /** What the server keeps of the game besides the accounts. */
    static final class Game {
        final Map<String, String> serverIds = new HashMap<>();
        final Map<String, Role> roles = new HashMap<>();
        /** userId -> (day -> seconds played). */
        final Map<String, Map<String, Long>> played = new HashMap<>();
        /** userId -> server_time of the open play segment. */
        final Map<String, String> segments = new HashMap<>();
        /** userId -> send id of the latest bind code. */
        final Map<String, String> bindSends = new HashMap<>();
        final Set<String> gifts = new HashSet<>();
        final AtomicInteger ids = new AtomicInteger(500);
    }

    static Game game(StandInServer server) {
        synchronized (GAMES) {
            Game game = GAMES.get(server);
            if (game == null) {
                game = new Game();
                GAMES.put(server, game);
            }
            return game;
        }
    }

    /** identityActConf of the login answer: the H5 real-name page when identity_act_url is set. */
    public static String identityActConf(StandInServer server) {
        String url = String.valueOf(server.setting("identity_act_url", ""));
        return url.isEmpty() ? "" : StandInServer.json("identyActSwitch", 1, "identyActUrl", url).toString();
    }

    /** lastLoginDuration for a login: an authed account's seconds of today, an account without real name all its seconds. */
    public static long playedSeconds(StandInServer server, AccountEndpoints.Account account) {
        Game game = game(server);
        synchronized (game) {
            Map<String, Long> days = game.played.get(account.userId);
            if (days == null) {
                return 0;
            }
            if (account.authed) {
                Long today = days.get(today());
                return today == null ? 0 : today;
            }
            long all = 0;
            for (long seconds : days.values()) {
                all += seconds;
            }
            return all;
        }
    }

    static void install(final StandInServer server) {
        final AccountEndpoints.Store store = AccountEndpoints.store(server);
        final Game game = game(server);

        // Real-name check; flag=1 (the in-game guide, scenes 11-13) also hands out the account's one gift.
        server.register("smrz/identity", call -> {
            AccountEndpoints.Account account = store.session(call);
            String name = call.get("rln").trim();
            if (name.length() < 2 || name.length() > 20 || !name.matches("[^\\d\\p{Punct}\\s]+")) {
                throw new StandInServer.Refusal(350, "请输入正确的姓名");
            }
            Integer age = age(call.get("idcd").trim());
            if (age == null) {
                throw new StandInServer.Refusal(351, "身份证号码有误");
            }
            account.authed = true;
            account.underAge = age >= 18 ? 2 : 1;
            if (call.getInt("flag", 0) != 1) {
                return StandInServer.json(
                        "is_adult", age >= 18 ? 1 : 0,
                        "is_bind_mobile", account.phone != null ? 1 : 0);
            }
            int scene = call.getInt("scene", 0);
            boolean first;
            synchronized (game) {
                first = scene >= 11 && scene <= 13 && game.gifts.add(account.userId);
            }
            return StandInServer.json(
                    "is_adult", age >= 18 ? 1 : 0,
                    "is_bind_mobile", account.phone != null ? 1 : 0,
                    "coupon", first ? scene - 10 : 0,
                    "cardno", first ? giftCode(account.userId, scene) : "",
                    "tip", first ? "" : "礼包已领取过");
        });

        // The pay flow asks whether the account has its real name.
        server.register("account/identityInfo", call ->
                StandInServer.json("authStatus", store.session(call).authed ? 1 : 0));

        server.register("user/bindAuthCode", call -> {
            AccountEndpoints.Account account = store.session(call);
            String phone = call.require("bm");
            if (!PHONE.matcher(phone).matches()) {
                throw new StandInServer.Refusal(322, "手机号码格式错误");
            }
            if (account.phone != null) {
                throw new StandInServer.Refusal(323, "该账号已绑定手机");
            }
            String sendId = store.sendSms(phone);
            synchronized (game) {
                game.bindSends.put(account.userId, sendId);
            }
            return StandInServer.json("userid", account.userId);
        });

        server.register("user/bindVerifyCode", call -> {
            AccountEndpoints.Account account = store.session(call);
            String phone = call.require("bm");
            String sendId;
            synchronized (game) {
                sendId = game.bindSends.get(account.userId);
            }
            store.checkSms(sendId, phone, call.get("ac"));
            account.phone = phone;
            return StandInServer.json("bm", phone, "source", call.get("source"));
        });

        // The one-key bind: the token (as the one-key login's) is Base64 of "phone:nonce".
        server.register("flash/bindMobile", call -> {
            AccountEndpoints.Account account = store.session(call);
            String text = new String(Base64.decode(call.require("token"), Base64.NO_WRAP), StandardCharsets.UTF_8);
            String phone = text.contains(":") ? text.substring(0, text.indexOf(':')) : "";
            if (!PHONE.matcher(phone).matches()) {
                throw new StandInServer.Refusal(340, "一键绑定失败");
            }
            account.phone = phone;
            return StandInServer.json("bm", phone);
        });

        server.register("game/enterGame", call -> {
            AccountEndpoints.Account account = store.session(call);
            String serverNo = call.require("ps");
            String roleId = call.require("cr");
            String serverId;
            Role role;
            boolean created;
            synchronized (game) {
                serverId = game.serverIds.get(serverNo);
                if (serverId == null) {
                    serverId = String.valueOf(game.ids.incrementAndGet());
                    game.serverIds.put(serverNo, serverId);
                }
                String key = account.userId + "/" + serverNo + "/" + roleId;
                role = game.roles.get(key);
                created = role == null;
                if (created) {
                    role = new Role(String.valueOf(game.ids.incrementAndGet()), call.get("rl"));
                    game.roles.put(key, role);
                }
            }
            JSONObject identity = StandInServer.json(
                    "authStatus", account.authed ? 1 : 0,
                    "isBindMobile", account.phone != null ? 1 : 0,
                    "isUnderAge", account.underAge,
                    "showAuthTip", account.authed ? 0 : server.setting("enter_auth_tip", 0));
            return StandInServer.json(
                    "is_create_role", created ? 1 : 0,
                    "server_id", serverId,
                    "role_id", role.sdkRoleId,
                    "session_id", account.token.substring(0, 8) + role.sdkRoleId,
                    "pay_sort", server.setting("pay_sort", ""),
                    "pay_discount_des", discounts(server).toString(),
                    "identity", identity.toString(),
                    "live", server.setting("live", ""),
                    "market", server.setting("market", ""));
        });

        server.register("game/roleLevel", call -> {
            AccountEndpoints.Account account = store.session(call);
            Role role;
            synchronized (game) {
                role = game.roles.get(account.userId + "/" + call.get("ps") + "/" + call.get("cr"));
            }
            if (role == null || !role.sdkRoleId.equals(call.get("ri"))) {
                throw new StandInServer.Refusal(361, "角色不存在,请先进入游戏");
            }
            role.level = call.require("rl");
            return StandInServer.json("rl", role.level);
        });

        server.register("stat/gameHeart", call -> {
            AccountEndpoints.Account account = store.session(call);
            int type = call.getInt("tp", -1);
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            synchronized (game) {
                if (type == 1 || type == 2) {
                    game.segments.put(account.userId, now);
                    return StandInServer.json("server_time", now);
                }
                String open = game.segments.get(account.userId);
                if ((type != 0 && type != 3) || open == null || !open.equals(call.get("st"))) {
                    throw new StandInServer.Refusal(370, "心跳无效");
                }
                long seconds = Math.max(0, call.getInt("dura_seg", 0));
                Map<String, Long> days = game.played.get(account.userId);
                if (days == null) {
                    days = new TreeMap<>();
                    game.played.put(account.userId, days);
                }
                Long today = days.get(today());
                days.put(today(), (today == null ? 0 : today) + seconds);
                return StandInServer.json("server_time", open);
            }
        });

        // A new session token for the account whose stored password the SDK sends.
        server.register("sdk/refreshToken", call -> {
            String userName = call.require("un");
            String passwd = call.get("pw");
            AccountEndpoints.Account account = store.account(userName);
            if (account == null && call.getInt("ut", 1) == 2) {
                for (AccountEndpoints.Account each : store.boundTo(userName)) {
                    if (each.passwd.equals(passwd)) {
                        account = each;
                    }
                }
            }
            if (account == null || !account.passwd.equals(passwd)) {
                throw new StandInServer.Refusal(AccountEndpoints.CODE_WRONG_PASSWORD, "登录已失效,请重新登录");
            }
            account.token = store.token();
            return StandInServer.json("token", account.token);
        });
    }

    /** The age on today's date of the holder of an 18-character ID, or null when it is no valid ID. */
    static Integer age(String idNumber) {
        if (!ID_NUMBER.matcher(idNumber).matches()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setLenient(false);
        Date birth;
        try {
            birth = format.parse(idNumber.substring(6, 14));
        } catch (ParseException e) {
            return null;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        Calendar now = Calendar.getInstance();
        if (born.after(now) || born.get(Calendar.YEAR) < 1900) {
            return null;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    @SuppressWarnings("unchecked")
    private static JSONArray discounts(StandInServer server) {
        JSONArray list = new JSONArray();
        Map<Integer, String> texts = (Map<Integer, String>) server.setting("pay_discounts", Collections.emptyMap());
        for (Map.Entry<Integer, String> entry : new TreeMap<>(texts).entrySet()) {
            list.put(StandInServer.json("pay_type", entry.getKey(), "des", entry.getValue(), "rcmd", 0));
        }
        return list;
    }

    private static String giftCode(String userId, int scene) {
        return StandInServer.md5("gift:" + userId + ":" + scene).substring(0, 12).toUpperCase(Locale.ENGLISH);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
    }
}
