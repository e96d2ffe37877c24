/*
 * Decompiled with CFR 0.152.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public static interface Callback {
        public void prepared();

        public void updateTimer(DanmakuTimer var1);

        public void danmakuShown(BaseDanmaku var1);

        public void drawingFinished();
    }
}
