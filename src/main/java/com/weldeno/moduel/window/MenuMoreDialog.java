/*
 * A portrait "more" menu anchored to a parent view. It shows up to four entries: settings is
 * always shown, customer service (kf) only when showKf is set, phone only when not yet bound, and
 * auth only when not yet authenticated. The phone and auth entries always show their red dots when
 * visible. Each entry runs the matching Runnable from setListener and then dismisses. The
 * Runnables are read at click time, so setListener can be called any time before a tap.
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
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class MenuMoreDialog extends Dialog {
    Activity activity;
    View authView;
    View phoneView;
    View setView;
    View kfView;
    View authRed;
    View phoneRed;
    View kfRed;
    View parent;

    boolean isPhoneBound;
    boolean isAuth;
    boolean showKf;
    boolean showKfRed;

    public MenuMoreDialog(@NonNull Activity activity, View parent, boolean isPhoneBound, boolean isAuth, boolean showKf, boolean showKfRed) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.parent = parent;
        this.isPhoneBound = isPhoneBound;
        this.isAuth = isAuth;
        this.showKf = showKf;
        this.showKfRed = showKfRed;
    }

    /**
     * Any of the four may be null. A null callback means a tap only closes the dialog.
     */
    public void setListener(Runnable phoneClick, Runnable authClick, Runnable setClick, Runnable kfClick) {
        this.phoneClick = phoneClick;
        this.authClick = authClick;
        this.setClick = setClick;
        this.kfClick = kfClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = View.inflate(PluginApplication.getContext(), RR.layout.get("ch_dialog_window_more_p"), null);
        authRed = root.findViewById(RR.id.get("auth_red"));
        phoneRed = root.findViewById(RR.id.get("phone_red"));
        kfRed = root.findViewById(RR.id.get("kf_red"));
        kfView = root.findViewById(RR.id.get("layout_kf"));
        phoneView = root.findViewById(RR.id.get("layout_phone"));
        authView = root.findViewById(RR.id.get("layout_auth"));

        setView = root.findViewById(RR.id.get("layout_set"));
        setView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                if(setClick != null){
                    setClick.run();
                }
                dismiss();
            }
        });

        // The kf entry gets no click listener when it is hidden. Its red dot is set explicitly
        // either way, based on showKfRed.
        if (showKf) {
            kfView.setVisibility(View.VISIBLE);
            kfView.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    if(kfClick != null){
                        kfClick.run();
                    }
                    dismiss();
                }
            });
            if (showKfRed) {
                kfRed.setVisibility(View.VISIBLE);
            } else {
                kfRed.setVisibility(View.GONE);
            }
        } else {
            kfView.setVisibility(View.GONE);
        }

        // A bound phone hides the entry and attaches no listener. Otherwise both the entry and its
        // red dot are forced visible.
        if (isPhoneBound) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneRed.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    if(phoneClick != null){
                        phoneClick.run();
                    }
                    dismiss();
                }
            });
        }

        // The auth entry follows the same rule as phone: hidden when already authenticated,
        // otherwise shown with its red dot.
        if (isAuth) {
            authView.setVisibility(View.GONE);
        } else {
            authRed.setVisibility(View.VISIBLE);
            authView.setVisibility(View.VISIBLE);
            authView.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    if(authClick != null){
                        authClick.run();
                    }
                    dismiss();
                }
            });
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        int[] location = new int[2];
        // The in-window position is only logged. The array is then overwritten by the on-screen
        // position, which is what the layout below uses.
        parent.getLocationInWindow(location);
        LogUtil.d("", "getLocationInWindow", location[0], location[1]);

        parent.getLocationOnScreen(location);
        LogUtil.d("", "getLocationInWindow2", location[0], location[1]);

        // With TOP|LEFT gravity, the menu sits 2 dp right of the parent's left edge and 15 dp
        // below its top.
        lp.x = location[0] + ViewUtil.dp2px(activity, 2);
        lp.y = location[1] + ViewUtil.dp2px(activity, 15);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.width = ViewUtil.dp2px(activity, 94);
        // -2 equals WRAP_CONTENT, so the height grows with however many entries are visible.
        lp.height = -2;
        setContentView(root);
    }

    Runnable setClick;
    Runnable kfClick;
    Runnable authClick;
    Runnable phoneClick;
}
