/*
 * Base for the floating ball's content views: each subclass inflates its own layout into the
 * shared FloatBallLayout and runs its own idle animation. This class runs the two horizontal
 * translations that half-hide the ball at a screen edge and bring it back. Three flags keep these
 * animations from overlapping, and FloatBallLayout checks two of them before it handles touches.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public abstract class BaseView {

    private static final String TAG = "BaseView";
    FloatBallLayout parentView;

    /**
     * Set by onRemove when FloatBallLayout replaces or removes this view.
     */
    boolean removed;

    /**
     * Raised by startFloatBallAnim before the subclass animation starts, so a second start is
     * refused while it is set.
     */
    boolean isFloatBallAnimRun;

    boolean isSlideAnimRun;

    boolean isWakeUpAnimRun;

    public BaseView(FloatBallLayout parentView) {
        this.parentView = parentView;
    }

    public void addView(Context context) {
        int layoutId = getLayoutId();
        // Inflates with parentView as the root, so the layout is attached to the ball layout
        // before init runs.
        View contentView = ViewUtil.getPluginLayoutInflater().inflate(layoutId, parentView);
        init(contentView);
    }

    public abstract int getLayoutId();

    public abstract void init(View contentView);

    public abstract void doFloatBallAnim();

    public void onRemove() {
        LogUtil.d(TAG, "onRemove");
        removed = true;
    }


    public boolean isSlideAnimRun() {
        return isSlideAnimRun;
    }

    public boolean isWakeUpAnimRun() {
        return isWakeUpAnimRun;
    }


    public void startFloatBallAnim() {
        if (isFloatBallAnimRun) {
            LogUtil.e(TAG, "FloatBallAnim is running");
            return;
        }
        // The idle animation only starts on a fully shown ball, never on a half-hidden one.
        if (parentView.isInSlidedState()) {
            LogUtil.e(TAG, "startFloatBallAnim error: in Slided state");
            return;
        }

        isFloatBallAnimRun = true;

        doFloatBallAnim();
    }

    /**
     * Moves translationX from half the width off-screen back to 0 over 200 ms. A 120 px wide ball
     * slid left goes from -60 to 0. changeState(true, false) gives it the touched look first.
     */
    public void startWakeUpAnim() {
        if (isSlideAnimRun() || isWakeUpAnimRun()) {
            LogUtil.e(TAG, "startWakeUpAnim error", isSlideAnimRun(), isWakeUpAnimRun());
            return;
        }
        isWakeUpAnimRun = true;
        changeState(true, false);
        int dst;
        if (parentView.isSlideToLeft()) {
            dst = (int) -(parentView.getWidth() / 2f);
        } else {
            dst = (int) (parentView.getWidth() / 2f);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(parentView, "translationX", dst, 0);
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // translationX is 0 by now, so the slid-state check in startFloatBallAnim passes.
                // The wake flag is cleared only afterwards.
                startFloatBallAnim();
                isWakeUpAnimRun = false;
            }
        });
        objectAnimator.start();
    }

    /**
     * Reverse of the wake-up: translationX goes from 0 to plus or minus half the width over 300
     * ms, which hides half the ball at its edge.
     */
    protected void startFloatBallSlideAnim() {
        isSlideAnimRun = true;
        int dst;
        if (parentView.isSlideToLeft()) {
            dst = (int) -(parentView.getWidth() / 2f);
        } else {
            dst = (int) (parentView.getWidth() / 2f);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(parentView, "translationX", 0, dst);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(false, false);
                // The slide flag is cleared before reSetFloatType, because its wakeUp ends in
                // startWakeUpAnim, which refuses to run while a slide is flagged.
                isSlideAnimRun = false;
                parentView.reSetFloatType();
            }
        });
        objectAnimator.start();
    }

    public abstract void changeState(boolean isTouching, boolean isMoving);

    /**
     * Called during drags with true while the ball is in the left half of the screen. It does
     * nothing by default.
     */
    public void scrollOverHalf(boolean overHalf) {

    }

    /**
     * Maps a type code to a content view. 6 and 7 both give ActImgView, and any unlisted code,
     * including 0, gives NormalView.
     */
    public static BaseView getView(int floatType, FloatBallLayout parent) {
        if (floatType == 1111) {
            return new StartView(parent);
        } else if (floatType == 6) {
            return new ActImgView(parent);
        } else if (floatType == 7) {
            return new ActImgView(parent);
        } else if (floatType == 5) {
            return new MsgView(parent);
        } else if (floatType == 4) {
            return new RedView(parent);
        } else if (floatType == 8) {
            return new WebCloseImgView(parent);
        } else {
            return new NormalView(parent);
        }
    }
}
