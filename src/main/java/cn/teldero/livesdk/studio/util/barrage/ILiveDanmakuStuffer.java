package cn.teldero.livesdk.studio.util.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import cn.teldero.livesdk.studio.util.barrage.stuffer.ILiveDanmakuCacheStuffer;
import java.util.Map;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

public interface ILiveDanmakuStuffer {
    public void setup(Context var1, ILiveDanmakuCacheStuffer var2);

    public void measureDanmaku(BaseDanmaku var1, Map<String, Object> var2, float var3, TextPaint var4, boolean var5);

    public void drawDanmaku(BaseDanmaku var1, Map<String, Object> var2, float var3, Canvas var4, float var5, float var6, boolean var7, AndroidDisplayer.DisplayerConfig var8);

    public void recycle();
}
