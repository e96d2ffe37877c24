/*
 * Pairs a studio's details, which setDetails can swap, with barrage preferences and viewer state
 * that live as long as the wrapper and are not reset when the details change. State keeps the
 * viewer's toggles and a chat-ban deadline measured on the uptime clock.
 */
package cn.teldero.livesdk.studio.model;

import android.os.SystemClock;

/**
 * A studio's details together with its barrage settings and the viewer's state in it.
 */
public class StudioWrapper {
    private StudioDetails details;
    private final DanmakuPrefs danmakuPrefs = new DanmakuPrefs();
    private final State state = new State();

    public StudioWrapper(StudioDetails details) {
        this.details = details;
    }

    public StudioDetails details() {
        return details;
    }

    public void setDetails(StudioDetails details) {
        this.details = details;
    }

    public DanmakuPrefs danmakuPrefs() {
        return danmakuPrefs;
    }

    public State state() {
        return state;
    }

    /** The viewer's state in the studio: effects, zoom, chat ban, definition and playback. */
    public static class State {
        private boolean effectEnable = true;
        /**
         * -1 means not zoomed; isZoomedOut is true only for a ratio strictly between 0 and 1, so
         * 0.5 counts but 1.0 and -1 do not.
         */
        private float zoomedRatio = -1.0f;
        private boolean gossipEnable = true;
        private long gossipBanEnds;
        private String curDefinition;
        private String curPlayback;

        public boolean isEffectEnable() {
            return effectEnable;
        }

        public void toggleEffects() {
            effectEnable = !effectEnable;
        }

        /** Gift banners follow the effects switch. */
        public boolean isAlertGift() {
            return effectEnable;
        }

        public void setZoomedOut(float ratio) {
            zoomedRatio = ratio;
        }

        public boolean isZoomedOut() {
            return zoomedRatio > 0.0f && zoomedRatio < 1.0f;
        }

        public float getZoomedRatio() {
            return zoomedRatio;
        }

        public boolean isGossipEnable() {
            return gossipEnable;
        }

        /**
         * Enabling clears the deadline; a negative duration is clamped to 0. With duration 30 at
         * uptime 100000 ms the ban ends at 130000 ms.
         */
        public void enableGossip(boolean enable, int duration) {
            gossipEnable = enable;
            // The ban ends duration seconds from now, on the uptime clock.
            gossipBanEnds = enable ? 0L : SystemClock.uptimeMillis() + Math.max(0, duration) * 1000L;
        }

        /**
         * Whole seconds, truncated: 2500 ms left gives 2. Past the deadline this gives 0, yet chat
         * stays disabled until enableGossip(true) is called.
         */
        public long gossipBanRemaining() {
            if (gossipEnable) {
                return 0L;
            }
            return Math.max(0L, (gossipBanEnds - SystemClock.uptimeMillis()) / 1000L);
        }

        public String getCurDefinition() {
            return curDefinition;
        }

        public void setCurDefinition(String curDefinition) {
            this.curDefinition = curDefinition;
        }

        public String getCurPlayback() {
            return curPlayback;
        }

        public void setCurPlayback(String curPlayback) {
            this.curPlayback = curPlayback;
        }
    }
}
