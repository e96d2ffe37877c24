/*
 * Wraps the payment server calls: wallet balances, order creation, wallet payment, coupon lists,
 * pay password setup, order status polling and identity auth status. Each method fills a Params
 * object with an endpoint path and key/value pairs, sends it through HttpClient, and turns the raw
 * Map, JSONObject or JSONArray reply into the value its own listener expects. Replies missing
 * required fields are routed to the same failed(code, msg) path as transport errors, so callers
 * see one failure channel. Order creation also writes pay-bound flags into GameParams and may
 * record follow-up data in OrderNoPay keyed by the new order number.
 */
package com.weldeno.moduel.pay;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.moduel.act.PayEntry;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestApi {
    //钱包类型
    public final static int TYPE_ALL = 1;//全部钱包
    public final static int TYPE_CHB = 2;//平台币
    public final static int TYPE_BY = 3;//白银值
    public final static int TYPE_CHD = 4;//次元币

    public final static int CH_MONEY_RATE=10;//毛转分倍率
    /**
     * Maps a wallet type constant to the code string sent to the server; TYPE_ALL joins the three
     * single-wallet codes with commas, and any other value yields an empty string.
     */
    private static String getWalletType(int type){
        if(type==TYPE_ALL){
            return "20,24,51";
        }else if(type==TYPE_CHB){
            return "20";
        }else if(type==TYPE_BY){
            return "24";
        }else if(type==TYPE_CHD){
            return "51";
        }
        return "";
    }
    /**
     * 获取余额
     *
     * @param listener
     */
    public static void getBalance(int type, final IRequestListener<List<String>> listener) {
        Params params = new Params();
        params.setPayUrl("user/walletInfo");
        params.setKV("uw", getWalletType(type));
        params.setTokenID();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> map) {
                // A reply counts as valid only when both "chb" and "silver" are non-empty; "chd"
                // is optional and defaults to "0", so the listener always gets exactly three
                // entries in the order chb, silver, chd.
                if (map != null) {
                    String chb = map.get("chb");
                    String bymoney = map.get("silver");
                    String chd = map.get("chd");
                    if (!TextUtils.isEmpty(chb) && !TextUtils.isEmpty(bymoney)) {
                        if (listener != null) {
                            List<String> balances = new ArrayList<String>();
                            balances.add(chb);
                            balances.add(bymoney);
                            balances.add(TextUtils.isEmpty(chd) ? "0" : chd);
                            listener.success(balances);
                        }
                        // Returns even when listener is null, so a valid reply never falls through
                        // to the failure call below.
                        return;
                    }
                }
                // Calls this anonymous listener's own failed(), which forwards to the caller's
                // listener.
                failed(0, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }

    /**
     * Builds the order request from an activity entry and hands it to the shared JSON-parsing
     * getOrder below.
     */
    public static void getActOrder(PayEntry entry, final IRequestListener<OrderInfo> listener) {
        Params params = new Params();
        params.setTokenID();
        params.setKV("un",GameParams.getInstance().getUserName());
        params.setKV("mid",entry.msgId);
        params.setKV("rwi",entry.rewardId);
        params.setKV("pt",entry.type);
        params.setKV("oa",entry.getMoneyMultRate(100));
        params.setPayUrl("sdkact/cardOrder");
        getOrder(params, entry.type, listener);
    }

    /**
     * 获取订单号
     */
    public static void getOrder(Params params, final int payType, final IRequestListener<OrderInfo> listener) {
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject map) {
                // The do/while(false) lets each missing-field check break out to the single
                // failure call after the loop; only a complete parse reaches the return.
                do {
                    if (map == null) {
                        break;
                    }
                    String sdkOrderNo = map.optString("sdk_orderno");
                    if (TextUtils.isEmpty(sdkOrderNo)) {
                        break;
                    }
                    String show = map.optString("pay_bound");
                    // Saved as true only when the reply's "pay_bound" is exactly "1"; the
                    // pay_bound_count check below may overwrite it with false.
                    GameParams.getInstance().saveProperty("show_bound_by_pay", "1".equals(show));

                    String reachData = map.optString("reach_data");
                    // An empty array or object string is skipped before parsing; otherwise only
                    // the first array element is read, and it is stored only if it has a link or a
                    // non-zero playType. A parse error is logged and does not fail the order.
                    if (!TextUtils.isEmpty(reachData) && !reachData.equals("[]") && !reachData.equals("{}")) {
                        try {
                            JSONArray jsonArray = new JSONArray(reachData);
                            JSONObject data = jsonArray.optJSONObject(0);
                            FloatPushData floatPushData = new FloatPushData(data);
                            if(!TextUtils.isEmpty(floatPushData.link) || floatPushData.playType != 0){
                                OrderNoPay.getInstance().setData(sdkOrderNo,floatPushData);
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }

                    }
                    // A missing or unparsable count stays 0. Example: "3" keeps the flag and
                    // stores 3; "0" or "abc" forces the flag to false and leaves the stored count
                    // unchanged.
                    int pay_bound_count = 0;
                    String count = map.optString("pay_bound_count");
                    if (!TextUtils.isEmpty(count)) {
                        try {
                            pay_bound_count = Integer.parseInt(count);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                    if (pay_bound_count < 1) {
                        GameParams.getInstance().saveProperty("show_bound_by_pay", false);
                    } else {
                        GameParams.getInstance().saveProperty("show_bound_by_pay_count", pay_bound_count);
                    }

                    OrderInfo info = new OrderInfo();
                    info.sdkOrder = sdkOrderNo;
                    info.params = map;
                    info.vipMarket = map.optString("market");
                    info.couponStatus = map.optString("pay_status");
                    info.couponAmt = map.optString("pay_amt");
                    String hasSetPayPwd = map.optString("pay_passwd");
                    // hasSetPayPwd is set only for an exact "1"; any other value leaves the
                    // OrderInfo default.
                    if ("1".equals(hasSetPayPwd)) {
                        info.hasSetPayPwd = true;
                    }

                    if (listener != null) {
                        listener.success(info);
                    }
                    return;
                } while (false);
                failed(0, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }

    /**
     * Assembles a game order request from the money info and forwards it to the JSON getOrder
     * above, which parses the reply.
     */
    public static void getOrder(int type, GameMoneyInfo info, String couponCode, int couponAmt, String pwd, final IRequestListener<OrderInfo> listener) {
        Params params = new Params();
        params.setPayUrl("pay/orderInfo");
        params.setTokenID();
        params.setLocalId();
        params.setSourceInfo(true,false);
        params.setGameInfo();
        params.setDeviceNo();

        params.setKV("un", GameParams.getInstance().getUserName());
        params.setKV("co", info.gameOrderNo);
        params.setKV("pt", type);
        params.setKV("oa", info.getMoneyMultRate(100));
        params.setKV("ge", info.gamePayExtra);
        params.setKV("gm", info.gameMoney);
        params.setKV("gp", info.gameMoneyName);
        params.setKV("nu", info.notifyUrl);
        // The password key is sent only when a non-empty password is given.
        if (!TextUtils.isEmpty(pwd)) {
            params.setKV("ppw", pwd);
        }
        // The coupon amount is sent only together with a non-empty coupon code; with no code,
        // couponAmt is ignored.
        if (!TextUtils.isEmpty(couponCode)) {
            params.setKV("cpc", couponCode);
            params.setKV("cpa", couponAmt);
        }
        getOrder(params, type, listener);

    }

    /**
     * 充值接口 chb或者silver
     *
     * @param isChb
     * @param sdkOrderNo
     * @param amount
     */
    public static void chPay(boolean isChb, String sdkOrderNo, int amount, final IRequestListener<String> listener) {
        // isChb chooses both the endpoint and the amount key ("nc" for chb, "ns" for silver).
        Params params = new Params();
        params.setPayUrl(isChb ? "chb/payment" : "silver/payment");
        params.setTokenID();
        params.setKV("so", sdkOrderNo);
        if (isChb) {
            params.setKV("nc", amount);
        } else {
            params.setKV("ns", amount);
        }
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if (listener != null) {
                    // The listener gets null when the reply body is null, and the optString result
                    // (an empty string when the key is absent) otherwise.
                    String market = null;
                    if (data != null) {
                        market = data.optString("market");
                    }
                    listener.success(market);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }

    /**
     * 获取可用的优惠券
     *
     * @param oamt
     * @param listener
     */
    public static void couponList(int oamt, final IRequestListener<List<CouponEntry>> listener) {
        // oamt is sent as the order amount so the server can filter coupons for it.
        Params params = new Params();
        params.setTokenID();
        params.setKV("oa", oamt);
        params.setPayUrl("pay/couponList");

        HttpClient.postGetJsonArray(params, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray data) {
                if (listener != null) {
                    // A null reply yields success(null) rather than a failure; a non-null reply
                    // always yields a list, possibly empty.
                    if (data != null) {
                        List<CouponEntry> couponEntries = new ArrayList<CouponEntry>();
                        for (int i = 0; i < data.length(); i++) {
                            // A JSONException on one element skips only that coupon; the loop goes
                            // on with the rest.
                            try {
                                JSONObject temp = data.getJSONObject(i);
                                CouponEntry entry = new CouponEntry();
                                entry.use_code = temp.optString("use_code");
                                entry.name = temp.optString("name");
                                entry.condition = temp.optString("limit_order_amt");
                                entry.description = temp.optString("description");
                                entry.reason = temp.optString("err_msg");
                                // active is true only when the "active" field equals 1; a missing
                                // field reads as 0 and gives false.
                                entry.active = temp.optInt("active") == 1 ? true : false;
                                entry.use_type = temp.optString("use_type");
                                entry.use_amt = temp.optString("use_amt");
                                entry.coupon_amt = temp.optInt("coupon_amt");
                                entry.time = temp.optString("time");

                                List<String> pay_type = null;
                                // "pay_type" holds a JSON array encoded as a string and is parsed
                                // again here; when it is empty the coupon's pay_type list stays
                                // null instead of empty.
                                String paytype = temp.optString("pay_type");
                                if (!TextUtils.isEmpty(paytype)) {
                                    pay_type = new ArrayList<String>();
                                    JSONArray types = new JSONArray(paytype);
                                    for (int j = 0; j < types.length(); j++) {
                                        String type = types.optString(j);
                                        pay_type.add(type);
                                    }
                                }
                                entry.pay_type = pay_type;
                                couponEntries.add(entry);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.success(couponEntries);
                    } else {
                        listener.success(null);
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }

    /**
     * Passes the caller's listener straight to HttpClient, so the reply reaches it without any
     * parsing.
     */
    public static void setPayPasswd(Context context, final String pwd, final IRequestListener<JSONObject> listener) {
        Params params = new Params();
        params.setTokenID();
        params.setKV("ppw", pwd);
        params.setPayUrl("user/setpayPasswd");
        HttpClient.postGetJson(params, listener);
    }

    public static void getWeixinH5PayState(String sdkOrder, final IGetData<Integer> callback) {
        Params p = new Params();
        p.setPayUrl("tenpay/orderstatus");
        p.setKV("so", sdkOrder);
        p.setKV("status", "true");
        p.setKV("api", "true");

        // Any successful reply maps to 200 whatever its body holds; on failure the callback gets
        // the error code and a business event with the code and message is reported. The callback
        // is used without a null check, so callers must supply one.
        HttpClient.getGetJson(p, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                callback.getData(200);
            }

            @Override
            public void failed(int code, String msg) {
                callback.getData(code);
                BizEventReport.getIntance().postBizEvent(40013,"微信支付状态获取失败",code+msg);
            }
        });
    }

    /**
     * The status endpoint is picked from the QR pay type: the Alipay QR and WeChat QR types each
     * have their own path.
     */
    public static void getQRPayState(int payType, String sdkOrder, final IGetData<Integer> callback) {
        Params p = new Params();
        if(payType==PayConsts.PAY_TYPE_ALIPAY_QR){
            p.setPayUrl("alipay/qrOrderStatus");
        }
        if(payType==PayConsts.PAY_TYPE_WECHAT_QR){
            p.setPayUrl("tenpay/nativeOrderStatus");
        }
        p.setKV("so", sdkOrder);
        p.setKV("status", "true");
        p.setKV("api", "true");

        HttpClient.getGetJson(p, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // As with the other status checks, success is reported as the fixed code 200.
                callback.getData(200);
            }

            @Override
            public void failed(int code, String msg) {
                callback.getData(code);
            }
        });
    }

    /**
     * Same status-polling pattern as the WeChat H5 check, with its own endpoint and no event
     * report on failure.
     */
    public static void getAilpayH5PayState(String sdkOrder, final IGetData<Integer> callback) {
        Params p = new Params();
        p.setPayUrl("paynow/orderStatus");
        p.setKV("so", sdkOrder);
        p.setKV("status", "true");
        p.setKV("api", "true");

        HttpClient.getGetJson(p, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                callback.getData(200);
            }

            @Override
            public void failed(int code, String msg) {
                callback.getData(code);
            }
        });
    }
    public static void getPayAuthState(final IRequestListener<Boolean> listener) {
        Params p = new Params();
        // Uses the passport base URL rather than the pay URL used elsewhere in this class.
        p.setPassportUrl("account/identityInfo");
        p.setTokenID();
        HttpClient.postGetJson(p, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if(data!=null){
                    String status = data.optString("authStatus");
                    if (listener != null) {
                        // true only when "authStatus" is exactly "1"; a missing field gives false
                        // rather than a failure. Only a null reply goes to failed.
                        listener.success("1".equals(status));
                    }
                    return;
                }
                failed(0, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }
}
