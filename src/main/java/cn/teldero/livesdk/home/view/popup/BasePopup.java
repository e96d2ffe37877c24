package cn.teldero.livesdk.home.view.popup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import cn.teldero.livesdk.common.util.InnerBroadcastManager;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.config.SdkState;

/**
 * Base of the live home popups: a full-screen PopupWindow with a dimmed backdrop that closes on a
 * tap, a centred content layout of a fixed dp size, and a receiver that closes it on the
 * CLOSE_HOME_POPUPS broadcast.
 */
public abstract class BasePopup {
    /** 60% black. */
    private static final int BACKDROP_COLOR = 0x99000000;
    protected Handler homeHandler;
    protected Activity mActivity;
    protected View mPopupView;
    protected View mContentView;
    private PopupWindow popupWindow;
    private BroadcastReceiver closeReceiver;

    public BasePopup(Handler handler) {
        homeHandler = handler;
    }

    public void show(Activity activity) {
        if (activity == null || isShowing()) {
            return;
        }
        mActivity = activity;
        FrameLayout backdrop = new FrameLayout(activity);
        backdrop.setBackgroundColor(BACKDROP_COLOR);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mPopupView = backdrop;
        mContentView = LayoutInflater.from(activity).inflate(setContentLayout(activity), backdrop, false);
        // A clickable content view keeps taps on it from reaching the backdrop's close listener.
        mContentView.setClickable(true);
        Point size = setContentSize();
        backdrop.addView(mContentView, new FrameLayout.LayoutParams(toPx(activity, size.x), toPx(activity, size.y),
                Gravity.CENTER));
        init(activity);
        popupWindow = new PopupWindow(backdrop, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupGone();
            }
        });
        if (SdkState.instance().hideUiNavigation) {
            ScreenUtil.hideSystemUi(backdrop, true);
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        closeReceiver = new InnerBroadcastManager.InnerBroadcastReceiver() {
            @Override
            protected void onReceiveBroadcast(Context context, @NonNull Intent intentBody) {
                close();
            }
        };
        InnerBroadcastManager.registerReceiver(activity, closeReceiver,
                new IntentFilter("cn.teldero.sdk.live.action.CLOSE_HOME_POPUPS"));
    }

    public void close() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public int getViewId(String name) {
        return ResUtil.getViewId(mActivity, name);
    }

    /** Layout resource id of the popup content. */
    public abstract int setContentLayout(Context context);

    /** Content size in dp; zero or negative values are used as raw LayoutParams sizes. */
    public abstract Point setContentSize();

    /** Sets up mContentView; called before the popup window is shown. */
    public abstract void init(Context context);

    /** Called after the popup has been dismissed. */
    public abstract void release();

    private void onPopupGone() {
        if (closeReceiver != null) {
            InnerBroadcastManager.unregisterReceiver(mActivity, closeReceiver);
            closeReceiver = null;
        }
        popupWindow = null;
        release();
    }

    /** dp to px for positive values; other values (e.g. MATCH_PARENT, WRAP_CONTENT) pass through. */
    private static int toPx(Context context, int value) {
        return value > 0 ? (int) ScreenUtil.fromDip(context, value) : value;
    }
}
