package cn.teldero.livesdk.studio.model;

public class GossipState {
    private final boolean prohibited;
    private final long duration;

    public GossipState(boolean prohibited, long duration) {
        this.prohibited = prohibited;
        this.duration = duration;
    }

    public boolean isProhibited() {
        return this.prohibited;
    }

    public long getDuration() {
        return this.duration;
    }
}
