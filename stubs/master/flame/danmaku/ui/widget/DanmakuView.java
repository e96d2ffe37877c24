// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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

/**
 * Draws the added danmaku items as plain text: scrolling ones right to left, fixed ones centred, each on a free line.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long BASE_DURATION = 3800L;
    private final Object lock = new Object();
    private final List<BaseDanmaku> pending = new ArrayList<BaseDanmaku>();
    private final List<Slot> shown = new ArrayList<Slot>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextPaint measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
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
        lineSpacing = 4.0f * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads every parser item at once on the calling thread and posts prepared() to the main
     * thread, whereas the library prepares on its own drawing thread.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.parser = parser;
        this.config = config;
        if (parser != null) {
            parser.setConfig(config);
            IDanmakus initial = parser.getDanmakus();
            if (initial != null && initial.getCollection() != null) {
                synchronized (lock) {
                    pending.addAll(initial.getCollection());
                }
            }
        }
        prepared = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
        pausedTotal = 0L;
        postInvalidate();
    }

    @Override
    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void resume() {
        if (paused) {
            pausedTotal += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            postInvalidate();
        }
    }

    @Override
    public void stop() {
        started = false;
        paused = false;
        clearItems();
        postInvalidate();
    }

    @Override
    public void release() {
        stop();
        mainHandler.removeCallbacksAndMessages(null);
        prepared = false;
        callback = null;
        parser = null;
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0L;
        }
        long now = paused ? pausedAt : SystemClock.uptimeMillis();
        return now - startUptime - pausedTotal;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        synchronized (lock) {
            pending.add(item);
        }
        postInvalidate();
    }

    @Override
    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        synchronized (lock) {
            for (Slot slot : shown) {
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
        postInvalidate();
    }

    /**
     * The flag is only stored and nothing reads it, so drawing never uses a cache, unlike the
     * library, which draws through cached bitmaps when this is enabled.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCacheEnabled = enable;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Choosing, placing and drawing the items all happen here on the main thread for each frame;
     * the library places items on its own drawing thread.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || config == null) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (BASE_DURATION * Math.max(0.1f, config.getScrollSpeedFactor()));
        int width = getWidth();
        int height = getHeight();
        BaseCacheStuffer stuffer = config.getCacheStuffer() != null ? config.getCacheStuffer() : plainStuffer;
        BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
        displayerConfig.style = config.getDanmakuStyle();
        displayerConfig.strokeWidth = config.getDanmakuStrokeWidth();
        displayerConfig.scaleTextSize = config.getScaleTextSize();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        ArrayList<BaseDanmaku> appeared = new ArrayList<BaseDanmaku>();
        boolean waiting = false;
        long nextPending = -1L;
        boolean hadItems;
        boolean hasItems;
        synchronized (lock) {
            hadItems = !shown.isEmpty();
            Iterator<Slot> it = shown.iterator();
            while (it.hasNext()) {
                Slot slot = it.next();
                if (now - slot.item.getTime() > duration) {
                    it.remove();
                    releaseItem(proxy, slot.item);
                }
            }
            int limit = config.getMaximumVisibleSizeInScreen();
            Iterator<BaseDanmaku> it2 = pending.iterator();
            while (it2.hasNext()) {
                BaseDanmaku item = it2.next();
                if (item.getTime() > now) {
                    nextPending = nextPending < 0L ? item.getTime() : Math.min(nextPending, item.getTime());
                    continue;
                }
                if (now - item.getTime() > duration || config.isDuplicateMergingEnabled() && isTextShown(item.text)) {
                    it2.remove();
                    releaseItem(proxy, item);
                    continue;
                }
                if (limit > 0 && shown.size() >= limit) {
                    waiting = true;
                    break;
                }
                if (!item.isMeasured()) {
                    if (proxy != null) {
                        proxy.prepareDrawing(item, false);
                    }
                    measure(stuffer, item);
                }
                Slot slot = allocate(item, now, duration, width, height);
                if (slot == null) {
                    waiting = true;
                    continue;
                }
                it2.remove();
                item.setTime(now);
                shown.add(slot);
                appeared.add(item);
            }
            for (Slot slot : shown) {
                BaseDanmaku item = slot.item;
                if (!item.isMeasured()) {
                    measure(stuffer, item);
                }
                float x;
                if (item.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
                    // Scrolls from the right edge until fully past the left one.
                    float progress = (float) (now - item.getTime()) / duration;
                    x = width - progress * (width + item.paintWidth);
                } else {
                    x = (width - item.paintWidth) / 2.0f;
                }
                stuffer.drawDanmaku(item, canvas, x, slot.y, false, displayerConfig);
            }
            hasItems = !shown.isEmpty();
        }
        if (callback != null) {
            for (BaseDanmaku item : appeared) {
                callback.danmakuShown(item);
            }
            if (hadItems && !hasItems) {
                callback.drawingFinished();
            }
        }
        if (!paused) {
            if (hasItems || waiting) {
                postInvalidateOnAnimation();
            } else if (nextPending > now) {
                postInvalidateDelayed(nextPending - now);
            }
        }
    }

    private void measure(BaseCacheStuffer stuffer, BaseDanmaku item) {
        measurePaint.setTextSize(item.textSize * config.getScaleTextSize());
        stuffer.measure(item, measurePaint, false);
        item.measureResetFlag = item.flags != null ? item.flags.measureResetFlag : 0;
        lineHeight = Math.max(lineHeight, item.paintHeight + lineSpacing);
    }

    private Slot allocate(BaseDanmaku item, long now, long duration, int width, int height) {
        int type = item.getType();
        float unit = Math.max(1.0f, lineHeight);
        int lines = Math.max(1, (int) (height / unit));
        int maxLines = config.getMaximumLines(type);
        if (maxLines > 0) {
            lines = Math.min(lines, maxLines);
        }
        for (int line = 0; line < lines; ++line) {
            if (isLineFree(item, line, now, duration, width)) {
                return new Slot(item, line, lineY(type, line, unit, height));
            }
        }
        if (config.isOverlappingPrevented(type)) {
            return null;
        }
        return new Slot(item, 0, lineY(type, 0, unit, height));
    }

    private static float lineY(int type, int line, float unit, int height) {
        return type == BaseDanmaku.TYPE_FIX_BOTTOM ? height - (line + 1) * unit : line * unit;
    }

    private boolean isLineFree(BaseDanmaku item, int line, long now, long duration, int width) {
        for (Slot slot : shown) {
            BaseDanmaku other = slot.item;
            if (slot.line != line || other.getType() != item.getType()) {
                continue;
            }
            if (item.getType() != 1) {
                return false;
            }
            // The other item must have fully entered the screen.
            float otherProgress = (float) (now - other.getTime()) / duration;
            float otherRight = width - otherProgress * (width + other.paintWidth) + other.paintWidth;
            if (otherRight > width - lineSpacing) {
                return false;
            }
            if (item.paintWidth > other.paintWidth) {
                // A longer (so faster) item must not catch up with the other one before that one leaves.
                long otherGone = other.getTime() + duration;
                float progress = (float) (otherGone - now) / duration;
                float newLeft = width - progress * (width + item.paintWidth);
                if (newLeft < 0.0f) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isTextShown(CharSequence text) {
        for (Slot slot : shown) {
            if (TextUtils.equals(slot.item.text, text)) {
                return true;
            }
        }
        return false;
    }

    private void clearItems() {
        BaseCacheStuffer.Proxy proxy = config != null ? config.getCacheStufferProxy() : null;
        synchronized (lock) {
            for (Slot slot : shown) {
                releaseItem(proxy, slot.item);
            }
            for (BaseDanmaku item : pending) {
                releaseItem(proxy, item);
            }
            shown.clear();
            pending.clear();
        }
    }

    private static void releaseItem(BaseCacheStuffer.Proxy proxy, BaseDanmaku item) {
        if (proxy != null) {
            proxy.releaseResource(item);
        }
    }

    /** A shown item and the line it was placed on. */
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
