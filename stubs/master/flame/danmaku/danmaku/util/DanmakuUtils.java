/*
 * Decompiled with CFR 0.152.
 */
package master.flame.danmaku.danmaku.util;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuUtils {
    public static void fillText(BaseDanmaku item, CharSequence text) {
        item.text = text;
        item.paintWidth = -1.0f;
        item.paintHeight = -1.0f;
    }
}
