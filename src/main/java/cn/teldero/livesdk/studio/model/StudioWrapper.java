package cn.teldero.livesdk.studio.model;

import android.os.SystemClock;
import cn.teldero.livesdk.studio.model.DanmakuPrefs;
import cn.teldero.livesdk.studio.model.StudioDetails;

public class StudioWrapper {
    private StudioDetails details;
    private final DanmakuPrefs danmakuPrefs = new DanmakuPrefs();
    private final State state = new State();

    public StudioWrapper(StudioDetails details) {
        this.details = details;
    }

    public StudioDetails details() {
        return this.details;
    }

    public void setDetails(StudioDetails details) {
        this.details = details;
    }

    public DanmakuPrefs danmakuPrefs() {
        return this.danmakuPrefs;
    }

    public State state() {
        return this.state;
    }

    public static class State {
        private boolean effectEnable = true;
        private float zoomedRatio = -1.0f;
        private boolean gossipEnable = true;
        private long gossipBanEnds;
        private String curDefinition;
        private String curPlayback;

        public boolean isEffectEnable() {
            return this.effectEnable;
        }

        public void toggleEffects() {
            this.effectEnable = !this.effectEnable;
        }

        public boolean isAlertGift() {
            return this.effectEnable;
        }

        public void setZoomedOut(float ratio) {
            this.zoomedRatio = ratio;
        }

        public boolean isZoomedOut() {
            return this.zoomedRatio > 0.0f && this.zoomedRatio < 1.0f;
        }

        public float getZoomedRatio() {
            return this.zoomedRatio;
        }

        public boolean isGossipEnable() {
            return this.gossipEnable;
        }

        public void enableGossip(boolean enable, int duration) {
            this.gossipEnable = enable;
            this.gossipBanEnds = enable ? 0L : SystemClock.uptimeMillis() + (long)Math.max(0, duration) * 1000L;
        }

        public long gossipBanRemaining() {
            if (this.gossipEnable) {
                return 0L;
            }
            return Math.max(0L, (this.gossipBanEnds - SystemClock.uptimeMillis()) / 1000L);
        }

        public String getCurDefinition() {
            return this.curDefinition;
        }

        public void setCurDefinition(String curDefinition) {
            this.curDefinition = curDefinition;
        }

        public String getCurPlayback() {
            return this.curPlayback;
        }

        public void setCurPlayback(String curPlayback) {
            this.curPlayback = curPlayback;
        }
    }
}
