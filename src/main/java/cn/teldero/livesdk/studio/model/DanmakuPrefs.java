package cn.teldero.livesdk.studio.model;

public class DanmakuPrefs {
    private int alpha = 255;
    private float sizeRatio = 0.85f;
    private int range = 0;

    public int getAlpha() {
        return this.alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getSizeRatio() {
        return this.sizeRatio;
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public int getRange() {
        return this.range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
