package cn.teldero.livesdk.home.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context (player, room, SDK version...) attached to a posted record; {@link #toString()} gives its JSON.
 */
public class PostExtraInfo {
    private final String[] values;
    // Same order as the constructor parameters.
    private static final String[] KEYS = new String[]{"account", "op_id", "game_id", "app_id", "server_id", "role_id", "platform", "time", "view_time", "room_type", "anchor_account", "room_id", "table_type", "sdk_version", "platform_type", "receive_time"};

    public PostExtraInfo(String account, String opId, String gameId, String appId, String serverId, String roleId, String platform, String time, String viewTime, String roomType, String anchorAccount, String roomId, String tableType, String sdkVersion, String platformType, String receiveTime) {
        values = new String[]{account, opId, gameId, appId, serverId, roleId, platform, time, viewTime, roomType, anchorAccount, roomId, tableType, sdkVersion, platformType, receiveTime};
    }

    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; ++i) {
                json.put(KEYS[i], values[i] == null ? "" : values[i]);
            }
        } catch (JSONException ignored) {
            // Keys are non-null constants, so put() cannot fail here.
        }
        return json.toString();
    }
}
