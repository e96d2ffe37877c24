// Part of the stand-in server (see StandInServer): the push, gift-notice, stat and error-event endpoints.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;


final class PushEndpoints {

    /** Where the pushed pages live (the SDK opens them in its web screen or web dialog). */
    static final String PAGE_HOST = "https://wap.vendor.example/promote/";

    private PushEndpoints() {
    }

    static void install(final StandInServer server) {
        final AccountEndpoints.Store store = AccountEndpoints.store(server);
        final AtomicLong logIds = new AtomicLong();
        // log ids handed out, with the promote mode of their push
        final Map<String, Integer> issuedLogs = new ConcurrentHashMap<>();
        // player + campaign pairs already delivered: a campaign reaches each player once
        final Set<String> delivered = ConcurrentHashMap.newKeySet();
        final Map<String, AtomicInteger> errorEvents = new ConcurrentHashMap<>();

        // The running campaigns. Settings: promote_modes ("1", "2,1", ...: the promote mode of each campaign, in
        // that order; campaign n is "c<n>", so campaigns added at the end keep the ids of the others), promote_delay
        // (s before showing), promote_end_time (s of countdown, mode 5), promote_close_type (mode 6: 1 plain
        // close, 2 close leaves a picture ball, 3 no close button), promote_play_type / promote_play_value (a
        // campaign without a link: 1 page, 2 "floatball" or "live"), promote_text (the campaigns' text; default
        // "限时活动进行中", "今日活动：登录领好礼" for mode 4), promote_portrait / promote_landscape / promote_left /
        // promote_right (their pictures' URLs; default the pictures served below), task_award_count (a task-reward
        // notice allowed that many times a day), flowball_msg (ball red dot).
        server.register("sdk/promote", call -> {
            String player = store.session(call).userId;
            JSONArray list = new JSONArray();
            String[] modes = String.valueOf(server.setting("promote_modes", "")).split(",");
            for (int i = 0; i < modes.length; i++) {
                String text = modes[i].trim();
                if (text.isEmpty()) {
                    continue;
                }
                int mode = Integer.parseInt(text);
                String campaign = "c" + (i + 1);
                if (!delivered.add(player + "|" + campaign)) {
                    continue;
                }
                String logId = "L" + logIds.incrementAndGet();
                issuedLogs.put(logId, mode);
                list.put(campaign(server, campaign, mode, logId));
            }
            int taskCount = (Integer) server.setting("task_award_count", 0);
            return StandInServer.json(
                    "list", list,
                    "reddot", StandInServer.json("walltMsg", 0, "systemMsg", 0, "serviceMsg", 0,
                            "flowballMsg", server.setting("flowball_msg", 0)),
                    "notify", taskCount > 0 ? StandInServer.json("task_award", 1, "task_award_count", taskCount,
                            "des", "您有一份任务奖励待领取,前往", "menu_id", "task") : null);
        });

        // Reports on a delivered push: only log ids this server handed out are known.
        for (final String path : new String[]{"sdk/promote_show", "sdk/promote_close", "sdk/promote_stat"}) {
            server.register(path, call -> {
                store.session(call);
                String logId = knownLog(call, issuedLogs);
                if (path.equals("sdk/promote_stat")) {
                    return StandInServer.json("log_id", logId, "type", call.require("type"));
                }
                return StandInServer.json("log_id", logId);
            });
        }
        server.register("sdk/promote_click", call -> {
            store.session(call);
            String logId = call.get("log_id");
            int mode = call.getInt("pm", 0);
            // the task-reward bubble is the SDK's own and has no log id
            if (!logId.isEmpty()) {
                Integer issued = issuedLogs.get(logId);
                if (issued == null || issued != mode) {
                    throw new StandInServer.Refusal(400, "未知推送 " + logId);
                }
            }
            return StandInServer.json("pi", call.get("pi"), "pm", mode, "log_id", logId);
        });

        // A tap on a reach message (the VIP notice) of the given reach type.
        server.register("sdk/reachClick", call -> {
            store.session(call);
            return StandInServer.json("log_id", call.require("log_id"), "reach_type", call.require("reach_type"));
        });

        // The gift notice after login. Settings: gift_id (a gift to announce; none: no notice), gift_name,
        // gift_desc, gift_menu_id (the window tab of the gifts), gift_notify_count (times a day, default 1).
        server.register("game/infoNotify", call -> {
            store.session(call);
            Object giftId = server.setting("gift_id", null);
            if (giftId == null) {
                return StandInServer.json();
            }
            return StandInServer.json("gift_notify", StandInServer.json(
                    "gift_id", giftId,
                    "gift_img", server.baseUrl() + "push/img/side.png",
                    "gift_name", server.setting("gift_name", "新手礼包"),
                    "gift_desc", server.setting("gift_desc", "礼包已到账，快去领取"),
                    "menu_id", server.setting("gift_menu_id", "gift"),
                    "gift_notify_count", server.setting("gift_notify_count", 1)));
        });

        // The SDK's statistics: each needs the fields its caller always sends.
        server.register("stat/clickBall", call -> {
            store.session(call);
            return StandInServer.json("ct", call.require("ct"));
        });
        server.register("stat/hideBall", call -> StandInServer.json("type", call.require("type")));
        server.register("stat/menuClick", call -> StandInServer.json("menu_id", call.get("menu_id"),
                "menu_name", call.get("menu_name")));
        server.register("stat/buryReport", call -> {
            String content = call.require("content");
            JSONObject event;
            try {
                event = new JSONObject(content);
            } catch (Exception e) {
                throw new StandInServer.Refusal(400, "content 不是 JSON");
            }
            if (event.optString("event").isEmpty()) {
                throw new StandInServer.Refusal(400, "content 缺少 event");
            }
            return StandInServer.json("event", event.optString("event"));
        });
        server.register("stat/beforeCreateRole", call -> StandInServer.json(
                "et", call.require("et"), "en", call.require("en"), "rc", call.require("rc")));
        server.register("stat/eventLog", call -> {
            String type = call.require("et");
            if (!type.equals("e") && !type.equals("f")) {
                throw new StandInServer.Refusal(400, "未知事件类型 " + type);
            }
            return StandInServer.json("et", type, "ev", call.require("ev"), "rc", call.require("rc"));
        });

        // The error event's own form: data = URL-encoded Base64 of {hv, hc, hpt, g, v, ts, d, sn} (sn checked by
        // the server as for every call), d = the event JSON. Answers data as a JSON string with the number of
        // events received from that device of that game.
        server.register("sdk/errorEvent", call -> {
            JSONObject event;
            try {
                event = new JSONObject(call.require("d"));
            } catch (StandInServer.Refusal refusal) {
                throw refusal;
            } catch (Exception e) {
                throw new StandInServer.Refusal(400, "d 不是 JSON");
            }
            if (!event.has("event_name")) {
                throw new StandInServer.Refusal(400, "缺少 event_name");
            }
            String source = call.require("g") + "|" + event.optString("deviceNo");
            int count = errorEvents.computeIfAbsent(source, k -> new AtomicInteger()).incrementAndGet();
            return StandInServer.json("count", count).toString();
        });

        // Push pictures: portrait (tall), landscape (wide) and side (ball-side picture, gift icon).
        server.registerRaw("push/img/portrait.png", exchange -> StandInServer.sendPng(exchange, 300, 480, Color.ORANGE));
        server.registerRaw("push/img/landscape.png", exchange -> StandInServer.sendPng(exchange, 480, 300, Color.PINK));
        server.registerRaw("push/img/side.png", exchange -> StandInServer.sendPng(exchange, 120, 80, Color.CYAN));
    }

    private static String knownLog(StandInServer.Call call, Map<String, Integer> issuedLogs) throws StandInServer.Refusal {
        String logId = call.require("log_id");
        if (!issuedLogs.containsKey(logId)) {
            throw new StandInServer.Refusal(400, "未知推送 " + logId);
        }
        return logId;
    }

    private static JSONObject campaign(StandInServer server, String campaign, int mode, String logId) {
        int playType = (Integer) server.setting("promote_play_type", 0);
        String images = server.baseUrl() + "push/img/";
        JSONObject source = StandInServer.json(
                "text", server.setting("promote_text", mode == 4 ? "今日活动：登录领好礼" : "限时活动进行中"),
                "portrait", server.setting("promote_portrait", images + "portrait.png"),
                "landscape", server.setting("promote_landscape", images + "landscape.png"),
                "left", server.setting("promote_left", images + "side.png"),
                "right", server.setting("promote_right", images + "side.png"),
                "close_type", server.setting("promote_close_type", 1));
        return StandInServer.json(
                "id", campaign,
                "log_id", logId,
                "promote_mode", mode,
                "promote_link", playType == 0 ? PAGE_HOST + campaign : "",
                "play_type", playType,
                "play_value", server.setting("promote_play_value", ""),
                "promote_topic", "活动" + campaign,
                "end_time", mode == 5 ? server.setting("promote_end_time", 30) : 0,
                "delay_time", server.setting("promote_delay", 0),
                "promote_source", source.toString(),
                "condition", "[]");
    }

}
