/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.livesdk.common.util;

public class IssuanceUtils {
    private static final boolean LAUNCHER_ENABLE = true;
    private static final String GAME_POINT_TITLE = "\u79ef\u5206";

    private IssuanceUtils() {
    }

    public static boolean isLauncherEnable() {
        return true;
    }

    public static String getGamePointTitle() {
        return GAME_POINT_TITLE;
    }
}
