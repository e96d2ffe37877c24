// Part of the stand-in server (see StandInServer): the pay endpoints (orders, coupons, pay discounts, balance, status,
// digital RMB signing, activity orders, the activity popup switch). It is a billing service: orders and coupons are
// made from the request and the server's own state, and nothing gets paid unless a test says so. The player of a
// request is its session in AccountEndpoints' store (401 when the token is not the account's latest).
//
// Settings (server.settings) it reads, all optional:
//   pay_paid (Boolean)              set only by tests: the player has paid outside the SDK (pay app, bank, web page),
//                                   so status queries and the digital-RMB quick pay find the order paid
//   wallet_chb / wallet_silver (Integer)  set only by tests: the balance every player starts with (default 0)
//   pay_password (String)           the pay password every player has set (default none)
//   coupons (String, JSON array)    the coupon catalogue: {code, name, amt (cents), limit (cents), pay_type [..]}
//   digital_wallets (String)        comma-separated ID numbers the bank knows a digital-RMB wallet for
//   vip_threshold (Integer, cents)  paid total from which an order brings the VIP message (default 64800)
//   unpaid_reminder_delay (Integer, seconds)  delay of the unpaid-order reminder (default 300; below 0: none)
//   pay_bound_count (Integer)       times a day the phone-binding prompt may follow a payment (default 0: never)
//   act_popup (String)              is_open of sdk/flowballSwitch: "1" always, "2" never (default), else once a day
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PayEndpoints {

    /** Code of a payment that was not made (status queries, quick pay). */
    static final int NOT_PAID = 256;

    private static final String DEFAULT_COUPONS = "["
            + "{\"code\":\"NEW1\",\"name\":\"新人立减券\",\"amt\":100,\"limit\":600},"
            + "{\"code\":\"ALI3\",\"name\":\"支付宝专享券\",\"amt\":300,\"limit\":3000,\"pay_type\":[2,30,35,42]}]";

    private PayEndpoints() {
    }

    /** One order the server made. Amounts are in cents. */
    static final class Order {
        String sdkOrder;
        String user;
        String gameOrder;
        int payType;
        int amount;
        String couponCode;
        int couponAmt;
        boolean paid;

        int toPay() {
            return Math.max(0, amount - couponAmt);
        }
    }

    static void install(final StandInServer server) {
        final Map<String, Order> orders = new ConcurrentHashMap<>();
        final Map<String, int[]> spent = new ConcurrentHashMap<>();          // user -> {chb, silver} paid out
        final Map<String, Integer> paidTotal = new ConcurrentHashMap<>();    // user -> cents paid
        final Set<String> usedCoupons = ConcurrentHashMap.newKeySet();       // use codes
        final Map<String, String> passwords = new ConcurrentHashMap<>();     // user -> pay password
        final Map<String, JSONObject> identities = new ConcurrentHashMap<>(); // user -> last quickApply identity
        final Map<String, String[]> applies = new ConcurrentHashMap<>();     // mer_msg_tran_no -> {user, mobile, code}
        final Set<String> signedWallets = ConcurrentHashMap.newKeySet();     // users with a signed quick pay
        final AtomicInteger seq = new AtomicInteger(1000);

        server.register("user/walletInfo", call -> {
            String user = user(server, call);
            int[] out = spent(spent, user);
            return StandInServer.json(
                    "chb", String.valueOf(setting(server, "wallet_chb") - out[0]),
                    "silver", String.valueOf(setting(server, "wallet_silver") - out[1]),
                    "chd", "0");
        });

        server.register("pay/couponList", call -> {
            String user = user(server, call);
            int amount = call.getInt("oa", 0);
            JSONArray list = new JSONArray();
            JSONArray catalogue = catalogue(server);
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject def = catalogue.optJSONObject(i);
                String useCode = def.optString("code") + "-" + user;
                if (usedCoupons.contains(useCode)) {
                    continue;
                }
                int limit = def.optInt("limit");
                boolean active = amount >= limit;
                JSONObject coupon = StandInServer.json(
                        "use_code", useCode,
                        "name", def.optString("name"),
                        "limit_order_amt", "满" + yuan(limit) + "元可用",
                        "description", def.has("pay_type") ? "限指定支付方式使用" : "全部支付方式可用",
                        "err_msg", active ? "" : "订单金额未满" + yuan(limit) + "元",
                        "active", active ? 1 : 0,
                        "use_type", "1",
                        "use_amt", yuan(def.optInt("amt")),
                        "coupon_amt", def.optInt("amt"),
                        "time", "长期有效");
                if (def.has("pay_type")) {
                    put(coupon, "pay_type", def.optJSONArray("pay_type").toString());
                }
                list.put(coupon);
            }
            return list;
        });

        // The pay types with a discount at this amount: those a coupon is limited to.
        server.register("pay/orderConsult", call -> {
            user(server, call);
            int amount = call.getInt("oa", 0);
            JSONArray des = new JSONArray();
            JSONArray catalogue = catalogue(server);
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject def = catalogue.optJSONObject(i);
                JSONArray types = def.optJSONArray("pay_type");
                if (types == null || amount < def.optInt("limit")) {
                    continue;
                }
                for (int j = 0; j < types.length(); j++) {
                    des.put(StandInServer.json("pay_type", types.optInt(j), "des", def.optString("name") + "可用"));
                }
            }
            return StandInServer.json("pay_discount_des", des.toString());
        });

        server.register("pay/orderInfo", call -> {
            AccountEndpoints.Account account = AccountEndpoints.store(server).session(call);
            String user = account.userId;
            String gameOrder = call.require("co");
            int payType = call.getInt("pt", 0);
            int amount = call.getInt("oa", 0);
            if (amount <= 0) {
                throw new StandInServer.Refusal(400, "订单金额错误");
            }
            // the limit for minors (real-name check said under 18): at most 50 yuan in one payment
            if (account.underAge == 1 && amount > 5000) {
                throw new StandInServer.Refusal(220, "未成年人单笔充值不得超过50元");
            }
            for (Order order : orders.values()) {
                if (order.paid && user.equals(order.user) && gameOrder.equals(order.gameOrder)) {
                    throw new StandInServer.Refusal(407, "订单已支付");
                }
            }
            String password = password(server, passwords, user);
            if (password != null && (payType == 20 || payType == 24)) {
                String given = call.get("ppw");
                if (given.isEmpty()) {
                    throw new StandInServer.Refusal(412, "请输入支付密码");
                }
                if (!given.equals(password)) {
                    throw new StandInServer.Refusal(413, "支付密码错误");
                }
            }
            Order order = newOrder(seq, user, payType, amount);
            order.gameOrder = gameOrder;
            String couponCode = call.get("cpc");
            if (!couponCode.isEmpty()) {
                JSONObject def = coupon(server, couponCode, user);
                if (def == null || usedCoupons.contains(couponCode)) {
                    throw new StandInServer.Refusal(409, "优惠券不可用");
                }
                if (amount < def.optInt("limit") || !allows(def, payType) || call.getInt("cpa", -1) != def.optInt("amt")) {
                    throw new StandInServer.Refusal(409, "优惠券不符合使用条件");
                }
                order.couponCode = couponCode;
                order.couponAmt = def.optInt("amt");
            }
            JSONObject answer = orderAnswer(server, order, paidTotal, signedWallets, identities, password != null);
            if (order.couponCode != null && order.toPay() == 0) {
                // the coupon pays the whole order
                paid(order, paidTotal, usedCoupons);
                put(answer, "pay_status", "1");
            }
            orders.put(order.sdkOrder, order);
            return answer;
        });

        server.register("sdkact/cardOrder", call -> {
            String user = user(server, call);
            call.require("mid");
            int amount = call.getInt("oa", 0);
            if (amount <= 0) {
                throw new StandInServer.Refusal(400, "订单金额错误");
            }
            Order order = newOrder(seq, user, call.getInt("pt", 0), amount);
            order.gameOrder = "act-" + call.get("mid") + "-" + call.get("rwi");
            JSONObject answer = orderAnswer(server, order, paidTotal, signedWallets, identities,
                    password(server, passwords, user) != null);
            orders.put(order.sdkOrder, order);
            return answer;
        });

        StandInServer.Endpoint balancePay = call -> {
            String user = user(server, call);
            boolean chb = call.path.startsWith("chb/");
            Order order = order(orders, call.require("so"), user);
            if (order.payType != (chb ? 20 : 24)) {
                throw new StandInServer.Refusal(400, "支付方式不符");
            }
            int count = call.getInt(chb ? "nc" : "ns", -1);
            if (count != order.toPay() / 10) {
                throw new StandInServer.Refusal(400, "支付数量不符");
            }
            int[] out = spent(spent, user);
            int balance = setting(server, chb ? "wallet_chb" : "wallet_silver") - out[chb ? 0 : 1];
            if (balance < count) {
                throw new StandInServer.Refusal(300, (chb ? "草花币" : "绑银") + "余额不足");
            }
            out[chb ? 0 : 1] += count;
            String market = market(server, paidTotal, user, order.toPay());
            paid(order, paidTotal, usedCoupons);
            return StandInServer.json("market", market);
        };
        server.register("chb/payment", balancePay);
        server.register("silver/payment", balancePay);

        server.register("user/setpayPasswd", call -> {
            String user = user(server, call);
            String password = call.require("ppw");
            if (!password.matches("\\d{6}")) {
                throw new StandInServer.Refusal(400, "支付密码须为6位数字");
            }
            passwords.put(user, password);
            return StandInServer.json();
        });

        // Payments made outside the SDK: the order is paid only when the player paid (pay_paid, set by tests).
        StandInServer.Endpoint status = call -> {
            Order order = orders.get(call.require("so"));
            if (order == null) {
                throw new StandInServer.Refusal(400, "订单不存在");
            }
            if (!order.paid && Boolean.TRUE.equals(server.settings.get("pay_paid"))) {
                paid(order, paidTotal, usedCoupons);
            }
            if (!order.paid) {
                throw new StandInServer.Refusal(NOT_PAID, "订单未支付");
            }
            return StandInServer.json("so", order.sdkOrder);
        };
        server.register("tenpay/orderstatus", status);
        server.register("tenpay/nativeOrderStatus", status);
        server.register("alipay/qrOrderStatus", status);
        server.register("paynow/orderStatus", status);

        server.register("digitalwallet/quickApply", call -> {
            String user = user(server, call);
            String mobile = call.require("mobile_no");
            String cert = call.require("cert_no");
            String name = call.require("cus_name");
            if (!(("," + server.setting("digital_wallets", "") + ",").contains("," + cert + ","))) {
                throw new StandInServer.Refusal(455, "未查询到您的数字人民币钱包");
            }
            identities.put(user, StandInServer.json("real_name", name, "id_card", cert, "mobile", mobile));
            String tranNo = "MT" + seq.incrementAndGet();
            // the bank's text message to the phone (it lands in the phone's inbox, AccountEndpoints.Store.lastSmsCode)
            AccountEndpoints.Store store = AccountEndpoints.store(server);
            store.sendSms(mobile);
            applies.put(tranNo, new String[]{user, mobile, store.lastSmsCode(mobile)});
            return StandInServer.json("mer_msg_tran_no", tranNo, "bank_serial_no", "BS" + tranNo.substring(2));
        });

        server.register("digitalwallet/quickSign", call -> {
            String user = user(server, call);
            String[] apply = applies.get(call.require("mer_msg_tran_no"));
            if (apply == null || !apply[0].equals(user) || !apply[1].equals(call.get("mobile_no"))) {
                throw new StandInServer.Refusal(400, "签约申请不存在");
            }
            if (!apply[2].equals(call.get("sign_msg_text"))) {
                throw new StandInServer.Refusal(400, "验证码错误");
            }
            applies.remove(call.get("mer_msg_tran_no"));
            signedWallets.add(user);
            return StandInServer.json();
        });

        server.register("digitalwallet/quickPay", call -> {
            String user = user(server, call);
            Order order = order(orders, call.require("sdk_orderno"), user);
            if (!signedWallets.contains(user)) {
                throw new StandInServer.Refusal(400, "未开通数字人民币快捷支付");
            }
            if (!order.paid && Boolean.TRUE.equals(server.settings.get("pay_paid"))) {
                paid(order, paidTotal, usedCoupons);
            }
            if (!order.paid) {
                throw new StandInServer.Refusal(NOT_PAID, "数字人民币支付未完成");
            }
            return StandInServer.json("so", order.sdkOrder);
        });

        server.register("sdk/flowballSwitch", call -> {
            user(server, call);
            return StandInServer.json("is_open", String.valueOf(server.setting("act_popup", "2")));
        });
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** The player of the request's session (t/ui), or 401 when it is not the account's latest session. */
    private static String user(StandInServer server, StandInServer.Call call) throws StandInServer.Refusal {
        return AccountEndpoints.store(server).session(call).userId;
    }

    private static int setting(StandInServer server, String key) {
        return ((Number) server.setting(key, 0)).intValue();
    }

    private static int[] spent(Map<String, int[]> spent, String user) {
        int[] out = spent.get(user);
        if (out == null) {
            out = new int[2];
            spent.put(user, out);
        }
        return out;
    }

    private static String password(StandInServer server, Map<String, String> passwords, String user) {
        String password = passwords.get(user);
        return password != null ? password : (String) server.settings.get("pay_password");
    }

    private static JSONArray catalogue(StandInServer server) throws StandInServer.Refusal {
        try {
            return new JSONArray(String.valueOf(server.setting("coupons", DEFAULT_COUPONS)));
        } catch (Exception e) {
            throw new StandInServer.Refusal(500, "优惠券配置错误");
        }
    }

    private static JSONObject coupon(StandInServer server, String useCode, String user) throws StandInServer.Refusal {
        JSONArray catalogue = catalogue(server);
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject def = catalogue.optJSONObject(i);
            if (useCode.equals(def.optString("code") + "-" + user)) {
                return def;
            }
        }
        return null;
    }

    private static boolean allows(JSONObject def, int payType) {
        JSONArray types = def.optJSONArray("pay_type");
        if (types == null) {
            return true;
        }
        for (int i = 0; i < types.length(); i++) {
            if (types.optInt(i) == payType) {
                return true;
            }
        }
        return false;
    }

    private static String yuan(int cents) {
        return cents % 100 == 0 ? String.valueOf(cents / 100) : String.valueOf(cents / 100.0);
    }

    private static Order newOrder(AtomicInteger seq, String user, int payType, int amount) {
        Order order = new Order();
        order.sdkOrder = "SO" + System.currentTimeMillis() + seq.incrementAndGet();
        order.user = user;
        order.payType = payType;
        order.amount = amount;
        return order;
    }

    private static Order order(Map<String, Order> orders, String sdkOrder, String user) throws StandInServer.Refusal {
        Order order = orders.get(sdkOrder);
        if (order == null || !order.user.equals(user)) {
            throw new StandInServer.Refusal(400, "订单不存在");
        }
        if (order.paid) {
            throw new StandInServer.Refusal(407, "订单已支付");
        }
        return order;
    }

    private static void paid(Order order, Map<String, Integer> paidTotal, Set<String> usedCoupons) {
        order.paid = true;
        Integer total = paidTotal.get(order.user);
        paidTotal.put(order.user, (total == null ? 0 : total) + order.toPay());
        if (order.couponCode != null) {
            usedCoupons.add(order.couponCode);
        }
    }

    /** The VIP message an order brings when paying it takes the player's paid total to the VIP threshold. */
    private static String market(StandInServer server, Map<String, Integer> paidTotal, String user, int toPay) {
        Integer total = paidTotal.get(user);
        int before = total == null ? 0 : total;
        int threshold = ((Number) server.setting("vip_threshold", 64800)).intValue();
        if (before < threshold && before + toPay >= threshold) {
            return StandInServer.json("text", "恭喜成为VIP，专属客服为您服务", "link", server.baseUrl() + "vip/service").toString();
        }
        return "";
    }

    /** The fields the SDK reads from an order, and those its pay type needs. */
    private static JSONObject orderAnswer(StandInServer server, Order order, Map<String, Integer> paidTotal,
                                          Set<String> signedWallets, Map<String, JSONObject> identities,
                                          boolean hasPassword) {
        String so = order.sdkOrder;
        int boundCount = ((Number) server.setting("pay_bound_count", 0)).intValue();
        JSONObject answer = StandInServer.json(
                "sdk_orderno", so,
                "pay_status", "0",
                "pay_amt", String.valueOf(order.toPay()),
                "pay_passwd", hasPassword ? "1" : "0",
                "market", market(server, paidTotal, order.user, order.toPay()),
                "pay_bound", boundCount > 0 ? "1" : "0",
                "pay_bound_count", String.valueOf(boundCount));
        int delay = ((Number) server.setting("unpaid_reminder_delay", 300)).intValue();
        if (delay >= 0) {
            JSONObject reminder = StandInServer.json(
                    "id", "order-" + so,
                    "log_id", so,
                    "promote_mode", 2,
                    "promote_link", server.baseUrl() + "pay/continue?so=" + so,
                    "promote_topic", "订单未支付",
                    "promote_source", StandInServer.json("text", "您有一笔订单尚未支付，点击继续支付").toString(),
                    "condition", StandInServer.json("type", 1, "value", String.valueOf(delay)).toString());
            put(answer, "reach_data", new JSONArray().put(reminder).toString());
        }
        String base = server.baseUrl();
        switch (order.payType) {
            case 2:
            case 35:
                put(answer, "order_info", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + so
                        + "&total_amount=" + yuan(order.toPay()) + (order.payType == 35 ? "&hb_fq_num=3" : ""));
                break;
            case 41:
                put(answer, "code_url", "weixin://wxpay/bizpayurl?pr=" + so);
                put(answer, "qr_pay_amt", "¥" + yuan(order.toPay()));
                break;
            case 42:
                put(answer, "code_url", "https://qr.alipay.com/" + so);
                put(answer, "qr_pay_amt", "¥" + yuan(order.toPay()));
                break;
            case 27:
            case 30:
                put(answer, "open_page", base + "h5pay/open?so=" + so);
                put(answer, "go_url", base + "h5pay/return?so=" + so);
                break;
            case 25:
            case 29:
                put(answer, "token_id", "ipn" + so);
                break;
            case 28:
                put(answer, "token_id", "wft" + so);
                put(answer, "app_id", "wx-standin");
                put(answer, "program_id", "gh_standin");
                break;
            case 22:
                put(answer, "tn", "tn" + so);
                break;
            case 36:
                put(answer, "is_digitalwallet", signedWallets.contains(order.user) ? 1 : 0);
                put(answer, "digital_apply_url", base + "digital/apply");
                JSONObject identity = identities.get(order.user);
                if (identity != null) {
                    put(answer, "identity_info", identity.toString());
                }
                break;
            default:
                break;
        }
        return answer;
    }
}
