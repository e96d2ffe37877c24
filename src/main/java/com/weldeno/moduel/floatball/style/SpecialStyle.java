/*
 * Static lookups that return drawable resource ids for the special floating-ball styles. In every
 * method, isNormal set to true picks the _nor variant and false picks the _sel variant.
 */
package com.weldeno.moduel.floatball.style;

import com.weldeno.moduel.floatball.data.FloatType;
import com.weldeno.plugin.RR;

public class SpecialStyle {
    /**
     * Only gift, act and award types have icons. Any other type, for example TYPE_MSG (5), returns
     * 0.
     */
    public static int getIconDrawableRes(int type, boolean isNormal) {
        if (type == FloatType.TYPE_GIFT) {
            return isNormal ? RR.drawable.ch_fb_gift_nor : RR.drawable.ch_fb_gift_sel;
        } else if (type == FloatType.TYPE_ACT) {
            return isNormal ? RR.drawable.ch_fb_act_nor : RR.drawable.ch_fb_act_sel;
        } else if (type == FloatType.TYPE_AWARD) {
            return isNormal ? RR.drawable.ch_fb_award_nor : RR.drawable.ch_fb_award_sel;
        }
        return 0;
    }

    public static int getBgDrawableRes(boolean isNormal) {
        return isNormal ? RR.drawable.ch_fb_envelope_bg_nor : RR.drawable.ch_fb_envelope_bg_sel;
    }

    public static int getFrontDrawableRes(boolean isNormal) {
        return isNormal ? RR.drawable.ch_fb_envelope_front_nor : RR.drawable.ch_fb_envelope_front_sel;
    }

    public static int getNewDrawableRes(boolean isNormal) {
        return isNormal ? RR.drawable.ch_fb_new_nor : RR.drawable.ch_fb_new_sel;
    }
}
