/*
 * Builds and runs a left-anchored, full-height menu dialog: a row of shortcut icons, a vertical
 * list of tabs, and a web area that the base window loads pages into. showWindow fetches
 * WindowCtrl data and then creates and shows the dialog. onCreate inflates the layout, binds the
 * data, sizes the web area, sets up the window and starts the enter animation. When that animation
 * ends, the skin is applied and, 500 ms later, the first page opens and hasInitLoad is set;
 * ordinary menu and tab taps are ignored until then. Exit animations are guarded by a field so
 * that repeated close triggers start only one.
 */
package com.weldeno.moduel.window;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.ScreenParams;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.red.WindowMenuDot;
import com.weldeno.moduel.web.AndroidBug5497Workaround;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LeftSlideLayout2;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

/**
 * Fields and methods used here but not declared here (context, activity, windowCtrl, tabItemIndex,
 * tabEntryList, firstLoadUrl, the red-dot views, openUrl, saveLastUrlType) are inherited from
 * BaseWindow. tabItemIndex is the selected tab, and -1 means no tab is selected.
 */
public class LandWindow extends BaseWindow {

    private static final String TAG = "LandWindow";

    /**
     * Read once in the constructor. When true, the customer-service slot becomes a live entry, its
     * red dot is never shown, and the settings icon opens a "more" dialog that holds customer
     * service and settings.
     */
    boolean showLiveIcon;

    ImageView iconImageView;
    LeftSlideLayout2 dialogContentView;

    View authView;
    View phoneBoundView;
    View vipImageView;
    View layoutWeb;
    ProgressBar progressBar;
    View dotProgress;
    View blackZone;
    /**
     * Non-null while the exit animation started by handleBackpress is running, so a second back
     * press does not start another one.
     */
    Animation dismissAnimation;
    View setView;
    View skinView;
    View imageBgView;
    ListView listView;

    /**
     * Starts false and is set only by the delayed first load in startAnim. clickMenu, clickToPage
     * and ordinary tab taps return early while it is false. Nothing shown here resets it.
     */
    boolean hasInitLoad;
    TabLAdapter tabAdapter;
    View selBgView;
    /**
     * The row the highlight view currently sits on. It starts at 0, which matches the highlight
     * being placed over the first row by the layout listener in setData. playAnim moves the
     * highlight by the difference between this index and the target row.
     */
    int tabSelectBgIndex;
    /**
     * Height of one tab row in pixels, set to 45dp the first time playAnim runs.
     */
    float animOffset;
    /**
     * Previous value reported by the scroll listener, kept so that each report can be turned into
     * a relative move of the highlight.
     */
    float lastScrollY;
    /**
     * Non-null while the close animation runs; dismissAnim() returns early while it is set.
     */
    Animation dismissAnim;
    /**
     * Makes sure setSkin() runs only once, even if the enter animation's end callback fires again.
     */
    boolean setSkin;

    public LandWindow(Activity context, WindowCtrl windowCtrl, String initUrl) {
        // The translucent, fullscreen, no-title theme lets the panel float over the game without a
        // dialog frame.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, windowCtrl, initUrl);
        showLiveIcon = LiveManager.getInstance().showIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView inflates dialogContentView, and setData and setSize use the
        // views it finds. The window is set up before the content view is attached, and the
        // animation is attached last.
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Window features must be requested before content is set, which happens further down in
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView();
        setData();
        setSize();
        // The cutout mode is set only on API 28 and above, and only when the device is flagged as
        // having a notch, so the window may extend into a short-edge cutout.
        if (Build.VERSION.SDK_INT >= 28) {
            if (SdkParams.getInstance().isHasNotch()) {
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        // Left gravity, wrap-content width and match-parent height make the panel hug the left
        // edge at full screen height.
        getWindow().setGravity(Gravity.LEFT);
        //SOFT_INPUT_ADJUST_RESIZE
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStatusTranslucent();
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setContentView(dialogContentView);

        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            // Lays the content out behind the system bars and hides the navigation bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        AndroidBug5497Workaround.assistViewGroup(dialogContentView);

        // The first callback hides the phone-binding badge once either binding flag is true; the
        // second hides the real-name badge once either auth flag is true. Neither callback ever
        // shows a badge again.
        WindowState.getInstance().setListener(new IGetData() {
            @Override
            public void getData(Object o) {
                boolean hasBound = GameParams.getInstance().getBooleanProperty("is_bound_phone");
                if (windowCtrl.isPhoneBound || hasBound) {
                    phoneBoundView.setVisibility(View.GONE);
                }

            }
        }, new IGetData() {
            @Override
            public void getData(Object o) {
                LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                boolean hasAuth = loginAuthData.authState;
                if (windowCtrl.isAuth || hasAuth) {
                    authView.setVisibility(View.GONE);
                }

            }
        });

        // Runs after setContentView, so the animation is attached to the view that is actually
        // displayed.
        startAnim();

    }

    /**
     * Uses setAnimation rather than startAnimation. The loaded animation has no explicit start
     * time, so it begins on the view's first drawn frame, which is after the dialog is shown.
     */
    private void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(context, RR.anim.get("ch_float_dialog_enter"));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!setSkin) {
                    setSkin = true;
                    setSkin();
                }
                // The first page opens 500 ms after the enter animation ends. For a preselected
                // tab above 0, playAnim runs with init true: for example, tab 3 slides the
                // highlight 3 × 45dp in 10 ms and opens firstLoadUrl. For 0 or -1, firstLoadUrl
                // opens with no highlight movement.
                if (!hasInitLoad) {
                    UIHandler.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            hasInitLoad = true;
                            if (tabItemIndex > 0) {
                                playAnim(tabItemIndex, firstLoadUrl, true);
                            } else {
                                openUrl(firstLoadUrl);
                            }
                        }
                    }, 500);

                    // Preselected rows past index 4 are scrolled into view once the same 500 ms
                    // delay has passed. The scroll is posted on the list so that it runs on the
                    // list's message queue.
                    if (tabItemIndex > 4) {
                        UIHandler.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(tabItemIndex);
                                    }
                                });
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dialogContentView.setAnimation(animation);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Every shortcut icon (avatar, VIP, auth, phone binding, message, welfare, customer service,
     * settings) goes through here, so none of them works before the first load.
     */
    private void clickMenu(String url, String clickType) {
        if (hasInitLoad == false) {
            return;
        }
        // Header shortcuts are not tabs. Index -1 clears the tab selection and the highlight is
        // hidden. Before the first load the tap is ignored and the preselected tab stays selected.
        tabItemIndex = -1;
        if (tabAdapter != null) {
            tabAdapter.setSelectIndex(tabItemIndex);
        }
        selBgView.setVisibility(View.INVISIBLE);
        clickToPage(url, clickType);
    }

    /**
     * Records the click type before loading, so the base window knows which entry produced the
     * URL. Returns false, and does nothing, before the first load.
     */
    private boolean clickToPage(String url, String clickType) {
        if (hasInitLoad == false) {
            return false;
        }
        saveLastUrlType(clickType);
        openUrl(url);
        return true;
    }

    @Override
    protected ViewGroup getContainer() {
        // The view the base window uses to host its web content.
        return findView("ch_float_web_container");
    }

    @Override
    protected void setWindowProgress(int progress, String url) {
        // Both progress views are hidden at exactly 100 and made visible again by the next
        // update, so a later load shows its progress too.
        if (dotProgress.isShown() == false) {
            dotProgress.setVisibility(View.VISIBLE);
        }
        // The bar is updated before its visibility is checked, so the value is already current
        // when the bar appears.
        progressBar.setProgress(progress);

        if (progressBar.isShown() == false) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (progress == 100) {
            dotProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The "skin" preference holds 0, 1 or 2 for built-in backgrounds and 3 for the remote custom
     * skin. A stored 3 without a custom skin falls back to 0 and saves that value. A stored 3 with
     * a custom skin clears "skin_last_set_l" and loads the remote image. When the stored value is
     * not 3, "skin_last_set_l" == 1 together with an available custom skin switches to 3, loads
     * the image and returns early. Any other value leaves the background unchanged.
     */
    private void setSkin() {
        int currentIndex = SpUtil.getInt(context, "skin", 0);

        if (currentIndex == 3) {
            if (windowCtrl.hasCustomSkin() == false) {
                currentIndex = 0;
                SpUtil.putInt(context, "skin", 0);
            } else {
                SpUtil.putInt(context, "skin_last_set_l", 0);
                showBg();
            }
        } else {
            int needSet = SpUtil.getInt(context, "skin_last_set_l", 0);
            if (windowCtrl.hasCustomSkin() && needSet == 1) {
                SpUtil.putInt(context, "skin", 3);
                SpUtil.putInt(context, "skin_last_set_l", 0);
                showBg();
                return;
            }
        }

        if (currentIndex == 0) {
            imageBgView.setBackgroundResource(RR.drawable.get("ch_skin_green_bg_l"));
        }

        if (currentIndex == 1) {
            imageBgView.setBackgroundResource(RR.drawable.get("ch_skin_black_bg_l"));
        }

        if (currentIndex == 2) {
            imageBgView.setBackgroundResource(RR.drawable.get("ch_skin_red_bg_l"));
        }

    }

    /**
     * Downloads windowCtrl.skinLandUrl with Glide preload and applies it in the ready callback.
     * Skin 3 is saved whenever a drawable arrives, even if the dialog has already closed; the
     * background is set only while the dialog is showing. On failure the error is only logged and
     * the saved skin is left unchanged. Returning false in both callbacks keeps Glide's default
     * handling.
     */
    private void showBg() {

        RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                LogUtil.e(e, TAG, "load skin onException", model);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                LogUtil.e(TAG, "load skin onResourceReady", resource);

                if (resource != null) {
                    SpUtil.putInt(context, "skin", 3);
                    if (isShowing() == false) {
                        LogUtil.e(TAG, "load skin Drawable success, dialog not showing");
                        return false;
                    }

                    // setBackground exists from API 16; older versions use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        imageBgView.setBackground(resource);
                    } else {
                        imageBgView.setBackgroundDrawable(resource);
                    }

                }
                return false;
            }
        };
        Glide.with(context).load(windowCtrl.skinLandUrl).listener(listener).preload();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed, and it closes the dialog through the exit
        // animation instead of dismissing it at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handled before super, so a touch outside the window plays the exit animation instead of
        // the immediate cancel enabled by setCanceledOnTouchOutside.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(activity, event)) {
            //是否在屏幕外点击关闭弹窗
            dismissAnim();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Taps during the exit animation are ignored because of the null check. setFillAfter keeps the
     * panel in its exited position until dismiss() runs, so it does not jump back for a frame. The
     * field is cleared after dismiss.
     */
    private void dismissAnim() {
        if (dismissAnim != null) {
            return;
        }
        dismissAnim = AnimationUtils.loadAnimation(context, RR.anim.get("ch_float_dialog_exit"));
        dismissAnim.setFillAfter(true);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
                dismissAnim = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dialogContentView.startAnimation(dismissAnim);
    }

    /**
     * Picks a separate layout for notched devices and inflates it with no parent; every later
     * findView call depends on dialogContentView being set here. In WindowMenuDot, 1 means a dot
     * is showing, and the click handlers change it to 2 once it has been reported.
     */
    private void initView() {
        int layoutId;
        if (SdkParams.getInstance().isHasNotch()) {
            layoutId = RR.layout.get("ch_dialog_window_ll");
        } else {
            layoutId = RR.layout.get("ch_dialog_window_l");
        }
        dialogContentView = (LeftSlideLayout2) View.inflate(context, layoutId, null);

        layoutWeb = findView("window_web");
        //内容红点
        messageRed = findView("message_red");

        WindowMenuDot windowMenuDot = GameParams.getInstance().getWindowMenuDot();
        if (windowMenuDot.msg == 1) {
            messageRed.setVisibility(View.VISIBLE);
        }

        packetRed = findView("money_red");

        if (windowMenuDot.packet == 1) {
            packetRed.setVisibility(View.VISIBLE);
        }

        kfRed = findView("kf_red");

        // The customer-service dot is shown only when the slot is not used as the live entry.
        if (!showLiveIcon) {
            if (windowMenuDot.kf == 1) {
                kfRed.setVisibility(View.VISIBLE);
            }
        }

        // Sliding the panel away dismisses it directly, without the exit animation.
        dialogContentView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        progressBar = findView("ch_float_web_dot_progress2");
        dotProgress = findView("ch_float_web_dot_progress");
        blackZone = findView("black_zone");
        listView = findView("window_tab_listview");
        selBgView = findView("window_sel_bg");

        imageBgView = findView("bg_image");

        iconImageView = findView("icon_image");
        vipImageView = findView("vip_image");
        phoneBoundView = findView("bound_image");
        authView = findView("auth_image");

        setView = findView("set_image");
        skinView = findView("theme_image");

        findView("window_close").setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                dismissAnim();

            }
        });

        //消息
        DuplicateClickListener msgClick = new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LoginBuryHelper.windowBtnClick(1);
                clickMenu(windowCtrl.msgUrl, "msg");
            }
        };
        findView("msg_image").setOnClickListener(msgClick);
        findView("msg_text").setOnClickListener(msgClick);
        // The message red dot is clickable too, so a tap on the badge opens the same page as the
        // icon.
        messageRed.setOnClickListener(msgClick);

        //福利
        DuplicateClickListener moneyClick = new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                // The welfare dot is cleared only on its first tap: the flag goes from 1 to 2, "2"
                // is reported and the dot is hidden. Later taps only open the page.
                if (windowMenuDot.packet == 1) {
                    windowMenuDot.packet = 2;
                    Api.redClick("2");
                    packetRed.setVisibility(View.GONE);
                }
                LoginBuryHelper.windowBtnClick(2);
                clickMenu(windowCtrl.moneyUrl, "money");
            }
        };
        findView("packet_image").setOnClickListener(moneyClick);
        findView("packet_text").setOnClickListener(moneyClick);

        //客服
        DuplicateClickListener kfClick = new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {

                // In live mode the dialog closes at once and the live screen starts with code 2.
                // Otherwise the customer-service dot is cleared as for welfare, using code "3",
                // and windowCtrl.kfUrl is opened.
                if (showLiveIcon) {
                    dismiss();
                    LoginBuryHelper.windowBtnClick(10);
                    LiveManager.getInstance().start(activity, 2);

                } else {
                    if (windowMenuDot.kf == 1) {
                        windowMenuDot.kf = 2;
                        Api.redClick("3");
                        kfRed.setVisibility(View.GONE);
                    }
                    LoginBuryHelper.windowBtnClick(3);
                    int appId = SdkParams.getInstance().getAppId();
                    String baseUrl = "http://gm.example/function/getCustomer.do?gameId=" + appId + "&os=Android";
                    clickMenu(windowCtrl.kfUrl, "kf");
                }

            }
        };
        findView("kf_image").setOnClickListener(kfClick);
        TextView kfText = findView("kf_text");
        kfText.setOnClickListener(kfClick);
        View kfIcon = findView("kf_icon");

        // In live mode the slot's label and image are replaced by the live versions; the click
        // listener above chooses the action.
        if (showLiveIcon) {
            kfText.setText("直播");
            // 直播配图
            kfIcon.setBackgroundResource(RR.drawable.get("ch_window_live_l"));
        }

        // Posted so that it runs after the decor view is attached, when root insets are available.
        // On API 28 and above, the black strip is shown only if the cutout has a left safe inset
        // greater than 0, and hidden when there is no cutout. If the insets are null, its
        // visibility is left unchanged.
        final View decorView = getWindow().getDecorView();
        if (decorView != null && blackZone != null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 28) {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                LogUtil.d(TAG, "displayCutout getSafeInsetTop", displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());

                                if (displayCutout.getSafeInsetLeft() > 0) {
                                    blackZone.setVisibility(View.VISIBLE);
                                } else {
                                    blackZone.setVisibility(View.GONE);
                                }


                            } else {
                                blackZone.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Binds the avatar, VIP badge, auth and phone badges, and the tab list, and sets the listeners
     * for tab selection, scrolling, skin and settings.
     */
    private void setData() {
        int defaultVal = RR.drawable.get("ch_default_avatar");

        PicUtil.showPic(iconImageView, windowCtrl.iconUrl, defaultVal);

        iconImageView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LoginBuryHelper.windowBtnClick(6);
                clickMenu(windowCtrl.avatarUrl, "avatar");

            }
        });

        vipImageView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                clickMenu(windowCtrl.vipUrl, "vip");
            }
        });

        // The VIP level is clamped into the drawables ch_vip_0 to ch_vip_12: below 1 uses 0, above
        // 11 uses 12, and for example level 5 uses "ch_vip_5".
        if (windowCtrl.vipLevel < 1) {
            vipImageView.setVisibility(View.VISIBLE);
            vipImageView.setBackgroundResource(RR.drawable.get("ch_vip_0"));
        } else if (windowCtrl.vipLevel > 11) {
            vipImageView.setVisibility(View.VISIBLE);
            vipImageView.setBackgroundResource(RR.drawable.get("ch_vip_12"));
        } else {
            vipImageView.setVisibility(View.VISIBLE);
            vipImageView.setBackgroundResource(RR.drawable.get("ch_vip_" + windowCtrl.vipLevel));
        }

        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        boolean hasAuth = loginAuthData.authState;
        // The auth badge, and its listener, exist only when neither windowCtrl nor the stored
        // login auth state reports auth; the WindowState callback can hide it later.
        if (!windowCtrl.isAuth && !hasAuth) {
            authView.setVisibility(View.VISIBLE);
            authView.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View view) {
                    LoginBuryHelper.windowBtnClick(8);
                    clickMenu(windowCtrl.authUrl, "auth");
                }
            });
        } else {
            authView.setVisibility(View.GONE);
        }

        boolean hasBound = GameParams.getInstance().getBooleanProperty("is_bound_phone");

        if (!windowCtrl.isPhoneBound && !hasBound) {
            phoneBoundView.setVisibility(View.VISIBLE);
            phoneBoundView.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View view) {
                    LoginBuryHelper.windowBtnClick(9);
                    clickMenu(windowCtrl.phoneUrl, "phone_bound");
                }
            });
        } else {
            phoneBoundView.setVisibility(View.GONE);
        }

        // For a preselected tab within range, its red dot is cleared and reported: the two fixed
        // titles report codes "5" and "4", and any other tab reports its own id. The menu click is
        // logged whether or not a dot was showing.
        if (tabItemIndex != -1 && tabEntryList.size() > tabItemIndex) {
            final TabEntry tmpTabEntry = tabEntryList.get(tabItemIndex);
            if (tmpTabEntry.redDot == 1) {
                tmpTabEntry.redDot = 2;
                if ("\u6e38\u620f\u793c\u5305".equals(tmpTabEntry.title)) {
                    Api.redClick("5");
                } else if ("\u4efb\u52a1\u4e2d\u5fc3".equals(tmpTabEntry.title)) {
                    Api.redClick("4");
                } else {
                    Api.redClick(tmpTabEntry.id);
                }

            }
            Stat.menuClick(tmpTabEntry.title, tmpTabEntry.id);
        }

        tabAdapter = new TabLAdapter(PluginApplication.getContext(), tabEntryList);
        tabAdapter.setSelectIndex(tabItemIndex);
        // The highlight starts over row 0, so it stays visible only when row 0 is preselected.
        // Otherwise the init playAnim moves it and shows it when its animation ends.
        if (tabItemIndex != 0) {
            selBgView.setVisibility(View.INVISIBLE);
        }
        listView.setAdapter(tabAdapter);

        // Runs once after the first layout. It places the highlight at the list's Y minus 13dp,
        // then removes itself so that later layouts do not reset the highlight's position.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //初始话选中背景
                float initOffset = listView.getY() - ViewUtil.dp2px(activity, 13);
                selBgView.setTranslationY(initOffset);
                if (Build.VERSION.SDK_INT >= 16) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The highlight moves against the scroll by the change since the previous report. For
        // example, with lastScrollY 40 and scrolledY 100, it moves up 60 px. When lastScrollY is
        // 0, the whole of scrolledY is used as the change.
        listView.setOnScrollListener(new OnScrollYListener(listView) {
            @Override
            protected void onScrollY(int scrolledY) {
                //小背景滑动
                float value = selBgView.getTranslationY();

                if (lastScrollY == 0) {
                    selBgView.setTranslationY(value - scrolledY);
                    lastScrollY = scrolledY;
                } else {
                    selBgView.setTranslationY(value - (scrolledY - lastScrollY));
                    lastScrollY = scrolledY;
                }
            }
        });

        // The red dot is cleared first for every kind of tab. Full-screen tabs and live tabs
        // return before the same-tab and hasInitLoad checks, so they work before the first load
        // and never change the selection or the highlight.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final TabEntry tabEntry = tabEntryList.get(position);

                boolean needNotify = false;

                if (tabEntry.redDot == 1) {
                    tabEntry.redDot = 2;
                    if ("\u6e38\u620f\u793c\u5305".equals(tabEntry.title)) {
                        Api.redClick("5");
                    } else if ("\u4efb\u52a1\u4e2d\u5fc3".equals(tabEntry.title)) {
                        Api.redClick("4");
                    } else {
                        Api.redClick(tabEntry.id);
                    }

                    needNotify = true;
                }

                if (tabEntry.isFullScreen()) {
                    if (needNotify) {
                        tabAdapter.notifyDataSetChanged();
                    }
                    Stat.menuClick(tabEntry.title, tabEntry.id);

                    // With closeAfterFullOpen == 1, the dialog closes and the page launches in the
                    // game activity 500 ms later. withOutData == 1 passes 0, and anything else
                    // passes 1. The launch is skipped if the activity is gone or finishing.
                    if (tabEntry.closeAfterFullOpen == 1) {
                        dismiss();
                        UIHandler.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                Activity gameActivity = SdkLifeCycle.getInstance().getGameActivity();
                                if (gameActivity != null && !gameActivity.isFinishing()) {
                                    WebActivity.lauch(gameActivity, tabEntry.contentUrl, tabEntry.withOutData == 1 ? 0 : 1, tabEntry.showTitle);
                                }
                            }
                        }, 500);
                    } else {
                        Activity gameActivity = SdkLifeCycle.getInstance().getGameActivity();
                        if (gameActivity != null && !gameActivity.isFinishing()) {
                            WebActivity.lauch(gameActivity, tabEntry.contentUrl, tabEntry.withOutData == 1 ? 0 : 1, tabEntry.showTitle);
                        }
                    }
                    return;

                } else if (tabEntry.isLiveMenu()) {
                    if (needNotify) {
                        tabAdapter.notifyDataSetChanged();
                    }
                    Stat.menuClick(tabEntry.title, tabEntry.id);
                    dismiss();
                    // The live screen starts 500 ms after the dismiss, with code 3, on the
                    // activity this window was created with.
                    UIHandler.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            LiveManager.getInstance().start(activity, 3);
                        }
                    }, 500);

                    return;
                }

                // A tap on the tab that is already selected does nothing.
                if (tabItemIndex == position) {
                    return;
                }

                if (hasInitLoad == false) {
                    return;
                }

                Stat.menuClick(tabEntry.title, tabEntry.id);

                selBgView.setVisibility(View.VISIBLE);

                String url = tabEntry.contentUrl;
                String clickType = tabEntry.id;
                saveLastUrlType(clickType);

                //相同点击，不执行动画
                if (position == tabSelectBgIndex) {
                    // This branch applies when the highlight is already on the tapped row but
                    // tabItemIndex differs. That happens after a shortcut tap sets tabItemIndex to
                    // -1 and leaves tabSelectBgIndex unchanged. The tab is reselected and its page
                    // opens without moving the highlight.
                    tabAdapter.setSelectIndex(position);
                    openUrl(url);
                } else {
                    if (needNotify) {
                        tabAdapter.notifyDataSetChanged();
                    }
                    playAnim(position, url, false);
                }
            }
        });

        skinView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LoginBuryHelper.windowBtnClick(5);
                // After the skin dialog runs its action, showBg reloads the custom skin into this
                // panel.
                ChooseSkinLDialog dialog = new ChooseSkinLDialog(activity, imageBgView, windowCtrl);
                dialog.setAction(new Runnable() {
                    @Override
                    public void run() {
                        showBg();
                    }
                });
                dialog.show();
            }
        });


        if (showLiveIcon) {
            // In live mode the settings icon becomes "more", because customer service moved out of
            // its slot into the "more" dialog.
            setView.setBackgroundResource(RR.drawable.get("ch_window_more_l"));
        }

        setView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {

                if (showLiveIcon) {
                    // The "more" dialog gets the current customer-service dot state. Its first
                    // action repeats the customer-service path (clear dot, report "3", open
                    // kfUrl), and its second opens settings.
                    MenuMoreLDialog menuMoreLDialog = new MenuMoreLDialog(activity, GameParams.getInstance().getWindowMenuDot().kf == 1, new Runnable() {
                        @Override
                        public void run() {
                            WindowMenuDot windowMenuDot = GameParams.getInstance().getWindowMenuDot();
                            if (windowMenuDot.kf == 1) {
                                windowMenuDot.kf = 2;
                                Api.redClick("3");
                                kfRed.setVisibility(View.GONE);
                            }
                            LoginBuryHelper.windowBtnClick(3);
                            int appId = SdkParams.getInstance().getAppId();
                            String baseUrl = "http://gm.example/function/getCustomer.do?gameId=" + appId + "&os=Android";
                            clickMenu(windowCtrl.kfUrl, "kf");

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            LoginBuryHelper.windowBtnClick(4);
                            clickMenu(windowCtrl.setUrl, "set");
                        }
                    });

                    menuMoreLDialog.show();
                } else {
                    LoginBuryHelper.windowBtnClick(4);
                    clickMenu(windowCtrl.setUrl, "set");
                }
            }
        });

    }

    /**
     * The web area's width is the drawable height plus 5dp. If that leaves less than 290dp of
     * screen width, the width becomes the screen width minus 290dp. At density 3 with realHeight
     * 1080: on a 2400-px screen, 1080 + 15 = 1095 and 2400 − 1095 − 870 = 435, so the width stays
     * 1095; on a 1800-px screen the remainder is −165, so the width becomes 1800 − 870 = 930.
     */
    private void setSize() {
        int maxWebWidth = ScreenParams.getWebDialogWidth(getContext());
        int realHeight = ScreenParams.getDrawRectHeight(getContext());
        LogUtil.d(TAG, "setSize", realHeight);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int xPixels = metrics.widthPixels;
        int yPixels = metrics.heightPixels;

        // From API 17, real metrics include the system bar areas, and the larger of the two
        // readings is kept for each axis.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);

            if (yPixels < metrics.heightPixels) {
                yPixels = metrics.heightPixels;
            }
            if (xPixels < metrics.widthPixels) {
                xPixels = metrics.widthPixels;
            }
        }

        int floatWidth360 = ViewUtil.dp2px(getContext(), 400);

        int maxWidth = ViewUtil.dp2px(getContext(), 560);
        int showWidth = metrics.widthPixels > maxWidth ? maxWidth : metrics.widthPixels;

        int show85 = (int) (xPixels * 0.85f);

        int tmpWebWidth = realHeight + ViewUtil.dp2px(getContext(), 5);

        int needTmpHeight = xPixels - tmpWebWidth - ViewUtil.dp2px(getContext(), 285) - ViewUtil.dp2px(getContext(), 5);
        if (needTmpHeight < 0) {
            tmpWebWidth = xPixels - ViewUtil.dp2px(getContext(), 285) - ViewUtil.dp2px(getContext(), 5);//覆盖屏幕，减去宽度
        }

        ViewGroup.LayoutParams layoutParams = layoutWeb.getLayoutParams();
        // The width is applied only when the inflated view already has layout params.
        if (layoutParams != null) {
            layoutParams.width = tmpWebWidth;
            LogUtil.d(TAG, "layoutParams.width", layoutParams.width);
            layoutWeb.setLayoutParams(layoutParams);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusTranslucent() {
        // Translucent status bar flag, available from KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Looks up the id by resource name through RR. The return type is inferred from the caller, so
     * a type mismatch fails with ClassCastException at the assignment. Only valid after
     * dialogContentView is inflated.
     */
    private <T extends View> T findView(String idName) {
        return dialogContentView.findViewById(RR.id.get(idName));
    }

    private void playAnim(final int position, final String url, final boolean init) {
        float value = selBgView.getTranslationY();

        if (animOffset == 0) {
            animOffset = ViewUtil.dp2px(activity, 45);
        }

        // Moves the highlight by whole rows from its current row. From row 1 to row 4 at density
        // 3, the move is 3 × 135 = 405 px down; a negative difference moves it up.
        float end = value + (position - tabSelectBgIndex) * animOffset;

        ObjectAnimator animator = ObjectAnimator.ofFloat(selBgView, "translationY", value, end);
        // For the initial selection, a 10 ms run jumps the highlight into place almost at once.
        animator.setDuration(init ? 10 : 500);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Selection and page load happen when the animation starts. The list is disabled
                // for the duration, so taps cannot begin a second move from a position that is
                // still changing.
                tabAdapter.setSelectIndex(position);
                listView.setEnabled(false);

                openUrl(url);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listView.setEnabled(true);
                if (init) {
                    selBgView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        // Both indices are updated as soon as the animation starts, so the next move is calculated
        // from the target row rather than from where the highlight is drawn at that moment.
        tabItemIndex = position;
        tabSelectBgIndex = position;
    }

    /**
     * Because shouldHide returns false, this always plays the exit animation. Any running
     * animation on the content view is cleared first, and dismiss is posted so that it runs after
     * the animation's end callback has returned.
     */
    protected void handleBackpress() {
        if (shouldHide()) {
            LogUtil.e("handleBackpress hide");
            hide();
            WebDialogMgr.getInstance().dismissDialogDelay();
        } else {
            LogUtil.e("handleBackpress dismiss");

            if (dismissAnimation != null) {
                return;
            }

            dialogContentView.clearAnimation();
            dismissAnimation = AnimationUtils.loadAnimation(activity, RR.anim.ch_float_dialog_exit);
            dismissAnimation.setFillAfter(true);
            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissAnimation = null;
                    if (dialogContentView != null) {
                        dialogContentView.post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    } else {
                        dismiss();
                    }
                }
            });

            dialogContentView.startAnimation(dismissAnimation);
        }
    }

    /**
     * Constant false, so handleBackpress never hides the dialog.
     */
    private boolean shouldHide() {
        return false;
    }

    /**
     * Event coordinates are relative to this window. A touch counts as outside only when it is
     * more than the window touch slop beyond the decor view's edges; for example, with a slop of
     * 24, x = −20 is still inside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    private static void showWindowIn(Activity activity, final WindowCtrl windowCtrl, String url) {

        // Measures, in nanoseconds, how long the dialog takes to be constructed and shown, and
        // logs it.
        long startTime = System.nanoTime();
        LogUtil.d("showWindow", startTime);

        LandWindow window = new LandWindow(activity, windowCtrl, url);
        window.show();

        long endTime = System.nanoTime();
        LogUtil.d("showWindow end", endTime - startTime);

    }

    /**
     * Entry point. The dialog is built only after WindowCtrl data arrives. The loading dialog is
     * stopped on both success and failure. A null result shows a generic error toast, and a
     * failure shows the server's message.
     */
    public static void showWindow(final Activity activity, final String initUrl) {

        WindowCtrl.getData(activity, new IRequestListener<WindowCtrl>() {
            @Override
            public void success(WindowCtrl windowCtrl) {
                LoadingDialog.stop();

                if (windowCtrl != null) {
                    showWindowIn(activity, windowCtrl, initUrl);
                } else {
                    CHToast.show(activity, "数据异常");
                }
            }

            @Override
            public void failed(int errCode, String errMessage) {
                LoadingDialog.stop();
                CHToast.show(activity, errMessage);
            }
        });

    }


}
