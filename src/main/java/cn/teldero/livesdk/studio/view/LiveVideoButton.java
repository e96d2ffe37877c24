/*
 * A small draggable floating FrameLayout whose size comes from an aspect ratio fitted inside a
 * dp-based maximum box, with a "pop" child that showAlert reveals for three seconds while the box
 * is widened. init and updateSpecAspect compute displayLimit, which onMeasure then clamps against
 * the parent's measure specs. onInterceptTouchEvent records the down point and takes over the
 * gesture once movement passes the touch slop, after which onTouchEvent moves the view by
 * translation, while isTranslationInterrupt stops each axis near the screen edges or a shown
 * toolbar. scale animates scale and translation, optionally tucking the shrunken view into the
 * parent's bottom-right corner.
 */
package cn.teldero.livesdk.studio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.teldero.livesdk.common.util.DeviceUtils;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;

import java.util.Locale;

public class LiveVideoButton extends FrameLayout {

    private static final String TAG = "LiveVideoButton";

    private static final int VIDEO_PANEL_RESIDUE_SIZE_IN_DP = 44;
    /**
     * Static, so all instances share it; init, showAlert and showAlert's delayed reset all
     * overwrite it.
     */
    private static float ASPECT_VIDEO_DEFAULT = 1;
    private Context mContext;

    private float videoAspect;

    private int orientation = 0;
    private float maxHeight;
    private float maxWidth;
    private ImageView pop;

    /**
     * Current visual scale, 1 meaning full size; isTranslationInterrupt multiplies the size by it
     * to get the visible extent.
     */
    private float scaleRatio;
    /**
     * 除视频以外的RectF（top, right, bottom, left）
     */
    private RectF frameSpec;
    private PointF displayLimit;
    private ObjectAnimator scaleAnimator;
    /**
     * Gap from this view's right and bottom edges to the parent's, captured once on the first
     * scale call and reused afterwards.
     */
    private Point endOffset;

    private float lastTouchX;
    private float lastTouchY;

    /**
     * 移动临界值
     **/
    private int moveTouchSlop;
    /**
     * Set when pointer 0 lifts and cleared on the next down, so moves after the main finger is
     * lifted do not drag the view.
     */
    private boolean disableTrans;

    private int widthOriginal;
    private int heightOriginal;


    /**
     * MotionEvent.ACTION_DOWN事件的初始位置
     */
    private PointF dragTouchPoint;

    private boolean attachedToWindow;

    private Handler alertHandler;
    private Runnable alertReset;


    /**
     * constructor and init
     **/

    public LiveVideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // All three constructors chain here, so init runs exactly once per instance.
        init(context, attrs);
    }

    public LiveVideoButton(Context context) {
        this(context, null);
        mContext = context;
    }

    public LiveVideoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    /**
     * The box is fitted width-first: width comes from the spec capped by displayLimit.x, height
     * follows from the aspect and the height spec, and the width is then rebuilt from the final
     * height. E.g. aspect 1 and displayLimit (132, 132) under AT_MOST 1080x1920 gives 132x132,
     * whereas EXACTLY height 100 with aspect 2 gives 200x100 regardless of the width spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // frameSpec holds space outside the video area, subtracted before applying the aspect;
        // with all zeros the whole view is the video.
        float spaceHoriz = (frameSpec.left + frameSpec.right);
        float spaceVertical = (frameSpec.top + frameSpec.bottom);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        ScreenUtil.getScreenSize(getContext());
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        Logger.d(TAG, String.format(Locale.CHINA, "===> onMeasure: spec size<%d, %d>, spec mode<%d, %d>, space<%s, %s>",
                widthSpecSize, heightSpecSize, widthSpecMode, heightSpecMode, spaceHoriz, spaceVertical));
        switch (widthSpecMode) {
            case MeasureSpec.AT_MOST:
                if (widthSpecSize > 0) {
                    widthOriginal = (int) Math.min(displayLimit.x, widthSpecSize);
                } else {
                    widthOriginal = (int) displayLimit.x;
                }
                break;
            case MeasureSpec.EXACTLY:
                widthOriginal = (int) Math.min(displayLimit.x, widthSpecSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                widthOriginal = (int) displayLimit.x;
                break;
        }

        float videoHeight = (widthOriginal - spaceHoriz) / videoAspect;

        float mixHeight = Math.min(videoHeight + spaceVertical, displayLimit.y);
        float heightActual = mixHeight;

        switch (heightSpecMode) {
            case MeasureSpec.AT_MOST:
                if (heightSpecSize > 0) {
                    heightActual = Math.min(mixHeight, heightSpecSize);
                } else {
                    heightActual = mixHeight;
                }
                break;
            case MeasureSpec.EXACTLY:
                if (heightSpecSize > 0) {
                    heightActual = heightSpecSize;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                if (heightSpecSize > 0) {
                    heightActual = heightSpecSize;
                }
                break;
        }

        videoHeight = (heightActual - spaceVertical);
        float videoWidth = videoAspect * videoHeight;

        widthOriginal = (int) (videoWidth + spaceHoriz);
        heightOriginal = (int) (videoHeight + spaceVertical);

        Logger.d(TAG, String.format(Locale.CHINA, "<=== onMeasure: actual size<%d, %d>", widthOriginal, heightOriginal));
        setMeasuredDimension(widthOriginal, heightOriginal);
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
    }

    /**
     * View.isAttachedToWindow exists only from API 19, so older systems use the flag kept by
     * onAttachedToWindow and onDetachedFromWindow.
     */
    @Override
    public boolean isAttachedToWindow() {
        if (DeviceUtils.fitSysVersion(19)) {
            return super.isAttachedToWindow();
        }
        return attachedToWindow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used because dragging changes the translation, which would
        // shift view-relative coordinates under the finger.
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                disableTrans = false;
                lastTouchX = x;
                lastTouchY = y;
                dragTouchPoint = new PointF(x, y);
                break;
            case MotionEvent.ACTION_MOVE:

                float dx = Math.abs(x - dragTouchPoint.x);
                float dy = Math.abs(y - dragTouchPoint.y);

                // Returning true steals the gesture: children receive a cancel and later moves go
                // to onTouchEvent.
                if (dx >= moveTouchSlop || dy >= moveTouchSlop) {
                    return true;
                }
                return false;

            default:
                return super.onInterceptTouchEvent(ev);
        }
        // A down is never intercepted, so a tap that stays within the slop still reaches the
        // children.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getRawX();
        final float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Only the pointer with id 0 lifting ends the drag; other fingers lifting leave it
                // active.
                if (event.getPointerId(event.getActionIndex()) == 0)
                    disableTrans = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!disableTrans) {
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;
                    float transX = getTranslationX() + dx;
                    float transY = getTranslationY() + dy;
                    // Each axis is checked separately, so the view can keep sliding along an edge
                    // that blocks the other axis.
                    if (!isTranslationInterrupt(dx, 0)) {
                        setTranslationX(transX);
                    }
                    if (!isTranslationInterrupt(dy, 1)) {
                        setTranslationY(transY);
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // When dragging is disabled the case falls through to default, and
                    // super.onTouchEvent handles the move.
                    return true;
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * methods
     **/

    private void init(Context ctx, AttributeSet attrs) {
        // Runs from the constructor, before inflated children are added, so pop can be null here;
        // onFinishInflate looks it up again.
        pop = (ImageView) findViewById(ResUtil.getViewId(ctx, "pop"));
        scaleRatio = 1.0f;
        frameSpec = new RectF();
        moveTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();//最小滑动距离
        displayLimit = new PointF();
        ASPECT_VIDEO_DEFAULT = 1;
        maxWidth = ScreenUtil.dpToPx(VIDEO_PANEL_RESIDUE_SIZE_IN_DP);
        maxHeight = ScreenUtil.dpToPx(VIDEO_PANEL_RESIDUE_SIZE_IN_DP);
        updateSpecAspect(ASPECT_VIDEO_DEFAULT);
        // Layout params start at the computed limit; a parent's addView with its own params would
        // replace them.
        setLayoutParams(new ViewGroup.LayoutParams((int) displayLimit.x, (int) displayLimit.y));
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void showAlert() {
        // Widens the box to aspect 2 within 113dp by 57dp, so width governs: 113dp wide and about
        // 56.5dp tall.
        ASPECT_VIDEO_DEFAULT = 2;
        maxWidth = ScreenUtil.dpToPx(VIDEO_PANEL_RESIDUE_SIZE_IN_DP * 2 + 25);
        maxHeight = ScreenUtil.dpToPx(57);
        // There is no requestLayout here, so the new limit takes effect on the next measure pass;
        // and if the aspect is already 2 the early return in updateSpecAspect keeps the old limit.
        updateSpecAspect(ASPECT_VIDEO_DEFAULT);
        pop.setVisibility(VISIBLE);
        // The Handler binds to the calling thread's looper, so the reset runs on that thread 3000
        // ms later; each call replaces any reset still pending.
        if (alertHandler == null) {
            alertHandler = new Handler();
        }
        alertHandler.removeCallbacks(alertReset);
        alertReset = new Runnable() {
            @Override
            public void run() {
                pop.setVisibility(View.GONE);
                ASPECT_VIDEO_DEFAULT = 1;
                maxWidth = ScreenUtil.dpToPx(VIDEO_PANEL_RESIDUE_SIZE_IN_DP);
                maxHeight = ScreenUtil.dpToPx(VIDEO_PANEL_RESIDUE_SIZE_IN_DP);
                updateSpecAspect(ASPECT_VIDEO_DEFAULT);
            }
        };
        alertHandler.postDelayed(alertReset, 3000);//3秒后执行Runnable中的run方法
    }

    /**
     * 对外接口：设置放大/缩小视频窗口
     */
    @UiThread
    public void scale(float ratio, boolean duck) {
        // Silently does nothing while detached, since the parent geometry used below is
        // unavailable.
        if (!isAttachedToWindow()) return;

        // Ratios outside (0, 1] mean full size, e.g. 0 or 1.5 become 1.
        if (ratio <= 0 || ratio > 1)
            ratio = 1;
        if (scaleRatio == ratio) return;

        // Cancelling fires onAnimationEnd, which clears the old listeners and nulls the field
        // before the new animator is assigned.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        if (endOffset == null) {
            ViewParent parent = getParent();
            if (parent != null) {
                View frame = (View) parent;
                endOffset = new Point(frame.getWidth() - getRight(), frame.getHeight() - getBottom());
            }
            Logger.d(endOffset);
        }

        boolean isDuck = ratio < 1 && duck;
        try {
            PropertyValuesHolder valueTransX;
            PropertyValuesHolder valueTransY;

            // With the default centre pivot, scaling by ratio shrinks each side by (1 - ratio) *
            // size / 2; adding the captured gap moves the shrunk view flush to the parent's right
            // and bottom. E.g. width 200, gap 40, ratio 0.5: 40 + 0.5 * 200 / 2 = 90.
            if (isDuck && endOffset != null && endOffset.x > 0 && endOffset.y > 0) {
                float swim = 1 - ratio;
                float endX = endOffset.x + swim * getWidth() / 2;
                float endY = endOffset.y + swim * getHeight() / 2;

                valueTransX = PropertyValuesHolder.ofFloat("translationX", (float) endX);
                valueTransY = PropertyValuesHolder.ofFloat("translationY", endY);
            } else {
                // Otherwise translation returns to 0, which also undoes any earlier drag.
                valueTransX = PropertyValuesHolder.ofFloat("translationX", 0);
                valueTransY = PropertyValuesHolder.ofFloat("translationY", 0);
            }

            // Animation starts from the current scaleRatio, so a cancelled animation jumps to its
            // last requested ratio rather than its on-screen value.
            PropertyValuesHolder valueX = PropertyValuesHolder.ofFloat("scaleX", scaleRatio, ratio);
            PropertyValuesHolder valueY = PropertyValuesHolder.ofFloat("scaleY", scaleRatio, ratio);

            scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this, valueX, valueY,
                    valueTransX, valueTransY);
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    scaleAnimator = null;
                }
            });
            scaleAnimator.setDuration(300).start();
            // Recorded at start, so a repeated call with the same ratio returns early even while
            // the animation is still running.
            scaleRatio = ratio;
        } catch (Exception e) {
        }
    }

    /**
     * 更新视频比例，并适当调整window的比例
     */
    private void updateSpecAspect(float aspect) {
        // Equal or non-positive aspects return early without touching displayLimit, even when
        // maxWidth or maxHeight changed.
        if (aspect <= 0 || videoAspect == aspect) return;

        videoAspect = aspect;
        Point windowSpec = ScreenUtil.getScreenSize(getContext());
        if (windowSpec.x < windowSpec.y && orientation == 0) {
            windowSpec.set(windowSpec.y, windowSpec.x);
        }

        float widthMax = maxWidth;
        float heightMax = maxHeight;

        // Fits width first and falls back to height, e.g. max 113x57 with aspect 2 gives 113x56.5,
        // but aspect 1 with max 100x50 gives 50x50.
        displayLimit.set(widthMax, widthMax / videoAspect);
        if (displayLimit.y > heightMax) {
            displayLimit.set(heightMax * videoAspect, heightMax);
        }
        Logger.i(TAG, String.format("updateSpecAspect: limit spec [%s]", displayLimit));
    }

    /**
     * 判断平移操作是否中断
     */
    private boolean isTranslationInterrupt(float distance, int orientation) {
        // The orientation parameter shadows the field: 0 tests horizontal movement, 1 vertical.
        boolean interrupt = false;

        int[] curLocation = new int[2];
        getLocationInWindow(curLocation);
        Point screenSize = ScreenUtil.getScreenSize(getContext());

        //不能超出的空隙
        float spaceKept = ScreenUtil.fromDip(getContext(), VIDEO_PANEL_RESIDUE_SIZE_IN_DP);

        if (orientation == 0) {
            int w = getWidth();
            // Moving right stops once the left edge is within spaceKept of the screen's right
            // edge, e.g. screen 1080, spaceKept 132, left at 960 gives 120 < 132. Moving left
            // stops once the scaled right edge is within spaceKept of the screen's left edge.
            if ((distance > 0 && screenSize.x - curLocation[0] < spaceKept)
                    || (distance < 0 && curLocation[0] + w * scaleRatio < spaceKept)) {
                interrupt = true;
            }
        } else if (orientation == 1) {
            int h = getHeight();
            LiveStudioView lsv = null;
            boolean tbShown = false;
            ViewParent parent = getParent();
            if (parent != null && parent instanceof LiveStudioView) {
                lsv = (LiveStudioView) parent;
            }
            if (lsv != null) {
                tbShown = lsv.isToolbarShown();
            }

            // When the parent LiveStudioView shows its toolbar, the toolbar height (index 0 for
            // the upper limit, 1 for the lower) is added to the kept margin.
            if ((distance < 0 && curLocation[1] + h * scaleRatio < (tbShown ? lsv.getToolbarHeight(0) : 0) + spaceKept)
                    || (distance > 0 && screenSize.y - curLocation[1] < (tbShown ? lsv.getToolbarHeight(1) : 0) + spaceKept)) {
                interrupt = true;
            }
        }

        return interrupt;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up pop again now that children are inflated, since the lookup in init runs too
        // early.
        pop = (ImageView) findViewById(ResUtil.getViewId(mContext, "pop"));
    }

}
