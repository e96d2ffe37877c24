package com.weldeno.moduel.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an order's SDK order number, whether a pay password is set, coupon and VIP fields, and
 * extra parameters kept as a JSONObject and read back as a string.
 */
public class OrderInfo {
    public boolean hasSetPayPwd;
    public String sdkOrder;
    
    // 优惠券参数
    public String couponStatus;
    public String couponAmt;
    
    public String vipMarket;
    public JSONObject params;
    
    public boolean isCouponSuccess() {
        // Only status "1" or "2" counts as success; null or any other value does not.
        return "1".equals(couponStatus) || "2".equals(couponStatus);
    }
    
    public String getParams() {
    	if (params != null) {
    		return params.toString();
    	}
    	return "";
    }
    
    /**
     * Invalid JSON is printed and params keeps its previous value, which starts as null, so
     * getParams then returns "".
     */
    public void  setParams(String msg) {
    	try {
    		params = new JSONObject(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public String toString() {
        return "sdkOrder:" + sdkOrder + ",hasSetPayPwd:" + hasSetPayPwd;
    }
}
