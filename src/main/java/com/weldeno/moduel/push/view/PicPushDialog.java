/*
 * Shows a pushed image in a full-screen translucent dialog that pops in with a scale animation and
 * leaves with the reverse one. Callers hand over the image through setDrawable and the push record
 * through setLinkUlr. On the first window-focus event the image is fitted to its parent and the
 * entrance animation runs, which in turn fades in the close button. Image taps, close taps and the
 * back key all go through startAnimDismiss, which lets only one exit animation start. When that
 * animation ends the dialog dismisses itself; for an image tap it then reports the click and opens
 * a link, the float ball or a live session, as the push data selects.
 */
package com.weldeno.moduel.push.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

/**
 * 全屏图片推送弹框
 */
public class PicPushDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "PicPushDialog";

    /**
     * Launch context for WebActivity once the image is tapped.
     */
    Activity activity;
    View contentView;

    /**
     * Latch so the sizing and the entrance animation run on the first focus change only, even if
     * focus is lost and regained later.
     */
    boolean onWindowFocusChanged;
    /**
     * Set when the exit animation starts and never cleared, so later taps and back presses are
     * ignored.
     */
    boolean dismissAnimRun;

    ImageView imgPic;
    View btnClose;

    Drawable drawable;
    /**
     * Image size in pixels, already scaled by screen density in setDrawable.
     */
    int drawableWidth, drawableHeight;
    PushData pushData;

    public PicPushDialog(Activity activity) {
        // Translucent full-screen theme, so whatever is underneath stays visible around the image.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        // Views are inflated here so that contentView exists before onCreate passes it to
        // setContentView.
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setCancelable(true);
        // Outside touches do not close the dialog; back is handled by BackListener, which consumes
        // it and runs the exit animation.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new BackListener());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // Filling the screen makes the parent size read in caculateWH the full window size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setStatusTranslucent();

        // From API 28 the window may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            //设置刘海屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusTranslucent() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d(TAG, "onWindowFocusChanged");
        // Sizing reads the parent's width and height, so it relies on layout having finished by
        // the time the window first gains focus.
        if (!onWindowFocusChanged) {
            onWindowFocusChanged = true;
            caculateWH();
            picShowAnim();
        }
    }

    private void init() {
        contentView = LayoutInflater.from(PluginApplication.getContext()).inflate(RR.layout.ch_dialog_pic_push, null);
        imgPic = contentView.findViewById(RR.id.ch_dialog_pic_push_img);
        btnClose = contentView.findViewById(RR.id.ch_dialog_pic_push_close);
        imgPic.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    public void setLinkUlr(PushData pushData) {
        this.pushData = pushData;
    }

    public void setDrawable(Drawable drawable, int width, int height) {
        float density = PluginApplication.getContext().getResources().getDisplayMetrics().density;
        this.drawable = drawable;
        // Caller sizes are in dp; for example width 300 at density 3 becomes 900 px, with
        // fractions truncated.
        this.drawableWidth = (int) (width * density);
        this.drawableHeight = (int) (height * density);
        LogUtil.d(TAG, "drawableWidth", drawableWidth, "drawableHeight", drawableHeight);
    }

    /**
     * Keeps the image at its pixel size if it fits the parent; otherwise shrinks it to fit,
     * keeping the aspect ratio.
     */
    private void caculateWH() {
        int parentWidth = ((ViewGroup) imgPic.getParent()).getWidth();
        int parentHeight = ((ViewGroup) imgPic.getParent()).getHeight();
        LogUtil.d(TAG, "img parentWidth", parentWidth, "parentHeight", parentHeight);

        int tmpWidth, tmpHeight;
        ViewGroup.LayoutParams params = imgPic.getLayoutParams();
        tmpWidth = drawableWidth;
        tmpHeight = drawableHeight;

        if (drawableWidth > parentWidth || drawableHeight > parentHeight) {
            // Only the height overflows; for example a 900x2400 image in a 1080x1920 parent
            // becomes 720x1920.
            if (drawableWidth < parentWidth) {
                //以高度计算比例
                tmpWidth = (int) (drawableWidth * 1.0f * parentHeight / drawableHeight);
                tmpHeight = parentHeight;
            } else if (drawableHeight < parentHeight) {
                //以宽度计算比例
                tmpHeight = (int) (drawableHeight * 1.0f * parentWidth / drawableWidth);
                tmpWidth = parentWidth;
            } else {
                boolean scale;
                // Both sides overflow or one side equals the parent, so the aspect ratios decide;
                // for example 1200x2400 (ratio 2.0) against 1080x1920 (ratio 1.78) fits to the
                // height and gives 960x1920.
                if (drawableHeight * 1.0f / drawableWidth > parentHeight * 1.0f / parentWidth) {
                    scale = true;
                } else {
                    scale = false;
                }
                //以高度计算比例
                if (scale) {
                    tmpWidth = (int) (drawableWidth * 1.0f * parentHeight / drawableHeight);
                    tmpHeight = parentHeight;
                } else {
                    //以宽度计算比例
                    tmpHeight = (int) (drawableHeight * 1.0f * parentWidth / drawableWidth);
                    tmpWidth = parentWidth;
                }
            }
        }

        params.width = tmpWidth;
        params.height = tmpHeight;
        imgPic.setLayoutParams(params);

        // FIT_XY stretches the drawable to the computed box, which already has the image's aspect
        // ratio, so nothing is distorted.
        if (imgPic.getScaleType() != ImageView.ScaleType.FIT_XY) {
            imgPic.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        imgPic.setImageDrawable(drawable);
        imgPic.setVisibility(View.VISIBLE);
        LogUtil.d(TAG, "img width", tmpWidth, "height", tmpHeight);

        // Half of the leftover height; the close button's bottom margin becomes this plus 15dp
        // minus 27dp. For example a parent of 1920 and an image of 1440 at density 3 give 240 + 45
        // - 81 = 204. The layout's own margin is kept when the result is not positive.
        int marginBottom = (int) ((parentHeight - tmpHeight) / 2.0f);
        int diff = marginBottom + ViewUtil.dp2px(getContext(), 15) - ViewUtil.dp2px(getContext(), 27);
        if (diff > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btnClose.getLayoutParams();
            lp.bottomMargin = diff;
            btnClose.setLayoutParams(lp);
            LogUtil.d(TAG, "set btnClose bottomMargin", diff);
        }
    }

    private void picShowAnim() {
        // Grows from 30% to full size about the image center over 300 ms; the close button fades
        // in once this ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgPic.startAnimation(scaleAnimation);
    }

    /**
     * @param click 点击图片触发跳转，点击关闭不触发
     */
    private void picDismissAnim(final boolean click) {
        // Mirror of the entrance animation; all follow-up actions run only after it finishes.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, .3f, 1f, .3f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is dismissed before any page or feature is opened.
                dismiss();
                if (click) {
                    //触发跳转、上报等事件
                    if (pushData.type == 1) {
                        Api.pushClick(pushData.id, pushData.type, pushData.logId);
                    }
                    // A non-empty linkUrl wins; otherwise playType 1 opens playValue as a web
                    // page, and playType 2 triggers the float ball or live for those exact values.
                    // Any other case does nothing.
                    if (!TextUtils.isEmpty(pushData.linkUrl)) {
                        String url = HttpClient.getWebData(pushData.linkUrl);
                        WebActivity.lauchByPush(activity, url);
                    } else {
                        if (pushData.playType == 1) {
                            String url = HttpClient.getWebData(pushData.playValue);
                            WebActivity.lauchByPush(activity, url);
                        }
                        if (pushData.playType == 2) {
                            if ("floatball".equals(pushData.playValue))
                                FloatBallHelper.getInstance().callOnClick();

                            if ("live".equals(pushData.playValue)) {
                                // Live needs the game activity from SdkLifeCycle and is skipped
                                // when there is none; this local shadows the field.
                                Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                                if (activity != null)
                                    LiveManager.getInstance().start(activity, 4);
                            }
                        }
                    }
                } else {
                    // Closing without a tap (close button or back) is passed on to FloatTipDialog.
                    FloatTipDialog.checkByImgPushClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgPic.startAnimation(scaleAnimation);
    }

    private void btnAnim() {
        // Fades the close button from transparent to opaque over 200 ms after a 200 ms delay; the
        // listener callbacks are empty.
        ObjectAnimator animator = ObjectAnimator.ofFloat(btnClose, "alpha", 0f, 1f);
        animator.setStartDelay(200);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        if (v == imgPic) {
            startAnimDismiss(true);
        } else if (v == btnClose) {
            // Closing reports the close for the push's logId when push data is present, tells
            // PushHelper, and exits without the click actions.
            if (pushData != null) {
                Stat.reachClose(pushData.logId);
            }
            PushHelper.getInstance().picPushClose();
            startAnimDismiss(false);
        }
    }

    private void startAnimDismiss(boolean click) {
        if (dismissAnimRun)
            return;
        dismissAnimRun = true;
        // Disabling both views and hiding the close button stops further taps while the exit
        // animation plays.
        imgPic.setEnabled(false);
        btnClose.setEnabled(false);
        btnClose.setVisibility(View.INVISIBLE);
        picDismissAnim(click);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Clears the drawable's callback and detaches the image view so the dialog no longer
            // references the image; any exception is logged and swallowed.
            Drawable imgPicDrawable = imgPic.getDrawable();
            if (imgPicDrawable != null) {
                imgPicDrawable.setCallback(null);
            }
            imgPic.setImageDrawable(null);
            this.drawable = null;
            ((ViewGroup) contentView).removeView(imgPic);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "dismiss");
        }
    }

    /**
     * Acts only on the first back key down (action 0, repeat count 0) and consumes it; other keys
     * are left to the dialog.
     */
    class BackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (0 == event.getAction() && 0 == event.getRepeatCount()) {
                    // Back presses during the exit animation are consumed without effect.
                    if (dismissAnimRun) {
                        return true;
                    }
                    startAnimDismiss(false);
                    if (pushData != null) {
                        Stat.reachClose(pushData.logId);
                    }
                    PushHelper.getInstance().picPushClose();
                    return true;
                }
            }
            return false;
        }
    }
}
