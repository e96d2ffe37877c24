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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import cn.teldero.livesdk.common.util.InnerBroadcastManager;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.config.SdkState;

public abstract class BasePopup {
    private static final int BACKDROP_COLOR = -1728053248;
    protected Handler homeHandler;
    protected Activity mActivity;
    protected View mPopupView;
    protected View mContentView;
    private PopupWindow popupWindow;
    private BroadcastReceiver closeReceiver;

    public BasePopup(Handler handler) {
        this.homeHandler = handler;
    }

    public void show(Activity activity) {
        if (activity == null || this.isShowing()) {
            return;
        }
        this.mActivity = activity;
        FrameLayout backdrop = new FrameLayout(activity);
        backdrop.setBackgroundColor(-1728053248);
        backdrop.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                BasePopup.this.close();
            }
        });
        this.mPopupView = backdrop;
        this.mContentView = LayoutInflater.from(activity).inflate(this.setContentLayout(activity), (ViewGroup)backdrop, false);
        this.mContentView.setClickable(true);
        Point size = this.setContentSize();
        backdrop.addView(this.mContentView, new FrameLayout.LayoutParams(BasePopup.toPx(activity, size.x), BasePopup.toPx(activity, size.y), 17));
        this.init(activity);
        this.popupWindow = new PopupWindow(backdrop, -1, -1, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                BasePopup.this.onPopupGone();
            }
        });
        if (SdkState.instance().hideUiNavigation) {
            ScreenUtil.hideSystemUi(backdrop, true);
        }
        this.popupWindow.showAtLocation(activity.getWindow().getDecorView(), 17, 0, 0);
        this.closeReceiver = new InnerBroadcastManager.InnerBroadcastReceiver(){

            @Override
            protected void onReceiveBroadcast(Context context, @NonNull Intent intentBody) {
                BasePopup.this.close();
            }
        };
        InnerBroadcastManager.registerReceiver(activity, this.closeReceiver, new IntentFilter("cn.teldero.sdk.live.action.CLOSE_HOME_POPUPS"));
    }

    public void close() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    public int getViewId(String name) {
        return ResUtil.getViewId(this.mActivity, name);
    }

    public abstract int setContentLayout(Context var1);

    public abstract Point setContentSize();

    public abstract void init(Context var1);

    public abstract void release();

    private void onPopupGone() {
        if (this.closeReceiver != null) {
            InnerBroadcastManager.unregisterReceiver(this.mActivity, this.closeReceiver);
            this.closeReceiver = null;
        }
        this.popupWindow = null;
        this.release();
    }

    private static int toPx(Context context, int value) {
        return value > 0 ? (int)ScreenUtil.fromDip(context, value) : value;
    }
}
