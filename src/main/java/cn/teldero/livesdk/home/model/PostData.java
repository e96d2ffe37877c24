package cn.teldero.livesdk.home.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PostData {
    private final String createTime;
    private final String description;
    private final String eventId;
    private final String eventLabel;
    private final String id;
    private final String stack;

    public PostData(String createTime, String description, String eventId, String eventLabel, String id, String stack) {
        this.createTime = createTime;
        this.description = description;
        this.eventId = eventId;
        this.eventLabel = eventLabel;
        this.id = id;
        this.stack = stack;
    }

    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("create_time", PostData.value(this.createTime));
            json.put("description", PostData.value(this.description));
            json.put("event_id", PostData.value(this.eventId));
            json.put("event_label", PostData.value(this.eventLabel));
            json.put("id", PostData.value(this.id));
            json.put("stack", PostData.value(this.stack));
        }
        catch (JSONException jSONException) {
            // empty catch block
        }
        return json.toString();
    }

    private static String value(String v) {
        return v == null ? "" : v;
    }
}
