/*
 * Holds the four drawable resource ids for the floating ball's default look: a background and an
 * icon, each in a normal and a selected variant. Instances come only from create(), which fills in
 * all four ids.
 */
package com.weldeno.moduel.floatball.style;

import com.weldeno.plugin.RR;

public class NormalStyle {
    public int bgDrawableRes;
    public int bgSelDrawableRes;
    public int iconDrawableRes;
    public int iconSelDrawableRes;

    private NormalStyle() {
    }

    public static NormalStyle create() {
        NormalStyle style = new NormalStyle();
        style.bgDrawableRes = RR.drawable.ch_fb_main_bg_nor;
        style.bgSelDrawableRes = RR.drawable.ch_fb_main_bg_sel;
        style.iconDrawableRes = RR.drawable.ch_fb_main_nor;
        style.iconSelDrawableRes = RR.drawable.ch_fb_main_sel;
        return style;
    }
}
