// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import java.io.IOException;

/** Video view that only drives a (non-decoding) {@link PLMediaPlayer}. */
public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private PLMediaPlayer player;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        if (player == null) {
            player = new PLMediaPlayer(getContext(), new AVOptions());
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        }
        catch (IOException | IllegalArgumentException e) {
            // This view has no error listener to tell; a bad path simply plays nothing.
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
