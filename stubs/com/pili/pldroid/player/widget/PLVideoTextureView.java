// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PLVideoTextureView
extends FrameLayout
implements IMediaController.MediaPlayerControl {
    private TextureView textureView;
    private PLMediaPlayer player;
    private AVOptions avOptions;
    private boolean looping;
    private View coverView;
    private int displayAspectRatio;
    private final Map<String, String> metadata = new HashMap<String, String>();
    private PLOnInfoListener onInfoListener;
    private PLOnErrorListener onErrorListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnBufferingUpdateListener onBufferingUpdateListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.textureView = new TextureView(context);
        this.addView((View)this.textureView, new FrameLayout.LayoutParams(-1, -1, 17));
    }

    public void setAVOptions(AVOptions options) {
        this.avOptions = options;
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (this.player != null) {
            this.player.setLooping(looping);
        }
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.displayAspectRatio = ratio;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    public TextureView getTextureView() {
        return this.textureView;
    }

    public Map<String, String> getMetadata() {
        return new HashMap<String, String>(this.metadata);
    }

    public void setVideoPath(String path) {
        block3: {
            if (this.player == null) {
                this.player = new PLMediaPlayer(this.getContext(), this.avOptions);
                this.player.setLooping(this.looping);
                this.player.setOnInfoListener(new PLOnInfoListener(){

                    @Override
                    public void onInfo(int what, int extra) {
                        if (PLVideoTextureView.this.onInfoListener != null) {
                            PLVideoTextureView.this.onInfoListener.onInfo(what, extra);
                        }
                    }
                });
                this.player.setOnErrorListener(new PLOnErrorListener(){

                    @Override
                    public boolean onError(int errorCode) {
                        return PLVideoTextureView.this.onErrorListener == null || PLVideoTextureView.this.onErrorListener.onError(errorCode);
                    }
                });
            }
            try {
                this.player.setDataSource(path);
                this.player.prepareAsync();
            }
            catch (IOException | IllegalArgumentException e) {
                if (this.onErrorListener == null) break block3;
                this.onErrorListener.onError(-2);
            }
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
