/*
 * Hosts one content view at a time for a draggable floating ball and turns raw touches into
 * clicks, drags and an edge-snap animation. The start position comes from stored coordinates, with
 * fallbacks read from a JSON asset in the host app. Drag and snap positions are only reported
 * through an OnLayoutChangedListener. createView swaps the content view. A type change requested
 * while the normal type is fully shown is deferred until a slide or snap animation ends. A 100 ms
 * delayed runnable starts the content view's idle animation after attach and after each snap.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldeno.external.PluginApplication;
import com.weldeno.external.RepluginHelper;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class FloatBallLayout extends FrameLayout {

    private static final String TAG = "FloatBallLayout";

    /**
     * -1 means no content view has been built yet, and setFloatType handles it specially. 0 is the
     * normal type that changeToNormal and afterClickUpdate return to.
     */
    private int floatType = -1;

    private View.OnClickListener clickListener;

    private float downX;// 触摸点在控件内的x坐标
    private float downY;// 触摸点在控件内的y坐标
    private float downRawX;// 触摸点在屏幕内的x坐标
    private float downRawY;// 触摸点在屏幕内的y坐标
    private boolean isMove;
    private int screenWidth;
    private float halfScreenWidth;
    private int halfWidth;
    private int touchSlop;// 判定为移动的阈值，当手指移动距离超过这个值为移动
    /**
     * Holds the clamped layout x computed during a drag, not the raw touch x. startMoveUpAnim
     * snaps from it.
     */
    private float moveRawX;// 移动时的x坐标

    //状态相关
    protected boolean isTouch;
    /**
     * True while the edge snap runs. It blocks clicks and wakeUp until moveUpAnimEnd clears it.
     */
    protected boolean isMoveUpAnimRun;

    private int initX;
    private int initY;
    private boolean slideToLeft;

    private BaseView baseView;

    int configLR;//left:0 init ; right:1
    /**
     * After setConfigLocation this holds a pixel y, not a percentage, and is used as the fallback
     * for the stored y.
     */
    int configPercent;// 0-100;

    /**
     * When true, doClick reports the innermost child under the finger instead of this layout.
     */
    boolean handleClick;

    /**
     * Set only through the handleClick constructor. It makes init put the ball on the side
     * opposite its stored x.
     */
    boolean showLocationConflict;

    /**
     * Marks a type change already stored in floatType and floatPushData but not yet built.
     * reSetFloatType or moveUpAnimEnd consumes it.
     */
    private boolean needChangeWhenSlide;

    public FloatBallLayout(Context context) {
        super(context);
        init(context);
        handleClick = false;
    }

    public FloatBallLayout(Context context, boolean handleClick) {
        super(context);
        // Both flags must be set before init, which reads showLocationConflict to pick the side.
        this.handleClick = handleClick;
        if (handleClick) {
            showLocationConflict = true;
        }
        init(context);
    }

    /**
     * Returns the parsed config only when it has floatball_percent. A missing asset, bad JSON or
     * an absent key all give null, which leaves both config fields at 0.
     */
    private JSONObject getJson(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open("weldeno_function_config.json"), "UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            inputStreamReader.close();
            JSONObject json = new JSONObject(builder.toString());
            if (json.has("floatball_percent")) {
                return json;
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "lr");
        }
        return null;
    }

    private void setConfigLocation(Context context) {

        // The config is read from the host's assets, while the screen size below comes from the
        // context passed in.
        JSONObject jsonObject = getJson(RepluginHelper.getHostContext());
        if (jsonObject != null) {
            configLR = jsonObject.optInt("floatball_lr");
            configPercent = jsonObject.optInt("floatball_percent");
        }
        LogUtil.d(TAG, "setConfigLocation", configLR, configPercent);
        if (configLR < 0) {
            configLR = 0;
        }
        if (configPercent < 0) {
            configPercent = 0;
        }

        // With no usable config the y fallback is a fixed 150 pixels. A right-side config with
        // percent 0 keeps 0.
        if (configLR == 0 && configPercent == 0) {
            configPercent = 150;
        } else if (configPercent > 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The percentage becomes pixels, clamped to the range dp2px(40) to height minus
            // dp2px(80). On a 2000 px tall screen with dp2px(80)=240 and dp2px(40)=120, 50 gives
            // 1000, 99 gives 1980 and is cut to 1760, and 1 gives 20 and is raised to 120.
            float percent = 0.01f * configPercent;
            configPercent = (int) (percent * dm.heightPixels);
            if (configPercent > dm.heightPixels - ViewUtil.dp2px(context, 80)) {
                configPercent = dm.heightPixels - ViewUtil.dp2px(context, 80);
            }

            if (configPercent < ViewUtil.dp2px(context, 40)) {
                configPercent = ViewUtil.dp2px(context, 40);
            }
        }
        LogUtil.d(TAG, "setConfigLocation", configLR, configPercent);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        halfScreenWidth = screenWidth / 2f;
        setConfigLocation(context);
        // configLR goes to DataStorage as the second argument. Below, only whether the result is
        // positive matters.
        initX = DataStorage.getFloatX(PluginApplication.getContext(), configLR);
        // With showLocationConflict the side is mirrored. A positive stored x puts the ball at the
        // left edge (0); any other value puts it at the right edge.
        if (showLocationConflict) {
            if (initX > 0) {
                initX = 0;
                slideToLeft = true;
            } else {
                initX = screenWidth;
                slideToLeft = false;
            }
        } else {
            // Normally a positive stored x snaps to the right edge. Otherwise the stored x is kept
            // and the ball sits on the left side.
            if (initX > 0) {
                initX = screenWidth;
                slideToLeft = false;
            } else {
                slideToLeft = true;
            }
        }

        initY = DataStorage.getFloatY(PluginApplication.getContext(), configPercent);

        LogUtil.d(TAG, "init floatBallLayout x y", initX, initY);
    }

    public void removed() {
        if (baseView != null) {
            baseView.onRemove();
        }
    }

    /**
     * 外接设置浮标显示
     */
    public void setFloatType(int type, FloatPushData pushData) {
        // The first call always builds the view, with no wake-up.
        if (floatType == -1) {
            createView(type, pushData);
            return;
        }
        if (floatType == type) {
            LogUtil.e(TAG, "setFloatType error", floatType, type);
            return;
        }

        // While the normal type is fully shown, the change is only recorded. floatType takes the
        // new value at once, so a repeat call with the same type is ignored until the deferred
        // build runs.
        if (!isInSlidedState() && floatType == 0) {
            LogUtil.d(TAG, "isInSlidedState, wait", type, floatType);
            this.floatType = type;
            this.floatPushData = pushData;
            needChangeWhenSlide = true;
        } else {
            // Otherwise the view is rebuilt now. wakeUp acts only if the ball is half-hidden, and
            // the extra startWakeUpAnim below is dropped by its own guard if a wake-up is already
            // running.
            createView(type, pushData);
            wakeUp();
            // floatType already holds the new type here, so a switch to the normal type gets no
            // explicit wake-up.
            if (floatType != 0) {
                baseView.startWakeUpAnim();
            }
        }

    }

    /**
     * Called when BaseView's slide animation ends. It builds any deferred view and then tries to
     * wake the ball.
     */
    public void reSetFloatType() {
        LogUtil.e(TAG, "resetFloatType isInSlidedState", floatType, needChangeWhenSlide);
        if (needChangeWhenSlide) {
            needChangeWhenSlide = false;
            createView(floatType, floatPushData);
            wakeUp();
        }
    }

    /**
     * 创建子view
     */
    private void createView(int type, FloatPushData pushData) {
        LogUtil.d(TAG, "createView", type);
        floatType = type;
        this.floatPushData = pushData;
        // Only the child at index 0 is removed, after the old BaseView is told through onRemove.
        if (getChildCount() > 0) {
            if (baseView != null) {
                baseView.onRemove();
            }
            removeViewAt(0);
        }
        baseView = BaseView.getView(floatType, this);
        // The data is handed over before addView inflates and calls init. pushData is null when
        // changing to normal.
        if (baseView instanceof ISetData) {
            ISetData iGetData = (ISetData) baseView;
            iGetData.setData(pushData);
        }
        baseView.addView(getContext());
    }

    public void setRedState(int redState) {
        // Red state reaches only a NormalView, and only while the ball is half-hidden.
        if (baseView != null && baseView instanceof NormalView && isInSlidedState()) {
            ((NormalView) baseView).setRedState(redState);
        }
    }

    public int getFloatType() {
        return floatType;
    }

    public void changeToNormal() {
        // Type 0 maps to NormalView through the default branch of BaseView.getView.
        createView(0, null);
    }

    public void attachToWindow() {
        postFloatBallAnimDelay();
    }


    public int getInitX() {
        return initX;
    }

    public int getInitY() {
        return initY;
    }

    private void setSlideToLeft(boolean slideToLeft) {
        this.slideToLeft = slideToLeft;
    }

    public boolean isSlideToLeft() {
        return slideToLeft;
    }

    /**
     * The listener is kept here and not passed to View, so clicks come only from doClick inside
     * onTouchEvent.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused while the content view slides or wakes. Returning false on DOWN
        // means the rest of that gesture is not delivered.
        if (baseView.isSlideAnimRun() || baseView.isWakeUpAnimRun()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pending idle animation is cancelled so that it doesn't start under the finger.
                cancelFloatBallAnimDelay();
                isTouch = true;
                isMove = false;
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                moveRawX = downRawX;
                baseView.changeState(true, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP or CANCEL without a recorded DOWN is ignored.
                if (!isTouch) {
                    LogUtil.e(TAG, "ACTION_UP error: isTouch false");
                    return false;
                }
                isTouch = false;
                // A drag ends in the edge snap. A tap clicks unless a snap is still running.
                if (isMove) {
                    startMoveUpAnim(moveRawX);
                } else {
                    //防止拖拽时同时点击

                    if (!isMoveUpAnimRun) {
                        doClick(event);
                        afterClickUpdate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTouch) {
                    return false;
                }

                float xDist = event.getRawX() - downRawX;
                float yDist = event.getRawY() - downRawY;
                // Movement beyond the system touch slop on either axis makes the gesture a drag.
                // Smaller jitter keeps it a possible click.
                if (Math.abs(xDist) > touchSlop || Math.abs(yDist) > touchSlop) {
                    baseView.changeState(true, true);
                    isMove = true;
                    // A half-hidden ball is brought fully into view as soon as it is dragged.
                    if (isInSlidedState()) {
                        setTranslationX(0);
                    }
                    // Half the view width is measured once, on the first drag, and then cached.
                    if (halfWidth == 0) {
                        halfWidth = (int) (getWidth() / 2f);
                    }
                    int xDst;
                    // xDst is the raw x minus the in-view down x, minus halfWidth on the left side
                    // or plus it on the right. With halfWidth 60, raw x 300 and downX 20 this
                    // gives 220 on the left and 340 on the right.
                    if (isSlideToLeft()) {
                        xDst = -halfWidth + (int) (event.getRawX() - downX);
                    } else {
                        xDst = halfWidth + (int) (event.getRawX() - downX);
                    }

                    int yDst = (int) (event.getRawY() - downY);
                    // A negative x is clamped to 0, but y is not clamped. scrollOverHalf is told
                    // whether the ball is in the left half.
                    moveRawX = xDst >= 0 ? xDst : 0;

                    baseView.scrollOverHalf(moveRawX < halfScreenWidth);
                    layoutChanged((int) moveRawX, yDst);
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Depth-first search for the deepest visible view under the touch. Children are tried in index
     * order and the first hit wins, falling back to the view itself. An invisible view excludes
     * its whole subtree.
     */
    private View isClicked(View view, MotionEvent event) {
        View target = null;
        if (inRangeOfView(view, event) && view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                View child;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    child = parent.getChildAt(i);
                    target = isClicked(child, event);
                    if (target != null) {
                        return target;
                    }
                }
            }
            target = view;
        }
        return target;
    }

    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Edges count as inside: a touch exactly at x + width is still in range.
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * With handleClick the listener gets the hit view, or this layout when no view is hit. Without
     * handleClick it always gets this layout.
     */
    public void doClick(MotionEvent event) {
        if (clickListener != null) {
            if (handleClick) {
                View view = isClicked(this, event);
                if (view != null) {
                    clickListener.onClick(view);
                    return;
                }
            }
            clickListener.onClick(this);
        }
    }

    /**
     * Any non-normal type reverts to normal after a click. Then a half-hidden ball wakes up;
     * otherwise the idle animation restarts.
     */
    public void afterClickUpdate() {
        if (floatType != 0) {
            changeToNormal();
        }
        if (isInSlidedState()) {
            baseView.startWakeUpAnim();
        } else {
            baseView.startFloatBallAnim();
        }
    }


    public boolean isInSlidedState() {
        // Any non-zero translation counts as slid, including partway through a slide or wake-up
        // animation.
        return getTranslationX() != 0;
    }

    public void wakeUp() {
        // Waking is skipped during a snap, during a touch, or when the ball is already fully
        // shown.
        if (isMoveUpAnimRun
                || isTouch
                || !isInSlidedState()) {
            LogUtil.e(TAG, "wakeUp error", isMoveUpAnimRun, isTouch, isInSlidedState());
            return;
        }
        baseView.startWakeUpAnim();
    }


    /**
     * 松手后浮标贴靠到最近的屏幕边缘
     */
    private void startMoveUpAnim(float rawX) {
        isMoveUpAnimRun = true;
        int layoutXStart = (int) rawX;
        int layoutXEnd;
        int duration = 500;
        // The duration scales with the distance to the nearer edge over half the screen. With
        // screenWidth 1080, a start of 810 snaps right in (1080-810)*500/540 = 250 ms, and a start
        // of 270 snaps left in 250 ms. A start exactly at half goes left.
        if (layoutXStart > halfScreenWidth) {
            setSlideToLeft(false);
            layoutXEnd = screenWidth;
            duration = (int) ((screenWidth - layoutXStart) * duration / halfScreenWidth);
        } else {
            setSlideToLeft(true);
            layoutXEnd = 0;
            duration = (int) (layoutXStart * duration / halfScreenWidth);
        }

        // The duration goes negative only when the start lies beyond screenWidth, and then falls
        // back to 500 ms. A start of 0 gives a zero-length animation.
        if (duration < 0) {
            duration = 500;
        }
        // One listener is created and reused for every snap animation.
        if (moveUpAnimListener == null) {
            moveUpAnimListener = new MoveUpAnimListener();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutXStart, layoutXEnd);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(moveUpAnimListener);
        valueAnimator.addListener(moveUpAnimListener);
        valueAnimator.start();
    }

    private void moveUpAnimEnd() {
        // A deferred type change is built here, without the wake-up that reSetFloatType adds.
        if (needChangeWhenSlide) {
            needChangeWhenSlide = false;
            createView(floatType, floatPushData);
        }
        isMoveUpAnimRun = false;
        isMove = false;
        postFloatBallAnimDelay();
    }

    private MoveUpAnimListener moveUpAnimListener;

    class MoveUpAnimListener extends DefaultAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            // Only x is animated. FLAG_NO_CHANGED tells the listener to keep the current y.
            layoutChanged(value, OnLayoutChangedListener.FLAG_NO_CHANGED);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            moveUpAnimEnd();
        }
    }

    private Runnable floatBallAnimAction;

    private void postFloatBallAnimDelay() {
        // One Runnable is reused so that cancelFloatBallAnimDelay removes exactly the pending
        // post. It reads baseView when it runs, so it animates whichever view is current at that
        // moment.
        if (floatBallAnimAction == null) {
            floatBallAnimAction = new Runnable() {
                @Override
                public void run() {
                    baseView.startFloatBallAnim();
                }
            };
        }
        UIHandler.postDelay(floatBallAnimAction, 100);
    }

    private void cancelFloatBallAnimDelay() {
        if (floatBallAnimAction != null) {
            UIHandler.removeRunnable(floatBallAnimAction);
        }
    }

    protected void layoutChanged(int x, int y) {
        if (layoutChangedListener != null) {
            layoutChangedListener.layoutChanged(x, y);
        }
    }

    /**
     * 布局位置变化的监听
     */
    public void setOnLayoutChangedListener(OnLayoutChangedListener l) {
        this.layoutChangedListener = l;
    }

    private OnLayoutChangedListener layoutChangedListener;

    private FloatPushData floatPushData;

    public interface OnLayoutChangedListener {
        /**
         * Sentinel passed as y when only x changes.
         */
        public static final int FLAG_NO_CHANGED = 999999;

        public void layoutChanged(int x, int y);
    }
}
