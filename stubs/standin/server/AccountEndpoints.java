// Part of the stand-in server (see StandInServer): the account endpoints (login, register, sms, guest, offline, logout ad,
// the invite codes a player came in with).
// Accounts live in the server's memory (Store, one per server): a registered account logs in with its password (the
// MD5 the SDK sends), a wrong one is refused with 312; SMS codes are made per send and checked once; accounts bound to
// a phone are listed; a device has one guest account; each login starts a new session token, and stat/offline tells
// a device whose token is no longer the account's latest that the account logged in elsewhere.
// The "carrier" parts: an SMS the server sends lands in Store.lastSmsCode(phone); an SMS a device sends upstream is
// handed in by the carrier with Store.receiveUpstreamSms(fromPhone, text); a one-key login token (from the one-key
// SDK stand-in) is Base64 of "phone:nonce".
// Settings read (server.settings): show_auth_tip, auth_login, auth_pay, auth_login_duration (the identity block of
// every login answer), login_bound / login_bound_count, float_win, logout_ad_img / logout_ad_link.
package standin.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class AccountEndpoints {

    /** The codes the SDK's own error paths know: 312 wrong password (NormalLoginRequest), 302 SMS not yet arrived. */
    public static final int CODE_WRONG_PASSWORD = 312;
    public static final int CODE_SMS_NOT_ARRIVED = 302;
    public static final String TOO_MANY_WRONG = "您的账号输入错误密码次数过多,请找回密码或稍后再试";

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern NAME = Pattern.compile("[a-zA-Z0-9_]{5,16}");
    private static final int WRONG_LIMIT = 3;
    private static final Map<StandInServer, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    private AccountEndpoints() {
    }

    /** One account as the server holds it. */
    public static final class Account {
        public final String userId;
        public final String userName;
        /** MD5 of the password, as the SDK sends and stores it. */
        public volatile String passwd;
        public volatile String phone;
        public volatile boolean guest;
        public volatile boolean authed;
        public volatile int underAge;
        volatile String deviceNo;
        volatile String autoToken;
        /** The session token of the latest login; null when logged out. */
        public volatile String token;
        public volatile String lastDevice;
        /** The invite code the player came in with (sdk/inviteRegister), and the share-to-earn one (wz/inviteRegister). */
        public volatile String inviteCode;
        public volatile String wzInviteCode;
        final Set<String> devices = ConcurrentHashMap.newKeySet();
        volatile int wrongPasswords;
        volatile boolean isNew = true;

        Account(String userId, String userName, String passwd) {
            this.userId = userId;
            this.userName = userName;
            this.passwd = passwd;
        }
    }

    /** The accounts, SMS codes and upstream SMS of one server. */
    public static final class Store {
        private final StandInServer server;
        private final Map<String, Account> byName = new LinkedHashMap<>();
        private final Map<String, String[]> smsSends = new LinkedHashMap<>();
        private final Map<String, String> smsInbox = new LinkedHashMap<>();
        private final Map<String, String> upstream = new LinkedHashMap<>();
        private final AtomicInteger ids = new AtomicInteger(10000);
        private final SecureRandom random = new SecureRandom();

        Store(StandInServer server) {
            this.server = server;
        }

        public synchronized Account account(String userName) {
            return byName.get(userName);
        }

        public synchronized Account byId(String userId) {
            for (Account account : byName.values()) {
                if (account.userId.equals(userId)) {
                    return account;
                }
            }
            return null;
        }

        /** The accounts bound to a phone, oldest first. */
        public synchronized List<Account> boundTo(String phone) {
            List<Account> list = new ArrayList<>();
            for (Account account : byName.values()) {
                if (phone.equals(account.phone)) {
                    list.add(account);
                }
            }
            return list;
        }

        /** Creates an account (passwd = MD5 of the password); refused when the name is taken. */
        public synchronized Account create(String userName, String passwd, String phone) throws StandInServer.Refusal {
            if (byName.containsKey(userName)) {
                throw new StandInServer.Refusal(313, "该账号已被注册");
            }
            Account account = new Account(String.valueOf(ids.incrementAndGet()), userName, passwd);
            account.phone = phone;
            byName.put(userName, account);
            return account;
        }

        /** A new login of the account from a device: a new session token; any older session is now offline. */
        public synchronized void startSession(Account account, String deviceNo) {
            account.token = token();
            account.autoToken = token();
            account.lastDevice = deviceNo;
            if (deviceNo != null && !deviceNo.isEmpty()) {
                account.devices.add(deviceNo);
            }
        }

        /** The session the request's t/ui name, or 401 (token invalid) when it is not the account's latest. */
        public synchronized Account session(StandInServer.Call call) throws StandInServer.Refusal {
            Account account = byId(call.get("ui"));
            if (account == null || account.token == null || !account.token.equals(call.get("t"))) {
                throw new StandInServer.Refusal(401, "token已失效");
            }
            return account;
        }

        /** The code of the latest SMS the server sent to the phone, or null. */
        public synchronized String lastSmsCode(String phone) {
            return smsInbox.get(phone);
        }

        /** The carrier hands in an SMS a device sent upstream from the phone. */
        public synchronized void receiveUpstreamSms(String fromPhone, String text) {
            upstream.put(text, fromPhone);
        }

        synchronized String sendSms(String phone) {
            String sendId = "sms" + ids.incrementAndGet();
            String code = String.valueOf(1000 + random.nextInt(9000));
            smsSends.put(sendId, new String[]{phone, code});
            smsInbox.put(phone, code);
            return sendId;
        }

        synchronized void checkSms(String sendId, String phone, String code) throws StandInServer.Refusal {
            String[] sent = smsSends.get(sendId);
            if (sent == null || !sent[0].equals(phone)) {
                throw new StandInServer.Refusal(321, "请先发送验证码");
            }
            if (!sent[1].equals(code)) {
                throw new StandInServer.Refusal(320, "验证码错误");
            }
            smsSends.remove(sendId);
        }

        synchronized String takeUpstream(String text) {
            return upstream.remove(text);
        }

        synchronized String freeName(String prefix) {
            String name;
            do {
                name = prefix + (100000 + random.nextInt(900000));
            } while (byName.containsKey(name));
            return name;
        }

        synchronized List<Account> usedOn(String deviceNo) {
            List<Account> list = new ArrayList<>();
            for (Account account : byName.values()) {
                if (account.devices.contains(deviceNo)) {
                    list.add(account);
                }
            }
            return list;
        }

        synchronized Account guestOf(String deviceNo) {
            for (Account account : byName.values()) {
                if (account.guest && deviceNo.equals(account.deviceNo)) {
                    return account;
                }
            }
            return null;
        }

        String token() {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }

        String randomPassword() {
            String chars = "abcdefghjkmnpqrstuvwxyz23456789";
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                text.append(chars.charAt(random.nextInt(chars.length())));
            }
            return text.toString();
        }

        /** The login answer (LoginResult's fields) for a new session of the account. */
        JSONObject login(Account account, String deviceNo) {
            startSession(account, deviceNo);
            JSONObject identity = StandInServer.json(
                    "authStatus", account.authed ? 1 : 0,
                    "isUnderAge", account.underAge,
                    "showAuthTip", server.setting("show_auth_tip", 0),
                    "lastLoginDuration", GameEndpoints.playedSeconds(server, account),
                    "totalLoginDuration", server.setting("minor_day_seconds", 0),
                    "totalLoginDuration2", server.setting("trial_seconds", 0),
                    "totalLoginDuration3", server.setting("minor_start", ""),
                    "totalLoginDuration4", server.setting("minor_end", ""),
                    "authSwitch", StandInServer.json(
                            "login", server.setting("auth_login", 0),
                            "pay", server.setting("auth_pay", 0),
                            "loginDuration", server.setting("auth_login_duration", 0)).toString());
            JSONObject answer = StandInServer.json(
                    "userid", account.userId,
                    "username", account.userName,
                    "passwd", account.passwd,
                    "token", account.token,
                    "auto_token", account.autoToken,
                    "is_bind_mobile", account.phone != null ? 1 : 0,
                    "new_user", account.isNew ? 1 : 0,
                    "login_bound", server.setting("login_bound", 0),
                    "login_bound_count", server.setting("login_bound_count", 0),
                    "float_win", server.setting("float_win", ""),
                    "identity", identity.toString(),
                    "identityActConf", GameEndpoints.identityActConf(server));
            account.isNew = false;
            return answer;
        }

        /** Logs in by phone: the accounts bound to it, or a new one named by the phone. */
        synchronized JSONObject phoneLogin(String phone, String deviceNo) throws StandInServer.Refusal {
            List<Account> bound = boundTo(phone);
            Account account;
            if (bound.isEmpty()) {
                account = create(byName.containsKey(phone) ? freeName("sj") : phone, StandInServer.md5(randomPassword()), phone);
            } else {
                account = bound.get(0);
            }
            JSONObject answer = login(account, deviceNo);
            if (bound.size() > 1) {
                JSONArray list = new JSONArray();
                for (Account each : bound) {
                    list.put(StandInServer.json("username", each.userName, "passwd", each.passwd));
                }
                StandInServer.put(answer, "user_list", list.toString());
            }
            return answer;
        }
    }

    /** The account store of a server (tests and other endpoint groups read and seed it). */
    public static Store store(StandInServer server) {
        synchronized (STORES) {
            Store store = STORES.get(server);
            if (store == null) {
                store = new Store(server);
                STORES.put(server, store);
            }
            return store;
        }
    }

    static void install(final StandInServer server) {
        final Store store = store(server);

        server.register("register/fastReg", call -> StandInServer.json("username", store.freeName("wd")));

        // Also the guest-mode registration (NormalGuestRegRequest).
        server.register("register/normalReg", call -> {
            String userName = call.require("un");
            if (!NAME.matcher(userName).matches()) {
                throw new StandInServer.Refusal(314, "用户名需要5-12位字母或数字");
            }
            Account account = store.create(userName, call.require("pw"), null);
            return store.login(account, call.get("dn"));
        });

        server.register("login/normalLogin", call -> {
            String userName = call.require("un");
            String passwd = call.require("pw");
            Account account = store.account(userName);
            if (account == null && call.getInt("ut", 1) == 2) {
                for (Account each : store.boundTo(userName)) {
                    if (each.passwd.equals(passwd)) {
                        account = each;
                    }
                }
            }
            if (account == null) {
                throw new StandInServer.Refusal(311, "账号不存在");
            }
            synchronized (store) {
                if (!account.passwd.equals(passwd)) {
                    account.wrongPasswords++;
                    throw new StandInServer.Refusal(CODE_WRONG_PASSWORD,
                            account.wrongPasswords >= WRONG_LIMIT ? TOO_MANY_WRONG : "密码错误");
                }
                account.wrongPasswords = 0;
            }
            return store.login(account, call.get("dn"));
        });

        server.register("login/autoLogin", call -> {
            Account account = store.account(call.require("un"));
            if (account == null || account.autoToken == null || !account.autoToken.equals(call.get("at"))) {
                throw new StandInServer.Refusal(330, "自动登录已失效,请重新登录");
            }
            return store.login(account, call.get("dn"));
        });

        server.register("register/authCode", call -> {
            String phone = call.require("un");
            if (!PHONE.matcher(phone).matches()) {
                throw new StandInServer.Refusal(322, "手机号码格式错误");
            }
            return StandInServer.json("userid", store.sendSms(phone));
        });

        // Also PhoneGuestRegRequest.
        server.register("register/verifyCode", call -> {
            String phone = call.require("un");
            store.checkSms(call.get("ui"), phone, call.get("ac"));
            return store.phoneLogin(phone, call.get("dn"));
        });

        // Also ShanYanGuestRequest.
        server.register("flash/login", call -> {
            String phone;
            try {
                String text = new String(Base64.decode(call.require("token"), Base64.NO_WRAP), StandardCharsets.UTF_8);
                phone = text.substring(0, text.indexOf(':'));
            } catch (RuntimeException e) {
                phone = "";
            }
            if (!PHONE.matcher(phone).matches()) {
                throw new StandInServer.Refusal(340, "一键登录失败,请使用其他方式登录");
            }
            return store.phoneLogin(phone, call.get("dn"));
        });

        server.register("register/msgFastReg", call -> {
            String phone = store.takeUpstream(call.require("mt"));
            if (phone == null) {
                throw new StandInServer.Refusal(CODE_SMS_NOT_ARRIVED, "短信尚未到达,请稍候");
            }
            return store.phoneLogin(phone, call.get("dn"));
        });

        server.register("register/visitor", call -> {
            String deviceNo = call.require("dn");
            boolean isReg;
            String truePwd = null;
            Account account;
            synchronized (store) {
                account = store.guestOf(deviceNo);
                isReg = account == null;
                if (isReg) {
                    truePwd = store.randomPassword();
                    account = store.create(store.freeName("yk"), StandInServer.md5(truePwd), null);
                    account.guest = true;
                    account.deviceNo = deviceNo;
                }
            }
            JSONObject answer = store.login(account, deviceNo);
            StandInServer.put(answer, "is_reg", isReg ? 1 : 0);
            if (truePwd != null) {
                StandInServer.put(answer, "true_passwd", truePwd);
            }
            return answer;
        });

        server.register("passwd/modifyPwd", call -> {
            Account account = store.session(call);
            String npw = call.require("npw");
            if (!account.passwd.equals(call.get("pw"))) {
                throw new StandInServer.Refusal(CODE_WRONG_PASSWORD, "原密码错误");
            }
            if (npw.length() < 6 || npw.length() > 16) {
                throw new StandInServer.Refusal(315, "密码需要输入6-16位");
            }
            account.passwd = StandInServer.md5(npw);
            return StandInServer.json("passwd", account.passwd);
        });

        // offline = 1 when the account's latest login is no longer this session.
        server.register("stat/offline", call -> {
            Account account = store.byId(call.require("ui"));
            if (account == null) {
                throw new StandInServer.Refusal(311, "账号不存在");
            }
            return StandInServer.json("offline", call.get("t").equals(account.token) ? 0 : 1);
        });

        // Ends the session when it is the account's latest.
        server.register("login/userLogout", call -> {
            Account account = store.byId(call.get("ui"));
            if (account != null && call.get("t").equals(account.token)) {
                account.token = null;
            }
            return null;
        });

        // The invite code the SDK took from the clipboard at launch, posted after login (wz/inviteRegister to the page
        // host's address, which the SDK routes here too): kept with the player.
        server.register("sdk/inviteRegister", call -> {
            Account account = store.session(call);
            account.inviteCode = call.require("invite_code");
            return StandInServer.json("invite_code", account.inviteCode);
        });
        server.register("wz/inviteRegister", call -> {
            Account account = store.session(call);
            account.wzInviteCode = call.require("invite_code");
            return StandInServer.json("invite_code", account.wzInviteCode);
        });

        server.registerRaw("wap/accountPasswdByGet", exchange -> findAccountPage(store, exchange));

        server.register("login/adLogout", call -> {
            return StandInServer.json(
                    "img_url", server.setting("logout_ad_img", ""),
                    "img_link", server.setting("logout_ad_link", ""));
        });
    }

    /**
     * The find-account page (ForgetWebAction): the accounts that logged in on the requesting device (dn in the
     * signed data), each a link the SDK catches to fill its login dialog.
     */
    private static void findAccountPage(Store store, HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        String body = new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String deviceNo = "";
        for (String pair : ((form == null ? "" : form) + "&" + body).split("&")) {
            if (pair.startsWith("data=")) {
                try {
                    String data = URLDecoder.decode(pair.substring(5).replace("+", "%2B"), "UTF-8");
                    deviceNo = new JSONObject(new String(Base64.decode(data.replace(' ', '+'), Base64.DEFAULT),
                            StandardCharsets.UTF_8)).optString("dn");
                } catch (Exception e) {
                    deviceNo = "";
                }
            }
        }
        StringBuilder html = new StringBuilder("<html><body><h3>本设备登录过的账号</h3>");
        for (Account account : store.usedOn(deviceNo)) {
            String name = URLEncoder.encode(account.userName, "UTF-8");
            html.append("<p><a href=\"http://file/findAccountList.html?isForget=0&username=").append(name).append("\">")
                    .append(account.userName).append("</a> <a href=\"http://file/findAccountList.html?isForget=1&username=")
                    .append(name).append("\">忘记密码</a></p>");
        }
        byte[] page = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }
}
