/*
 * Integer codes for the floating ball's content kinds, compared with data type fields and passed
 * to FloatBallHelper.setFloatData.
 */
package com.weldeno.moduel.floatball.data;

public interface FloatType {
    int TYPE_NORMAL = 0;
    int TYPE_GIFT = 1;
    int TYPE_ACT = 2;
    int TYPE_AWARD = 3;
    int TYPE_RED_PACK = 4;
    int TYPE_MSG = 5;
    int TYPE_ACT_IMG = 6;
    int TYPE_ACT_IMG_COUNT = 7;
    int TYPE_WEB_CLOSE_IMG = 8;
    int TYPE_START = 1111;
}
