package cn.teldero.livesdk.home.view.controller;

import com.pili.pldroid.player.widget.PLVideoTextureView;

public class YzVideoPlayerManager {
    private static final YzVideoPlayerManager INSTANCE = new YzVideoPlayerManager();
    private PLVideoTextureView currentVideoPlayer;

    private YzVideoPlayerManager() {
    }

    public static YzVideoPlayerManager instance() {
        return INSTANCE;
    }

    public void setCurrentVideoPlayer(PLVideoTextureView player) {
        if (this.currentVideoPlayer != null && this.currentVideoPlayer != player) {
            this.currentVideoPlayer.stopPlayback();
        }
        this.currentVideoPlayer = player;
    }

    public void pauseCurrentVideo() {
        if (this.currentVideoPlayer != null) {
            this.currentVideoPlayer.pause();
        }
    }

    public void stopCurrentVideo() {
        if (this.currentVideoPlayer != null) {
            this.currentVideoPlayer.stopPlayback();
        }
    }

    public void releaseVideoPlayer() {
        if (this.currentVideoPlayer != null) {
            this.currentVideoPlayer.stopPlayback();
            this.currentVideoPlayer = null;
        }
    }
}
