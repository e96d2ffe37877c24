/*
 * A landscape "more" menu with two entries, customer service (kf) and settings, placed at the
 * bottom-left of the screen. Both callbacks come through the constructor. Each tap closes the
 * dialog first and then runs its callback, if there is one. The kf red dot is only switched on
 * here; when showKfRed is false, the layout's own visibility for it stays in place.
 */
package com.weldeno.moduel.window;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkParams;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

public class MenuMoreLDialog extends Dialog {
    Activity activity;
    Runnable kfClick;
    Runnable setClick;
    boolean showKfRed;

    public MenuMoreLDialog(@NonNull Activity activity, boolean showKfRed, Runnable kfClick, Runnable setClick) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.showKfRed = showKfRed;
        this.kfClick = kfClick;
        this.setClick = setClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = View.inflate(PluginApplication.getContext(),
                RR.layout.get("ch_dialog_window_menu_more_l"), null);

        if (showKfRed) {
            root.findViewById(RR.id.get("kf_red")).setVisibility(View.VISIBLE);
        }
        // Plain OnClickListener, so repeated taps are not filtered the way DuplicateClickListener
        // is used elsewhere. dismiss runs before the callback.
        root.findViewById(RR.id.get("layout_kf")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (kfClick != null) kfClick.run();
            }
        });
        root.findViewById(RR.id.get("layout_set")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (setClick != null) setClick.run();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // y is 86 raw pixels from the bottom edge, while x and the size are in dp. Notched devices
        // move the menu 20 dp further right.
        lp.y = 86;
        if (SdkParams.getInstance().isHasNotch()) {
            lp.x = ViewUtil.dp2px(activity, 60);
        } else {
            lp.x = ViewUtil.dp2px(activity, 40);
        }
        lp.width = ViewUtil.dp2px(activity, 80);
        lp.height = ViewUtil.dp2px(activity, 60);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;

        setContentView(root);
    }
}
