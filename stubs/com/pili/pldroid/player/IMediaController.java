/*
 * Decompiled with CFR 0.152.
 */
package com.pili.pldroid.player;

public interface IMediaController {

    public static interface MediaPlayerControl {
        public void start();

        public void pause();

        public boolean isPlaying();
    }
}
