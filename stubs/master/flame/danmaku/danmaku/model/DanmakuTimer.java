/*
 * Decompiled with CFR 0.152.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public void update(long millis) {
        this.currMillisecond = millis;
    }
}
