package cn.teldero.livesdk.common.util;

/**
 * Fixed settings of this SDK build: the launcher (floating entrance) is on and game points are titled "积分".
 */
public class IssuanceUtils {
    private static final boolean LAUNCHER_ENABLE = true;
    private static final String GAME_POINT_TITLE = "积分";

    private IssuanceUtils() {
    }

    public static boolean isLauncherEnable() {
        return LAUNCHER_ENABLE;
    }

    public static String getGamePointTitle() {
        return GAME_POINT_TITLE;
    }
}
