/*
 * Provides the banner view driven by ShanyanCheckUI. It inflates its layout, swaps in its final
 * icon and text after 500 ms, and turns touch gestures into swipe-away or snap-back animations.
 * onTouchEvent records the down point, interceptMove fixes one direction once the finger passes
 * the touch slop, drag moves the view with the finger, and dragUp chooses between dismissing and
 * springing back. Every dismissal ends in slideCallback, which runs slideAction and clears
 * isDragging. ShanyanCheckUI polls isDragging to delay its auto slide-out.
 */
package com.weldeno.moduel.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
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

public class ShanyanCheckView extends FrameLayout {

    private static final String TAG = "ShanyanCheckView";
    private ImageView imgIcon;
    private TextView tvContent;
    OnClickListener clickListener;
    Runnable slideAction;
    Runnable manualMoveOutAction;

    public ShanyanCheckView(Context context) {
        this(context, null);
    }

    public ShanyanCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShanyanCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    private void inflate() {
        // Inflates into this FrameLayout using the plugin's context, with the layout and ids
        // looked up through RR.
        this.inflate(PluginApplication.getContext(), RR.layout.get("ch_layout_shanyan_ui"), this);
        imgIcon = (ImageView) findViewById(RR.id.ch_layout_msg_push_img_icon);
        tvContent = (TextView) findViewById(RR.id.ch_layout_msg_push_tv_content);

        // After 500 ms the ch_shanyan_safe icon and a fixed status string replace the initial
        // content. The post is queued on tvContent's message queue.
        tvContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgIcon.setImageResource(RR.drawable.get("ch_shanyan_safe"));
                tvContent.setText("登录环境安全");
            }
        }, 500);

    }

	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first non-zero size is taken, so later size changes keep the original
        // thresholds. For example, a 1000×240 px banner gives dragHorizontalSlop 333 and
        // dragVerticalSlop 192.
        if (layoutWidth == 0) {
            layoutWidth = getWidth();
            layoutHeight = getHeight();
            dragHorizontalSlop = layoutWidth / 3;
            dragVerticalSlop = (int) (layoutHeight * 4 / 5f);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            LogUtil.d(TAG, "layoutWidth", layoutWidth, "layoutHeight", layoutHeight);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setManualMoveOutAction(Runnable r) {
        this.manualMoveOutAction = r;
    }

    public void manualMove() {
        if (manualMoveOutAction != null) {
            manualMoveOutAction.run();
        }
    }

    public void setSlideAction(Runnable r) {
        this.slideAction = r;
    }

    public void setData(String iconUrl, String content) {
        ImageView imgIcon = this.imgIcon;
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void autoSlideOut() {
        startSlideOutAnim(null);
    }

    private void startSlideInAnim() {
        slideIn = true;
        LogUtil.d(TAG, "startSlideInAnim");
        setTranslationY(-layoutHeight);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY",
                getTranslationY(), 0f);
        translationY.setDuration(200);
        AnimListener anim = new AnimListener(false);
        anim.setActionAfter(null);
        translationY.addListener(anim);
        translationY.start();
    }

    private void startSlideOutAnim(Runnable action) {
        // Once this flag is set, onTouchEvent rejects all further touches on the view.
        autoSlideOut = true;
        LogUtil.d(TAG, "startSlideOutAnim");
        // Moves the view from its current offset up to -layoutHeight, fully above its own top
        // edge, over 200 ms.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY",
                getTranslationY(), -layoutHeight);
        translationY.setDuration(200);
        AnimListener anim = new AnimListener(true);
        anim.setActionAfter(action);
        translationY.addListener(anim);
        translationY.start();
    }

    boolean autoSlideOut;
    boolean slideIn;

    /**
     * Handles the end of a translation animation. dismiss=true means the view has left, so the
     * slide action and an optional follow-up run. dismiss=false means the view snapped back, so
     * only the drag ends.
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
                // The callbacks are deferred to a later message. slideCallback runs first, so
                // after a tap the banner is dismissed before clickListener is called.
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

    float x;
    float y;
    boolean isDragging;

    public boolean isDragging() {
        return isDragging;
    }

    int layoutWidth, layoutHeight, dragHorizontalSlop, dragVerticalSlop;
    int touchSlop;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused during a slide-in or slide-out. Returning false on the down event
        // also means the rest of that gesture is not delivered here.
        if (autoSlideOut || slideIn) {
            LogUtil.e(TAG, "onTouchEvent autoSlideOut slideIn", autoSlideOut, slideIn);
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each gesture starts undecided. Raw screen coordinates are used because the view
                // itself moves while it is dragged.
                isDragging = true;
                drageType = DrageType.UNKNOWN;
                x = event.getRawX();
                y = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDragging) {
                    return false;
                }
                interceptMove(event.getRawX(), event.getRawY());
                drag(event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!isDragging) {
                    return false;
                }
                dragUp(event);
                break;
            }
        }
        return true;
    }

    private void interceptMove(float rawX, float rawY) {
        // The direction is decided once per gesture, by the dominant axis and only beyond
        // touchSlop. With touchSlop 16, a move of (20, 5) becomes HORIZON, (3, -30) becomes TOP,
        // and (10, 12) stays UNKNOWN.
        if (drageType != DrageType.UNKNOWN) {
            return;
        }
        float deltaX = rawX - x;
        float deltaY = rawY - y;
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            if (touchSlop < Math.abs(deltaX)) {
                drageType = DrageType.HORIZON;
            }
        } else {
            if (touchSlop < Math.abs(deltaY)) {
                drageType = deltaY < 0 ? DrageType.TOP : DrageType.BOTTOM;
            }
        }
    }

    private void drag(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {
            // The view follows the finger at 4/5 speed. The cast comes before the integer
            // multiply, so a 50.7 px move gives 50*4/5 = 40 px.
            int distanceX = (int) (event.getRawX() - x) * 4 / 5;
            setTranslationX(distanceX);
        } else if (drageType == DrageType.TOP) {
            float distanceYFloat = event.getRawY() - y;
            // Only upward drags move the view, and dragging below the start point resets it to 0.
            // Past the banner height the offset is pinned at -layoutHeight while the horizontal
            // offset stays under layoutHeight. BOTTOM drags do not move the view at all.
            if (distanceYFloat <= 0) {
                int distanceY = (int) distanceYFloat * 4 / 5;
                if (Math.abs(distanceY) <= layoutHeight) {
                    setTranslationY(distanceY);
                } else if (Math.abs(distanceY) > layoutHeight
                        && Math.abs(getTranslationX()) < layoutHeight) {
                    setTranslationY(-layoutHeight);
                }
            } else {
                setTranslationY(0);
            }
        }
    }

    private void dragUp(MotionEvent event) {
        // A release is judged on the raw finger distance, not the 4/5 offset. A swipe across the
        // full width, or upward by the full height, dismisses at once; shorter swipes animate. A
        // downward TOP release and a BOTTOM drag only end the drag.
        if (drageType == DrageType.HORIZON) {
            float distanceX = event.getRawX() - x;
            if (Math.abs(distanceX) >= layoutWidth) {
                manualMove();
                slideCallback();
            } else {
                translateAnimHorizon(distanceX);
            }
        } else if (drageType == DrageType.TOP) {
            float distanceY = event.getRawY() - y;
            if (distanceY < 0) {
                if (Math.abs(distanceY) >= layoutHeight) {
                    manualMove();
                    slideCallback();
                } else {
                    translateAnimVertical(distanceY);
                }
            } else {
                isDragging = false;
            }
        } else if (drageType == DrageType.UNKNOWN) {
            // No direction was chosen, so the gesture counts as a tap. The banner slides out, then
            // the click listener is called with a null view.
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

    private void translateAnimVertical(float dis) {
        float abs = Math.abs(dis);
        float distance;
        long duration;
        Animator.AnimatorListener listener;
        // Below dragVerticalSlop the banner springs back to 0, taking 500 ms scaled by the
        // distance moved. Otherwise it finishes leaving upward in the remaining share of 500 ms.
        // With a height of 240 and a slop of 192, a 100 px release returns in 208 ms and a 200 px
        // release exits in 83 ms.
        if (abs < dragVerticalSlop) {
            listener = new AnimListener(false);
            distance = 0;
            duration = (long) (500 * abs / layoutHeight);
        } else {
            distance = -layoutHeight;
            duration = (long) (500 * (layoutHeight - abs) / layoutHeight);
            listener = new AnimListener(true);
            manualMove();
        }
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this,
                "translationY", getTranslationY(), distance);
        translationY.setDuration(duration);
        translationY.addListener(listener);
        translationY.start();
    }

    private void translateAnimHorizon(float dis) {
        float abs = Math.abs(dis);
        float distance;
        long duration;
        Animator.AnimatorListener listener;
        // The same rule applies across the width using dragHorizontalSlop. With a width of 1000
        // and a slop of 333, releasing at -400 px exits left to -1000 in 300 ms, and releasing at
        // 200 px returns in 100 ms.
        if (abs < dragHorizontalSlop) {
            listener = new AnimListener(false);
            distance = 0;
            duration = (long) (500 * abs / layoutWidth);
        } else {
            distance = dis < 0 ? -layoutWidth : layoutWidth;
            duration = (long) (500 * (layoutWidth - abs) / layoutWidth);
            listener = new AnimListener(true);
            manualMove();
        }
        clearAnimation();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this,
                "translationX", getTranslationX(), distance);
        translationX.setDuration(duration);
        translationX.addListener(listener);
        translationX.start();
    }

    /**
     * Every dismissal ends here. It runs the owner's slide action, then clears isDragging so the
     * gesture state ends.
     */
    private void slideCallback() {
        if (slideAction != null) {
            slideAction.run();
        }
        isDragging = false;
    }

    DrageType drageType;

    public enum DrageType {
        UNKNOWN, HORIZON, TOP, BOTTOM;
    }

}
