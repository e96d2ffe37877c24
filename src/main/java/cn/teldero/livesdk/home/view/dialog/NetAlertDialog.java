package cn.teldero.livesdk.home.view.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.view.YZLiveDialog;
import cn.teldero.livesdk.home.view.controller.ConnChangeAlertCallback;
import java.lang.ref.WeakReference;

public class NetAlertDialog
extends YZLiveDialog
implements View.OnClickListener {
    private static WeakReference<NetAlertDialog> sShowing;
    private ConnChangeAlertCallback alertListener;
    private Button keepButton;
    private Button stopButton;

    private NetAlertDialog(Context context) {
        super(context);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public static boolean hasAlertShowing() {
        NetAlertDialog dialog = sShowing != null ? (NetAlertDialog)sShowing.get() : null;
        return dialog != null && dialog.isShowing();
    }

    public static void dismissAlert() {
        NetAlertDialog dialog;
        NetAlertDialog netAlertDialog = dialog = sShowing != null ? (NetAlertDialog)sShowing.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        sShowing = new WeakReference<NetAlertDialog>(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (sShowing != null && sShowing.get() == this) {
            sShowing = null;
        }
    }

    @Override
    protected int provideContentLayout() {
        return 0;
    }

    @Override
    protected View provideContentView(Context context) {
        int pad = (int)ScreenUtil.fromDip(context, 16.0f);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(1);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(-1);
        bg.setCornerRadius(ScreenUtil.fromDip(context, 8.0f));
        content.setBackground(bg);
        content.setMinimumWidth((int)ScreenUtil.fromDip(context, 260.0f));
        TextView message = new TextView(context);
        message.setText("当前为非WiFi网络，继续播放将消耗流量");
        message.setTextColor(-13421773);
        message.setTextSize(2, 15.0f);
        message.setGravity(17);
        content.addView((View)message, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(0);
        buttons.setPadding(0, pad, 0, 0);
        this.stopButton = new Button(context);
        this.stopButton.setText("停止播放");
        this.keepButton = new Button(context);
        this.keepButton.setText("继续播放");
        buttons.addView((View)this.stopButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
        buttons.addView((View)this.keepButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
        content.addView((View)buttons, new LinearLayout.LayoutParams(-1, -2));
        return content;
    }

    @Override
    protected void initContentView(Context context, View contentView) {
        this.keepButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ConnChangeAlertCallback listener = this.alertListener;
        this.dismiss();
        if (listener == null) {
            return;
        }
        if (v == this.keepButton) {
            listener.onKeepPlaying();
        } else if (v == this.stopButton) {
            listener.onStopPlayVideo();
        }
    }

    public static class Builder {
        private final Context context;
        private ConnChangeAlertCallback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnNetAlertListener(ConnChangeAlertCallback listener) {
            this.listener = listener;
            return this;
        }

        public NetAlertDialog build() {
            NetAlertDialog dialog = new NetAlertDialog(this.context);
            dialog.alertListener = this.listener;
            return dialog;
        }
    }
}
