/*
 * Shows a mobile-data warning whose views are built in code by provideContentView and wired up in
 * initContentView. A tap on either button first closes the dialog and then reports the choice to a
 * ConnChangeAlertCallback. A static weak reference is set in show and cleared in dismiss. It lets
 * hasAlertShowing and dismissAlert reach the open dialog without keeping it in memory. The
 * constructor is private, so instances come only from Builder.
 */
package cn.teldero.livesdk.home.view.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.view.YZLiveDialog;
import cn.teldero.livesdk.home.view.controller.ConnChangeAlertCallback;
import java.lang.ref.WeakReference;

/**
 * Non-cancelable alert that video playback is on a mobile (non-Wi-Fi) network, with "stop" and
 * "keep playing" buttons. The layout is built in code; at most one showing dialog is tracked.
 */
public class NetAlertDialog extends YZLiveDialog implements View.OnClickListener {
    /** The dialog currently showing, so static callers can check or dismiss it. */
    private static WeakReference<NetAlertDialog> sShowing;
    private ConnChangeAlertCallback alertListener;
    private Button keepButton;
    private Button stopButton;

    /**
     * Only Builder.build calls this, and it sets alertListener right afterwards. Cancel is
     * disabled so back presses and outside taps cannot close the dialog without a button callback.
     */
    private NetAlertDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static boolean hasAlertShowing() {
        // The referent may have been garbage-collected or the dialog already closed, so the code
        // checks for null and for isShowing.
        NetAlertDialog dialog = sShowing != null ? sShowing.get() : null;
        return dialog != null && dialog.isShowing();
    }

    public static void dismissAlert() {
        NetAlertDialog dialog = sShowing != null ? sShowing.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // A newer dialog replaces the tracked one. An older dialog still on screen stays open but
        // is no longer reachable through the static methods.
        sShowing = new WeakReference<>(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the reference only when it points to this dialog, so dismissing an older dialog
        // does not forget a newer one that is showing.
        if (sShowing != null && sShowing.get() == this) {
            sShowing = null;
        }
    }

    @Override
    protected int provideContentLayout() {
        // No layout resource: the content comes from provideContentView.
        return 0;
    }

    @Override
    protected View provideContentView(Context context) {
        // One padding value is used on all four sides of the content and again above the button
        // row.
        int pad = (int) ScreenUtil.fromDip(context, 16.0f);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // The white fill with rounded corners is drawn in code, taking the place of a background
        // from a layout resource.
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(ScreenUtil.fromDip(context, 8.0f));
        content.setBackground(bg);
        content.setMinimumWidth((int) ScreenUtil.fromDip(context, 260.0f));
        TextView message = new TextView(context);
        message.setText("当前为非WiFi网络，继续播放将消耗流量");
        message.setTextColor(0xFF333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        message.setGravity(Gravity.CENTER);
        content.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        stopButton = new Button(context);
        stopButton.setText("停止播放");
        keepButton = new Button(context);
        keepButton.setText("继续播放");
        // A width of 0 with weight 1 on each button splits the row evenly, with the stop button
        // first and the keep button second.
        buttons.addView(stopButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        buttons.addView(keepButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return content;
    }

    @Override
    protected void initContentView(Context context, View contentView) {
        // Uses the buttons that provideContentView creates. If this ran before that method, both
        // fields would be null and this line would throw.
        keepButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read the listener before dismissing; the dialog is closed whichever button was tapped.
        ConnChangeAlertCallback listener = alertListener;
        dismiss();
        // With no listener, such as when Builder was never given one, a tap only closes the
        // dialog.
        if (listener == null) {
            return;
        }
        // The tapped view is compared by identity with the stored buttons. Any other view triggers
        // no callback.
        if (v == keepButton) {
            listener.onKeepPlaying();
        } else if (v == stopButton) {
            listener.onStopPlayVideo();
        }
    }

    /**
     * Collects the optional listener. Each call to build makes a new dialog that shares the same
     * listener.
     */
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
            NetAlertDialog dialog = new NetAlertDialog(context);
            dialog.alertListener = listener;
            return dialog;
        }
    }
}
