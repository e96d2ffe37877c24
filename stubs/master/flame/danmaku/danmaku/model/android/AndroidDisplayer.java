// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {

    public static class DisplayerConfig {
        public int style;
        public float strokeWidth;
        public float scaleTextSize = 1.0f;
    }
}
