/*
 * Decompiled with CFR 0.152.
 */
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {
    public int measureResetFlag;

    public void updateMeasureFlag() {
        ++this.measureResetFlag;
    }
}
