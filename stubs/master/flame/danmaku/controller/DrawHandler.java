// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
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
