// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {
    public int measureResetFlag;

    public void updateMeasureFlag() {
        ++this.measureResetFlag;
    }
}
