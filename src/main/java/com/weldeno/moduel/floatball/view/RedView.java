/*
 * Draws the red-envelope ball: an icon and a "new" badge that pulse without end once
 * doFloatBallAnim runs. The icon pulses first and the badge follows 500 ms later. All seven
 * animators are kept in fields so cancelAnim can stop them and return both views to their rest
 * values. cancelAnim runs on every state change, on crossing the halfway point while dragging, and
 * before each new start. This view never slides the ball away; its animation end only clears the
 * running flag.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.weldeno.internal.UIHandler;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;

/**
 * 红包模式
 */

public class RedView extends BaseView {
    private static final String TAG = "SpecialView";
    private View iconView;
    private View newView;
    ObjectAnimator objectAnimator1;
    ObjectAnimator objectAnimator2;
    ObjectAnimator objectAnimator3;
    ObjectAnimator objectAnimator4;
    ObjectAnimator objectAnimator5;
    AnimatorSet AnimatorSet1;
    AnimatorSet AnimatorSet2;

    public RedView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public void scrollOverHalf(boolean isLeft) {
        cancelAnim();
    }

    /**
     * Every field is null-checked because the animators are created only in doFloatBallAnim.
     * Cancelling leaves each property at its current value, so scale and translation are reset to
     * rest afterwards.
     */
    private void cancelAnim() {
        if (AnimatorSet1 != null) {
            AnimatorSet1.cancel();
        }
        if (AnimatorSet2 != null) {
            AnimatorSet2.cancel();
        }
        if (objectAnimator1 != null) {
            objectAnimator1.cancel();
        }
        if (objectAnimator2 != null) {
            objectAnimator2.cancel();
        }
        if (objectAnimator3 != null) {
            objectAnimator3.cancel();
        }
        if (objectAnimator4 != null) {
            objectAnimator4.cancel();
        }
        if (objectAnimator5 != null) {
            objectAnimator5.cancel();
        }
        if (iconView != null) {
            iconView.setScaleX(1.0f);
            iconView.setScaleY(1.0f);
            iconView.setTranslationY(0f);
        }
        if (newView != null) {
            newView.setScaleX(1.0f);
            newView.setScaleY(1.0f);
        }
    }

    @Override
    public void changeState(boolean isNormalState, boolean isMoveUp) {
        cancelAnim();
    }

    @Override
    public void doFloatBallAnim() {
        // Cancelling first stops the animators from a previous call before the fields are
        // replaced.
        cancelAnim();

        // With 5 keyframes over the 1000 ms set duration, each step takes 250 ms. The icon grows
        // to 1.2 by 250 ms, is back to 1.0 by 500 ms, and stays still for the rest of the cycle.
        // It repeats forever.
        objectAnimator1 = ObjectAnimator.ofFloat(iconView,
                "scaleX", new float[]{1.0f, 1.2F, 1.0f, 1.0f, 1.0f});
        objectAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator2 = ObjectAnimator.ofFloat(iconView,
                "scaleY", new float[]{1.0f, 1.2F, 1.0f, 1.0f, 1.0f});
        objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        // Raises the icon 10 px in step with the scale peak, then holds it at 0 for the rest of
        // the cycle.
        objectAnimator3 = ObjectAnimator.ofFloat(iconView,
                "translationY", new float[]{0, -10f, 0, 0, 0});
        objectAnimator3.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet1 = new AnimatorSet();
        AnimatorSet1.setDuration(1000);
        AnimatorSet1.playTogether(objectAnimator1, objectAnimator2, objectAnimator3);
        AnimatorSet1.start();

        objectAnimator4 = ObjectAnimator.ofFloat(newView, "scaleX",
                new float[]{1.0f, 1.2F, 1.0f, 1.0f, 1.0f});
        objectAnimator4.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator5 = ObjectAnimator.ofFloat(newView, "scaleY",
                new float[]{1.0f, 1.2F, 1.0f, 1.0f, 1.0f});
        objectAnimator5.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet2 = new AnimatorSet();
        // The badge uses the same 1000 ms pulse but starts 500 ms later, so its peak comes after
        // the icon's.
        AnimatorSet2.setStartDelay(500);
        AnimatorSet2.setDuration(1000);
        AnimatorSet2.playTogether(objectAnimator4, objectAnimator5);
        AnimatorSet2.start();

        // After 650 ms this only clears isFloatBallAnimRun. The pulses keep running until
        // cancelAnim.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                floatBallAnimEnd();
            }
        }, 650);
    }

    /**
     * Logs when the parent is moving up or being touched, but starts no slide in either case.
     */
    private void floatBallAnimEnd() {
        isFloatBallAnimRun = false;
        if (parentView.isMoveUpAnimRun || parentView.isTouch) {
            LogUtil.e(TAG, "startFloatBallSlideAnim error, isMoveUpAnimRun",
                    parentView.isMoveUpAnimRun, "isTouch", parentView.isTouch);
        }
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_layout_fb_envelope2");
    }

    @Override
    public void init(View view) {
        // Only binds views; doFloatBallAnim and cancelAnim use these fields, so init must come
        // first.
        iconView = view.findViewById(RR.id.ch_layout_fb_envelope_icon);
        newView = view.findViewById(RR.id.ch_layout_fb_envelope_new);
    }
}
