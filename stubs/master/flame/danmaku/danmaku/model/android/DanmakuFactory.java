/*
 * Decompiled with CFR 0.152.
 */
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
