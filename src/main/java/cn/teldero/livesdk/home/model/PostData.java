/*
 * An immutable record of six strings that toString turns into a flat JSON object. Each field goes
 * under its own snake_case key, and value() maps null to an empty string first.
 */
package cn.teldero.livesdk.home.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error/event record posted to the log server; {@link #toString()} gives its JSON body.
 */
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

    /**
     * Builds a new JSON string on every call. Nothing is cached, but because all fields are final,
     * the output for an instance never changes.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("create_time", value(createTime));
            json.put("description", value(description));
            json.put("event_id", value(eventId));
            json.put("event_label", value(eventLabel));
            json.put("id", value(id));
            json.put("stack", value(stack));
        } catch (JSONException ignored) {
            // Keys are non-null constants, so put() cannot fail here.
        }
        return json.toString();
    }

    /**
     * A null field therefore yields "stack":"" instead of a missing key. JSONObject.put with a
     * null value would remove the key, so without this the body would lose keys.
     */
    private static String value(String v) {
        return v == null ? "" : v;
    }
}
