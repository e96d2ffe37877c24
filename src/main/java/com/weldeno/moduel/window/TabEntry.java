/*
 * Data for one tab. Its openType and contentUrl sort it into exactly one of three kinds: live
 * menu, full screen, or normal.
 */
package com.weldeno.moduel.window;

public class TabEntry {
    public String id;
    public String title;
    public String des;
    public int type;
    public int showTitle;

    /**
     * 2：全屏打开；3 且 contentUrl 为 game_live：直播菜单
     */
    public int openType;
    public String contentUrl;
    public String iconUrl;
    public String labelIcon;
    /**
     * 红点 1显示
     */
    public int redDot;
    public int withOutData;

    public int closeAfterFullOpen;

    /**
     * Both conditions must hold. An openType of 3 with any other contentUrl counts as a normal
     * tab.
     */
    public boolean isLiveMenu() {
        return (openType == 3) && "game_live".equals(contentUrl);
    }

    public boolean isFullScreen() {
        return openType == 2;
    }

    /**
     * Covers every openType other than 2, except the game_live case of 3.
     */
    public boolean isNormal() {
        return !isFullScreen() && !isLiveMenu();
    }
}
