package cn.teldero.livesdk.config;

/**
 * Process-wide runtime values of the live SDK: the entrance audio state, the device guid and
 * when the live page was last opened.
 */
public class Caches {
    private static final Caches INSTANCE = new Caches();

    /** Entrance audio state: 2 after the user stopped it, 3 when the user started it. */
    public int audioPlayStatus;
    public String guid;
    /** System.currentTimeMillis() of the last time the entrance opened the live home. */
    public long timeOpenLive;

    private Caches() {
    }

    public static Caches get() {
        return INSTANCE;
    }
}
