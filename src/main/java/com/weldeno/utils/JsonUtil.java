package com.weldeno.utils;

import org.json.JSONObject;

public class JsonUtil {
    public static String getUserName(JSONObject data) {
        return JsonUtil.getString(data, "username");
    }

    public static String getUserid(JSONObject data) {
        return JsonUtil.getString(data, "userid");
    }

    private static String getString(JSONObject data, String key) {
        if (data == null || !data.has(key) || data.isNull(key)) {
            return null;
        }
        String value = data.optString(key, null);
        return value == null || value.length() == 0 ? null : value;
    }
}
