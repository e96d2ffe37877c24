/*
 * A three-dot loading indicator: three child views from a plugin layout bounce in turn, each
 * briefly growing taller and rising before it rests. loadXml inflates the children and builds one
 * AnimatorSet that plays a staggered set for each dot. Visibility changes and window attach and
 * detach start and end that set, and onMeasure fixes the height at 30dp.
 */
package com.weldeno.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

@Keep
public class DotProgress extends LinearLayout {
    private View        viewI;
    private View        viewII;
    private View        viewIII;
    private AnimatorSet dotAnimSet;
    int heightSpec;
    int viewHeight;

    /**
     * Only this constructor runs loadXml directly. The two-argument constructor leaves it to
     * onFinishInflate, so instances inflated from XML also load once.
     */
    public DotProgress(Context context) {
        this(context, null);
        loadXml();
    }

    public DotProgress(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        loadXml();
    }

    private void loadXml() {
        // Bottom gravity keeps the dots anchored at the base, so the height animation grows them
        // upward.
        setGravity(Gravity.BOTTOM);
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), RR.layout.ch_layout_dot_progress, this);
        viewI = findViewById(RR.id.ch_img_dotI);
        viewII = findViewById(RR.id.ch_img_dotII);
        viewIII = findViewById(RR.id.ch_img_dotIII);
        // viewHeight must be set before initAnim, because getAnimSet reads it to build the
        // keyframes.
        viewHeight = ViewUtil.dp2px(getContext(), 16);
        initAnim();
    }

    private void initAnim() {
        AnimatorSet animI = getAnimSet(viewI, 0);
        // Steps of 70 ms stagger the dots at 0, 70 and 140 ms, so they bounce one after another.
        AnimatorSet animII = getAnimSet(viewII, 70);
        AnimatorSet animIII = getAnimSet(viewIII, 70 * 2);

        dotAnimSet = new AnimatorSet();
        dotAnimSet.playTogether(animI, animII, animIII);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The exact 30dp spec is computed once and cached, and whatever height the parent offers
        // is ignored.
        if (heightSpec == 0) {
            int dp = 30;
            heightSpec = MeasureSpec.makeMeasureSpec(ViewUtil.dp2px(getContext(), dp), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so repeated calls with the same value do not restart the
        // animation.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == VISIBLE) {
                startAnim();
            } else {
                stopAnim();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    private void startAnim() {
        dotAnimSet.start();
    }

    private AnimatorSet getAnimSet(final View view, int delay) {
        AnimatorSet set = new AnimatorSet();

        // Eight keyframes spread over the 800 ms duration give seven steps of about 114 ms each.
        // The height peaks at 1.4 times in the first step, returns in the second, then holds; with
        // viewHeight at 40 px the peak is 56 px.
        ValueAnimator layoutAnim = ValueAnimator.ofInt(//view高度
                viewHeight, (int) (viewHeight*1.4), viewHeight, viewHeight, viewHeight, viewHeight, viewHeight, viewHeight);
        layoutAnim.setRepeatCount(ValueAnimator.INFINITE);
        layoutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                int height = (Integer) animation.getAnimatedValue();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
            }
        });

        // Uses integer division, so for viewHeight at 40 px the rise is 8 px. The rise falls in
        // the same keyframe slots as the height peak.
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationY",
                0, -(viewHeight / 5), 0, 0, 0, 0, 0, 0);
        translationYAnim.setRepeatCount(ValueAnimator.INFINITE);

        //一次3huan 动画时间
        set.setDuration(800);
        set.setInterpolator(new AccelerateInterpolator());
        // The start delay applies only before the first run; after that the children repeat on
        // their own.
        set.setStartDelay(delay);
        set.playTogether(translationYAnim, layoutAnim);

        return set;
    }

    private void stopAnim() {
        dotAnimSet.end();
    }
}
