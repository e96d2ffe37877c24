/*
 * Draws the default float ball: an icon plus two red dots, only one of which is ever shown, on the
 * side matching the docked edge. init picks the icon background for the current side and hides
 * both dots. changeState and setRedState decide when a dot appears. doFloatBallAnim either skips
 * straight to sliding on the very first show or plays a pop and wobble before it. After either
 * path, the ball slides only if the parent is not in its move-up animation and is not being
 * touched.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

/**
 * 普通模式
 */

public class NormalView extends BaseView {
    private static final String TAG = "NormalView";
    private View iconView;
    private View redViewLeft;/*有消息时显示，图片左侧显示*/
    private View redViewRight;/*有消息时显示，图片右侧显示*/

    public NormalView(FloatBallLayout parentView) {
        super(parentView);
    }

    /**
     * A dot appears only when the ball is not in its normal state, is not moving up, and the
     * game's red state is 1. Every other combination hides both dots.
     */
    @Override
    public void changeState(boolean isNormalState, boolean isMoveUp) {
        if (!isNormalState && !isMoveUp && showRedView()) {
            if (FloatBallHelper.getInstance().isLeft()) {
                redViewLeft.setVisibility(View.VISIBLE);
                redViewRight.setVisibility(View.GONE);
            } else {
                redViewLeft.setVisibility(View.GONE);
                redViewRight.setVisibility(View.VISIBLE);
            }
        } else {
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollOverHalf(boolean isLeft) {
        // Dragging past the halfway point hides both dots and swaps the icon background to the
        // side now nearer.
        if (isLeft) {
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
            iconView.setBackgroundResource(RR.drawable.get("ch_new_ball_left"));
        } else {
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
            iconView.setBackgroundResource(RR.drawable.get("ch_new_ball_right"));
        }
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_layout_fb_nor;
    }

    @Override
    public void init(View view) {
        iconView = view.findViewById(RR.id.ch_layout_fb_nor_front);
        redViewLeft = view.findViewById(RR.id.get("redViewLeft"));
        redViewRight = view.findViewById(RR.id.get("redViewRight"));
        // Views must be looked up first, because both calls below set properties on them.
        scrollOverHalf(FloatBallHelper.getInstance().isLeft());
        changeState(true, false);
    }

    @Override
    public void doFloatBallAnim() {
        // When the stored flag is still 0 (the first show), the animation is skipped and the flag
        // is set to 1, so every later show animates.
        if (SpUtil.getInt(PluginApplication.getContext(), "first_show_float_ball",
                0) == 0) {
            SpUtil.putInt(PluginApplication.getContext(), "first_show_float_ball", 1);
            floatBallAnimEnd();
        } else {
            // The wobble waits 500 ms and then runs for 500 ms, and its end leads to the slide.
            // Alongside it, the scale from 0.2 to 1 starts at 50 ms and runs 450 ms, finishing at
            // 500 ms, just as the wobble begins.
            ObjectAnimator objectAnimator_rotation = ObjectAnimator.ofFloat(iconView,
                    "rotation", new float[]{15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f}).setDuration(500);
            objectAnimator_rotation.setStartDelay(500);
            objectAnimator_rotation.start();
            objectAnimator_rotation.addListener(new DefaultAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    floatBallAnimEnd();
                }
            });

            ObjectAnimator iconScaleAnim_x = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{0.2f,
                    1f});
            ObjectAnimator iconScaleAnim_y = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{0.2f,
                    1f});
            AnimatorSet animatorSet_icon = new AnimatorSet();
            animatorSet_icon.setDuration(450);
            animatorSet_icon.playTogether(iconScaleAnim_x, iconScaleAnim_y);
            animatorSet_icon.setStartDelay(50);
            animatorSet_icon.start();
        }
    }

    private void floatBallAnimEnd() {
        isFloatBallAnimRun = false;
        if (!parentView.isMoveUpAnimRun && !parentView.isTouch) {
            startFloatBallSlideAnim();
        } else {
            LogUtil.e(TAG, "startFloatBallSlideAnim error, isMoveUpAnimRun",
                    parentView.isMoveUpAnimRun, "isTouch", parentView.isTouch);
        }
    }

    /**
     * Only the value 1 counts as on; any other state hides the dot in changeState.
     */
    private boolean showRedView() {
        int state = GameParams.getInstance().getFloatBallRedState();
        return state == 1;
    }

    /**
     * Unlike changeState, this ignores the normal and move-up state. 0 hides both dots, and any
     * other value shows the dot on the current side.
     */
    public void setRedState(int isOpen) {
        if (isOpen == 0) {/*0关闭1打开*/
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
        } else {
            if (FloatBallHelper.getInstance().isLeft()) {
                redViewLeft.setVisibility(View.VISIBLE);
                redViewRight.setVisibility(View.GONE);
            } else {
                redViewLeft.setVisibility(View.GONE);
                redViewRight.setVisibility(View.VISIBLE);
            }
        }
    }
}
