package cn.teldero.livesdk.config;

public class Caches {
    public int audioPlayStatus;
    public String guid;
    public long timeOpenLive;
    private static final Caches INSTANCE = new Caches();

    private Caches() {
    }

    public static Caches get() {
        return INSTANCE;
    }
}
