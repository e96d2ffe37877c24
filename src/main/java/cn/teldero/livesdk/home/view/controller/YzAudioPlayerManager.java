package cn.teldero.livesdk.home.view.controller;

import com.pili.pldroid.player.PLMediaPlayer;

/**
 * Holds the single audio-room media player so it can be checked and released from anywhere.
 */
public class YzAudioPlayerManager {
    private static final YzAudioPlayerManager INSTANCE = new YzAudioPlayerManager();
    private PLMediaPlayer mediaPlayer;

    private YzAudioPlayerManager() {
    }

    public static YzAudioPlayerManager instance() {
        return INSTANCE;
    }

    public PLMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(PLMediaPlayer player) {
        mediaPlayer = player;
    }

    public boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void releaseAudioPlayer() {
        PLMediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
                // stop() throws if the player never started; release it anyway.
            }
            player.release();
        }
    }
}
