// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;
import master.flame.danmaku.danmaku.model.GlobalFlagValues;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;

/**
 * Unlike the library's context, these setters only store values; no registered listener or
 * displayer is told of a change.
 */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public final GlobalFlagValues mGlobalFlagValues = new GlobalFlagValues();
    private int danmakuStyle;
    private float[] danmakuStyleValues = new float[0];
    private boolean duplicateMergingEnabled;
    private final Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    private final Map<Integer, Boolean> overlappingPrevented = new HashMap<Integer, Boolean>();
    private int maximumVisibleSizeInScreen = -1;
    private float scaleTextSize = 1.0f;
    private float scrollSpeedFactor = 1.0f;
    private BaseCacheStuffer cacheStuffer;
    private BaseCacheStuffer.Proxy cacheStufferProxy;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float ... values) {
        this.danmakuStyle = style;
        this.danmakuStyleValues = values != null ? values : new float[]{};
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        this.duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        this.maximumLines.clear();
        if (lines != null) {
            this.maximumLines.putAll(lines);
        }
        return this;
    }

    public DanmakuContext setMaximumVisibleSizeInScreen(int size) {
        this.maximumVisibleSizeInScreen = size;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        if (this.scaleTextSize != scale) {
            this.scaleTextSize = scale;
            this.mGlobalFlagValues.updateMeasureFlag();
        }
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        this.scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevented) {
        this.overlappingPrevented.clear();
        if (prevented != null) {
            this.overlappingPrevented.putAll(prevented);
        }
        return this;
    }

    /**
     * Only keeps the stuffer and proxy for DanmakuView to read, where the library's context also
     * hands the stuffer to its displayer.
     */
    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = stuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }

    public int getDanmakuStyle() {
        return this.danmakuStyle;
    }

    public float getDanmakuStrokeWidth() {
        return this.danmakuStyleValues.length > 0 ? this.danmakuStyleValues[0] : 0.0f;
    }

    public boolean isDuplicateMergingEnabled() {
        return this.duplicateMergingEnabled;
    }

    public int getMaximumLines(int type) {
        Integer lines = this.maximumLines.get(type);
        return lines != null ? lines : -1;
    }

    public boolean isOverlappingPrevented(int type) {
        Boolean prevented = this.overlappingPrevented.get(type);
        return prevented != null && prevented != false;
    }

    public int getMaximumVisibleSizeInScreen() {
        return this.maximumVisibleSizeInScreen;
    }

    public float getScaleTextSize() {
        return this.scaleTextSize;
    }

    public float getScrollSpeedFactor() {
        return this.scrollSpeedFactor;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return this.cacheStuffer;
    }

    public BaseCacheStuffer.Proxy getCacheStufferProxy() {
        return this.cacheStufferProxy;
    }
}
