/*
 * Shows a live or recorded video stream inside a framed panel that can be dragged, scaled and kept
 * clear of the studio toolbars. The constructor runs init, which fills displayLimit from the
 * default aspect. Inflation then runs initContent, which finds the stream surface and reads its
 * margins into frameSpec; onMeasure and onSizeChanged depend on both values. A studio observer or
 * the owner calls config and then prepare, which records curPlayback and starts LivePlayerHolder
 * on the UI thread. Player callbacks feed the real video aspect back into updateSpecAspect and the
 * panel size, hide the cover once video renders, and record a fallback stream that a later error
 * replays.
 */
package cn.teldero.livesdk.studio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.DeviceUtils;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.media.LivePlayerHolder;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.home.view.AllLivePage;
import cn.teldero.livesdk.studio.ILiveStudioLand;
import cn.teldero.livesdk.studio.model.StudioWrapper;
import cn.teldero.livesdk.studio.util.StudioObserver;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Map;

public class LiveVideoPanel extends FrameLayout implements IStudioObserver, View.OnClickListener {

    private static final String TAG = "LiveVideoPanel";
    /**
     * When true, initContent passes log-level 0 to the player options; otherwise it passes 5.
     */
    private static final boolean VIDEO_PLAYER_LOG_ENABLE = false;

    /**
     * Width divided by height for the panel before any video size is known; init sets this static
     * field to 0.6 when the orientation config is portrait, so later instances keep that value
     * too.
     */
    private static float ASPECT_VIDEO_DEFAULT = 1.7f;
    /**
     * Part of the panel, in dp, that dragging must leave on screen; it is also the margin used
     * when the toolbars are hidden again.
     */
    private static final int VIDEO_PANEL_RESIDUE_SIZE_IN_DP = 32;
    private StudioObserver studioObserver;
    private int colorStroke;
    /**
     * Frame width in pixels from the styled attributes (5dp on failure); onSizeChanged insets the
     * cover by this amount on every side.
     */
    private int frameStroke;

    private LivePlayerHolder playerHolder;
    private PLVideoTextureView mStreamSurface;
    /**
     * URL last handed to the player; prepare and the studio observer skip a URL equal to it, and
     * resume, onClick and the play button restart it.
     */
    private String curPlayback;
    /**
     * Set by config to true only for status 2; while false, prepare and resume do nothing.
     */
    private boolean playbackEnable = true;
    /**
     * Last connected stream, replayed when the playback fails.
     */
    private String streamFallback = "";
    /**
     * Gap between the panel's right and bottom edges and its parent's, captured on the first scale
     * call and reused by later calls.
     */
    private Point endOffset;
    /**
     * Never reassigned in this class, so updateSpecAspect always swaps a portrait screen size to
     * landscape.
     */
    private int orientation = 0;
    /**
     * Distance in pixels a pointer must travel before onInterceptTouchEvent takes the gesture for
     * dragging.
     */
    private int moveTouchSlop;
    //touch point of the last down event
    private PointF dragTouchPoint;
    //stops dragging once the first pointer is lifted
    private boolean disableTrans;
    /**
     * Raw coordinates of the previous touch event; each move translates the panel by the
     * difference from them.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Size chosen in the last onMeasure, frame margins included; onVideoSizeChanged fits the video
     * into this box.
     */
    private int widthOriginal;
    private int heightOriginal;
    //margins of the video surface inside the panel frame
    private RectF frameSpec;
    //maximum display size of the panel
    private PointF displayLimit;
    /**
     * Width over height of the video area; zero until updateSpecAspect first accepts a positive
     * value.
     */
    private float videoAspect;
    /**
     * Scale last passed to the animator, kept in (0, 1]; drag limits multiply the panel size by
     * it.
     */
    private float scaleRatio;
    /**
     * Scale animation currently running, or null once it ends.
     */
    private ObjectAnimator scaleAnimator;
    private LiveVideoListener liveVideoListener;
    /**
     * Tracks window attachment for isAttachedToWindow on older platform versions.
     */
    private boolean attachedToWindow;
    private ImageView mStrokeMask;
    private ImageView mPlaybackCoverImage;
    private ImageView mPlayControlBtn;
    private String playbackCover;
    private boolean mIsShowNavigationAndTools = true;
    private AVOptions avOptions;

    public LiveVideoPanel(Context context) {
        this(context, null);
    }

    public LiveVideoPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveVideoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Chooses a width from the spec and displayLimit, derives the height from videoAspect, then
     * recomputes the width from the final height. Example: frame margins summing to 10 on each
     * axis, aspect 1.7, width EXACTLY 700, height AT_MOST 400 and displayLimit (1000, 600): width
     * 700, inner height 690/1.7 = 405.9, target 415.9, capped to 400, inner 390, width 390*1.7+10
     * = 673.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float spaceHoriz = frameSpec.left + frameSpec.right;
        float spaceVertical = frameSpec.top + frameSpec.bottom;

        int specW = MeasureSpec.getMode(widthMeasureSpec);
        int specH = MeasureSpec.getMode(heightMeasureSpec);

        ScreenUtil.getScreenSize(getContext());
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        Logger.d(TAG, String.format(Locale.CHINA,
                "===> onMeasure: spec size<%d, %d>, spec mode<%d, %d>, space<%s, %s>",
                sizeW, sizeH, specW, specH, spaceHoriz, spaceVertical));
        switch (specW) {
            case MeasureSpec.UNSPECIFIED: {
                widthOriginal = (int) displayLimit.x;
                break;
            }
            case MeasureSpec.EXACTLY: {
                widthOriginal = (int) Math.min(displayLimit.x, sizeW);
                break;
            }
            default:
            case MeasureSpec.AT_MOST: {
                if (sizeW <= 0) {
                    widthOriginal = (int) displayLimit.x;
                } else {
                    widthOriginal = (int) Math.min(displayLimit.x, sizeW);
                }
                break;
            }
        }
        // Inner width over the aspect gives the inner height; the frame space is added back and
        // the total is capped by displayLimit.y.
        float innerHeight = (widthOriginal - spaceHoriz) / videoAspect;
        float heightTarget = Math.min(innerHeight + spaceVertical, displayLimit.y);
        float heightTmp = heightTarget;
        // AT_MOST can only lower the target height, while EXACTLY and UNSPECIFIED take any
        // positive spec height, even one taller than the target.
        switch (specH) {
            case MeasureSpec.AT_MOST: {
                if (sizeH > 0) {
                    heightTmp = Math.min(sizeH, heightTarget);
                }
                break;
            }
            case MeasureSpec.EXACTLY: {
                if (sizeH > 0) {
                    heightTmp = sizeH;
                }
                break;
            }
            default:
            case MeasureSpec.UNSPECIFIED: {
                if (sizeH > 0) {
                    heightTmp = sizeH;
                }
                break;
            }
        }
        // The width follows the final height so the inner area keeps videoAspect; a height taller
        // than heightTarget therefore widens the panel past the width chosen above.
        heightTmp -= spaceVertical;
        widthOriginal = (int) (heightTmp * videoAspect + spaceHoriz);
        heightOriginal = (int) (heightTmp + spaceVertical);
        Logger.d(TAG, String.format(Locale.CHINA,
                "<=== onMeasure: actual size<%d, %d>", widthOriginal, heightOriginal));
        setMeasuredDimension(widthOriginal, heightOriginal);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.d(TAG, "Finish inflate and init content");
        // initContent must wait for inflation, because it looks up the stream surface among the
        // inflated children.
        initContent(getContext());
        // Added last so the mask sits above the surface and cover and receives the clicks that
        // toggle the toolbar; the tag check keeps a second mask out when the layout already holds
        // one.
        if (findViewWithTag("live_video_mask") == null) {
            addView(mStrokeMask);
            mStrokeMask.setOnClickListener(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(TAG, String.format("onSizeChanged: [ %s, %s ] => [ %s, %s ]", oldw, oldh, w, h));
        // The cover is inset by frameStroke on each side, while the texture below is inset by the
        // surface's own margins in frameSpec.
        if (mPlaybackCoverImage != null) {
            int margins = frameStroke * 2;
            ViewGroup.LayoutParams attr = mPlaybackCoverImage.getLayoutParams();
            attr.width = w - margins;
            attr.height = h - margins;
            mPlaybackCoverImage.requestLayout();
        }
        if (mStreamSurface != null && mStreamSurface.getTextureView() != null) {
            TextureView textureView = mStreamSurface.getTextureView();
            textureView.getLayoutParams().width = (int) (w - frameSpec.left - frameSpec.right);
            textureView.getLayoutParams().height = (int) (h - frameSpec.top - frameSpec.bottom);
            textureView.requestLayout();
        }
        if (mStrokeMask != null) {
            mStrokeMask.getLayoutParams().width = w;
            mStrokeMask.getLayoutParams().height = h;
            mStrokeMask.requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        // Releases the player whenever the panel leaves the window.
        playerHolder.recycle();
    }

    @Override
    public boolean isAttachedToWindow() {
        // When DeviceUtils.fitSysVersion accepts KITKAT the framework answer is used; otherwise
        // the flag kept by the attach and detach callbacks.
        if (DeviceUtils.fitSysVersion(Build.VERSION_CODES.KITKAT)) {
            return super.isAttachedToWindow();
        } else {
            return attachedToWindow;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used, so the panel's own translation does not shift the
        // values while it is dragged.
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                disableTrans = false;
                lastTouchX = x;
                lastTouchY = y;
                // Start point for the slop test; any later MOVE compares against it, so a MOVE
                // relies on a DOWN having set it.
                dragTouchPoint = new PointF(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float diffX = Math.abs(x - dragTouchPoint.x);
                float diffY = Math.abs(y - dragTouchPoint.y);
                // Taking the gesture once either axis passes the touch slop sends the rest of it
                // to onTouchEvent, while a short tap still reaches the mask or play button.
                return diffX >= moveTouchSlop || diffY >= moveTouchSlop;
            }
            default: {
                return super.onInterceptTouchEvent(ev);
            }
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Example: lastTouchX 100 and a move to 112 add 12 to translationX unless
        // isTranslationInterrupt blocks that axis; each axis is checked alone, so the panel can
        // slide along an edge it cannot cross.
        float xMove = event.getRawX();
        float yMove = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (!disableTrans) {
                    float dx = xMove - lastTouchX;
                    float dy = yMove - lastTouchY;
                    float x = getTranslationX() + dx;
                    float y = getTranslationY() + dy;
                    if (!isTranslationInterrupt(dx, 0)) {
                        setTranslationX(x);
                    }
                    if (!isTranslationInterrupt(dy, 1)) {
                        setTranslationY(y);
                    }
                    // Updated even when an axis was blocked, so a blocked stretch of movement is
                    // dropped rather than applied later.
                    lastTouchX = xMove;
                    lastTouchY = yMove;
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                // Only lifting pointer id 0 ends the drag; dragging resumes after the next DOWN
                // resets disableTrans.
                if (event.getPointerId(index) == 0) {
                    disableTrans = true;
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void subscribeLiveStudio(ILiveStudioLand liveStudio) {
        // One observer is created and reused for every later subscription.
        if (studioObserver == null) {
            studioObserver = new StudioObserver(new String[]{"video"}) {
                @Override
                public void onStudioChanged(StudioWrapper studio) {
                    String definition = studio.state().getCurDefinition();
                    // Nothing is played until the studio state reports a current definition.
                    if (TextUtils.isEmpty(definition)) {
                        return;
                    }

                    String playback = "";
                    Map<String, String> playBackVideos = studio.details()
                            .getPlaybackVideos();
                    if (!playBackVideos.isEmpty()) {
                        // Uses the first entry of the playback map; which entry that is depends on
                        // the map's iteration order.
                        String key = playBackVideos.keySet().toArray(new String[playBackVideos.size()])[0];
                        playback = playBackVideos.get(key);
                    }
                    if (!TextUtils.isEmpty(playback)
                            && !playback.equals(curPlayback)) {
                        prepare(playback);
                    }
                }
            };
        }
        liveStudio.subscribe(studioObserver);
    }

    @Override
    public void onClick(View v) {
        if (v == mStrokeMask) {
            if (liveVideoListener != null) {
                liveVideoListener.onToggleToolbar();
            }
        } else if (v == mPlayControlBtn) {
            // Sets the static AllLivePage flags before playback restarts from the play button.
            AllLivePage.isClickNetDialog = true;
            AllLivePage.isContinuePlay = true;
            this.removeView(mPlayControlBtn);
            // Restarts the last URL; if none was ever prepared, curPlayback is null.
            performStartPlayer(curPlayback);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Portrait configuration selects the narrower default aspect before updateSpecAspect reads
        // it below.
        if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")) {
            ASPECT_VIDEO_DEFAULT = 0.6f;
        }
        try {
            // Attribute ids are resolved by name through ResUtil; any failure falls back to a
            // color resource and a 5dp frame.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResUtil.getStyleableIntArray(context,
                    "LiveVideoPanel"));
            this.colorStroke = typedArray.getColor(ResUtil.getStyleableFieldId(context, "LiveVideoPanel",
                    "live_videoFrameColor"), 0);
            this.frameStroke = typedArray.getDimensionPixelOffset(ResUtil.getStyleableFieldId(context,
                    "LiveVideoPanel",
                    "live_videoFrameSize"), 0);
            typedArray.recycle();
        } catch (Exception e) {
            this.colorStroke = ContextUtils.getColor(context, "wml_green_D50");
            this.frameStroke = (int) ScreenUtil.fromDip(context, 5);
        }

        this.scaleRatio = 1f;
        this.frameSpec = new RectF();
        // Slop for the drag test in onInterceptTouchEvent.
        this.moveTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.displayLimit = new PointF();
        playerHolder = new LivePlayerHolder(context);

        mStrokeMask = new ImageView(context);
        mStrokeMask.setScaleType(ImageView.ScaleType.FIT_XY);
        mStrokeMask.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewUtils.setImageDrawable(mStrokeMask, "wml_studio_video_shape");
        // The tag lets onFinishInflate tell whether a mask is already among the children.
        mStrokeMask.setTag("live_video_mask");

        mPlayControlBtn = new ImageView(context);
        mPlayControlBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPlayControlBtn.setImageResource(ResUtil.getDrawableId(context, "wml_homepage_playbutton"));
        int buttonSize = (int) ScreenUtil.fromDip(context, 46);
        FrameLayout.LayoutParams p = new LayoutParams(buttonSize, buttonSize, Gravity.CENTER);
        mPlayControlBtn.setLayoutParams(p);
        mPlayControlBtn.setOnClickListener(this);

        // Fills displayLimit from the default aspect so the layout params below have a size before
        // any video is known.
        updateSpecAspect(ASPECT_VIDEO_DEFAULT);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) displayLimit.x, (int) displayLimit.y);
        setLayoutParams(params);
        setBackgroundColor(0);
    }

    private void initContent(Context context) {
        this.mPlaybackCoverImage = new ImageView(context);
        this.mPlaybackCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Cover margins come from a dimension resource, not from frameStroke; onSizeChanged later
        // resizes the cover from frameStroke.
        int temStrokeFrame = (int) ContextUtils.getDimens(getContext(), "wml_studio_video_frame_size");
        p.setMargins(temStrokeFrame, temStrokeFrame, temStrokeFrame, temStrokeFrame);
        addView(mPlaybackCoverImage, p);
        if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")) {
            ViewUtils.setImageDrawable(mPlaybackCoverImage, "wml_homepage_default_portrait");
        } else {
            ViewUtils.setImageDrawable(mPlaybackCoverImage, "wml_homepage_default");
        }
        // Without this child no player options or callbacks are set and frameSpec stays all zero,
        // so measuring adds no frame space.
        this.mStreamSurface = (PLVideoTextureView) ViewUtils.findViewById(this, "wml_surface_live_stream");
        if (mStreamSurface != null) {
            playerHolder.mountMediaController(mStreamSurface);
            avOptions = new AVOptions();
            avOptions.setInteger("live-streaming", 1);
            // 1 -> hw codec enable, 0 -> disable
            avOptions.setInteger("mediacodec", 0);
            avOptions.setInteger("timeout", 10 * 1000);
            int codecLevel = VIDEO_PLAYER_LOG_ENABLE ? 0 : 5;
            avOptions.setInteger("log-level", codecLevel);
            mStreamSurface.setAVOptions(avOptions);
            mStreamSurface.setLooping(false);

            // The surface is given the cover image as its cover view.
            mStreamSurface.setCoverView(mPlaybackCoverImage);
            if (!TextUtils.isEmpty(playbackCover)) {
                Picasso.with(getContext()).load(playbackCover).into(mPlaybackCoverImage);
            }

            mStreamSurface.setDisplayAspectRatio(1);
            // One callback object receives the info, size, buffering, completion and error events.
            PLMediaPlaybackCallback callback = new PLMediaPlaybackCallback();
            mStreamSurface.setOnInfoListener(callback);
            mStreamSurface.setOnVideoSizeChangedListener(callback);
            mStreamSurface.setOnBufferingUpdateListener(callback);
            mStreamSurface.setOnCompletionListener(callback);
            mStreamSurface.setOnErrorListener(callback);

            MarginLayoutParams params = (MarginLayoutParams) mStreamSurface.getLayoutParams();
            // The surface's margins become the frame space that onMeasure, onSizeChanged and
            // onVideoSizeChanged subtract.
            frameSpec.set(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        }

    }

    @UiThread
    public void terminate() {
        // Stops the player and shows the play button; detaching the button first avoids the
        // exception addView throws for a child that already has a parent.
        playerHolder.stop();
        ViewUtils.detachParent(mPlayControlBtn);
        this.addView(mPlayControlBtn);
    }

    @UiThread
    public void resume() {
        // Restarts only when playback is enabled, the surface exists and a URL was prepared, then
        // removes the play button.
        if (playbackEnable && mStreamSurface != null && !TextUtils.isEmpty(curPlayback)) {
            Logger.i("TeldeRoLive", "Resume studio playback >>>>>");
            performStartPlayer(curPlayback);
            ViewUtils.detachParent(mPlayControlBtn);
        }
    }

    /**
     * Scale yet translate live video panel;
     *
     * @param scale scale ratio of live video panel;
     * @param anim  true -- move the shrunk panel toward the bottom right corner of its parent
     */
    @UiThread
    public void scale(float scale, boolean anim) {
        // Scale values at or below 0 or above 1 become 1, and an unchanged scale is ignored, so
        // prepare's default of 1 restores full size.
        if (!isAttachedToWindow()) {
            return;
        }
        scale = scale <= 0 || scale > 1 ? 1f : scale;
        if (this.scaleRatio == scale) {
            return;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        // Measured once against the parent; without a parent the offset stays null and shrinking
        // only scales in place.
        if (endOffset == null) {
            ViewParent parent = getParent();
            if (parent != null) {
                View view = (View) parent;
                endOffset = new Point(view.getWidth() - getRight(), view.getHeight() - getBottom());
            }
            Logger.d(endOffset);
        }
        // Moving toward the corner only happens when shrinking; a scale of 1 always returns
        // translation to zero.
        anim = anim && scale < 1;
        try {
            PropertyValuesHolder transX, transY;
            if (anim && endOffset != null && endOffset.x > 0 && endOffset.y > 0) {
                // With the default centre pivot the scaled panel loses width*r/2 on each side, so
                // adding that to the edge gap puts the scaled edge on the parent's edge. Example:
                // width 600, scale 0.5, gap 40 gives translationX 40 + 150 = 190.
                float r = 1 - scale;
                float transXEnd = endOffset.x + getWidth() * r / 2;
                float transYEnd = endOffset.y + getHeight() * r / 2;
                transX = PropertyValuesHolder.ofFloat("translationX", transXEnd);
                transY = PropertyValuesHolder.ofFloat("translationY", transYEnd);
            } else {
                transX = PropertyValuesHolder.ofFloat("translationX", 0);
                transY = PropertyValuesHolder.ofFloat("translationY", 0);
            }
            // Animates from the previous target ratio, not the on-screen value, so a call during a
            // running animation jumps to that ratio first.
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", scaleRatio, scale);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", scaleRatio, scale);
            scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY, transX, transY);
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    // Cleared so the next call has no finished animator to cancel.
                    scaleAnimator = null;
                }
            });
            scaleAnimator.setDuration(300).start();
            // Recorded right after start, so drag limits and isScaled see the target scale during
            // the animation.
            this.scaleRatio = scale;
        } catch (Exception exp) {
        }
    }

    public static void showStopBtn() {
    }

    public boolean isScaled() {
        return scaleRatio < 1f;
    }

    void setLiveVideoListener(LiveVideoListener listener) {
        liveVideoListener = listener;
    }

    /**
     * Initialize playback configuration of current live room;
     *
     * @param playbackStatus playback is enabled only for status 2
     */
    void config(int playbackStatus, String coverImage) {
        // Only status 2 enables playback; any other value makes prepare and resume do nothing.
        this.playbackEnable = playbackStatus == 2;
        this.playbackCover = StringUtils.value(coverImage);
        // The placeholder is chosen by the orientation config before the load is posted to the UI
        // thread.
        final int placeholder;
        if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")) {
            placeholder = ResUtil.getDrawableId(getContext(), "wml_homepage_default_portrait");
        } else {
            placeholder = ResUtil.getDrawableId(getContext(), "wml_homepage_default");
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackCoverImage != null) {
                    if (!TextUtils.isEmpty(playbackCover)) {
                        Picasso.with(getContext())
                                .load(playbackCover)
                                .placeholder(placeholder)
                                .into(mPlaybackCoverImage);
                    } else {
                        mPlaybackCoverImage.setImageResource(placeholder);
                    }
                }

            }
        });
    }

    void prepare(String playback) {
        // A scale of 1 makes scale() return the panel to full size and zero translation.
        prepare(playback, 1f);
    }

    /**
     * @see #config(int, String)
     * @param scaleRatio scale ratio of live video panel;
     */
    void prepare(String playback, final float scaleRatio) {
        // A URL is accepted only when playback is enabled, the surface exists, the URL is
        // non-empty and differs from curPlayback.
        if (playbackEnable) {
            if (mStreamSurface != null && !TextUtils.isEmpty(playback)
                    && !TextUtils.equals(playback, curPlayback)) {
                Logger.d(TAG, String.format("prepare playback[%s]", playback));
                // Set at once, not in the posted runnable, so a repeat call before it runs is
                // already rejected as a duplicate.
                this.curPlayback = playback;

                // Negative ratios become 0, which scale() then turns into 1.
                final float scale = Math.max(0, scaleRatio);
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        performStartPlayer(curPlayback);
                        scale(scale, false);
                    }
                });
            }
        }
    }

    /**
     * Restarts whatever media path the holder last received; it sets no new path.
     */
    void start() {
        removeView(mPlayControlBtn);
        playerHolder.start();
    }

    @UiThread
    void dismiss() {
        // Same as terminate but also makes the play button visible.
        playerHolder.stop();
        ViewUtils.detachParent(mPlayControlBtn);
        this.addView(mPlayControlBtn);
        mPlayControlBtn.setVisibility(VISIBLE);
    }

    void resumeDismiss() {
        // Removes the whole panel from its parent.
        ViewUtils.detachParent(this);
    }

    private void updateSpecAspect(float aspect) {
        // Non-positive or unchanged aspects are ignored, so displayLimit is only rebuilt when the
        // video shape changes.
        if (aspect <= 0 || videoAspect == aspect) {
            return;
        }
        videoAspect = aspect;

        Point windowSpec = ScreenUtil.getScreenSize(getContext());
        // Swaps a portrait screen size so x is the long side.
        if (windowSpec.x < windowSpec.y
                && this.orientation == 0) {
            windowSpec.set(windowSpec.y, windowSpec.x);
        }
        float maxW, maxH;
        // Portrait configuration allows up to 1.5 times the screen; landscape allows 69% of the
        // width and 77% of the height.
        if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")) {
            maxW = windowSpec.x * 1.5f;
            maxH = windowSpec.y * 1.5f;
        } else {
            maxW = windowSpec.x * 0.69f;
            maxH = windowSpec.y * 0.77f;
        }
        // Width-limited first, then height-limited if that is too tall. Example: screen 1920x1080,
        // landscape config, aspect 1.7 gives maxW 1324.8 and limit (1324.8, 779.3); aspect 1.0
        // gives 1324.8 tall, over 831.6, so the limit becomes (831.6, 831.6).
        displayLimit.set(maxW, maxW / videoAspect);
        if (displayLimit.y > maxH) {
            displayLimit.set(maxH * videoAspect, maxH);
        }
        Logger.i(TAG, String.format("updateSpecAspect: limit spec [%s]", displayLimit));
    }

    @UiThread
    private void performStartPlayer(String playbackVideo) {
        // Path is set before start; callers are onClick, resume and the runnable posted by
        // prepare.
        playerHolder.setMediaPath(playbackVideo);
        playerHolder.start();
        Logger.d(TAG, "prepare start >>>>> " + playbackVideo);
    }

    /**
     * Returns true when moving by offset along the axis (0 horizontal, 1 vertical; the parameter
     * hides the field) would leave less than the residue on screen. Example: residue 96px, screen
     * width 1080 and left edge at 1000 give 80 < 96, so moves to the right are blocked.
     */
    private boolean isTranslationInterrupt(float offset, int orientation) {
        int[] location = new int[2];
        getLocationInWindow(location);

        Point screen = ScreenUtil.getScreenSize(getContext());
        float residue = ScreenUtil.fromDip(getContext(), VIDEO_PANEL_RESIDUE_SIZE_IN_DP);
        if (orientation == 0) {
            int w = getWidth();
            // Right moves stop once the left edge is near the screen's right; left moves stop once
            // the scaled right edge is near the screen's left.
            return (offset > 0 && (screen.x - location[0] < residue))
                    || (offset < 0 && (location[0] + w * scaleRatio < residue));
        } else if (orientation == 1) {
            int h = getHeight();
            LiveStudioView activity = null;
            ViewParent parent = getParent();
            if (parent != null && parent instanceof LiveStudioView) {
                activity = (LiveStudioView) parent;
            }
            // Toolbar heights are added to the vertical margin only when the parent is a
            // LiveStudioView showing its toolbar; index 0 is the top bar and 1 the bottom bar.
            boolean isOverlay = activity != null && activity.isToolbarShown();
            return (offset < 0 && (location[1] + h * scaleRatio) <
                    residue + (isOverlay ? activity.getToolbarHeight(0) : 0))
                    || (offset > 0 && (screen.y - location[1] < residue + (isOverlay ? activity
                    .getToolbarHeight(1) : 0)));
        }
        return false;
    }

    /**
     * Keeps the panel clear of the navigation and tool bars when they are shown or hidden.
     *
     * @param shown whether the navigation and tool bars are shown
     */
    public void setNavigationAndToolShowState(boolean shown){
        int[] location = new int[2];
        getLocationInWindow(location);
        int y = location[1];
        Point screen = ScreenUtil.getScreenSize(getContext());
        int h = getHeight();
        // crossBottom is the distance from the panel's top to the screen bottom; crossTop is the
        // window y of its scaled bottom edge.
        float crossBottom = (float) screen.y - y;
        float crossTop = h * scaleRatio + y;
        LiveStudioView studioView = null;
        ViewParent parent = getParent();
        if (parent != null && parent instanceof LiveStudioView) {
            studioView = (LiveStudioView) parent;
        }
        int sNavigationToolbarHeight = studioView != null ? studioView.getToolbarHeight(0) : 0;
        int sToolToolbarHeight = studioView != null ? studioView.getToolbarHeight(1) : 0;

        // The panel counts as under the top bar when its scaled bottom lies within the top bar
        // height, and under the bottom bar when its top lies within the bottom bar height from the
        // screen bottom.
        boolean isCrossToNavigation = crossTop <= sNavigationToolbarHeight;
        boolean isCrossToolTop = crossBottom <= sToolToolbarHeight;
        if(shown){
            if(isCrossToNavigation || isCrossToolTop){
                // Pushes the panel down by the top bar height, or up by the bottom bar height, to
                // bring it out from under the bar.
                float offset = isCrossToNavigation ? sNavigationToolbarHeight : -sToolToolbarHeight;
                setTranslationY(getTranslationY() + offset);
            }
        } else {
            float residue = ScreenUtil.fromDip(getContext(), VIDEO_PANEL_RESIDUE_SIZE_IN_DP);
            // When the bars are hidden, a panel left within residue plus a bar height of an edge
            // is shifted back by that bar height, down for the bottom edge and up for the top
            // edge.
            boolean isCrossBottom = !isCrossToolTop && crossBottom < residue + sToolToolbarHeight;
            boolean isCrossTop = !isCrossToNavigation && crossTop < residue + sNavigationToolbarHeight;

            if (isCrossBottom || (isCrossTop )) {
                float offset = isCrossBottom ? sToolToolbarHeight : -sNavigationToolbarHeight;
                setTranslationY(getTranslationY() + offset);
            }
        }
    }

    /**
     * onToggleToolbar fires on mask clicks; onLiveMediaInfo receives every player info code after
     * onInfo handles it.
     */
    interface LiveVideoListener {

        void onToggleToolbar();

        void onLiveMediaInfo(int info);
    }

    /**
     * One listener for all player events, registered on the surface in initContent.
     */
    private class PLMediaPlaybackCallback implements PLOnVideoSizeChangedListener,
            PLOnBufferingUpdateListener, PLOnCompletionListener, PLOnErrorListener,
            PLOnInfoListener {

        private int bufferingUpdated;

        @Override
        public void onVideoSizeChanged(int width, int height) {
            int panelW = getWidth();
            int panelH = getHeight();
            Logger.i(TAG, String.format(Locale.CHINA,
                    "onVideoSizeChanged: <%d, %d> ===== panel <%d, %d> =========>",
                    width, height, panelW, panelH));
            if (width > 0 && height > 0 && mStreamSurface != null) {
                // Feeds the real aspect to updateSpecAspect, so the next measure uses a
                // displayLimit built for it.
                float screenRatio = width * 1.0f / height;
                updateSpecAspect(screenRatio);
                float spaceHoriz = frameSpec.left + frameSpec.right;
                float spaceVertical = frameSpec.top + frameSpec.bottom;
                float wRatio = (widthOriginal - spaceHoriz) / width;
                float hRatio = (heightOriginal - spaceVertical) / height;
                //fit the video inside the panel
                float ratio = Math.min(wRatio, hRatio);
                // The compound assignment truncates to int; the height is derived from the scaled
                // width so the aspect matches the stream.
                width *= ratio;
                height = (int) (width / screenRatio);
                TextureView textureView = mStreamSurface.getTextureView();
                ViewGroup.LayoutParams vp = textureView.getLayoutParams();
                vp.width = width;
                vp.height = height;
                textureView.setLayoutParams(vp);
                ViewGroup.LayoutParams p = getLayoutParams();
                p.width = (int) (width + spaceHoriz);
                p.height = (int) (height + spaceVertical);
                requestLayout();
                if (playerHolder != null) {
                    // The player is started again after every size change.
                    playerHolder.start();
                }
            }
        }

        @Override
        public void onBufferingUpdate(int i) {
            // Holds only the latest value reported by the player.
            this.bufferingUpdated = i;
            Logger.i(TAG, String.format("bufferingUpdate [%s]", bufferingUpdated));
        }

        @Override
        public void onCompletion() {
            Logger.i(TAG, "onCompletion: >>>>>");
        }

        @Override
        public boolean onError(int errorCode) {
            switch (errorCode) {
                // Code -3 returns false; code -2 returns true after handing streamFallback to
                // prepare, which starts it only if it differs from curPlayback and playback is
                // enabled.
                case -3:
                    Config.get().isInDebugMode();
                    return false;
                case -2:
                    //replay the last connected stream
                    if (!TextUtils.isEmpty(streamFallback)) {
                        prepare(streamFallback);
                    }
                    return true;
            }
            return true;
        }

        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case 701:
                    Logger.d(TAG, "start buffering live media >>>");
                    break;
                case 702:
                    Logger.d(TAG, "<<< end buffering live media");
                    break;
                // Code 3 is logged as the start of video rendering, and the cover image is hidden
                // from then on.
                case 3:
                    Logger.i(TAG, "video rendering start " + extra + "ms");
                    //hide the cover once the video is rendered
                    ViewUtils.visible(mPlaybackCoverImage, false, true);
                    break;
                case 10002:
                    Logger.i(TAG, "First audio render time: " + extra + "ms");
                    break;
                case 10003:
                    Logger.i(TAG, "Gop Time: " + extra);
                    break;
                case 10004:
                case 10005:
                    break;
                case 802:
                    Logger.i(TAG, "Hardware decoding failure, switching software decoding!");
                    break;
                case 340:
                    Map<String, String> meta = mStreamSurface.getMetadata();
                    Logger.i(TAG, "onInfo: metadata >>> " + meta);
                    break;
                // Code 200 stores the current URL as the fallback that error -2 replays.
                case 200:
                    //stream connected, remember it as fallback
                    streamFallback = StringUtils.value(curPlayback);
                    break;

            }
            // Every code, handled here or not, is forwarded to the listener when one is set.
            if (liveVideoListener != null) {
                liveVideoListener.onLiveMediaInfo(what);
            }
        }
    }

}
