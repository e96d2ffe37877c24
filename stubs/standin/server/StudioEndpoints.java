// Part of the stand-in server (see StandInServer): the live host's studio endpoints, the paths
// cn.teldero.livesdk.studio.LiveStudioRepoImpl names, served on the live host as LiveEndpoints.registerLive serves
// them (the live envelope, signature and session). The viewer is the signed-in live user (LiveEndpoints.User, whose
// coin, point and gameCoinIngot are the balances the gifts are paid with). The server also holds the gifts on offer,
// the free gifts each viewer owns, what each viewer has given each anchor, the follows and reports, and the viewing
// records uploaded (setting studio.records, a JSONArray). Settings: studio.amountFree, the free gifts a new viewer
// owns of each kind (3 when unset); studio.history.<room id>, the room's past chat, a JSONArray (or its text) of
// {type, text, userInfo {name, avatar}}.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class StudioEndpoints {

    /** Paid with the game's coin ingots. */
    private static final int TYPE_INGOT = 1;
    /** Paid with the live coins. */
    private static final int TYPE_COIN = 3;
    /** Paid with the game's coin ingots; the client leaves the balance check to the server. */
    private static final int TYPE_PREMIUM = 2;
    /** Given from the user's own stock of free gifts. */
    private static final int TYPE_OWNED = 4;

    private StudioEndpoints() {
    }

    static void install(final StandInServer server) {
        final LiveEndpoints.LiveHost host = LiveEndpoints.host(server);
        final List<JSONObject> shelf = shelf();
        // open_id -> goods number -> free gifts owned
        final Map<String, Map<String, Integer>> owned = new ConcurrentHashMap<>();
        // anchor account -> fan (open_id) -> contribution
        final Map<String, Map<String, Long>> fans = new ConcurrentHashMap<>();
        final Set<String> follows = ConcurrentHashMap.newKeySet();
        final Set<String> reports = ConcurrentHashMap.newKeySet();
        final List<String> leaves = new CopyOnWriteArrayList<>();
        final List<JSONObject> records = new CopyOnWriteArrayList<>();

        // The gifts on offer and the user's balances; the owned gifts carry the user's stock.
        LiveEndpoints.registerLive(server, "api/goods/giftslist", call -> {
            LiveEndpoints.User user = host.signedIn(call);
            Map<String, Integer> stock = owned(server, owned, shelf, user);
            JSONArray shelves = new JSONArray();
            for (JSONObject goods : shelf) {
                String sn = goods.optString("goodsSn");
                JSONObject shown = copy(goods, "thumbnail", server.baseUrl() + "live/img/gift.png");
                shelves.put(goods.optInt("type") != TYPE_OWNED ? shown : copy(shown,
                        "amountFree", stock.getOrDefault(sn, 0), "amount", 0));
            }
            return StandInServer.json("profile", user.profile(), "shelves", shelves);
        });

        // A gift to the anchor of account: paid by its type, refused with 507 when the balance is short and with
        // the caller's out-of-stock code (508 here, 501 for api/goods/present) when the free gifts run out.
        LiveEndpoints.registerLive(server, "api/goods/presentdirect",
                call -> present(server, host.signedIn(call), owned, shelf, fans, call, 508));
        LiveEndpoints.registerLive(server, "api/goods/present",
                call -> present(server, host.signedIn(call), owned, shelf, fans, call, 501));

        LiveEndpoints.registerLive(server, "api/live/leave", call -> {
            host.signedIn(call);
            leaves.add(call.require("studio_id"));
            return StandInServer.json("studio_id", call.get("studio_id"), "leaves", leaves.size());
        });

        // The last count messages of the room.
        LiveEndpoints.registerLive(server, "api/live/history", call -> {
            host.signedIn(call);
            String room = call.require("room_id");
            JSONArray all = array(server.setting("studio.history." + room, new JSONArray()));
            int count = Math.max(0, call.getInt("count", 10));
            JSONArray items = new JSONArray();
            for (int i = Math.max(0, all.length() - count); i < all.length(); i++) {
                items.put(all.opt(i));
            }
            return StandInServer.json("items", items);
        });

        LiveEndpoints.registerLive(server, "api/anchor/follow", call -> {
            host.signedIn(call);
            String key = call.get("open_id") + "|" + call.require("account");
            if ("1".equals(call.get("follow"))) {
                follows.add(key);
            } else {
                follows.remove(key);
            }
            int count = 0;
            for (String follow : follows) {
                if (follow.endsWith("|" + call.get("account"))) {
                    count++;
                }
            }
            return StandInServer.json("following", follows.contains(key), "follows", count);
        });

        // One report per user and anchor.
        LiveEndpoints.registerLive(server, "api/anchor/report", call -> {
            host.signedIn(call);
            String key = call.get("open_id") + "|" + call.require("account");
            if (!reports.add(key)) {
                throw new StandInServer.Refusal(518, "已提交过，禁止重复提交");
            }
            return StandInServer.json("account", call.get("account"), "reason", call.getInt("reason", 0));
        });

        // The anchor's fans by what they gave, best first; no fan yet is "没有数据".
        LiveEndpoints.registerLive(server, "api/fire/rank", call -> {
            host.signedIn(call);
            Map<String, Long> given = fans.get(call.require("account"));
            if (given == null || given.isEmpty()) {
                throw new StandInServer.Refusal(404, "没有数据");
            }
            List<Map.Entry<String, Long>> ranked = new ArrayList<>(given.entrySet());
            Collections.sort(ranked, (a, b) -> Long.compare(b.getValue(), a.getValue()));
            int offset = Math.max(0, call.getInt("offset", 0));
            int size = Math.max(0, call.getInt("size", 10));
            JSONArray items = new JSONArray();
            for (int i = offset; i < ranked.size() && i < offset + size; i++) {
                Map.Entry<String, Long> fan = ranked.get(i);
                LiveEndpoints.User viewer = LiveEndpoints.user(server, fan.getKey());
                items.put(StandInServer.json("nickname", viewer != null ? viewer.nickname : fan.getKey(),
                        "avatar", server.baseUrl() + "live/img/avatar.png", "contribution", fan.getValue()));
            }
            return StandInServer.json("items", items);
        });

        // The room's streams by definition.
        LiveEndpoints.registerLive(server, "api/live/playurl", call -> {
            host.signedIn(call);
            JSONObject room = host.room(call.require("studio_id"));
            if (room == null) {
                throw new StandInServer.Refusal(404, "直播间不存在");
            }
            return StandInServer.json("playbacks", room.optJSONObject("playbacks"));
        });

        // Viewing records: data is a Base64 JSON array of events.
        LiveEndpoints.registerLive(server, "api/stat/upload", call -> {
            host.signedIn(call);
            JSONArray events;
            try {
                byte[] raw = Base64.getMimeDecoder().decode(call.require("data"));
                events = array(new String(raw, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new StandInServer.Refusal(400, "data 无法读取");
            }
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                if (event == null) {
                    throw new StandInServer.Refusal(400, "data 无法读取");
                }
                records.add(event);
            }
            server.settings.put("studio.records", new JSONArray(records));
            return StandInServer.json("received", events.length(), "total", records.size());
        });
    }

    private static Object present(StandInServer server, LiveEndpoints.User user,
                                  Map<String, Map<String, Integer>> owned, List<JSONObject> shelf,
                                  Map<String, Map<String, Long>> fans, StandInServer.Call call, int outOfStock)
            throws StandInServer.Refusal {
        String account = call.require("account");
        String goodsSn = call.require("goods_sn");
        int amount = call.getInt("amount", 0);
        if (amount < 1) {
            throw new StandInServer.Refusal(400, "数量错误");
        }
        JSONObject goods = null;
        for (JSONObject item : shelf) {
            if (item.optString("goodsSn").equals(goodsSn)) {
                goods = item;
            }
        }
        if (goods == null) {
            throw new StandInServer.Refusal(404, "礼物不存在");
        }
        Map<String, Integer> stock = owned(server, owned, shelf, user);
        long cost = (long) goods.optInt("priceShopping") * amount;
        synchronized (user) {
            switch (goods.optInt("type")) {
                case TYPE_OWNED: {
                    int left = stock.getOrDefault(goodsSn, 0);
                    if (left < amount) {
                        throw new StandInServer.Refusal(outOfStock, "该商品库存不足");
                    }
                    stock.put(goodsSn, left - amount);
                    cost = (long) goods.optInt("charisma") * amount;
                    break;
                }
                case TYPE_COIN:
                    if (user.coin < cost) {
                        throw new StandInServer.Refusal(507, "余额不足");
                    }
                    user.coin -= cost;
                    break;
                default:
                    if (user.gameCoinIngot < cost) {
                        throw new StandInServer.Refusal(507, "余额不足");
                    }
                    user.gameCoinIngot -= cost;
                    break;
            }
            JSONObject extend = goods.optJSONObject("extendInfo");
            if (extend != null) {
                user.point += (long) extend.optInt("gamepoints") * amount;
            }
        }
        Map<String, Long> given = fans.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
        given.merge(user.openId, cost, Long::sum);
        return StandInServer.json("userInfo", user.profile(), "goods_sn", goodsSn, "amount", amount,
                "room_id", call.get("room_id"));
    }

    /** The free gifts user owns, by goods number. */
    private static Map<String, Integer> owned(StandInServer server, Map<String, Map<String, Integer>> owned,
                                              List<JSONObject> shelf, LiveEndpoints.User user) {
        return owned.computeIfAbsent(user.openId, openId -> {
            Map<String, Integer> stock = new ConcurrentHashMap<>();
            int free = ((Number) server.setting("studio.amountFree", 3)).intValue();
            for (JSONObject goods : shelf) {
                if (goods.optInt("type") == TYPE_OWNED) {
                    stock.put(goods.optString("goodsSn"), free);
                }
            }
            return stock;
        });
    }

    /** A JSONArray held as it is or as its text; refused when it is neither. */
    private static JSONArray array(Object value) throws StandInServer.Refusal {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        try {
            return new JSONArray(String.valueOf(value));
        } catch (org.json.JSONException e) {
            throw new StandInServer.Refusal(400, "无法读取的列表");
        }
    }

    /** A copy of json with the given fields set. */
    private static JSONObject copy(JSONObject json, Object... keyValues) {
        JSONObject copy = StandInServer.json();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            StandInServer.put(copy, key, json.opt(key));
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            StandInServer.put(copy, (String) keyValues[i], keyValues[i + 1]);
        }
        return copy;
    }

    /** The gifts on offer. */
    private static List<JSONObject> shelf() {
        List<JSONObject> shelf = new ArrayList<>();
        shelf.add(goods("gift-rose", TYPE_INGOT, "玫瑰", 10, 1, 1));
        shelf.add(goods("gift-cake", TYPE_INGOT, "蛋糕", 66, 5, 0));
        shelf.add(goods("gift-star", TYPE_COIN, "星星", 5, 1, 2));
        shelf.add(goods("gift-heart", TYPE_OWNED, "爱心", 0, 0, 0));
        shelf.add(goods("gift-plane", TYPE_PREMIUM, "飞机", 500, 50, 10));
        return shelf;
    }

    private static JSONObject goods(String sn, int type, String name, int price, int urice, int gamepoints) {
        return StandInServer.json("goodsSn", sn, "type", type, "name", name, "priceShopping", price,
                "paymentType", type, "charisma", type == TYPE_OWNED ? 1 : price,
                "extendInfo", StandInServer.json("urice", urice, "gamepoints", gamepoints));
    }
}
