// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

public abstract class BaseCacheStuffer {
    public abstract void measure(BaseDanmaku var1, TextPaint var2, boolean var3);

    public abstract void drawDanmaku(BaseDanmaku var1, Canvas var2, float var3, float var4, boolean var5, AndroidDisplayer.DisplayerConfig var6);

    public static abstract class Proxy {
        public abstract void prepareDrawing(BaseDanmaku var1, boolean var2);

        public abstract void releaseResource(BaseDanmaku var1);
    }
}
