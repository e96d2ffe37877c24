// Part of the stand-in server for the SDK's own servers (see StandInServer), which can't be had here.
package standin.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The init, device-activation and push-init endpoints. */
final class CoreEndpoints {
    private CoreEndpoints() {
    }

    static void install(StandInServer server) {
        Set<String> activeDevices = ConcurrentHashMap.newKeySet();
        // The game update is offered when the setting "version_code" is above the game version the SDK sends (gv).
        server.register("sdk/init", call -> {
            int latest = (Integer) server.setting("version_code", 0);
            boolean newer = latest > call.getInt("gv", 0);
            return StandInServer.json(
                    "privacy_switch", 1,
                    "pwdIntensity", 0,
                    "singleLoginConf", server.setting("singleLoginConf", 0),
                    "login_plan", server.setting("login_plan", 0),
                    "username", "wd" + Math.abs((call.get("di") + call.get("ts")).hashCode() % 1000000),
                    "bound_day_list", "[3,5,8,13,21]",
                    "notify_mobile", server.setting("notify_mobile", "0"),
                    "login_method", server.setting("login_method", 0),
                    "login_method2", server.setting("login_method2", 0),
                    "visitor_mode", server.setting("visitor_mode", "0"),
                    "is_float_guide", 0,
                    "apk_url", newer ? server.setting("apk_url", server.baseUrl() + "files/game.apk") : "",
                    "force_update", newer ? server.setting("force_update", 0) : 0,
                    "version_state", newer ? server.setting("version_state", "") : "",
                    "version_code", latest,
                    "file_size", newer ? server.setting("file_size", 0L) : 0L);
        });
        // A device is activated once; a second activation is refused.
        server.register("stat/deviceActive", call -> {
            String deviceNo = call.require("dn");
            if (!activeDevices.add(deviceNo)) {
                throw new StandInServer.Refusal(201, "设备已激活");
            }
            return StandInServer.json("dn", deviceNo);
        });
        server.register("sdk/pushInit", call -> StandInServer.json(
                "flowball_frequent", server.setting("flowball_frequent", 30),
                "reach_frequent", server.setting("reach_frequent", 60)));
    }
}
