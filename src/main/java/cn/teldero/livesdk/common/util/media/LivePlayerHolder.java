/*
 * Wraps one of two player kinds, a PLMediaPlayer or a MediaPlayerControl widget, behind a single
 * start, pause and stop API and ties playback to Android audio focus. A player is mounted once,
 * which records its kind in mountType, and every perform method switches on that value to reach
 * the right field. start() asks for focus and starts the player only when focus is granted, while
 * pause() and stop() set stopPlayback and give focus back. Because of that flag, an
 * AUDIOFOCUS_GAIN callback resumes playback only when the caller has not halted it. recycle()
 * drops the context and player and sets mountType to -1, after which start() returns false and any
 * further mount throws.
 */
package cn.teldero.livesdk.common.util.media;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import cn.teldero.livesdk.common.util.Logger;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.IOException;

public class LivePlayerHolder implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "LivePlayerHolder";

    /**
     * The two HOLDER_TYPE values tag which field is mounted; mountType also uses 0 for nothing
     * mounted yet and -1 after recycle(), and getPlayer and isAvailable depend on those two extra
     * values.
     */
    private static final int HOLDER_TYPE_MEDIA_PLAYER = 0x340;
    private static final int HOLDER_TYPE_MEDIA_CONTROLLER = 0x374;

    private Context context;
    private PLMediaPlayer mediaPlayer;
    private IMediaController.MediaPlayerControl mediaController;

    private int mountType = 0;
    /**
     * Set by pause() and stop() and cleared by start(); it keeps an AUDIOFOCUS_GAIN callback from
     * restarting playback the caller has halted.
     */
    private boolean stopPlayback;

    public LivePlayerHolder(Context context) {
        this.context = context;
    }

    @Override public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.d(TAG, "AUDIOFOCUS_GAIN");
                if (!stopPlayback)
                    performPlayerStart();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Logger.d(TAG, "AUDIOFOCUS_LOSS");
                // Focus loss pauses without setting stopPlayback, so a later AUDIOFOCUS_GAIN
                // resumes playback by itself.
                performPlayerPause();
                break;
        }
    }

    public void mountMediaController(PLMediaPlayer player) {
        // A holder takes one player for its whole life; a second mount, or a mount after recycle()
        // has set mountType to -1, throws.
        if (mountType != 0) throw new IllegalStateException("Already mount media controller.");
        mountType = HOLDER_TYPE_MEDIA_PLAYER;
        mediaPlayer = player;
        mediaController = null;
    }

    public void mountMediaController(IMediaController.MediaPlayerControl player) {
        if (mountType != 0) throw new IllegalStateException("Already mount media controller.");
        mediaController = player;
        mediaPlayer = null;
        mountType = HOLDER_TYPE_MEDIA_CONTROLLER;
    }

    public Object getPlayer() {
        // Returns null both before mounting (0) and after recycle (-1); otherwise the caller must
        // cast the result to the mounted kind.
        return mountType <= 0 ? null : (mountType == HOLDER_TYPE_MEDIA_PLAYER ? mediaPlayer : mediaController);
    }

    public void setMediaPath(String path) {
        // A null or empty path is ignored and the current source stays in place.
        if (TextUtils.isEmpty(path)) return;
        switch (mountType) {
            case HOLDER_TYPE_MEDIA_PLAYER:
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.setDataSource(path);
                        // Preparation is asynchronous, so the player may not be ready to start
                        // when this returns; an IOException from setDataSource is only printed.
                        mediaPlayer.prepareAsync();
                    } catch (IOException ignore) {
                        ignore.printStackTrace();
                    }
                }
                break;

            case HOLDER_TYPE_MEDIA_CONTROLLER:
                if (mediaController != null) {
                    if (mediaController instanceof PLVideoTextureView) {
                        PLVideoTextureView videoTexture = (PLVideoTextureView) mediaController;
                        // The current stream is stopped before the new path is set; controllers
                        // that are neither of these two widget classes are not touched.
                        videoTexture.stopPlayback();
                        videoTexture.setVideoPath(path);
                    } else if (mediaController instanceof PLVideoView) {
                        PLVideoView videoView = (PLVideoView) mediaController;
                        videoView.stopPlayback();
                        videoView.setVideoPath(path);
                    }
                }
                break;
        }
    }

    public boolean isPlaying() {
        // After a mount only one of the two fields is set, so this reports that player's state; it
        // is false before mounting and after recycle().
        return (mediaController != null && mediaController.isPlaying()) ||
                (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public boolean start() {
        boolean startStat = false;
        if (isAvailable()) {
            // Clearing stopPlayback lets AUDIOFOCUS_GAIN resume playback again; the player itself
            // starts only when focus is granted, and the return value reports that grant.
            stopPlayback = false;
            if (startStat = requestAudioFocus())
                performPlayerStart();
        }
        Logger.d(TAG, "request start playback >>>>> " + startStat);
        return startStat;
    }

    public void pause() {
        Logger.d(TAG, "request pause playback >>>>>");
        stopPlayback = true;
        performPlayerPause();
        // Focus is given back after pausing, so this holder gets no focus callbacks until start()
        // asks for focus again.
        abandonAudioFocus();
    }

    public void stop() {
        Logger.d(TAG, "request stop playback >>>>>");
        stopPlayback = true;
        // Same flag and focus handling as pause(), but performPlayerStop() stops the player
        // instead of pausing it.
        performPlayerStop();
        abandonAudioFocus();
    }

    public void recycle() {
        Logger.d(TAG, "recycle player holder >>>>>");
        // The player is stopped before its references are dropped; afterwards the null context
        // makes isAvailable() false, so start() returns false, and mountType -1 makes any further
        // mount throw.
        performPlayerStop();
        abandonAudioFocus();
        context = null;
        mediaPlayer = null;
        mediaController = null;
        mountType = -1;
    }

    private boolean isAvailable() {
        // True for a mounted holder only while context is set; recycle() clears context, so this
        // reads false from then on.
        return mountType != 0 && context != null;
    }

    private boolean requestAudioFocus() {
        if (isAvailable()) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Asks for long-term focus on the music stream with this holder as the listener;
                // only AUDIOFOCUS_REQUEST_GRANTED counts as success.
                return am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
        }
        return false;
    }

    private void abandonAudioFocus() {
        if (isAvailable()) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) am.abandonAudioFocus(this);
        }
    }

    private void performPlayerStart() {
        switch (mountType) {
            case HOLDER_TYPE_MEDIA_PLAYER:
                try {
                    // An IllegalStateException from the player is printed instead of being passed
                    // up to start() or the focus callback.
                    mediaPlayer.start();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                break;

            case HOLDER_TYPE_MEDIA_CONTROLLER:
                // The isPlaying check avoids calling start() on a view that is already playing.
                if (mediaController != null && !mediaController.isPlaying())
                    mediaController.start();
                break;
        }

    }

    private void performPlayerPause() {
        switch (mountType) {
            case HOLDER_TYPE_MEDIA_PLAYER:
                try {
                    mediaPlayer.pause();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                break;

            case HOLDER_TYPE_MEDIA_CONTROLLER:
                if (mediaController != null) mediaController.pause();
                break;
        }

    }

    private void performPlayerStop() {
        switch (mountType) {
            case HOLDER_TYPE_MEDIA_PLAYER:
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                break;

            case HOLDER_TYPE_MEDIA_CONTROLLER:
                if (mediaController != null) {
                    // Only these two widget classes offer stopPlayback(); any other kind of
                    // control is left as it is here.
                    if (mediaController instanceof PLVideoTextureView) {
                        ((PLVideoTextureView) mediaController).stopPlayback();
                    } else if (mediaController instanceof PLVideoView) {
                        ((PLVideoView) mediaController).stopPlayback();
                    }
                }
                break;
        }
    }
}
