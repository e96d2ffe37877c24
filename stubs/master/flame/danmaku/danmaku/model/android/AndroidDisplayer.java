/*
 * Decompiled with CFR 0.152.
 */
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {

    public static class DisplayerConfig {
        public int style;
        public float strokeWidth;
        public float scaleTextSize = 1.0f;
    }
}
