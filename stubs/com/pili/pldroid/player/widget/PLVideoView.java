// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import java.io.IOException;

public class PLVideoView
extends FrameLayout
implements IMediaController.MediaPlayerControl {
    private PLMediaPlayer player;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        if (this.player == null) {
            this.player = new PLMediaPlayer(this.getContext(), new AVOptions());
        }
        try {
            this.player.setDataSource(path);
            this.player.prepareAsync();
        }
        catch (IOException | IllegalArgumentException exception) {
            // empty catch block
        }
    }

    public void stopPlayback() {
        if (this.player != null) {
            this.player.stop();
        }
    }

    @Override
    public void start() {
        if (this.player != null) {
            this.player.start();
        }
    }

    @Override
    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }
}
