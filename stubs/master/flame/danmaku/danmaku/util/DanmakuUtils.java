// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.util;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuUtils {
    public static void fillText(BaseDanmaku item, CharSequence text) {
        item.text = text;
        item.paintWidth = -1.0f;
        item.paintHeight = -1.0f;
    }
}
