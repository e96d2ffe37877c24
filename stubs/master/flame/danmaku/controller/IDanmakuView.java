// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.controller;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    public void prepare(BaseDanmakuParser var1, DanmakuContext var2);

    public void start();

    public void pause();

    public void resume();

    public void stop();

    public void release();

    public long getCurrentTime();

    public void addDanmaku(BaseDanmaku var1);

    public IDanmakus getCurrentVisibleDanmakus();

    public void invalidateDanmaku(BaseDanmaku var1, boolean var2);

    public void enableDanmakuDrawingCache(boolean var1);

    public void setCallback(DrawHandler.Callback var1);

    public boolean isShown();

    public void setVisibility(int var1);
}
