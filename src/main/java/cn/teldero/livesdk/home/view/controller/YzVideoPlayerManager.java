package cn.teldero.livesdk.home.view.controller;

import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * Keeps track of the one video player that may play at a time in the live home list.
 */
public class YzVideoPlayerManager {
    private static final YzVideoPlayerManager INSTANCE = new YzVideoPlayerManager();
    private PLVideoTextureView currentVideoPlayer;

    private YzVideoPlayerManager() {
    }

    public static YzVideoPlayerManager instance() {
        return INSTANCE;
    }

    /** Makes player the current one, stopping the previous player if it is a different one. */
    public void setCurrentVideoPlayer(PLVideoTextureView player) {
        if (currentVideoPlayer != null && currentVideoPlayer != player) {
            currentVideoPlayer.stopPlayback();
        }
        currentVideoPlayer = player;
    }

    /** Pauses player only when it is the current one. */
    public void pauseCurrentVideo(PLVideoTextureView player) {
        if (currentVideoPlayer != null && currentVideoPlayer == player) {
            currentVideoPlayer.pause();
        }
    }

    public void stopCurrentVideo() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.stopPlayback();
        }
    }

    /** Stops the current player and forgets it. */
    public void releaseVideoPlayer() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.stopPlayback();
            currentVideoPlayer = null;
        }
    }
}
