// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model;

import master.flame.danmaku.danmaku.model.GlobalFlagValues;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    private final int type;
    private long time;
    public CharSequence text;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int underlineColor;
    public GlobalFlagValues flags;
    public boolean isLive;
    public byte priority;
    public Object tag;
    public float paintWidth = -1.0f;
    public float paintHeight = -1.0f;
    public int measureResetFlag;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public boolean isMeasured() {
        return this.paintWidth >= 0.0f && this.paintHeight >= 0.0f && (this.flags == null || this.flags.measureResetFlag == this.measureResetFlag);
    }
}
