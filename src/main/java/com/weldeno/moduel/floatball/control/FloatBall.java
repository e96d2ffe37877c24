/*
 * Keeps one draggable ball in a window-manager overlay above an activity and, unless notHide is
 * set, a bottom strip that hides the ball when it is released over it. show builds a
 * FloatBallLayout and adds it as a window. The layout reports each position through layoutChanged,
 * which moves the window with updateViewLayout and, through updateHideViewLayout, shows, relabels
 * or removes the strip and sets hideViewState. A report with y of 999999 while hideViewState is 1
 * removes both windows and tells FloatBallHelper to drop its reference. isShown just tests
 * floatBallLayout for null, so most calls do nothing until show has added the view, and do nothing
 * again after a dismiss or hide.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.floatball.view.FloatBallClickListener;
import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.floatball.view.IFloatView;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class FloatBall implements IFloatView {
    /**
     * Fetched on first use from the context given to addView or addHideView and shared by both
     * windows; dismiss clears it so the next show fetches it from the new activity.
     */
    WindowManager windowManager;
    /**
     * Ball window parameters, rebuilt on each show; updateViewLayout edits x and y in place, and
     * removeView(false) saves them as the stored position.
     */
    WindowManager.LayoutParams layoutParams;
    FloatBallLayout floatBallLayout;
    Activity activity;
    private static final String TAG = "FloatBall";
    /**
     * Handed to the layout once in createView, so it must be set through
     * setOnFloatBacllClickListener before show.
     */
    FloatBallClickListener clickListener;

    boolean notHide; //为true时不显示拖动隐藏区域
    /**
     * Inflated and added on demand by updateHideViewLayout; removed and nulled when the ball
     * leaves the middle band or the ball itself is removed.
     */
    View hideView;

    int hideViewState; //隐藏区域状态，0无，1松手即隐藏，2拖动中未到隐藏位置


    /**
     * Leaves notHide false, so the hide strip is enabled.
     */
    public FloatBall() {

    }

    public FloatBall(boolean notHide) {

        this.notHide = notHide;

    }

    @Override
    public void show(Activity activity, int status, FloatPushData floatPushData) {
        // A repeated show is ignored while the layout exists; the activity is kept for
        // getActivity's screen metrics.
        if (isShown()) {
            LogUtil.e("FloatBall", "isShowing");
            return;
        }
        this.activity = activity;
        createView(activity, status, floatPushData);
        addView(activity);
    }

    /**
     * Falls back to the game activity when the stored one is null or finishing.
     */
    private Activity getActivity() {
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return SdkLifeCycle.getInstance().getGameActivity();
    }

    public void afterClickUpdate() {
        if (isShown()) {
            floatBallLayout.afterClickUpdate();
        }
    }

    @Override
    public void changeType(int status, FloatPushData floatPushData) {
        if (isShown()) {
            floatBallLayout.setFloatType(status, floatPushData);
        }
    }

    public void setRedState(int redstate) {
        if (floatBallLayout == null) {
            return;
        }
        // Red state is applied only while the ball type is 0; other types ignore it.
        if (floatBallLayout.getFloatType() != 0) {
            return;
        }
        floatBallLayout.setRedState(redstate);
    }

    /**
     * Returns 0 when nothing is shown, the same value as type 0.
     */
    public int getCurrentFloatType() {
        if (isShown()) {
            return floatBallLayout.getFloatType();
        }
        return 0;
    }

    public boolean isShown() {
        return floatBallLayout != null;
    }

    public boolean isLeft() {
        if (isShown()) {
            return floatBallLayout.isSlideToLeft();
        }
        return true;
    }

    private void createView(Context context, int status, FloatPushData floatPushData) {
        floatBallLayout = new FloatBallLayout(context, notHide);
        floatBallLayout.setFloatType(status, floatPushData);
        floatBallLayout.setOnLayoutChangedListener(new FloatBallLayout.OnLayoutChangedListener() {
            @Override
            public void layoutChanged(int x, int y) {
                // With notHide set, hideViewState is never changed from 0, so the hide branch
                // below cannot run.
                if (!notHide) {
                    updateHideViewLayout(x, y);
                }
                // updateHideViewLayout leaves the state alone when y is 999999, so state 1 comes
                // from the last real position. removeView(true) runs first and nulls the layout,
                // so the helper's dismiss that follows only clears windowManager.
                if (hideViewState == 1 && y == 999999) {
                    hideViewState = 0;
                    removeView(true);
                    FloatBallHelper.getInstance().dismissFloatView();
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The toast is posted through UIHandler instead of being shown inside
                            // the layout callback.
                            CHToast.show(PluginApplication.getContext(), "隐藏成功，重新登录后可再次显示！");
                        }
                    });
                } else {
                    // A coordinate of 999999 keeps that axis where it was; see updateViewLayout.
                    updateViewLayout(x, y);
                }
            }
        });
        floatBallLayout.setOnClickListener(clickListener);
    }

    private void createHideView(Context context) {
        // Inflated from PluginApplication's context and kept GONE until updateHideViewLayout makes
        // it visible.
        hideView = LayoutInflater.from(PluginApplication.getContext()).inflate(RR.layout.get(
                "ch_dialog_float_hide"), null);
        hideView.setVisibility(View.GONE);
    }

    private void addView(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        // On Android P and later the window may extend into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//适配刘海屏横竖屏
        }
        layoutParams.type = 1999;
        layoutParams.format = 1;
        // Not touch-modal so touches outside the ball reach the app below, and not focusable so
        // the app keeps key focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams
                .FLAG_FULLSCREEN;
        // Top-left gravity makes x and y plain offsets from the top-left corner, matching the
        // coordinates the layout reports.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = floatBallLayout.getInitX();
        layoutParams.y = floatBallLayout.getInitY();
        try {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(context
                        .WINDOW_SERVICE);
            }
            // A failure is logged and floatBallLayout is cleared, so isShown reports false and
            // FloatBallHelper drops this ball.
            windowManager.addView(floatBallLayout, layoutParams);
            // Only reached if addView succeeded; a failure is logged and floatBallLayout is
            // cleared, so isShown reports false and a later show can try again.
            floatBallLayout.attachToWindow();
        } catch (Exception e) {
            LogUtil.e(e, "FloatBall", "addView");
            floatBallLayout = null;
        }

    }

    private void addHideView(Context context) {

        WindowManager.LayoutParams hideLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hideLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//适配刘海屏横竖屏
        }
        // A full-width strip 60 dp tall anchored to the bottom edge; x and y are not set.
        hideLayoutParams.gravity = Gravity.BOTTOM;
        hideLayoutParams.format = 1;
        hideLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        hideLayoutParams.height = ViewUtil.dp2px(context, 60);

        hideLayoutParams.type = 1999;

        hideLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams
                .FLAG_FULLSCREEN;

        try {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(context
                        .WINDOW_SERVICE);
            }
            windowManager.addView(hideView, hideLayoutParams);
        } catch (Exception e) {
            LogUtil.e(e, "FloatBall", "addView");
        }

    }

    /**
     * Worked example at density 2 on a 1080x1920 screen: floatWidth 90, floatHeight 120, so the
     * band is 18 < x < 972. Inside it, y below 1920-120-90 = 1710 gives state 2 and a prompt to
     * drag there, while y of 1710 or more gives state 1 and a darker strip.
     */
    private void updateHideViewLayout(int x, int y) {
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
        int floatWidth = ViewUtil.dp2px(getActivity(), 45);
        int floatHeight = ViewUtil.dp2px(getActivity(), 60);
        if (x > floatWidth / 5
                && x < screenWidth - floatWidth - floatWidth / 5) {
            // The strip is created the first time the ball enters the band, using the stored
            // activity.
            if (hideView == null) {
                LogUtil.d(TAG, "create hide view");
                createHideView(activity);
                addHideView(activity);
            }
            hideView.setVisibility(View.VISIBLE);
            hideView.setBackgroundColor(Color.parseColor("#60000000"));
            // A y of 999999 leaves the text and state as they were.
            if (999999 != y) {
                TextView textView = hideView.findViewById(RR.id.get("ch_dialog_float_hide_tv"));
                if (y < screenHeight - floatHeight - floatWidth) {
                    textView.setText("拖动到此处隐藏");
                    hideViewState = 2;
                } else {
                    textView.setText("松手即可隐藏");
                    hideView.setBackgroundColor(Color.parseColor("#a0000000"));
                    hideViewState = 1;
                }
            }
        } else {
            // Outside the band the strip is taken out of the window and nulled, so it is rebuilt
            // on the next entry.
            if (hideView == null) {
                LogUtil.d(TAG, "hideView null");
                return;
            }
            LogUtil.d(TAG, "remove hide view");
            hideViewState = 0;
            hideView.setVisibility(View.GONE);
            windowManager.removeView(hideView);
            hideView = null;
        }

    }


    /**
     * Each axis equal to 999999 is left unchanged; window errors are only logged.
     */
    private void updateViewLayout(int x, int y) {
        if (floatBallLayout == null) {
            return;
        }
        try {
            if (x != 999999) {
                layoutParams.x = x;
            }
            if (y != 999999) {
                layoutParams.y = y;
            }
            windowManager.updateViewLayout(floatBallLayout, layoutParams);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "updateViewLayout");
        }
    }

    /**
     * Unless notHide is set, the position is saved first: hide=true saves the layout's initial
     * position rather than the dragged one, while hide=false saves the current window position.
     * The steps share one try, so a throw skips the rest and is only logged.
     */
    private void removeView(boolean hide) {
        try {
            if (floatBallLayout != null) {
                if (!notHide) {
                    if (hide) {
                        DataStorage.saveFloatPosition(PluginApplication.getContext(), floatBallLayout.getInitX(), floatBallLayout.getInitY());
                    } else {
                        DataStorage.saveFloatPosition(PluginApplication.getContext(), layoutParams.x, layoutParams.y);
                    }
                }

                floatBallLayout.removed();
                windowManager.removeView(floatBallLayout);
            }
            if (hideView != null) {
                windowManager.removeView(hideView);
            }
            hideView = null;
            floatBallLayout = null;
        } catch (Exception e) {
            LogUtil.e(e, TAG, "removeView");
        }
    }

    @Override
    public void dismiss() {
        boolean b = isShown();
        LogUtil.d(TAG, "dismiss", b);
        if (b) {
            removeView(false);
        }
        // Cleared here as well so the ball counts as gone even if removeView stopped early;
        // dropping windowManager makes the next show fetch a fresh one.
        floatBallLayout = null;
        windowManager = null;
    }

    @Override
    public void wakeUp() {
        if (isShown()) {
            floatBallLayout.wakeUp();
        }
    }

    @Override
    public void setOnFloatBacllClickListener(FloatBallClickListener listener) {
        clickListener = listener;
    }

}
