/*
 * Banner view that slides down into place the first time it gets a size, then can be swiped away
 * sideways or upward, or tapped. Touches are ignored while the slide-in runs or after an auto
 * slide-out starts. A drag locks to one axis once it passes the touch slop. On release the view
 * either leaves at once, animates back to rest or animates out. Dismissals started by a drag run
 * manualMoveOutAction first and slideAction afterwards. A tap slides the banner out, then calls
 * the stored click listener with a null view.
 */
package com.weldeno.moduel.push.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;

/**
 * 自定义滑动view
 */
public class MsgPushView extends FrameLayout {
    private static final String TAG = "MsgPushView";

    private ImageView imgIcon;
    private TextView tvContent;

    public MsgPushView(Context context) {
        this(context, null);
    }

    public MsgPushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    private void inflate() {
        inflate(PluginApplication.getContext(), RR.layout.ch_layout_msg_push, this);
        imgIcon = findViewById(RR.id.ch_layout_msg_push_img_icon);
        tvContent = findViewById(RR.id.ch_layout_msg_push_tv_content);
    }

    /**
     * These fields are filled in onSizeChanged and all thresholds below depend on them.
     */
    int touchSlop;
    int layoutWidth;
    int layoutHeight;
    int dragHorizontalSlop;
    int dragVerticalSlop;


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The zero check means measurement and the slide-in run only until a non-zero width has
        // been recorded.
        if (layoutWidth == 0) {
            layoutWidth = getWidth();
            layoutHeight = getHeight();
            // Example: a 900x200 view gives dragHorizontalSlop 300 and dragVerticalSlop 160.
            dragHorizontalSlop = layoutWidth / 3;
            dragVerticalSlop = (int) (layoutHeight * 4.0f / 5.0f);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            LogUtil.d(TAG, "layoutWidth", layoutWidth, "layoutHeight", layoutHeight);

            startSlideInAnim();
        }
    }

    View.OnClickListener clickListener;

    /**
     * The listener is kept rather than passed to View, so it never fires from a normal click. It
     * fires only from dragUp's tap path, after the slide-out animation ends.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    Runnable manualMoveOutAction;

    public void setManualMoveOutAction(Runnable manualMoveOutAction) {
        this.manualMoveOutAction = manualMoveOutAction;
    }

    public void manualMove() {
        if (manualMoveOutAction != null) {
            manualMoveOutAction.run();
        }
    }

    Runnable slideAction;

    public void setSlideAction(Runnable slideAction) {
        this.slideAction = slideAction;
    }

    public void setData(String url, String content) {
        if (imgIcon != null && !TextUtils.isEmpty(url)) {
            PicUtil.showPic(imgIcon, url, RR.drawable.get("ch_push_icon_system_message"));
        }
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void autoSlideOut() {
        //上滑出去，不含点击操作
        startSlideOutAnim(null);
    }

    private void startSlideInAnim() {
        this.slideIn = true;
        LogUtil.d(TAG, "startSlideInAnim");

        // The view starts one full height above its rest position and drops to 0 over 500 ms. The
        // non-dismissing listener clears slideIn at the end, which re-enables touch.
        setTranslationY(-layoutHeight);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
        objectAnimator.setDuration(500);
        AnimListener listener = new AnimListener(false);
        listener.setActionAfter(null);
        objectAnimator.addListener(listener);
        objectAnimator.start();

    }

    boolean autoSlideOut;//自动滑出动画标记
    boolean slideIn;//自动下拉配置

    private void startSlideOutAnim(final Runnable action) {
        // Setting this flag makes onTouchEvent reject input from here on.
        this.autoSlideOut = true;
        LogUtil.d(TAG, "startSlideOutAnim");
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), -layoutHeight);
        objectAnimator.setDuration(500);
        AnimListener listener = new AnimListener(true);
        listener.setActionAfter(action);
        objectAnimator.addListener(listener);
        objectAnimator.start();

    }

    /**
     * 是否在拖动状态
     */
    boolean isDragging;

    public boolean isDragging() {
        return isDragging;
    }

    float x, y;

    public enum DrageType {
        UNKNOWN, HORIZON, TOP, BOTTOM
    }

    DrageType drageType;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (autoSlideOut || slideIn) {
            LogUtil.e(TAG, "onTouchEvent autoSlideOut slideIn", autoSlideOut, slideIn);
            //动画没结束前，不响应
            return false;
        }
        int action = event.getAction();
        // Raw screen coordinates are recorded so later moves are measured from the press point.
        // Returning true keeps the gesture coming to this view.
        if (action == MotionEvent.ACTION_DOWN) {
            isDragging = true;
            drageType = DrageType.UNKNOWN;
            x = event.getRawX();
            y = event.getRawY();
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (!isDragging) {
                return false;
            }
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            interceptMove(currentX, currentY);
            drag(event);

        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (!isDragging) {
                return false;
            }
            dragUp(event);
        }
        return true;
    }

    /**
     * The axis is chosen once per gesture and stays fixed. Example with touchSlop 16 and a move of
     * (5, -20): the vertical change is larger and over the slop, and it is negative, so the drag
     * becomes TOP. Downward drags become BOTTOM, which drag ignores.
     */
    private void interceptMove(float currentX, float currentY) {
        if (drageType != DrageType.UNKNOWN) {
            return;
        }
        float xMove = currentX - x;
        float yMove = currentY - y;
        if (Math.abs(xMove) < Math.abs(yMove)) {
            //Y方向
            if (touchSlop < Math.abs(yMove)) {
                if (yMove < 0) {
                    drageType = DrageType.TOP;
                } else {
                    drageType = DrageType.BOTTOM;
                }
            }
        } else {
            if (touchSlop < Math.abs(xMove)) {
                drageType = DrageType.HORIZON;
            }
        }
    }

    private void drag(MotionEvent event) {

        if (drageType == DrageType.HORIZON) {
            // The cast applies before the integer math, so a 100.7 px move becomes 100 * 4 / 5 =
            // 80 px of translation.
            int dis = (int) (event.getRawX() - x) * 4 / 5;
            setTranslationX(dis);
        } else if (drageType == DrageType.TOP) {
            float yDis = event.getRawY() - y;
            // Only upward motion moves the view, capped at one height above rest. Moving below the
            // start point snaps it back to 0.
            if (yDis <= 0) {
                int dis = (int) yDis * 4 / 5;
                if (Math.abs(dis) <= layoutHeight) {
                    setTranslationY(dis);
                } else if (Math.abs(dis) > layoutHeight && Math.abs(getTranslationX()) < layoutHeight) {
                    setTranslationY(-layoutHeight);
                }
            } else {
                setTranslationY(0);
            }
        }
    }

    private void dragUp(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {

            // The release test uses the raw finger distance, not the 4/5 translation. A swipe of
            // at least a full width dismisses at once with no animation.
            float xDistance = event.getRawX() - x;
            if (Math.abs(xDistance) >= layoutWidth) {
                //不管什么方向 都是飞出去
                manualMove();
                //滑动回调
                slideCallback();

            } else {
                //在范围内，根据方向啥的做平移动画吧
                translateAnimHorizon(xDistance);
            }
        } else if (drageType == DrageType.TOP) {
            float yDistance = event.getRawY() - y;
            // A TOP release that ends below the start point just ends dragging, leaving the view
            // where drag last placed it.
            if (yDistance < 0) {
                if (Math.abs(yDistance) >= layoutHeight) {
                    //不管什么方向 都是飞出去
                    manualMove();
                    //滑动回调
                    slideCallback();
                } else {
                    //在范围内，根据方向啥的做平移动画吧
                    translateAnimVertical(yDistance);
                }
            } else {
                //多余动作

                isDragging = false;
            }
        } else if (drageType == DrageType.UNKNOWN && event.getAction() == MotionEvent.ACTION_UP) {
            //未移动的up事件，视为点击，滑出后回调
            startSlideOutAnim(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick(null);
                    }
                }
            });
        } else {
            isDragging = false;
        }
    }

    private void translateAnimVertical(float yDistance) {
        float dst;
        yDistance = Math.abs(yDistance);
        ObjectAnimator objectAnimator;
        long duration;
        Animator.AnimatorListener animatorListener;
        // Example with height 200 and slop 160: a release at -100 animates back to 0 in 250 ms. A
        // release at -180 runs manualMove and animates to -200 in (200 - 180) * 500 / 200 = 50 ms.
        if (yDistance < dragVerticalSlop) {
            animatorListener = new AnimListener(false);
            duration = (long) (500.0f * yDistance / layoutHeight);
            dst = 0;
        } else {
            duration = (long) ((layoutHeight - yDistance) * 500.0f / layoutHeight);
            animatorListener = new AnimListener(true);
            dst = -layoutHeight;

            manualMove();
        }
        objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), dst);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.start();
    }

    private void translateAnimHorizon(float xDistance) {
        float dst;
        float absXDistance = Math.abs(xDistance);
        ObjectAnimator objectAnimator;
        long duration;
        Animator.AnimatorListener animatorListener;
        // Example with width 900 and slop 300: a release at -450 runs manualMove and flies to -900
        // in 250 ms. A release at +100 returns to 0 in about 55 ms.
        if (absXDistance < dragHorizontalSlop) {
            animatorListener = new AnimListener(false);
            duration = (long) (500.0f * absXDistance / layoutWidth);
            dst = 0;
        } else {
            duration = (long) ((layoutWidth - absXDistance) * 500.0f / layoutWidth);
            animatorListener = new AnimListener(true);
            if (xDistance < 0) {
                dst = -layoutWidth;
            } else {
                dst = layoutWidth;
            }

            manualMove();
        }
        clearAnimation();
        objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), dst);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.start();
    }

    class AnimListener implements Animator.AnimatorListener {

        boolean dismiss;
        Runnable actionAfter;

        public AnimListener(boolean dismiss) {
            this.dismiss = dismiss;
        }

        public void setActionAfter(Runnable actionAfter) {
            this.actionAfter = actionAfter;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        /**
         * Dismissing listeners post slideCallback and then actionAfter to the view's queue. Other
         * listeners only end dragging. Both kinds clear slideIn, which is how the slide-in
         * releases touch input.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            clearAnimation();
            if (dismiss) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        //delay回调
                        //既是滑出去的回调，也是消费包含点击的回调
                        slideCallback();
                        if (actionAfter != null) {
                            actionAfter.run();
                        }
                    }
                });
            } else {
                isDragging = false;
            }
            if (slideIn) {
                slideIn = false;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Runs slideAction and ends dragging. It is reached directly from dragUp for full-length
     * swipes, or later through a dismissing AnimListener.
     */
    private void slideCallback() {
        if (slideAction != null) {
            slideAction.run();
        }
        isDragging = false;
    }


}
