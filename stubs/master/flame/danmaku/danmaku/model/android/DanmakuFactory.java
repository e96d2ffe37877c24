// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        switch (type) {
            case 1: 
            case 4: {
                BaseDanmaku item = new BaseDanmaku(type);
                if (context != null) {
                    item.flags = context.mGlobalFlagValues;
                }
                return item;
            }
        }
        return null;
    }
}
