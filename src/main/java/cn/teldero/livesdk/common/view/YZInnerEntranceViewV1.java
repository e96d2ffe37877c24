/*
 * Shows a draggable floating launcher that is added straight to the window manager as an
 * application panel, with an entrance icon, a label, a notice line and an audio play control.
 * showLive adds the view and starts optional background audio, and hideLive or destroy removes it.
 * Touches are split between onInterceptTouchEvent, which decides when a move counts as a drag, and
 * onTouchEvent, which moves the window and, on release, flies it to the nearest side edge. After
 * an idle delay, EntranceHandler triggers performDuckOut, which slides the icon half off the edge,
 * shrinks it and fades it; resetFromDuckOut restores it. Audio uses a PLMediaPlayer shared through
 * YzAudioPlayerManager and the play state in Caches.get().audioPlayStatus, and changes are
 * reported through moduleBridge.
 */
package cn.teldero.livesdk.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.UiThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.livesdk.ILiveModuleBridge;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.config.Caches;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.view.IYZLiveModule;
import cn.teldero.livesdk.home.ILiveHomeRepo;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.home.view.controller.YzAudioPlayerManager;
import cn.teldero.livesdk.studio.model.StudioDetails;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

import java.lang.ref.WeakReference;

/**
 * The launcher implementation for live streaming
 */
public class YZInnerEntranceViewV1 extends RelativeLayout implements IYZLiveModule {

    /**
     * Message codes for EntranceHandler. SCHEDULE arms a delayed START, START runs the duck-out,
     * and CANCEL drops whatever is pending.
     */
    private static final int ACTION_DUCK_SCHEDULE = 0x140;
    private static final int ACTION_DUCK_START = 3;
    private static final int ACTION_DUCK_CANCEL = 0x15C;
    /**
     * Idle time in milliseconds before the entrance ducks, and the length of the duck slide
     * animation.
     */
    private static final int DURATION_BEFORE_DUCK = 5000;
    private static final int DURATION_ANIM_DUCK = 500;

    private static final String TAG = "YZInnerEntranceViewV1";
    /**
     * True only between showLive adding the view to the window manager and hideLive or destroy
     * removing it. update, resumeAudio, stopAudio's UI reset and duck scheduling all depend on it.
     */
    private boolean isShown = false;
    private LinearLayout playLayout;
    private ImageView playIcon;
    private TextView playStatus;
    private ImageView entranceImage;
    private ImageView entranceImageLabel;
    private ImageView entranceMusic;
    private ImageView entranceMusic1;
    private TextView entranceNotice;
    private Activity mContext;
    private String studioRoomStashed;
    private PLMediaPlayer mMediaPlayer;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
    private WindowManager.LayoutParams wmParams;
    private int[] locationIcon = new int[2];
    private int[] locationBulletin = new int[2];
    /**
     * Set when performDuckOut starts and cleared by resetFromDuckOut. While it is set, moves do
     * not drag the window, and an icon click restores the view instead of launching.
     */
    private boolean entranceDucked;
    private int moveTouchSlop;
    /**
     * Starts from the display-mode config. When the mode is 0, it is cleared on each finger down
     * and set again after the release that triggers the edge fly, so the fly runs once per
     * gesture.
     */
    private boolean disableDrag;
    /**
     * Both hold raw screen coordinates. The start point is used for the touch-slop test, and the
     * last point for the per-move increment applied to the window position.
     */
    private PointF startTouchPoint;
    private PointF lastTouchPoint;
    private ValueAnimator dragFlyAnim;
    /**
     * Only its y field is used. It holds the x of the last right-edge goal from translationFly,
     * and performDuckOut ducks on the right only when the window sits at or beyond that x.
     */
    private Point stickyLocation;
    private Point dragStartLocation;
    private String audioUrl;
    private String anchorUrl;
    private ObjectAnimator objectAnimator1;
    private ObjectAnimator objectAnimator2;
    /**
     * Left margins of the icon and label as inflated, captured before any duck changes them, so
     * resetFromDuckOut can put them back.
     */
    private int iconOffsetStart;
    private int labelOffsetStart;
    /**
     * Runs on the main looper and holds the view weakly, so delayed duck messages do not keep a
     * removed view alive.
     */
    private Handler handler = new EntranceHandler(this);
    private ILiveHomeRepo homeRepo;
    /**
     * The label's declared layout width and height. Ducking shrinks the label to 70% of these
     * values, and resetting restores them.
     */
    private Point labelSizeSpec;
    private ILiveModuleBridge moduleBridge;

    /**
     * The context must be an Activity, or the cast fails with a ClassCastException. mContext is
     * later used for the telephony and audio services.
     */
    public YZInnerEntranceViewV1(Context context) {
        super(context);
        mContext = (Activity) context;

        homeRepo = LiveHomeManagerImpl.instance().homeRepo();
        moveTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Any non-zero display mode turns dragging off. onInterceptTouchEvent rereads the same key
        // on each finger down.
        disableDrag = Config.get().valueInt("cn.teldero.sdk.live.LAUNCHER_DISPLAY_MODE") != 0 ;

        View rootView = ViewUtils.inflate(getContext(), "wml_entranceview", this);
        playLayout = (LinearLayout) ViewUtils.findViewById(rootView, "wml_play_layout");
        playIcon = (ImageView) ViewUtils.findViewById(rootView, "wml_play_icon");
        playStatus = (TextView) ViewUtils.findViewById(rootView, "wml_play_status");
        entranceImage = (ImageView) ViewUtils.findViewById(rootView, "wml_entrance_image");
        entranceImageLabel = (ImageView) ViewUtils.findViewById(rootView, "wml_entrance_label");
        entranceMusic = (ImageView) ViewUtils.findViewById(rootView, "wml_entrance_music");
        entranceMusic1 = (ImageView) ViewUtils.findViewById(rootView, "wml_entrance_music_1");
        entranceNotice = (TextView) ViewUtils.findViewById(rootView, "wml_entrance_notice");

        playLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performPlayClicked();
            }
        });

        entranceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFromIcon();
            }
        });

        // These margins are read before any ducking changes them, so they are the baseline that
        // resetFromDuckOut restores.
        iconOffsetStart = ((MarginLayoutParams) entranceImage.getLayoutParams()).leftMargin;
        labelOffsetStart = ((MarginLayoutParams) entranceImageLabel.getLayoutParams()).leftMargin;
        labelSizeSpec = new Point(
                entranceImageLabel.getLayoutParams().width,
                entranceImageLabel.getLayoutParams().height);

        // The window is a non-focusable panel, so key input stays with the app window below it.
        // Its height is fixed at 80dp, and it is centred vertically on the left edge. For example,
        // on a 1920px-high screen with 80dp equal to 240px, y = (1920 - 240) >> 1 = 840.
        Point dis = ScreenUtil.getScreenSize(context);
        int layoutHeight = (int) ScreenUtil.fromDip(context, 80);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.START | Gravity.TOP;  //  调整悬浮窗口至左上角
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = layoutHeight;
        wmParams.y = (dis.y - layoutHeight) >> 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the shared player and drops pending duck messages, so the handler never ducks a
        // detached view.
        stopAudio();

        if ( null != handler ) {
            handler.sendEmptyMessage(ACTION_DUCK_CANCEL);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw coordinates are used because the window itself moves during a drag, and
        // view-relative values would shift along with it.
        final float evx = ev.getRawX();
        final float evy = ev.getRawY();
        if (dragStartLocation == null) {
            dragStartLocation = new Point();
        }
        if (startTouchPoint == null) {
            startTouchPoint = new PointF();
        }
        if (lastTouchPoint == null) {
            lastTouchPoint = new PointF();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A non-zero display mode turns dragging off, also for a launcher built before the
                // mode was set, so moves are neither intercepted nor dragged.
                if (Config.get().valueInt("cn.teldero.sdk.live.LAUNCHER_DISPLAY_MODE") != 0)  {
                    disableDrag = true;
                    break;
                }

                disableDrag = false;
                // Only the first pointer (id 0) records the drag origin. Extra fingers do not
                // reset it.
                if (ev.getPointerId(ev.getActionIndex()) == 0) {
                    startTouchPoint.set(evx, evy);
                    lastTouchPoint.set(evx, evy);

                    int[] topLeft = new int[2];
                    getLocationInWindow(topLeft);
                    dragStartLocation.set(topLeft[0], topLeft[1]);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Every finger lift restarts the idle countdown toward ducking.
                scheduleDuckOut();
                break;

            case MotionEvent.ACTION_MOVE:
                if (disableDrag) break;
                float movedx = Math.abs(evx - startTouchPoint.x);
                float movedy = Math.abs(evy - startTouchPoint.y);
                // Once movement passes the touch slop on either axis, the gesture is taken from
                // the children, so the icon and play control no longer receive the click. For
                // example, with a slop of 24px, a move of (10, 30) is intercepted. A move also
                // restores a ducked entrance first.
                boolean result = movedx >= moveTouchSlop || movedy >= moveTouchSlop;
                if (entranceDucked) {
                    resetFromDuckOut();
                }
                return result;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float evx = event.getRawX();
        final float evy = event.getRawY();
        boolean consumed = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // fall through.
            case MotionEvent.ACTION_POINTER_UP:
                // Flies to an edge once per gesture. Setting disableDrag stops later lifts in the
                // same gesture from starting another fly, and also stops further moves from
                // dragging.
                if ( !disableDrag && !entranceDucked && event.getPointerId(event.getActionIndex()) == 0) {
                    disableDrag = true;
                    translationFly();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if ( !disableDrag && !entranceDucked ) {
                    // The delta is taken from the last point rather than the start, so wmParams.x
                    // and y build up the drag one increment at a time.
                    int dx = (int) (evx - lastTouchPoint.x);
                    int dy = (int) (evy - lastTouchPoint.y);
                    wmParams.x += dx;
                    wmParams.y += dy;
                    lastTouchPoint.set(evx, evy);
                    consumed = true;

                    WindowManager wm = (WindowManager) getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    if ( null != wm ) {
                        wm.updateViewLayout(YZInnerEntranceViewV1.this, wmParams);
                    }
                }
                break;

            default:
                /* Stub. action not handled */
                break;
        }
        // Drag moves are reported as consumed. All other events fall back to the default
        // RelativeLayout handling.
        return consumed || super.onTouchEvent(event);
    }

    @Override
    public void injectModuleBridge(ILiveModuleBridge bridge) {
        moduleBridge = bridge;
    }

    @Override
    public void resume() {
        // Statuses 2 and 4 are treated as paused by the user. Any other status resumes, but
        // resumeAudio still needs the view shown and a stored audio URL.
        int audioStat = Caches.get().audioPlayStatus;
        // 只要不是暂停播放，就可以播放
        boolean isPlay = audioStat != 4 && audioStat != 2;
        resumeAudio(isPlay);
    }

    @Override
    public void stop() {
        // stop streaming and audio replay
        ViewUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        YZInnerEntranceViewV1.this.stopAudio();
                        if ( null != YZInnerEntranceViewV1.this.handler ) {
                            YZInnerEntranceViewV1.this.handler.sendEmptyMessage(ACTION_DUCK_CANCEL);
                        }
                    }
                });
    }

    @Override
    public void close() {
        destroy();
    }

    @Override
    public boolean isVisibleToUser() {
        // Requires both the window-manager flag and View.isShown, which is true only when the view
        // and all its ancestors are visible.
        return isShown && isShown();
    }

    public void resumeAudio(boolean isAudioPlay) {
        if ( !isShown ) {
            return;
        }

        if ( isAudioPlay && !TextUtils.isEmpty(audioUrl)) {
            startAudio(audioUrl);
        }
    }

    public void setAnnouncement(String content) {
        // The value is computed on the caller's thread, and the view is changed on the UI thread.
        // An empty value hides the notice and clears its text.
        final String value = StringUtils.value(content);
        ViewUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(value)) {
                            entranceNotice.setVisibility(VISIBLE);
                            entranceNotice.setText(value);
                        }else{
                            entranceNotice.setVisibility(GONE);
                            entranceNotice.setText("");
                        }
                    }
                });
    }

    /**
     * move window to the position of x and y
     * @param x avalible x position of the movewindow
     * @param y avalible y position of the movewindow
     */
    @UiThread
    public void update(int x, int y) {
        // Clamps the position to the screen. Negatives become 0, and the upper bound is the screen
        // size minus the layout size. For example, y = 5000 on a 1920px screen with a 240px window
        // gives 1680.
        if ( x < 0 ) {
            x = 0;
        }
        if ( y < 0 ) {
            y = 0;
        }

        if (getContext() != null) {
            Point pt = ScreenUtil.getScreenSize(getContext());
            wmParams.x = Math.min(x, pt.x - Math.max(wmParams.width, getWidth()));
            wmParams.y = Math.min(y, pt.y - wmParams.height);
        } else {
            wmParams.x = x;
            wmParams.y = y;
        }

        // updateViewLayout only works for a view the window manager currently holds, so it is
        // skipped while hidden.
        if (isShown) {  // 刷新
            WindowManager wm = (WindowManager) (getContext()
                    .getSystemService(Context.WINDOW_SERVICE));
            if (wm != null) {
                wm.updateViewLayout(this, wmParams);
            }
        }

        // Reinstalls the same click handlers that the constructor sets.
        if (null != playLayout) {
            playLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    performPlayClicked();
                }
            });
        }

        if (null != entranceImage) {
            entranceImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchFromIcon();
                }
            });
        }
    }

    /**
     * hide the live
     */
    @UiThread
    public void hideLive() {
        // stopAudio runs before isShown is cleared, because its label reset happens only while
        // shown. It also re-arms the duck timer, which the CANCEL message below then drops.
        if (isShown) {
            stopAudio();

            isShown = false;

            if ( null != handler ) {
                handler.sendEmptyMessage(ACTION_DUCK_CANCEL);
            }

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeView(this);
            }
        }
        // The hidden state is always reported, even if the view was already hidden. moduleBridge
        // must be injected before this runs.
        Bundle extra = new Bundle();
        extra.putString("cn.teldero.sdk.live.NOTIFICATION_ACTION",
                "cn.teldero.sdk.live.NOTIFICATION_LAUNCHER_VISIBILITY");
        extra.putInt("cn.teldero.sdk.live.STATE_LAUNCHER_VISIBLE", 0);
        moduleBridge.sendMessage(909, extra);
    }

    /**
     * show this view
     * @param audioUrl
     * @param anchorUrl
     */
    @UiThread
    public void showLive(String audioUrl, String anchorUrl){
        // Does nothing if already shown. An empty audio URL stops playback and hides the play
        // control but keeps any URL stored earlier. Playback then starts unless the status is 2 or
        // no URL has ever been stored.
        if (!isShown) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) wm.addView(this, wmParams);

            isShown = true;

            if (!TextUtils.isEmpty(audioUrl)) {
                this.audioUrl = audioUrl;
            } else {
                stopAudio();
                if (playLayout.getVisibility() == View.VISIBLE) {
                    playLayout.setVisibility(GONE);
                }
            }

            if (!TextUtils.isEmpty(anchorUrl)) {
                this.anchorUrl = anchorUrl;
            } else if (entranceDucked) {
            }

            if (Caches.get().audioPlayStatus != 2 &&
                    !TextUtils.isEmpty(this.audioUrl) ) {
                startAudio(this.audioUrl);
            }

            // Starts the idle countdown. scheduleDuckOut itself skips this while audio is playing.
            scheduleDuckOut();
        }
    }

    /**
     * destroy
     */
    public void destroy() {
        // The removal is posted, but isShown is cleared right away. So the posted stopAudio
        // releases the player, abandons focus, reports state, cancels the note animators and
        // removes the call listener; it skips the label reset.
        if (isShown) {
            ViewUtils.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                            if (wm != null) {
                                wm.removeViewImmediate(YZInnerEntranceViewV1.this);
                            }

                            stopAudio();
                        }
                    });

            isShown = false;
        }
    }

    public void startAudio(final String audioPath) {
        Logger.d(TAG, "startAudio: " + audioPath);

        // With no path, any note animation is stopped and the play control is hidden. No player is
        // created.
        if ( TextUtils.isEmpty(audioPath) ) {
            if ( null != objectAnimator1 && objectAnimator1.isRunning() ) {
                objectAnimator1.cancel();
            }

            if ( null != objectAnimator2 && objectAnimator2.isRunning() ) {
                objectAnimator2.cancel();
            }

            if ( playLayout.getVisibility() == View.VISIBLE ) {
                playLayout.setVisibility(View.GONE);
            }
            return;
        }

        // Live media audio player
        if (YzAudioPlayerManager.instance().getMediaPlayer() == null) {
            AVOptions options = new AVOptions();
            options.setInteger("timeout", 10000);
            // 1 -> hw codec enable, 0 -> disable
            options.setInteger("mediacodec", 0);
            mMediaPlayer = new PLMediaPlayer(getContext(), options);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnErrorListener(new PLOnErrorListener() {
                @Override
                public boolean onError(int errorCode) {
                    // Codes -3 and -2 are logged as the IO and open-failure errors and hide the
                    // play control. Only -3 returns false.
                    switch (errorCode) {
                        case -3:
                            playLayout.setVisibility(View.GONE);
                            Logger.e("PLMediaPlayer.ERROR_CODE_IO_ERROR");
                            return false;
                        case -2:
                            playLayout.setVisibility(View.GONE);
                            Logger.e("PLMediaPlayer.ERROR_CODE_OPEN_FAILED");
                            return true;
                        default:
                            return true;
                    }
                }
            });
            mMediaPlayer.setOnInfoListener(new PLOnInfoListener() {
                @Override
                public void onInfo(int what, int extra) {
                    switch (what) {
                        // On this info code, the play control is shown, its label switches to the
                        // pause text, the note animation starts, and the playing state is reported
                        // again.
                        case 10002:
                            if (playLayout.getVisibility() == View.GONE) {
                                playLayout.setVisibility(View.VISIBLE);
                            }
                            playStatus.setText("暂停播放");
                            playMusicAnimation();
                            syncAudioPlayingStat(YzAudioPlayerManager.instance().isAudioPlaying());
                            break;
                        default:
                            break;
                    }
                }
            });
            // A partial wake lock keeps the CPU running for audio while the screen is off.
            mMediaPlayer.setWakeMode(getContext(), PowerManager.PARTIAL_WAKE_LOCK);

            YzAudioPlayerManager.instance().setMediaPlayer(mMediaPlayer);
        } else {
            mMediaPlayer = YzAudioPlayerManager.instance().getMediaPlayer();
        }

        final String finalAudioUrl = audioPath;
        // Setting the source, preparing and starting all happen on the UI thread. start is called
        // right after prepareAsync, not from a prepared callback. Failures are only printed, and
        // phone-listener setup still runs.
        ViewUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMediaPlayer.setDataSource(finalAudioUrl);
                            mMediaPlayer.prepareAsync();
                            performStartPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        if (mTelephonyManager == null) {
                            return;
                        }

                        // The listener is registered once per playback session. Going off-hook
                        // pauses the shared player, and going idle calls start on it whenever one
                        // exists.
                        if (mPhoneStateListener == null) {
                            mPhoneStateListener = new PhoneStateListener() {
                                @Override
                                public void onCallStateChanged(int state, String incomingNumber) {
                                    super.onCallStateChanged(state, incomingNumber);
                                    switch (state) {
                                        case TelephonyManager.CALL_STATE_OFFHOOK:
                                            if (YzAudioPlayerManager.instance().getMediaPlayer() != null && YzAudioPlayerManager.instance().getMediaPlayer().isPlaying()) {
                                                YzAudioPlayerManager.instance().getMediaPlayer().pause();
                                            }
                                            break;
                                        case TelephonyManager.CALL_STATE_IDLE:
                                            if (YzAudioPlayerManager.instance().getMediaPlayer() != null) {
                                                YzAudioPlayerManager.instance().getMediaPlayer().start();
                                            }
                                            break;
                                    }
                                }
                            };

                            try {
                                // Registration failures are only printed, so playback continues
                                // without call handling.
                                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // This report runs before the asynchronous prepare finishes, so it can be false. The info
        // listener reports again once playback begins.
        syncAudioPlayingStat(YzAudioPlayerManager.instance().isAudioPlaying());
    }

    /**
     * A non-empty room makes the next icon click fetch studio details instead of sending the plain
     * open message.
     */
    public void recordStudioRoom(String studioRoom) {
        studioRoomStashed = studioRoom;
    }

    @UiThread
    private void stopAudio() {
        // Releasing the player, abandoning focus and reporting state happen even when hidden.
        // abandonAudioFocus(null) pairs with the null-listener request in performStartPlayer.
        YzAudioPlayerManager.instance().releaseAudioPlayer();

        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
        syncAudioPlayingStat(YzAudioPlayerManager.instance().isAudioPlaying());

        if ( isShown ) {
            playStatus.setText("播放音频");
            entranceMusic1.setVisibility(GONE);
            entranceMusic.setVisibility(GONE);
        }
        if ( null != objectAnimator1 ) {
            objectAnimator1.cancel();
        }
        if ( null != objectAnimator2 ) {
            objectAnimator2.cancel();
        }

        // Unregisters the call listener, so a later idle call state cannot restart the released
        // player. Clearing both fields lets the next startAudio register again.
        if ( null != mTelephonyManager && null != mPhoneStateListener ) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            mPhoneStateListener = null;
        }

        // Once audio stops, the entrance is allowed to duck again after the idle delay.
        scheduleDuckOut();
    }

    /**
     * Toggles playback from the player's live state and records 2 after a user stop or 3 before a
     * start. Nothing happens until an earlier startAudio has created or fetched a player.
     */
    private void performPlayClicked() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                stopAudio();
                Caches.get().audioPlayStatus = 2;
                Logger.d(TAG, "stop url: " + audioUrl);
            } else {
                Caches.get().audioPlayStatus = 3;
                startAudio(audioUrl);
            }
        }
    }

    /**
     * Sends message 909 with the audio-playing action and a 1 or 0 flag. It is a no-op before a
     * bridge is injected.
     */
    private void syncAudioPlayingStat(boolean playing) {
        if ( null != moduleBridge ) {
            Bundle extra = new Bundle();
            extra.putString("cn.teldero.sdk.live.NOTIFICATION_ACTION",
                    "cn.teldero.sdk.live.NOTIFICATION_LAUNCHER_AUDIO_PLAYING");
            extra.putInt("cn.teldero.sdk.live.STATE_LAUNCHER_PLAYING", playing ? 1: 0);
            moduleBridge.sendMessage(909, extra);
        }
    }

    private void playMusicAnimation() {
        entranceMusic1.setVisibility(VISIBLE);
        entranceMusic.setVisibility(VISIBLE);

         // Both note images share these holders. Over 2.5 seconds, each shrinks to nothing, fades
         // out and drifts 180px to the right, then restarts forever.
         PropertyValuesHolder
                 scaleXProperty = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
         PropertyValuesHolder
                 scaleYProperty = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
         PropertyValuesHolder alphaProperty = PropertyValuesHolder.ofFloat("alpha", 1, 0);
         PropertyValuesHolder xProperty = PropertyValuesHolder.ofFloat("translationX", 0, 180);
        try{
            if( objectAnimator1 == null){
                objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(entranceMusic, scaleXProperty, scaleYProperty, alphaProperty, xProperty);
                objectAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimator1.setDuration(2500);
                objectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
                objectAnimator1.setRepeatMode(ObjectAnimator.RESTART);
            }

            if( objectAnimator2 == null) {
                objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(entranceMusic1, scaleXProperty, scaleYProperty, alphaProperty, xProperty);
                objectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimator2.setDuration(2500);
                objectAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
                objectAnimator2.setRepeatMode(ObjectAnimator.RESTART);
            }
        } catch (Exception e) {
            // Ignore
        }
        // Already-running animators are left alone, so repeated info callbacks do not restart the
        // loop.
        if ( !objectAnimator1.isRunning() ) {
            objectAnimator1.start();
        }
        if ( !objectAnimator2.isRunning() ) {
            objectAnimator2.start();
        }
    }

    @UiThread
    private void launchFromIcon() {
        // A click on a ducked icon only restores it. Without a stashed room, the view hides,
        // message 32 is sent and the open time is recorded. With one, the studio details are
        // fetched first.
        if ( entranceDucked ) {
            resetFromDuckOut();
            return;
        }

        /* Launch player */
        if ( TextUtils.isEmpty(studioRoomStashed)) {
            hideLive();
            moduleBridge.sendMessage(32, null);
            Caches.get().timeOpenLive = System.currentTimeMillis();
        } else {
            // The icon stays disabled until the request finishes, which blocks repeated taps from
            // firing duplicate requests.
            entranceImage.setEnabled(false);
            homeRepo.getLiveInfo(studioRoomStashed, new HttpHelper.HttpCallbackAdapter<StudioDetails>() {
                @Override
                protected YZLiveHttpParser<StudioDetails> provideContentParser() {
                    return new YZLiveHttpParser<StudioDetails>() {
                        @Override
                        public BaseResp<StudioDetails> parse(String response) {
                            // The anonymous TypeReference keeps the full generic type, so the JSON
                            // becomes BaseResp<StudioDetails> and not a raw map.
                            return JsonUtils.parseObject(response, new TypeReference<BaseResp<StudioDetails>>() {}.getType());
                        }
                    };
                }

                @Override
                public void onSucceed(StudioDetails result) {
                    if ( null != moduleBridge ) {
                        hideLive();

                        final Bundle extra = new Bundle();
                        extra.putParcelable("studio", result);
                        // Success hands the parsed details to the bridge under the "studio" key
                        // with message 570. It is skipped when no bridge is injected.
                        moduleBridge.sendMessage(570, extra);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // The re-enable is posted so it runs on the view's UI thread, whatever thread
                    // the callback uses.
                    YZInnerEntranceViewV1.this.post(new Runnable() {
                        @Override
                        public void run() {
                            entranceImage.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onFailure(String message, Exception e) {
                    super.onFailure(message, e);
                    // A failed lookup drops the stashed room and falls back to the same path as
                    // having no room.
                    studioRoomStashed = "";
                    hideLive();
                    moduleBridge.sendMessage(32, null);
                    Caches.get().timeOpenLive = System.currentTimeMillis();
                }
            });
        }
    }

    private void performStartPlayer() {
        if ( null != mMediaPlayer ) {
            // Takes full music-stream focus before starting, and stopAudio abandons it.
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            mMediaPlayer.start();
        }
    }

    /**
     * Chooses the nearer side edge by comparing x with half the free width. For example, with a
     * 1080px screen and a 200px view, the threshold is 440: x = 500 goes to 880, and x = 300 goes
     * to 0.
     */
    private void translationFly() {

        Point screenSize = ScreenUtil.getScreenSize(this.getContext());
        int goalX = -1;
        int iX = wmParams.x;
        int width = this.getWidth();
        // goalX stays -1 only when neither test holds. In that case the window is not animated and
        // only the duck timer is re-armed.
        if (iX > 0 || iX < screenSize.x - width) {
            goalX = iX < (screenSize.x - width) / 2f ? 0 : screenSize.x - width;
        }

        if (goalX >= 0) {
            if (stickyLocation == null) {
                stickyLocation = new Point(0, 0);
            }
            // Only right-edge goals update the stored x. A left goal of 0 leaves the earlier
            // value.
            stickyLocation.y = goalX > 0 ? goalX : stickyLocation.y;

            dragFlyAnim = ValueAnimator.ofInt(iX, goalX);
            dragFlyAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            dragFlyAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The duck countdown starts only after the window has settled at the edge.
                    scheduleDuckOut();
                }
            });
            dragFlyAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    WindowManager wm = (WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE));
                    if (wmParams != null && wm != null) {
                        wmParams.x = value;
                        wm.updateViewLayout(YZInnerEntranceViewV1.this, wmParams);
                    }
                }
            });

            // Uses 200ms when within a quarter screen of either edge, else 300ms. For example, on
            // a 1080px screen, x = 100 gives 200ms and x = 500 gives 300ms.
            long duration = iX < (screenSize.x / 4f)
                    || screenSize.x - iX < (screenSize.x / 4f) ? 200 : 300;
            dragFlyAnim.setDuration(duration).start();
        } else {
            scheduleDuckOut();
        }
    }

    private void scheduleDuckOut() {
        // Each call restarts the countdown, because the handler replaces any pending START. It is
        // skipped while hidden or playing audio.
        if ( !isShown || isPlayAudio() || null == wmParams ) return;

        if ( null != handler ) {
            handler.sendEmptyMessage(ACTION_DUCK_SCHEDULE);
        }
    }

    private void performDuckOut() {
        // The conditions are checked again because the state may have changed during the delay.
        if ( !isShown || isPlayAudio() || null == wmParams || null == entranceImage ) return;

        final int curLocHoriz = wmParams.x;
        final boolean toStart = curLocHoriz == 0;
        final Context context = this.getContext();
        entranceImage.getLocationOnScreen(locationIcon);
        entranceNotice.getLocationOnScreen(locationBulletin);

        // The right-side duck target leaves half of the wider of the icon and notice on screen.
        final int stickEnd = ScreenUtil.getScreenSize(context).x
                - Math.max(entranceImage.getWidth(), entranceNotice.getWidth()) / 2;
        // A window away from the left edge ducks only when it sits at or past the last right-edge
        // goal, so a window left mid-screen never ducks.
        if (curLocHoriz > 0 && ( stickyLocation == null || curLocHoriz < stickyLocation.y ) ) {
            return;
        }

        final WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        if ( null == wm ) return;

        // Ok, start to duck
        entranceDucked = true;
        // On the left, the slide moves back by the icon's left margin plus half its width. For
        // example, a 20px margin and a 160px icon give -100. On the right, it is the gap to
        // stickEnd: screen 1080, x 880, widths 160 and 300 give 930 - 880 = 50.
        final int duckLength
                = toStart ? -((MarginLayoutParams) entranceImage.getLayoutParams()).leftMargin - entranceImage.getWidth() / 2
                : stickEnd - curLocHoriz;
        ValueAnimator alphaAnimator = ValueAnimator
                .ofInt(0, duckLength).setDuration(DURATION_ANIM_DUCK);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewUtils.visible(entranceNotice, false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, the window's own x and the margins take over the animated
                // translation, so translationX resets to 0. The label is then kept at 70% of its
                // size with the small drawable.
                final int iconWidth = null == entranceImage ? 0 : entranceImage.getWidth() / 2;
                final int labelWidth = null == entranceImageLabel
                        ? 0 : (int)(labelSizeSpec.x * 0.7f);

                if (!toStart && null != wmParams) {
                    wmParams.x = ScreenUtil.getScreenSize(context).x - Math.max(iconWidth, labelWidth);
                    wm.updateViewLayout(YZInnerEntranceViewV1.this, wmParams);
                }
                setTranslationX(0);

                if (null != entranceNotice) {
                    entranceNotice.setVisibility(GONE);
                }
                if (null != entranceImage) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) entranceImage.getLayoutParams();
                    if (toStart) {
                        layoutParams.leftMargin = iconOffsetStart + duckLength;
                    } else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = -iconWidth;
                    }
                }

                if ( null != entranceImageLabel ) {
                    ViewGroup.LayoutParams labelParam = entranceImageLabel.getLayoutParams();
                    labelParam.width = labelWidth;
                    labelParam.height = (int) (labelSizeSpec.y * 0.7f);

                    ((MarginLayoutParams)labelParam).leftMargin = 0;
                    entranceImageLabel.setScaleX(1.0f);
                    entranceImageLabel.setScaleY(1.0f);
                    entranceImageLabel.setImageResource(ResUtil.getDrawableId(context, "wml_live_entrance_live_small"));
                    entranceImageLabel.requestLayout();
                }
            }
        });

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (wmParams != null) {
                    int value = (int) animation.getAnimatedValue();
                    float fraction = animation.getAnimatedFraction();

                    // The whole view slides by the animated value. On the right it also gives back
                    // the icon margin over time. At fraction 0.5, the rotation is about ±22.5°,
                    // the label zoom 0.85 and the window alpha 0.75.
                    setTranslationX(value - (toStart ? 0 : (iconOffsetStart * fraction)));

                    if (null != entranceImage) {
                        entranceImage.setRotation((toStart ? 45 : -45) * fraction);
                    }

                    if ( null != entranceImageLabel ) {
                        float newZoom = 0.7f + (1 - fraction) * 0.3f;
                        entranceImageLabel.setScaleX(newZoom);
                        entranceImageLabel.setScaleY(newZoom);
                    }

                    wmParams.alpha = 1 - fraction / 2;
                    wm.updateViewLayout(YZInnerEntranceViewV1.this, wmParams);
                }
            }
        });
        alphaAnimator.start();
    }

    @UiThread
    private void resetFromDuckOut() {
        // Restores the margins, label size and drawable, the notice and full opacity. The window x
        // set by the duck is kept, and the flag is cleared only when the window manager is
        // available.
        if ( entranceDucked ) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if ( null != wm ) {
                if ( null != entranceImage ) {
                    MarginLayoutParams marginParam
                            = (MarginLayoutParams) entranceImage.getLayoutParams();
                    marginParam.leftMargin = iconOffsetStart;
                    marginParam.rightMargin = 0;
                }

                if ( null != entranceImageLabel ) {
                    ViewGroup.LayoutParams labelParam = entranceImageLabel.getLayoutParams();
                    labelParam.width = labelSizeSpec.x;
                    labelParam.height = labelSizeSpec.y;

                    ((MarginLayoutParams)labelParam).leftMargin = labelOffsetStart;
                    entranceImageLabel.setImageResource(ResUtil.getDrawableId(getContext(), "wml_live_entrance_live"));
                    entranceImageLabel.requestLayout();
                }

                if ( null != entranceNotice ) {
                    ViewUtils.visible(entranceNotice, true);
                    entranceNotice.requestLayout();
                }

                wmParams.alpha = 1;
                wm.updateViewLayout(this, wmParams);

                entranceDucked = false;
            }
        }
    }

    /**
     * Playing means the play icon is actually on screen and the status is neither 2 nor 4. When
     * the play control is GONE, the icon is not shown, so this is false.
     */
    private boolean isPlayAudio() {
        final int audioPlayStatus = Caches.get().audioPlayStatus;
        return null != playIcon && playIcon.isShown()
                && audioPlayStatus != 2
                && audioPlayStatus != 4;
    }

    /**
     * Debounces ducking. SCHEDULE replaces any pending START with one 5000ms later, so calls at 0s
     * and 3s duck at 8s. START ducks, then falls through to clear anything queued meanwhile.
     */
    private static class EntranceHandler extends Handler {
        private WeakReference<YZInnerEntranceViewV1> viewRef;
        EntranceHandler(YZInnerEntranceViewV1 view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view may already be collected, and only START needs it.
            YZInnerEntranceViewV1 view = viewRef.get();
            switch (msg.what) {
                case ACTION_DUCK_SCHEDULE:
                    removeMessages(ACTION_DUCK_START);
                    sendEmptyMessageDelayed(ACTION_DUCK_START, DURATION_BEFORE_DUCK);
                    break;
                case ACTION_DUCK_START:
                    if ( null != view ) {
                        view.performDuckOut();
                    }
                    // fall through.
                case ACTION_DUCK_CANCEL:
                    removeMessages(ACTION_DUCK_SCHEDULE);
                    removeMessages(ACTION_DUCK_START);
                    break;
            }
        }
    }

}
