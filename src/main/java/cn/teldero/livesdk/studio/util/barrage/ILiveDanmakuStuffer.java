package cn.teldero.livesdk.studio.util.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import cn.teldero.livesdk.studio.util.barrage.stuffer.ILiveDanmakuCacheStuffer;
import java.util.Map;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

/**
 * Measures and draws one kind of studio danmaku; extra holds the values the parser attached to it.
 */
public interface ILiveDanmakuStuffer {
    void setup(Context context, ILiveDanmakuCacheStuffer cacheStuffer);

    void measureDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, TextPaint paint, boolean fromWorkerThread);

    void drawDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig config);

    void recycle();
}
