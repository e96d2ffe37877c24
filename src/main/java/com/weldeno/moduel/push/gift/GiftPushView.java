/*
 * Draws a gift card that slides in from above, can be dragged sideways or upward, and slides out
 * on a tap or timeout. onSizeChanged records the first measured size, derives the drag thresholds
 * and starts the slide-in. Touches are ignored while slideIn or autoSlideOut is set. A gesture's
 * direction is fixed once movement passes the touch slop. On release the card either snaps back or
 * animates out. AnimListener then runs slideAction and, for a tap, the stored click listener
 * afterwards.
 */
package com.weldeno.moduel.push.gift;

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

public class GiftPushView extends FrameLayout {

    private static final String TAG = "GiftPushView";

    private ImageView imgIcon;

    private TextView tvContent;

    private TextView tvContent2;

    /**
     * Zero until the first size change with a non-zero width. After that it keeps the first
     * measured size.
     */
    int layoutWidth;

    int layoutHeight;

    int touchSlop;

    /**
     * Set when a slide-out starts and never cleared, so the view stops accepting touches from then
     * on.
     */
    boolean autoSlideOut;

    /**
     * True from the start of the slide-in until any animation ends. It blocks touches in the
     * meantime.
     */
    boolean slideIn;

    /**
     * Read by GiftPushUI to postpone auto-dismiss. It is set on ACTION_DOWN and cleared when a
     * gesture settles.
     */
    boolean isDragging;

    /**
     * Releases beyond this distance animate off screen; shorter ones snap back.
     */
    int dragHorizontalSlop;

    int dragVerticalSlop;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. Every drag distance is measured from this
     * point.
     */
    float x, y;

    DrageType drageType;

    Runnable slideAction;

    Runnable manualMoveOutAction;

    View.OnClickListener clickListener;

    public GiftPushView(Context context) {
        this(context, null);
    }

    public GiftPushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    private void inflate() {
        inflate(PluginApplication.getContext(), RR.layout.get("ch_layout_gift_push"), this);
        imgIcon = findViewById(RR.id.ch_layout_msg_push_img_icon);
        tvContent = findViewById(RR.id.ch_layout_msg_push_tv_content);
        tvContent2 = findViewById(RR.id.get("ch_layout_msg_push_tv_content2"));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Setup runs only once, so later size changes keep the original numbers and do not replay
        // the slide-in. Example: a 900x300 card gets a horizontal threshold of 300 and a vertical
        // threshold of 240.
        if (layoutWidth == 0) {
            layoutWidth = getWidth();
            layoutHeight = getHeight();
            dragHorizontalSlop = layoutWidth / 3;
            dragVerticalSlop = (int) (layoutHeight * 4.0f / 5);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            LogUtil.d(TAG, "layoutWidth", layoutWidth, "layoutHeight", layoutHeight);
            startSlideInAnim();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is not passed to super, so the framework never fires it. dragUp calls it
        // after a tap's slide-out finishes.
        this.clickListener = l;
    }

    /**
     * 手动移除window
     */
    public void setManualMoveOutAction(Runnable manualMoveOutAction) {
        this.manualMoveOutAction = manualMoveOutAction;
    }

    public void manualMove() {
        if (manualMoveOutAction != null) {
            manualMoveOutAction.run();
        }
    }

    public void setSlideAction(Runnable slideAction) {
        this.slideAction = slideAction;
    }

    public void setData(String iconUrl, String content, String content2) {
        if (imgIcon != null && !TextUtils.isEmpty(iconUrl)) {
            PicUtil.showPic(imgIcon, iconUrl, RR.drawable.get("ch_push_icon_system_message"));
        }
        if (tvContent != null) {
            tvContent.setText(content);
        }
        if (tvContent2 != null) {
            tvContent2.setText(content2);
        }

    }

    /**
     * 自动滑出
     */
    public void autoSlideOut() {
        startSlideOutAnim(null);
    }

    private void startSlideInAnim() {
        slideIn = true;
        LogUtil.d(TAG, "startSlideInAnim");
        // The card starts one full height above its place and animates to 0 in 500 ms.
        // AnimListener(false) clears isDragging and slideIn when it ends.
        setTranslationY(-layoutHeight);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
        objectAnimator.setDuration(500);
        AnimListener listener = new AnimListener(false);
        listener.setActionAfter(null);
        objectAnimator.addListener(listener);
        objectAnimator.start();
    }

    private void startSlideOutAnim(Runnable runnableAfter) {
        // Setting this before the animation starts blocks any new gesture during the slide-out and
        // afterwards.
        autoSlideOut = true;
        LogUtil.d(TAG, "startSlideOutAnim");
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), -layoutHeight);
        objectAnimator.setDuration(500);
        AnimListener listener = new AnimListener(true);
        listener.setActionAfter(runnableAfter);
        objectAnimator.addListener(listener);
        objectAnimator.start();
    }

    public boolean isDragging() {
        return this.isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while a slide is running leaves the gesture unconsumed.
        if (autoSlideOut || slideIn) {
            LogUtil.e(TAG, "onTouchEvent autoSlideOut slideIn", autoSlideOut, slideIn);
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each press starts a new gesture with its direction still undecided.
            this.isDragging = true;
            this.drageType = DrageType.UNKNOWN;
            this.x = event.getRawX();
            this.y = event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!isDragging) {
                return false;
            }
            interceptMove(event.getRawX(), event.getRawY());
            drag(event);
        } else if (action == MotionEvent.ACTION_UP | action == MotionEvent.ACTION_CANCEL) {
            if (!isDragging) {
                return false;
            }
            dragUp(event);
        }
        return true;
    }

    private void interceptMove(float currentX, float currentY) {
        //方向已确定后不再重新判断
        if (this.drageType != DrageType.UNKNOWN) {
            return;
        }
        // 横向滑动距离,大于0向右滑动，反之向左
        float xDist = currentX - x;
        float yDist = currentY - y;

        // 横向移动的时候，在尚未确定横纵的情况下，优先确定为横向移动
        if (Math.abs(xDist) >= Math.abs(yDist)) {
            if (this.touchSlop < Math.abs(xDist)) {
                this.drageType = DrageType.HORIZON;
            }
        } else {
            if (this.touchSlop < Math.abs(yDist)) {
                //y小于0说明在向上滑动
                this.drageType = yDist < 0 ? DrageType.TOP : DrageType.BOTTOM;
            }
        }
    }

    private void drag(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {
            // The card follows the finger at 4/5 speed. The int cast happens before multiplying,
            // so 100.7 px becomes 100*4/5 = 80.
            int drage = (int) (event.getRawX() - x) * 4 / 5;
            setTranslationX(drage);
        } else if (drageType == DrageType.TOP) {
            float dis = event.getRawY() - y;
            //向上滑动
            if (dis <= 0) {
                int drage = (int) dis * 4 / 5;
                if (Math.abs(drage) <= layoutHeight) {
                    setTranslationY(drage);
                } else if (Math.abs(drage) > layoutHeight && Math.abs(getTranslationX()) < layoutHeight) {
                    setTranslationY(-layoutHeight);
                }
            } else {
                setTranslationY(0);
            }
        }
    }

    private void dragUp(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {
            float xDist = event.getRawX() - x;
            // A release farther than the full width removes the card at once without animating.
            // Shorter releases animate through translateAnimHorizon.
            if (Math.abs(xDist) >= layoutWidth) {
                manualMove();
                slideCallback();
            } else {
                translateAnimHorizon(xDist);
            }
        } else if (drageType == DrageType.TOP) {
            float yDist = event.getRawY() - y;
            if (yDist < 0) {
                if (Math.abs(yDist) >= layoutHeight) {
                    manualMove();
                    slideCallback();
                } else {
                    translateAnimVertical(yDist);
                }
            } else {
                // A TOP drag released below its start ends the gesture, with the card already at 0
                // from drag.
                isDragging = false;
            }
        } else if (drageType == DrageType.UNKNOWN) {
            //点击
            startSlideOutAnim(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick(null);
                    }
                }
            });
        } else {
            // A BOTTOM gesture ends without moving the card.
            isDragging = false;
        }
    }

    private void translateAnimVertical(float yDist) {
        float finalY = 0;
        Animator.AnimatorListener listener = null;

        long duration;
        float absYDist = Math.abs(yDist);

        // Example: with height 300 and threshold 240, a release at -120 snaps back in 500*120/300
        // = 200 ms. A release at -270 exits in (300-270)*500/300 = 50 ms.
        if (absYDist < dragVerticalSlop) {
            listener = new AnimListener(false);
            //相当于按照匀速运动的比例，求出所需时间
            duration = (long) (500.0f * absYDist / layoutHeight);
            finalY = 0;
        } else {
            //相当于按照匀速运动的比例，求出所需时间
            duration = (long) ((layoutHeight - absYDist) * 500.0f / layoutHeight);
            finalY = -layoutHeight;
            listener = new AnimListener(true);
            // The manual-out action runs when the exit animation starts, before the window is
            // removed.
            manualMove();
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), finalY);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(listener);
        objectAnimator.start();
    }

    private void translateAnimHorizon(float xDist) {
        float finalX = 0;
        Animator.AnimatorListener listener = null;

        long duration;
        float absXdist = Math.abs(xDist);

        if (absXdist < dragHorizontalSlop) {
            listener = new AnimListener(false);
            //相当于按照匀速运动的比例，求出所需时间
            duration = (long) (500.0f * absXdist / layoutWidth);
            finalX = 0;
        } else {
            //相当于按照匀速运动的比例，求出所需时间
            duration = (long) ((layoutWidth - absXdist) * 500.0f / layoutWidth);
            // The sign of the drag picks the exit side; -200 px, for example, exits to the left.
            finalX = xDist < 0 ? -layoutWidth : layoutWidth;
            listener = new AnimListener(true);
            manualMove();
        }
        clearAnimation();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), finalX);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(listener);
        objectAnimator.start();

    }

    /**
     * Runs the owner's removal action and ends the gesture. It is used for full-length swipes and
     * at the end of dismissing animations.
     */
    private void slideCallback() {
        if (slideAction != null) {
            slideAction.run();
        }
        isDragging = false;
    }

    /**
     * With dismiss true, the end of the animation removes the card. With false, the card stays and
     * only the gesture state resets.
     */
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

        @Override
        public void onAnimationEnd(Animator animation) {
            clearAnimation();
            if (dismiss) {
                // Posted to the view's queue, so the window is removed after the animator's
                // callback returns rather than inside it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        slideCallback();
                        if (actionAfter != null) {
                            actionAfter.run();
                        }
                    }
                });

            } else {
                isDragging = false;
            }
            // Any animation end clears slideIn, which lets touches work again after the slide-in.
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
     * BOTTOM is set by interceptMove, but drag does not move the card for it and dragUp only ends
     * the gesture.
     */
    public enum DrageType {
        UNKNOWN,
        HORIZON,// 横向移动
        TOP, // 向上移动
        BOTTOM,//向下移动
    }
}
