package cn.teldero.livesdk.common.util;

public class IssuanceUtils {
    private static final boolean LAUNCHER_ENABLE = true;
    private static final String GAME_POINT_TITLE = "积分";

    private IssuanceUtils() {
    }

    public static boolean isLauncherEnable() {
        return true;
    }

    public static String getGamePointTitle() {
        return GAME_POINT_TITLE;
    }
}
