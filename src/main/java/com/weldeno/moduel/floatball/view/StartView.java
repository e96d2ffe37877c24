/*
 * Drives the float ball's entry sequence. The icon, hidden after inflation, slides in from the
 * left by the parent's width and then wobbles. When the wobble ends, the whole parent slides off
 * toward the side it is docked on. That slide-off is skipped if the parent is running its move-up
 * animation or is being touched at that moment. When the slide-off finishes, the helper's click
 * listener and float data are cleared.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

public class StartView extends BaseView {


    private static final String TAG = "StartView";
    View iconView;

    public StartView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_layout_start_view");
    }

    @Override
    public void init(View zoomView) {
        iconView = zoomView.findViewById(RR.id.get("ch_layout_fb_nor_front"));
        // Kept hidden until doFloatBallAnim, so the icon doesn't appear at its resting spot before
        // the slide-in.
        iconView.setVisibility(View.GONE);
        iconView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LogUtil.e(TAG, "duplicateClick");
            }
        });
    }

    @Override
    public void doFloatBallAnim() {
        // The start offset is set before the view becomes visible, so the first drawn frame is
        // already off to the left.
        iconView.setTranslationX(-parentView.getWidth());
        iconView.setVisibility(View.VISIBLE);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(iconView, "translationX",
                -parentView.getWidth(), 0);
        translationX.setDuration(450);
        translationX.setStartDelay(50);
        translationX.start();
        // Starts at 800 ms, after the slide-in (50 ms delay plus 450 ms) has ended at 500 ms; the
        // eight keyframes swing between +15 and -15 degrees twice over 500 ms.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(iconView, "rotation",
                15, 0, -15, 0, 15, 0, -15, 0);
        rotation.setDuration(500);
        rotation.setStartDelay(800);
        rotation.start();
        rotation.addListener(new DefaultAnimatorListener() {

            public void onAnimationEnd(Animator animator) {
                floatBallAnimEnd();
            }
        });
    }

    @Override
    public void changeState(boolean isZoomout, boolean isStopMoveAnim) {

    }

    @Override
    public void scrollOverHalf(boolean isHalfScreen) {

    }

    private void floatBallAnimEnd() {
        isFloatBallAnimRun = false;
        // Both flags belong to the parent layout; if either is set, the ball stays where it is and
        // only the state is logged.
        if ((!parentView.isMoveUpAnimRun) && (!parentView.isTouch)) {
            startFloatBallSlideAnim();
        } else {
            LogUtil.e(TAG, "startFloatBallSlideAnim error, isMoveUpAnimRun", parentView.isMoveUpAnimRun, "isTouch", parentView.isTouch);
        }
    }

    @Override
    protected void startFloatBallSlideAnim() {
        isSlideAnimRun = true;
        int moveX;
        if (parentView.isSlideToLeft()) {
            // Moves by the full parent width toward the docked side, e.g. a width of 120 docked
            // left animates translationX from 0 to -120.
            moveX = -parentView.getWidth();
        } else {
            moveX = parentView.getWidth();
        }
        ObjectAnimator translationX = ObjectAnimator.ofFloat(parentView, "translationX", 0, moveX);
        translationX.setDuration(500);
        translationX.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(false, false);
                isSlideAnimRun = false;
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
                FloatBallHelper.setFloatData(0, null);
            }
        });
        translationX.start();
    }
}
