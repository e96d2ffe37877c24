/*
 * Base for a full-screen translucent dialog that hosts a web page at the left of the screen
 * through a WebViewMgr. onCreate inflates the sliding content layout and wires the progress views,
 * title bar and web view manager in initView. It then sizes and styles the window, and the first
 * onStart asks the subclass to load its URL. A slide gesture dismisses directly. A touch outside
 * or an unconsumed back press goes through handleBackpress, which either hides the dialog for a
 * delayed dismissal or plays an exit animation and dismisses. Dismissing tears down the web view
 * and tells WebDialogMgr to clear the dialog.
 */
package com.weldeno.moduel.floatview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.data.ScreenParams;
import com.weldeno.moduel.web.AndroidBug5497Workaround;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.LeftSlideLayout;
import com.weldeno.ui.widget.TitleView;
import com.weldeno.utils.LogUtil;

public abstract class BaseWebDialog extends Dialog {
    private static final String TAG = "BaseWebDialog";
    protected View dotProgress;
    protected ProgressBar progressBar;
    Animation dialogExitAnim;
    /**
     * Application context from PluginApplication, used for inflation and animation loading instead
     * of the activity.
     */
    Context context;
    private LeftSlideLayout dialogContentView;
    private Activity activity;
    /**
     * Makes initLoadUrl run on the first onStart only, so hiding and showing the dialog again
     * keeps the loaded page.
     */
    private boolean hasInitLoad;
    private TitleView titleView;
    protected WebViewMgr webViewMgr;

    public BaseWebDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        context = PluginApplication.getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated before initView, because findView and every view lookup there search this
        // layout.
        dialogContentView = (LeftSlideLayout) View.inflate(context, RR.layout.ch_dialog_float, null);
        initView();
        setSize();
        // On API 28 and up, lets the window draw into the display cutout on short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setGravity(Gravity.LEFT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStatusTranslucent();
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOption);
        }
        setContentView(dialogContentView);
        AndroidBug5497Workaround.assistViewGroup(dialogContentView);
        dialogContentView.setAnimation(AnimationUtils.loadAnimation(context, RR.anim.ch_float_dialog_enter));
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so a press outside triggers handleBackpress once rather
        // than on every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(context, event)) {
                handleBackpress();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
    private boolean isOutOfBounds(Context context, MotionEvent event) {
         int x = (int) event.getX();
         int y = (int) event.getY();
         int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
         View decorView = getWindow().getDecorView();
         // Coordinates are relative to the window, so a point counts as outside only past the
         // scaled window touch slop beyond an edge. With slop 16 and width 800, x = -20 or x = 817
         // is outside, but x = -10 is not.
         return (x < -slop) || (y < -slop)
                 || (x > (decorView.getWidth() + slop))
                 || (y > (decorView.getHeight() + slop));
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected abstract void initLoadUrl();

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasInitLoad) {
            hasInitLoad = true;
            initLoadUrl();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The web view manager gets the back key first, and the dialog hides or closes only
            // when it reports false. The key is consumed either way.
            boolean handleBack = webViewMgr.backClick();
            if (!handleBack) {
                handleBackpress();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // Teardown errors are logged and swallowed, so super.dismiss and the manager cleanup still
        // run.
        try {
            webViewMgr.stopLoading();
            webViewMgr.onDestroy();
        } catch (Exception e) {
            LogUtil.e(TAG + " dismiss_error:" + (e == null ? "" : e.getCause()));
        }
        super.dismiss();
        // Runs after the window is dismissed, so WebDialogMgr clears a dialog that is no longer
        // shown.
        WebDialogMgr.getInstance().clear(this);
    }

    protected void showTitleView(boolean size) {
        titleView.setSize(size);
    }

    protected void initView() {
        dialogContentView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        progressBar = (ProgressBar) findView(RR.id.ch_float_web_dot_progress2);
        dotProgress = findView(RR.id.ch_float_web_dot_progress);
        titleView = ((TitleView) findView(RR.id.ch_float_menu_title));
        // Callbacks the web view manager uses to reach the dialog: its container view, show, hide
        // and dismiss, progress updates, and the activity as context.
        webViewMgr = new WebViewMgr(new WebViewInterface() {
            @Override
            public ViewGroup getWebViewContainer() {
                return (ViewGroup) findView(RR.id.ch_float_web_container);
            }

            @Override
            public void reshow() {
                show();
            }

            @Override
            public void setSystemMsgRedState(int which) {

            }

            @Override
            public void setProgress(int n, String url) {
                // The dot indicator appears only for URLs containing the default menu link, while
                // the bar appears for any load. At 100 both are hidden.
                if (!dotProgress.isShown()) {
                    FloatConfigure.TypeLinkEntry defaultItem = FloatDataEntry.getClickDefault();
                    if (!TextUtils.isEmpty(url) && defaultItem != null && url.contains(defaultItem.linkUrl)) {
                        dotProgress.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(n);
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (n == 100) {
                    dotProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public void dismissDialog() {
                // Guarded by isShowing, so a page asking to close an already closed dialog does
                // nothing.
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void hideDialog() {
                hide();
            }

        }, titleView);
        titleView.setListener(webViewMgr);
    }

    private void setSize() {
        // Width and height come from ScreenParams; the gravity set later in onCreate pins the
        // window to the left edge.
        int realWidth = ScreenParams.getWebDialogWidth(getContext());
        int realHeight = ScreenParams.getDrawRectHeight(getContext());
        getWindow().setLayout(realWidth, realHeight);
    }

    protected Activity getActivity() {
        return activity;
    }

    protected View findView(int webContainer) {
        return dialogContentView.findViewById(webContainer);
    }

    protected void handleBackpress() {
        // When shouldHide is true, hiding keeps the page alive and leaves WebDialogMgr to dismiss
        // later. The default false path animates out and then dismisses.
        if (shouldHide()) {
            LogUtil.e("handleBackpress hide");
            hide();
            WebDialogMgr.getInstance().dismissDialogDelay();
        } else {
            LogUtil.e("handleBackpress dismiss");
            // A non-null exit animation means one is already running, so repeated back presses or
            // outside taps during it are ignored.
            if (dialogExitAnim != null) {
                return;
            }
            dialogContentView.clearAnimation();
            dialogExitAnim = AnimationUtils.loadAnimation(context, RR.anim.ch_float_dialog_exit);
            // fillAfter keeps the content at its final exit frame until dismiss runs, so it
            // doesn't snap back.
            dialogExitAnim.setFillAfter(true);
            dialogExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dialogExitAnim = null;
                    if (dialogContentView != null) {
                        // Dismissal is posted so it runs after the animation callback returns, not
                        // inside it.
                        dialogContentView.post(new Runnable() {
                            @Override
                            public void run() {
                                BaseWebDialog.this.dismiss();
                            }
                        });
                    } else {
                        BaseWebDialog.this.dismiss();
                    }
                }
            });

            dialogContentView.startAnimation(dialogExitAnim);
        }
    }

    protected boolean shouldHide() {
        return false;
    }

    public void postDelay(Runnable a, long delay) {
        // Uses the title view's message queue. Before initView has run there is no title view, and
        // the call does nothing.
        if (titleView != null) {
            titleView.postDelayed(a, delay);
        }
    }

    public void removeDelayCallbacks(Runnable a) {
        if (titleView != null) {
            titleView.removeCallbacks(a);
        }
    }
}
