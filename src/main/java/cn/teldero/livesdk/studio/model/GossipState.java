package cn.teldero.livesdk.studio.model;

/**
 * Whether chat is banned in a studio, and for how many seconds.
 */
public class GossipState {
    private final boolean prohibited;
    private final long duration;

    public GossipState(boolean prohibited, long duration) {
        this.prohibited = prohibited;
        this.duration = duration;
    }

    public boolean isProhibited() {
        return prohibited;
    }

    public long getDuration() {
        return duration;
    }
}
