package com.weldeno.moduel.game;

import android.text.TextUtils;
import android.util.SparseArray;
import com.weldeno.utils.LogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The role the player entered the game with, plus the per-pay-type discount texts the server
 * sent with it.
 */
public class GameInfo {
    private static final String TAG = "GameInfo";
    public String serverNo;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String sdkRoleId;
    public String sdkSessionId;
    public String paySort;
    private final SparseArray<Discount> discounts = new SparseArray<Discount>();

    /**
     * Replaces the discounts with those in a JSON array of {pay_type, des, rcmd}; an empty or
     * unparsable string leaves none.
     */
    public void setPayDiscountDes(String json) {
        discounts.clear();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Discount discount = new Discount();
                discount.type = object.optInt("pay_type");
                discount.des = object.optString("des");
                discount.rcmd = object.optInt("rcmd");
                discounts.put(discount.type, discount);
            }
        } catch (JSONException e) {
            LogUtil.e(e, TAG, "setPayDiscountDes", json);
        }
    }

    public String getDiscountDes(int payType) {
        Discount discount = discounts.get(payType);
        return discount == null ? null : discount.des;
    }

    public Discount getDisccount(int payType) {
        return discounts.get(payType);
    }

    /**
     * Whether there is a discount for Alipay (pay type 2).
     */
    public boolean isPayDesContainsAlipay() {
        return discounts.get(2) != null;
    }

    public static class Discount {
        public int type;
        public String des;
        public int rcmd;
    }
}
