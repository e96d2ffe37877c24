package com.weldeno.moduel.game;

import android.text.TextUtils;
import android.util.SparseArray;
import com.weldeno.utils.LogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    private final SparseArray<Discount> discounts = new SparseArray();

    public void setPayDiscountDes(String json) {
        this.discounts.clear();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) continue;
                Discount discount = new Discount();
                discount.type = object.optInt("pay_type");
                discount.des = object.optString("des");
                discount.rcmd = object.optInt("rcmd");
                this.discounts.put(discount.type, discount);
            }
        }
        catch (JSONException e) {
            LogUtil.e(e, TAG, "setPayDiscountDes", json);
        }
    }

    public String getDiscountDes(int payType) {
        Discount discount = this.discounts.get(payType);
        return discount == null ? null : discount.des;
    }

    public Discount getDisccount(int payType) {
        return this.discounts.get(payType);
    }

    public boolean isPayDesContainsAlipay() {
        return this.discounts.get(2) != null;
    }

    public static class Discount {
        public int type;
        public String des;
        public int rcmd;
    }
}
