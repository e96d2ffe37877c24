package com.weldeno.utils;

import org.json.JSONObject;

/**
 * Reads the user name and id from a JSON object; missing, null or empty values come back as null.
 */
public class JsonUtil {
    public static String getUserName(JSONObject data) {
        return getString(data, "username");
    }

    public static String getUserid(JSONObject data) {
        return getString(data, "userid");
    }

    private static String getString(JSONObject data, String key) {
        if (data == null || !data.has(key) || data.isNull(key)) {
            return null;
        }
        String value = data.optString(key, null);
        return value == null || value.length() == 0 ? null : value;
    }
}
