// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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

/** Video view holding a {@link TextureView} and a (non-decoding) {@link PLMediaPlayer}, forwarding its events. */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private TextureView textureView;
    private PLMediaPlayer player;
    private AVOptions avOptions;
    private boolean looping;
    private View coverView;
    private int displayAspectRatio;
    private final Map<String, String> metadata = new HashMap<String, String>();
    private PLOnInfoListener onInfoListener;
    private PLOnErrorListener onErrorListener;
    /**
     * Unlike the real view, this stub stores the completion, buffering and video size listeners
     * but never calls them.
     */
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
        textureView = new TextureView(context);
        addView(textureView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * The real view shows the cover until the first frame renders. This stub only stores it and
     * never shows or hides it.
     */
    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    /**
     * Unlike the real view, this stub only stores the ratio and never scales the texture to it.
     */
    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * This map is always empty in the stub, because nothing reads the stream; the real view
     * returns the stream's metadata.
     */
    public Map<String, String> getMetadata() {
        return new HashMap<String, String>(metadata);
    }

    public void setVideoPath(String path) {
        if (player == null) {
            player = new PLMediaPlayer(getContext(), avOptions);
            player.setLooping(looping);
            player.setOnInfoListener(new PLOnInfoListener() {
                @Override
                public void onInfo(int what, int extra) {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(what, extra);
                    }
                }
            });
            player.setOnErrorListener(new PLOnErrorListener() {
                @Override
                public boolean onError(int errorCode) {
                    return onErrorListener == null || onErrorListener.onError(errorCode);
                }
            });
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        }
        catch (IOException | IllegalArgumentException e) {
            // A path that cannot be opened is reported as error -2.
            if (onErrorListener != null) {
                onErrorListener.onError(-2);
            }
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
