/*
 * Holds one push message parsed from a server JSON object, plus int constants for the message
 * kinds. create(JSONArray) uses only the first element and passes it to create(JSONObject). That
 * overload copies six keys with opt accessors, so a missing key becomes 0 or an empty string
 * instead of throwing. A message with neither an image nor text is rejected with null.
 */
package com.weldeno.moduel.push.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushData {

    public static final int TYPE_AUTH = -1;

    public static final int TYPE_VIP = 1;

    public static final int TYPE_MSG = 3;

    public static final int TYPE_PIC = 4;

    public String id;
    public int type;
    public long duration;
    public String linkUrl;
    public String iconUrl;
    public String content;

    public String reachType;

    public String logId;

    public int playType;
    public String playValue;


    public static PushData create(JSONArray jsonArray) {
        if (jsonArray == null||jsonArray.length() == 0) {
            return null;
        }
        // optJSONObject returns null when element 0 is not an object, and the overload below then
        // returns null.
        JSONObject jsonObject = jsonArray.optJSONObject(0);
        return create(jsonObject);
    }

    public static PushData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PushData pushData = new PushData();
        pushData.duration = jsonObject.optLong("time_span");
        pushData.content = jsonObject.optString("title_content");
        pushData.linkUrl = jsonObject.optString("go_url");
        pushData.iconUrl = jsonObject.optString("push_image");
        pushData.logId = jsonObject.optString("log_id");
        pushData.reachType = jsonObject.optString("reach_type");
        // Example: {"time_span":5} leaves both icon and content empty, so the result is null.
        // Either one being non-empty is enough to keep the message.
        if (TextUtils.isEmpty(pushData.iconUrl) && TextUtils.isEmpty(pushData.content)) {
            return null;
        }
        return pushData;
    }

    @Override
    public String toString() {
        // For objects built by create, type prints as 0 and id as null, because create sets
        // neither field.
        return type + "," + reachType + "," + content + "," + id;
    }
}
