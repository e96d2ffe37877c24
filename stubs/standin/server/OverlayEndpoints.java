// Part of the stand-in server (see StandInServer): the float ball's user center (sdk/userCenter with its menu tabs,
// skin, buttons and red dots), the red-dot reads (sdk/reddot), the invite records (sdk/inviteList and the
// share-to-earn list wz/inviteList), the share text of a web page (game/share) and the pictures they point at.
//
// Settings (server.settings) it reads, all optional:
//   window_menus (String, JSON array)  the game's menu tabs {id, title, menu_desc, link, open_type, without_data,
//                                      show_title, close, icon, head_icon}; default: gifts, tasks, activities,
//                                      forum and a full-screen month card page
//   red_tabs (String)                  comma-separated tab ids with news (a red dot until the player opens the tab)
//   unread_msg / unread_wallet / unread_service (Integer)  news behind the message, wallet and service buttons
//   flowball_msg (Integer)             1: the float ball shows a red dot
//   vip_level, vip_exp, next_exp (Integer)  the player's VIP level and V value (default 0, 0, 100)
//   window_skin (Boolean)              the game has a custom window skin (icon, portrait and landscape pictures)
//   wz_online_minutes (Integer)        online minutes an invitee needs for a valid share-to-earn invite (default 30)
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;


public final class OverlayEndpoints {

    /** Where the user center's pages live (the window shows them in its web pane). */
    public static final String PAGE_HOST = "https://wap.vendor.example/";

    private static final String DEFAULT_MENUS = "["
            + "{\"id\":\"gift\",\"title\":\"游戏礼包\",\"menu_desc\":\"每日礼包\",\"link\":\"" + PAGE_HOST + "gift/sdkGifts\"},"
            + "{\"id\":\"task\",\"title\":\"任务中心\",\"menu_desc\":\"做任务领奖励\",\"link\":\"" + PAGE_HOST + "task/taskView\"},"
            + "{\"id\":\"act\",\"title\":\"活动中心\",\"menu_desc\":\"限时活动\",\"link\":\"" + PAGE_HOST + "activity/activityView\"},"
            + "{\"id\":\"forum\",\"title\":\"玩家论坛\",\"menu_desc\":\"攻略交流\",\"link\":\"" + PAGE_HOST + "forum/index\"},"
            + "{\"id\":\"month\",\"title\":\"超级月卡\",\"menu_desc\":\"全屏打开\",\"link\":\"" + PAGE_HOST
            + "month/monthView\",\"open_type\":2,\"show_title\":1}]";

    private static final Map<StandInServer, Invites> INVITES = Collections.synchronizedMap(new WeakHashMap<>());

    private OverlayEndpoints() {
    }

    /** One player someone invited, as the server recorded it. */
    public static final class Invitee {
        public final String userName;
        /** Players this invitee invited in turn. */
        public volatile int twiceInvites;
        /** Minutes the invitee has played. */
        public volatile int onlineMinutes;

        Invitee(String userName) {
            this.userName = userName;
        }
    }

    /** The invitations of one server: inviter's user id -> the players who came by the invite. */
    public static final class Invites {
        private final Map<String, List<Invitee>> byInviter = new ConcurrentHashMap<>();

        /** Records that userName came into the game by the inviter's invite. */
        public synchronized Invitee add(String inviterUserId, String userName) {
            Invitee invitee = new Invitee(userName);
            byInviter.computeIfAbsent(inviterUserId, k -> new ArrayList<>()).add(invitee);
            return invitee;
        }

        synchronized List<Invitee> of(String inviterUserId) {
            List<Invitee> list = byInviter.get(inviterUserId);
            return list == null ? new ArrayList<Invitee>() : new ArrayList<>(list);
        }
    }

    /** The invitation records of a server (tests and other endpoint groups add to them). */
    public static Invites invites(StandInServer server) {
        synchronized (INVITES) {
            Invites invites = INVITES.get(server);
            if (invites == null) {
                invites = new Invites();
                INVITES.put(server, invites);
            }
            return invites;
        }
    }

    static void install(final StandInServer server) {
        final AccountEndpoints.Store accounts = AccountEndpoints.store(server);
        final Invites invites = invites(server);
        // player -> red dots the player has opened (sdk/reddot types)
        final Map<String, Set<String>> seen = new ConcurrentHashMap<>();

        server.register("sdk/userCenter", call -> {
            AccountEndpoints.Account account = accounts.session(call);
            Set<String> opened = seen.computeIfAbsent(account.userId, k -> ConcurrentHashMap.newKeySet());
            String images = server.baseUrl() + "overlay/img/";
            List<String> redTabs = java.util.Arrays.asList(
                    String.valueOf(server.setting("red_tabs", "")).split(","));
            JSONArray menus;
            try {
                menus = new JSONArray(String.valueOf(server.setting("window_menus", DEFAULT_MENUS)));
                for (int i = 0; i < menus.length(); i++) {
                    JSONObject menu = menus.getJSONObject(i);
                    String id = menu.optString("id");
                    menu.put("is_red", redTabs.contains(id) && !opened.contains(id) ? 1 : 0);
                }
            } catch (Exception e) {
                throw new StandInServer.Refusal(500, "菜单配置有误");
            }
            JSONObject skin = Boolean.TRUE.equals(server.setting("window_skin", false))
                    ? StandInServer.json("icon", images + "skin_icon.png", "portrait", images + "skin_p.png",
                    "landscape", images + "skin_l.png")
                    : null;
            return StandInServer.json(
                    "face", images + "face.png",
                    "nickname", account.userName,
                    "vip_level", server.setting("vip_level", 0),
                    "vip_exp", server.setting("vip_exp", 0),
                    "next_exp", server.setting("next_exp", 100),
                    "is_auth_realname", account.authed ? 1 : 0,
                    "is_bind_mobile", account.phone != null && !account.phone.isEmpty() ? 1 : 0,
                    "menus", menus,
                    "skin", skin == null ? "{}" : skin.toString(),
                    "button", StandInServer.json(
                            "kefu_link", PAGE_HOST + "center/kefu",
                            "avatar_link", PAGE_HOST + "center/avatar",
                            "message_link", PAGE_HOST + "center/message",
                            "mobile_link", PAGE_HOST + "center/mobile",
                            "realname_link", PAGE_HOST + "center/realName",
                            "wallet_link", PAGE_HOST + "center/wallet",
                            "setting_link", PAGE_HOST + "center/setting",
                            "vip_link", PAGE_HOST + "center/vip",
                            "ex_link", PAGE_HOST + "center/vipValue"),
                    "reddot", StandInServer.json(
                            "walltMsg", dot(server, "unread_wallet", opened, "2"),
                            "systemMsg", dot(server, "unread_msg", opened, "1"),
                            "serviceMsg", dot(server, "unread_service", opened, "3"),
                            "flowballMsg", server.setting("flowball_msg", 0)));
        });

        // The player opened what a red dot pointed at: 1 messages, 2 wallet, 3 service, 4 the task tab, 5 the gift
        // tab, else a tab id. The dot stays off from then on.
        server.register("sdk/reddot", call -> {
            AccountEndpoints.Account account = accounts.session(call);
            String type = call.require("type");
            if (type.equals("4")) {
                type = "task";
            } else if (type.equals("5")) {
                type = "gift";
            }
            seen.computeIfAbsent(account.userId, k -> ConcurrentHashMap.newKeySet()).add(type);
            return StandInServer.json("type", type);
        });

        server.register("sdk/inviteList", call -> {
            AccountEndpoints.Account account = accounts.session(call);
            JSONArray list = new JSONArray();
            int twice = 0;
            for (Invitee invitee : invites.of(account.userId)) {
                twice += invitee.twiceInvites;
                list.put(StandInServer.json("nickname", invitee.userName, "twice_invite", invitee.twiceInvites,
                        "face", server.baseUrl() + "overlay/img/face.png"));
            }
            return StandInServer.json("invite_num", list.length(), "twice_invite_num", twice, "list", list);
        });

        // Share-to-earn records: an invite is valid ("1") once the invitee played the required minutes.
        server.register("wz/inviteList", call -> {
            AccountEndpoints.Account account = accounts.session(call);
            if (!account.userName.equals(call.require("un"))) {
                throw new StandInServer.Refusal(400, "用户名与登录账号不符");
            }
            int required = (Integer) server.setting("wz_online_minutes", 30);
            JSONArray list = new JSONArray();
            for (Invitee invitee : invites.of(account.userId)) {
                list.put(StandInServer.json("username", invitee.userName,
                        "status", invitee.onlineMinutes >= required ? "1" : "0",
                        "face", server.baseUrl() + "overlay/img/face.png"));
            }
            return list;
        });

        // The text a page is shared with: its title and address.
        server.register("game/share", call -> {
            String url = call.require("url");
            String title = call.get("title");
            return StandInServer.json("content", (title.isEmpty() ? "推荐一个好玩的页面" : title) + " " + url);
        });

        server.registerRaw("overlay/img/face.png", exchange -> StandInServer.sendPng(exchange, 64, 64, Color.LIGHT_GRAY));
        server.registerRaw("overlay/img/skin_icon.png", exchange -> StandInServer.sendPng(exchange, 48, 48, Color.MAGENTA));
        server.registerRaw("overlay/img/skin_p.png", exchange -> StandInServer.sendPng(exchange, 375, 212, Color.BLUE));
        server.registerRaw("overlay/img/skin_l.png", exchange -> StandInServer.sendPng(exchange, 285, 375, Color.GREEN));
    }

    /** 1 while the setting reports news the player has not opened yet. */
    private static int dot(StandInServer server, String unreadSetting, Set<String> opened, String type) {
        return ((Integer) server.setting(unreadSetting, 0)) > 0 && !opened.contains(type) ? 1 : 0;
    }

}
