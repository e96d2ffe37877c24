package cn.teldero.livesdk.home.view.controller;

import com.pili.pldroid.player.PLMediaPlayer;

public class YzAudioPlayerManager {
    private static final YzAudioPlayerManager INSTANCE = new YzAudioPlayerManager();
    private PLMediaPlayer mediaPlayer;

    private YzAudioPlayerManager() {
    }

    public static YzAudioPlayerManager instance() {
        return INSTANCE;
    }

    public PLMediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public void setMediaPlayer(PLMediaPlayer player) {
        this.mediaPlayer = player;
    }

    public boolean isAudioPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }

    public void releaseAudioPlayer() {
        PLMediaPlayer player = this.mediaPlayer;
        this.mediaPlayer = null;
        if (player != null) {
            try {
                player.stop();
            }
            catch (Exception exception) {
                // empty catch block
            }
            player.release();
        }
    }
}
