/*
 * A full-screen translucent loading spinner, kept as a single shared instance through the static
 * start and stop methods. start creates and shows a dialog only when none is held. onCreate
 * inflates the layout and sets up a MaterialProgressDrawable on the image view, and a short
 * animator places the arc before the drawable starts spinning. dismiss, whether reached from stop,
 * a tap or the dialog itself, stops the drawable and clears the shared reference, so the next
 * start can create a new dialog.
 */
package com.weldeno.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class LoadingDialog extends AlertDialog {

    /**
     * Holds the dialog currently shown by the static start methods. Null means none is held, and
     * dismiss clears it.
     */
    private static LoadingDialog loadingDialog;
    private MaterialProgressDrawable progressDrawable;
    private ImageView                imageView;
    private ValueAnimator            valueAnimator;
    private String                   msg;
    /**
     * Defaults to false, so unless it is set before show() the dialog ignores taps, outside
     * touches and the back key.
     */
    private boolean cancelByClick;

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public LoadingDialog(Context context, String msg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.msg = msg;
    }

    public void setCancelByClick(boolean cancel) {
        this.cancelByClick = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewUtil.inflateByPlugin(RR.layout.ch_dialog_loading));
        // cancelByClick is read here, so setCancelByClick takes effect only when called before the
        // dialog is first created.
        setCanceledOnTouchOutside(cancelByClick);
        setCancelable(cancelByClick);
        imageView = (ImageView) findViewById(RR.id.ch_dialog_loading_img);
        if (!TextUtils.isEmpty(msg)) {
            TextView tvContent = (TextView) findViewById(RR.id.get("content"));
            tvContent.setText(msg);
        }

        progressDrawable = new MaterialProgressDrawable(getContext(), imageView);
        progressDrawable.setBackgroundColor(Color.TRANSPARENT);
        progressDrawable.setColorSchemeColors(Color.WHITE);
        int size = ViewUtil.dp2px(getContext(), 50);
        // The drawable is sized to a 50dp square, with half of that passed as the third size
        // argument and 3dp as the fourth.
        progressDrawable.setSizeParameters(size, size, size / 2, ViewUtil.dp2px(getContext(), 3));
        imageView.setImageDrawable(progressDrawable);

        // Taps anywhere on the root layout dismiss the dialog only when cancelByClick is true;
        // otherwise the click listener consumes the tap and nothing happens.
        findViewById(RR.id.get("root_layout")).setOnClickListener(new DuplicateClickListener() {
            @Override public void duplicateClick(View view) {
                if (cancelByClick){
                    dismiss();
                }
            }
        });
        start();
    }

    private void start() {
        // The guard makes sure the set-up animator is built and run at most once per dialog. For
        // 100 ms it pins the rotation to 0.25 and the arc trim to 0..0.8, and when it ends it
        // hands over to the drawable's own start.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(100);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    progressDrawable.setProgressRotation(0.25f);
                    progressDrawable.setStartEndTrim(0, 0.8f);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressDrawable.start();
                }
            });

            progressDrawable.setAlpha(255);
            valueAnimator.start();
        }
    }


    @Override
    public void dismiss() {
        // The listeners are removed so that a still-running animator cannot restart the drawable
        // after it is stopped here.
        super.dismiss();
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
        }
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
        loadingDialog = null;
    }

    public static void start(Context context) {
        // A second start while a dialog is held is ignored, even with a different context.
        // Exceptions from show() are only logged.
        if (loadingDialog == null && null != context) {
            try {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog start:" + e.getMessage());
            }
        }
    }

    public static void start(Context context, boolean cancelByClick) {
        if (loadingDialog == null && null != context) {
            try {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setCancelByClick(cancelByClick);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog start:" + e.getMessage());
            }
        }
    }

    public static void start(Context context, String msg) {
        if (loadingDialog == null && null != context) {
            try {
                loadingDialog = new LoadingDialog(context, msg);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog start:" + e.getMessage());
            }

        }
    }

    public static void stop() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog stop:" + e.getMessage());
            }
            // The reference is cleared here as well, so it resets even if dismiss throws.
            loadingDialog = null;
        }
    }
}
