/*
 * Keeps the default menu link, parsed from a JSON array, that the float web dialog opens first.
 */
package com.weldeno.moduel.floatview;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatDataEntry {


    private static FloatConfigure.TypeLinkEntry defaultEntry;

    public static FloatConfigure.TypeLinkEntry getClickDefault() {
        return defaultEntry;
    }

    /**
     * Only the element at index 0 becomes the default; later elements don't change it, and missing
     * keys give empty strings through optString. An earlier default stays if the string is empty
     * or parsing throws.
     */
    public static void pareseMenuData(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArr = new JSONArray(str);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                    FloatConfigure.TypeLinkEntry entry = new FloatConfigure.TypeLinkEntry();
                    entry.linkUrl = jsonObj.optString("url");
                    entry.method = jsonObj.optString("method");
                    if (i == 0) {
                        defaultEntry = entry;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Falls back to a built-in GET link only when nothing has ever been parsed, so
        // getClickDefault returns non-null after any call to this method.
        if (defaultEntry == null) {
            FloatConfigure.TypeLinkEntry entry = new FloatConfigure.TypeLinkEntry();
            entry.method = "get";
            entry.linkUrl = "https://passport.sdkvendor.example/account/center";
            defaultEntry = entry;
        }
    }
}
