// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import java.io.File;
import java.io.IOException;

public class PLMediaPlayer {
    private static final String TAG = "PLMediaPlayer";
    private static final int MEDIA_INFO_CONNECTED = 200;
    private static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;
    private static final int ERROR_CODE_OPEN_FAILED = -2;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_RELEASED = 7;
    private final AVOptions options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private int state = 0;
    private boolean startPending;
    private boolean renderingReported;
    private boolean looping;
    private PowerManager.WakeLock wakeLock;
    private PLOnInfoListener onInfoListener;
    private PLOnErrorListener onErrorListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        // Unlike the real player, this stub stores the options but never reads them, since it has
        // no decoder to apply them to.
        this.options = options != null ? options : new AVOptions();
    }

    /**
     * Looping is stored but has no effect here, because the stub never reaches the end of a stream
     * or reports completion.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setWakeMode(Context context, int mode) {
        this.releaseWakeLock();
        this.wakeLock = null;
        if (context == null || context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") != 0) {
            return;
        }
        PowerManager pm = (PowerManager)context.getSystemService("power");
        if (pm != null) {
            this.wakeLock = pm.newWakeLock(mode, TAG);
            this.wakeLock.setReferenceCounted(false);
        }
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        this.checkNotReleased();
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Empty data source.");
        }
        if (this.state == 3) {
            this.releaseWakeLock();
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        this.dataSource = path;
        this.state = 0;
        this.startPending = false;
        this.renderingReported = false;
    }

    /**
     * Preparing opens no stream in this stub. On a later main-loop turn it only checks that a bare
     * or file path is readable and treats any other scheme as openable. It then reports either
     * connected or error -2.
     */
    public void prepareAsync() {
        this.checkNotReleased();
        if (this.dataSource == null) {
            throw new IllegalStateException("No data source set.");
        }
        this.state = 1;
        final String source = this.dataSource;
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                if (PLMediaPlayer.this.state != 1 || !TextUtils.equals(source, PLMediaPlayer.this.dataSource)) {
                    return;
                }
                if (!PLMediaPlayer.canOpen(source)) {
                    PLMediaPlayer.this.state = 6;
                    PLMediaPlayer.this.startPending = false;
                    Log.w(PLMediaPlayer.TAG, "Cannot open " + source);
                    if (PLMediaPlayer.this.onErrorListener != null) {
                        PLMediaPlayer.this.onErrorListener.onError(-2);
                    }
                    return;
                }
                PLMediaPlayer.this.state = 2;
                PLMediaPlayer.this.renderingReported = false;
                if (PLMediaPlayer.this.onInfoListener != null) {
                    PLMediaPlayer.this.onInfoListener.onInfo(200, 0);
                }
                if (PLMediaPlayer.this.startPending) {
                    PLMediaPlayer.this.startPending = false;
                    PLMediaPlayer.this.performStart();
                }
            }
        });
    }

    public void start() {
        this.checkNotReleased();
        switch (this.state) {
            case 2: 
            case 3: 
            case 4: {
                this.performStart();
                break;
            }
            case 1: {
                this.startPending = true;
                break;
            }
            case 5: 
            case 6: {
                if (this.dataSource == null) break;
                this.startPending = true;
                this.prepareAsync();
                break;
            }
            default: {
                Log.w(TAG, "start() without a data source");
            }
        }
    }

    public void pause() {
        if (this.state == 3) {
            this.state = 4;
            this.releaseWakeLock();
        }
        this.startPending = false;
    }

    public void stop() {
        if (this.state == 7) {
            return;
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        if (this.state != 0) {
            this.state = 5;
        }
        this.startPending = false;
        this.renderingReported = false;
        this.releaseWakeLock();
    }

    public boolean isPlaying() {
        return this.state == 3;
    }

    public void release() {
        this.stop();
        this.state = 7;
        this.dataSource = null;
        this.onInfoListener = null;
        this.onErrorListener = null;
    }

    /**
     * The real player reports audio rendering start once sound is actually decoded. This stub
     * reports it on the first start after preparing and plays nothing.
     */
    private void performStart() {
        this.state = 3;
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
        if (!this.renderingReported) {
            this.renderingReported = true;
            if (this.onInfoListener != null) {
                this.onInfoListener.onInfo(10002, 0);
            }
        }
    }

    private void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    private void checkNotReleased() {
        if (this.state == 7) {
            throw new IllegalStateException("Player released.");
        }
    }

    private static boolean canOpen(String source) {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equalsIgnoreCase(scheme)) {
            String path = TextUtils.isEmpty(scheme) ? source : uri.getPath();
            return path != null && new File(path).canRead();
        }
        return true;
    }
}
