/*
 * Shows a full-screen dimmed tip dialog whose image flips between two drawables every 800 ms,
 * starting the first time the window gains focus. A tappable row toggles a checkbox, and the OK
 * and Cancel buttons dismiss the dialog and then run the callbacks given to setRunnable. On
 * dismissal the animation loop stops and the checkbox state is saved to preferences under a key
 * built from the current user id. The flip loop, the focus guard and the dismiss flag share state
 * through fields, so the loop ends only after onDismissAction has run.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.GameParams;
import com.weldeno.plugin.RR;
import com.weldeno.utils.SpUtil;

public class ShakeTipDialog extends BaseAlertDialog {
    public ShakeTipDialog(Activity context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Display-cutout mode exists only from API 28. Below that, the dialog just skips drawing
        // into the short-edge cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // FULLSCREEN is cleared and then added back together with DIM_BEHIND. The net result is a
        // fullscreen window that dims the activity behind it, without FLAG_ALT_FOCUSABLE_IM.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        // Writing the attributes object back pushes the cutout-mode change, which was made
        // directly on that object, to the window.
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);
        // Runs after the window is configured, so the click handlers are bound each time show() is
        // called.
        initDialog();
    }

    /**
     * Starts unchecked and flips with each tap on the checkbox row; its final value is what
     * onDismissAction saves.
     */
    boolean isChecked = false;
    Runnable runnableOk;
    Runnable runnableCancel;
    View viewLayout;
    View checkBox;
    View btnCancel;
    View btnOk;
    ImageView img;

    /**
     * Either action may be null. The button handlers check for null and then only dismiss.
     */
    public void setRunnable(Runnable okAction, Runnable cancelAction) {
        this.runnableOk = okAction;
        this.runnableCancel = cancelAction;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        viewLayout = findViewById(RR.id.get("ch_cbx_layout"));
        checkBox = findViewById(RR.id.get("ch_cbx"));
        img = (ImageView) findViewById(RR.id.get("ch_view_img"));
        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable is chosen from the old state before the flag flips. Unchecked shows
                // ch_check_p and checked shows ch_check_n.
                if (isChecked) {
                    checkBox.setBackgroundResource(RR.drawable.get("ch_check_n"));
                } else {
                    checkBox.setBackgroundResource(RR.drawable.get("ch_check_p"));
                }
                isChecked = !isChecked;
            }
        });

        btnCancel = findViewById(RR.id.get("ch_dialog_auth_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback runs with the
                // dialog already closed.
                dismiss();
                if (null != runnableCancel) {
                    runnableCancel.run();
                }
            }
        });
        btnOk = findViewById(RR.id.get("ch_dialog_auth_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != runnableOk) {
                    runnableOk.run();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The init flag limits the animation to one chain. Later focus gains, such as returning
        // from another window, do not post a second runnable.
        if (hasFocus && !init) {
            init = true;
            startAnim();
        }
    }

    boolean init;

    /**
     * Each call posts the action 800 ms later, and the action calls this again. This forms a loop
     * that only the destoryed check breaks.
     */
    private void startAnim() {
        img.postDelayed(action, 800);
    }

    boolean imgChanged;

    Runnable action = new Runnable() {
        @Override
        public void run() {
            // Set in onDismissAction, this check ends the self-reposting loop and stops the image
            // updates after dismissal.
            if (destoryed) {
                return;
            }
            // imgChanged alternates, so the image goes up, down, up, and so on, one step per 800
            // ms tick.
            if (!imgChanged) {
                imgChanged = true;
                img.setImageResource(RR.drawable.get("ch_dialog_shake_up"));
            } else {
                imgChanged = false;
                img.setImageResource(RR.drawable.get("ch_dialog_shake_down"));
            }
            startAnim();
        }
    };

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_shake_tip");
    }

    boolean destoryed;

    @Override
    protected void onDismissAction() {
        super.onDismissAction();
        destoryed = true;
        // The key joins a fixed prefix with the user id; for example, user id 42 gives
        // ch_shake_tip_ignore42. Each user therefore keeps a separate "don't show again" choice.
        SpUtil.putBoolean(context, "ch_shake_tip_ignore" + GameParams.getInstance().getUserId(), isChecked);
    }

}
