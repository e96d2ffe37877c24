/*
 * Plain mutable settings holder. The defaults are fully opaque (255), a 0.85 size ratio and range
 * 0. The setters store any value without clamping it to a range.
 */
package cn.teldero.livesdk.studio.model;

/**
 * The user's barrage settings: opacity (0-255), text size ratio and screen range.
 */
public class DanmakuPrefs {
    private int alpha = 255;
    private float sizeRatio = 0.85f;
    private int range = 0;

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getSizeRatio() {
        return sizeRatio;
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
