/*
 * Draws the envelope-style ball with background, front, icon and "new" badge layers. SpecialStyle
 * supplies each layer's drawable from the normal state, and the icon's also from floatType. Side
 * changes give the envelope a left margin when docked right and pin the badge to the side away
 * from the edge. In the normal state the icon sits lowered and the badge is hidden.
 * doFloatBallAnim raises the icon, reveals the badge and then tries to slide.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.style.SpecialStyle;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

/**
 * 特殊模式，不显示用户信息红点
 */

public class SpecialView extends BaseView {
    private View bgView;
    private View frontView;
    private View iconView;
    private View newView;
    private int floatType;
    private View envelopeView;
    /**
     * The side last applied to the layout, seeded in the constructor. scrollOverHalf returns early
     * while the side is unchanged.
     */
    private boolean lastLeft;
    private static final String TAG = "SpecialView";

    public SpecialView(FloatBallLayout parentView, int type) {
        super(parentView);
        floatType = type;
        lastLeft = parentView.isSlideToLeft();
    }

    @Override
    public void scrollOverHalf(boolean isLeft) {
        if (lastLeft == isLeft) {
            return;
        }
        lastLeft = isLeft;
        LogUtil.d(TAG, "scrollOverHalf", isLeft);
        setEnvelopeViewMargin(lastLeft);
        setNewViewAlign(lastLeft);
    }

    /**
     * Pins the badge to the side away from the edge: docked left means aligned to the parent's
     * right. The rule is flipped only if the opposite rule is currently set; getRules is indexed
     * by the rule constant, and addRule with 0 removes a rule.
     */
    private void setNewViewAlign(boolean isLeft) {
        RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) newView.getLayoutParams();
        int rules[] = paramsLayout.getRules();
        if (rules != null && rules.length > 0) {
            if (isLeft) {
                if (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0) {
                    paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            } else {
                if (rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
                    paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
        }
        newView.setLayoutParams(paramsLayout);
    }

    /**
     * Only the right side gets an 8 dp left margin; all other margins are reset to 0.
     */
    private void setEnvelopeViewMargin(boolean isLeft) {
        int marginLeft = 0;
        if (!isLeft) {/*左边不需要marginLeft*/
            int margin = ViewUtil.dp2px(parentView.getContext(), 8);
            marginLeft = margin;
        }
        RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) envelopeView.getLayoutParams();
        paramsLayout.setMargins(marginLeft, 0, 0, 0);
        envelopeView.setLayoutParams(paramsLayout);
    }

    @Override
    public void changeState(boolean isNormalState, boolean isMoveUp) {
        // While moving up, the margin and badge alignment are left unchanged.
        if (!isMoveUp) {
            setEnvelopeViewMargin(parentView.isSlideToLeft());
            setNewViewAlign(parentView.isSlideToLeft());
        }
        // The normal state lowers the icon 15 dp and hides the badge; doFloatBallAnim later brings
        // the icon back to 0.
        if (isNormalState) {
            int height = ViewUtil.dp2px(iconView.getContext(), 15);
            iconView.setTranslationY(height);
            newView.setVisibility(View.INVISIBLE);
        } else {
            newView.setVisibility(View.VISIBLE);
        }

        bgView.setBackgroundResource(SpecialStyle.getBgDrawableRes(isNormalState));
        frontView.setBackgroundResource(SpecialStyle.getFrontDrawableRes(isNormalState));
        newView.setBackgroundResource(SpecialStyle.getNewDrawableRes(isNormalState));
        iconView.setBackgroundResource(SpecialStyle.getIconDrawableRes(floatType, isNormalState));
    }

    @Override
    public void doFloatBallAnim() {
        // Animates from wherever the icon is now to 0 over 500 ms. The badge appears at 575 ms, 75
        // ms after the rise ends, and the slide check follows at 650 ms.
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(iconView,
                "translationY", new float[]{iconView.getTranslationY(),
                        0}).setDuration(500);
        translationYAnim.start();
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                newView.setVisibility(View.VISIBLE);
            }
        }, 575);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                floatBallAnimEnd();
            }
        }, 650);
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

    @Override
    public int getLayoutId() {
        return RR.layout.ch_layout_fb_envelope;
    }

    @Override
    public void init(View view) {
        envelopeView = view.findViewById(RR.id.ch_layout_fb_envelope_layout);
        bgView = view.findViewById(RR.id.ch_layout_fb_envelope_bg);
        frontView = view.findViewById(RR.id.ch_layout_fb_envelope_front);
        iconView = view.findViewById(RR.id.ch_layout_fb_envelope_icon);
        newView = view.findViewById(RR.id.ch_layout_fb_envelope_new);
        // Starts in the normal state, with the icon lowered and the badge hidden, and syncs the
        // layout to the current side.
        changeState(true, false);
    }
}
