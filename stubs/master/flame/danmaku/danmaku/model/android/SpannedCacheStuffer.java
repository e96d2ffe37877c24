// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public class SpannedCacheStuffer
extends BaseCacheStuffer {
    private final TextPaint drawPaint = new TextPaint(1);

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        String text = String.valueOf(danmaku.text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        danmaku.paintWidth = paint.measureText(text);
        danmaku.paintHeight = fm.descent - fm.ascent;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig config) {
        // Draws plain String text, dropping spans and ignoring underlineColor; the library lays
        // Spanned text out with a StaticLayout and draws an underline when that colour is
        // non-zero.
        String text = String.valueOf(danmaku.text);
        this.drawPaint.reset();
        this.drawPaint.setAntiAlias(true);
        this.drawPaint.setTextSize(danmaku.textSize * (config != null ? config.scaleTextSize : 1.0f));
        float baseline = top - this.drawPaint.getFontMetrics().ascent;
        if (config != null && config.style == 2 && config.strokeWidth > 0.0f) {
            this.drawPaint.setStyle(Paint.Style.STROKE);
            this.drawPaint.setStrokeWidth(config.strokeWidth);
            this.drawPaint.setColor(danmaku.textShadowColor);
            canvas.drawText(text, left, baseline, this.drawPaint);
            this.drawPaint.setStyle(Paint.Style.FILL);
        }
        this.drawPaint.setColor(danmaku.textColor);
        canvas.drawText(text, left, baseline, this.drawPaint);
    }
}
