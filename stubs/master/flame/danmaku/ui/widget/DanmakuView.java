// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView
extends View
implements IDanmakuView {
    private static final long BASE_DURATION = 3800L;
    private final Object lock = new Object();
    private final List<BaseDanmaku> pending = new ArrayList<BaseDanmaku>();
    private final List<Slot> shown = new ArrayList<Slot>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextPaint measurePaint = new TextPaint(1);
    private final AndroidDisplayer.DisplayerConfig displayerConfig = new AndroidDisplayer.DisplayerConfig();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final BaseCacheStuffer plainStuffer = new SpannedCacheStuffer();
    private final float lineSpacing;
    private DanmakuContext config;
    private BaseDanmakuParser parser;
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean drawingCacheEnabled;
    private long startUptime;
    private long pausedAt;
    private long pausedTotal;
    private float lineHeight;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.lineSpacing = 4.0f * context.getResources().getDisplayMetrics().density;
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.parser = parser;
        this.config = config;
        if (parser != null) {
            parser.setConfig(config);
            IDanmakus initial = parser.getDanmakus();
            if (initial != null && initial.getCollection() != null) {
                Object object = this.lock;
                synchronized (object) {
                    this.pending.addAll(initial.getCollection());
                }
            }
        }
        this.prepared = true;
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                if (DanmakuView.this.prepared && DanmakuView.this.callback != null) {
                    DanmakuView.this.callback.prepared();
                }
            }
        });
    }

    @Override
    public void start() {
        this.started = true;
        this.paused = false;
        this.startUptime = SystemClock.uptimeMillis();
        this.pausedTotal = 0L;
        this.postInvalidate();
    }

    @Override
    public void pause() {
        if (this.started && !this.paused) {
            this.paused = true;
            this.pausedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void resume() {
        if (this.paused) {
            this.pausedTotal += SystemClock.uptimeMillis() - this.pausedAt;
            this.paused = false;
            this.postInvalidate();
        }
    }

    @Override
    public void stop() {
        this.started = false;
        this.paused = false;
        this.clearItems();
        this.postInvalidate();
    }

    @Override
    public void release() {
        this.stop();
        this.mainHandler.removeCallbacksAndMessages(null);
        this.prepared = false;
        this.callback = null;
        this.parser = null;
    }

    @Override
    public long getCurrentTime() {
        if (!this.started) {
            return 0L;
        }
        long now = this.paused ? this.pausedAt : SystemClock.uptimeMillis();
        return now - this.startUptime - this.pausedTotal;
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        Object object = this.lock;
        synchronized (object) {
            this.pending.add(item);
        }
        this.postInvalidate();
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    @Override
    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        Object object = this.lock;
        synchronized (object) {
            for (Slot slot : this.shown) {
                visible.addItem(slot.item);
            }
        }
        return visible;
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        if (item != null && remeasure) {
            item.paintWidth = -1.0f;
            item.paintHeight = -1.0f;
        }
        this.postInvalidate();
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        this.drawingCacheEnabled = enable;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        boolean hasItems;
        boolean hadItems;
        super.onDraw(canvas);
        if (!this.started || this.config == null) {
            return;
        }
        long now = this.getCurrentTime();
        long duration = (long)(3800.0f * Math.max(0.1f, this.config.getScrollSpeedFactor()));
        int width = this.getWidth();
        int height = this.getHeight();
        BaseCacheStuffer stuffer = this.config.getCacheStuffer() != null ? this.config.getCacheStuffer() : this.plainStuffer;
        BaseCacheStuffer.Proxy proxy = this.config.getCacheStufferProxy();
        this.displayerConfig.style = this.config.getDanmakuStyle();
        this.displayerConfig.strokeWidth = this.config.getDanmakuStrokeWidth();
        this.displayerConfig.scaleTextSize = this.config.getScaleTextSize();
        this.timer.update(now);
        if (this.callback != null) {
            this.callback.updateTimer(this.timer);
        }
        ArrayList<BaseDanmaku> appeared = new ArrayList<BaseDanmaku>();
        boolean waiting = false;
        long nextPending = -1L;
        synchronized (this.lock) {
            hadItems = !this.shown.isEmpty();
            Iterator<Slot> it = this.shown.iterator();
            while (it.hasNext()) {
                Slot slot = it.next();
                if (now - slot.item.getTime() <= duration) continue;
                it.remove();
                DanmakuView.releaseItem(proxy, slot.item);
            }
            int limit = this.config.getMaximumVisibleSizeInScreen();
            Iterator<BaseDanmaku> it2 = this.pending.iterator();
            while (it2.hasNext()) {
                Slot slot;
                BaseDanmaku item = it2.next();
                if (item.getTime() > now) {
                    nextPending = nextPending < 0L ? item.getTime() : Math.min(nextPending, item.getTime());
                    continue;
                }
                if (now - item.getTime() > duration || this.config.isDuplicateMergingEnabled() && this.isTextShown(item.text)) {
                    it2.remove();
                    DanmakuView.releaseItem(proxy, item);
                    continue;
                }
                if (limit > 0 && this.shown.size() >= limit) {
                    waiting = true;
                    break;
                }
                if (!item.isMeasured()) {
                    if (proxy != null) {
                        proxy.prepareDrawing(item, false);
                    }
                    this.measure(stuffer, item);
                }
                if ((slot = this.allocate(item, now, duration, width, height)) == null) {
                    waiting = true;
                    continue;
                }
                it2.remove();
                item.setTime(now);
                this.shown.add(slot);
                appeared.add(item);
            }
            for (Slot slot : this.shown) {
                float x;
                BaseDanmaku item = slot.item;
                if (!item.isMeasured()) {
                    this.measure(stuffer, item);
                }
                if (item.getType() == 1) {
                    float progress = (float)(now - item.getTime()) / (float)duration;
                    x = (float)width - progress * ((float)width + item.paintWidth);
                } else {
                    x = ((float)width - item.paintWidth) / 2.0f;
                }
                stuffer.drawDanmaku(item, canvas, x, slot.y, false, this.displayerConfig);
            }
            hasItems = !this.shown.isEmpty();
        }
        if (this.callback != null) {
            for (BaseDanmaku item : appeared) {
                this.callback.danmakuShown(item);
            }
            if (hadItems && !hasItems) {
                this.callback.drawingFinished();
            }
        }
        if (!this.paused) {
            if (hasItems || waiting) {
                this.postInvalidateOnAnimation();
            } else if (nextPending > now) {
                this.postInvalidateDelayed(nextPending - now);
            }
        }
    }

    private void measure(BaseCacheStuffer stuffer, BaseDanmaku item) {
        this.measurePaint.setTextSize(item.textSize * this.config.getScaleTextSize());
        stuffer.measure(item, this.measurePaint, false);
        item.measureResetFlag = item.flags != null ? item.flags.measureResetFlag : 0;
        this.lineHeight = Math.max(this.lineHeight, item.paintHeight + this.lineSpacing);
    }

    private Slot allocate(BaseDanmaku item, long now, long duration, int width, int height) {
        int type = item.getType();
        float unit = Math.max(1.0f, this.lineHeight);
        int lines = Math.max(1, (int)((float)height / unit));
        int maxLines = this.config.getMaximumLines(type);
        if (maxLines > 0) {
            lines = Math.min(lines, maxLines);
        }
        for (int line = 0; line < lines; ++line) {
            if (!this.isLineFree(item, line, now, duration, width)) continue;
            return new Slot(item, line, DanmakuView.lineY(type, line, unit, height));
        }
        if (this.config.isOverlappingPrevented(type)) {
            return null;
        }
        return new Slot(item, 0, DanmakuView.lineY(type, 0, unit, height));
    }

    private static float lineY(int type, int line, float unit, int height) {
        return type == 4 ? (float)height - (float)(line + 1) * unit : (float)line * unit;
    }

    private boolean isLineFree(BaseDanmaku item, int line, long now, long duration, int width) {
        for (Slot slot : this.shown) {
            long otherGone;
            float progress;
            float newLeft;
            BaseDanmaku other = slot.item;
            if (slot.line != line || other.getType() != item.getType()) continue;
            if (item.getType() != 1) {
                return false;
            }
            float otherProgress = (float)(now - other.getTime()) / (float)duration;
            float otherRight = (float)width - otherProgress * ((float)width + other.paintWidth) + other.paintWidth;
            if (otherRight > (float)width - this.lineSpacing) {
                return false;
            }
            if (!(item.paintWidth > other.paintWidth) || !((newLeft = (float)width - (progress = (float)((otherGone = other.getTime() + duration) - now) / (float)duration) * ((float)width + item.paintWidth)) < 0.0f)) continue;
            return false;
        }
        return true;
    }

    private boolean isTextShown(CharSequence text) {
        for (Slot slot : this.shown) {
            if (!TextUtils.equals(slot.item.text, text)) continue;
            return true;
        }
        return false;
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    private void clearItems() {
        BaseCacheStuffer.Proxy proxy = this.config != null ? this.config.getCacheStufferProxy() : null;
        Object object = this.lock;
        synchronized (object) {
            for (Slot slot : this.shown) {
                DanmakuView.releaseItem(proxy, slot.item);
            }
            for (BaseDanmaku item : this.pending) {
                DanmakuView.releaseItem(proxy, item);
            }
            this.shown.clear();
            this.pending.clear();
        }
    }

    private static void releaseItem(BaseCacheStuffer.Proxy proxy, BaseDanmaku item) {
        if (proxy != null) {
            proxy.releaseResource(item);
        }
    }

    private static class Slot {
        final BaseDanmaku item;
        final int line;
        final float y;

        Slot(BaseDanmaku item, int line, float y) {
            this.item = item;
            this.line = line;
            this.y = y;
        }
    }
}
