/*
 * Shows a bottom-anchored, full-width dialog for portrait screens. It holds a user header with
 * avatar, name, VIP level and progress, a row of menu buttons, a horizontal tab strip, and a web
 * area managed by the base window. showWindow fetches a WindowCtrl asynchronously and builds the
 * dialog only after that. onCreate inflates and wires the views through creat. The initial URL is
 * opened when the enter animation ends, which sets hasInitLoad and unlocks later navigation
 * through clickMenu and clickToPage. tabItemIndex and the adapter's selection track the
 * highlighted tab, and red-dot flags move from 1 to 2 when tapped and are reported through
 * Api.redClick.
 */
package com.weldeno.moduel.window;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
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
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.red.WindowMenuDot;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.WindowSlideLayout;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

public class PortraitWindow extends BaseWindow {
    private static final String TAG = "PortraitWindow";

    /**
     * Header area; its height is fixed to a ratio of screen width in setLayoutTopHeight, and its
     * background carries the chosen skin.
     */
    View layoutTop;

    View contentView;
    /**
     * Web container; setWebHeight recomputes its height and a negative top margin so it overlaps
     * the header as the top content collapses.
     */
    View layoutWeb;
    /**
     * Both load indicators are driven by setWindowProgress during page loads.
     */
    View dotProgress;
    ProgressBar progressBar;

    WindowSlideLayout windowSlideLayout;
    ImageView imgIcon;
    View vipView;
    TextView tvName;
    TextView tvVipValue;
    ProgressBar pgbVip;
    View msgView, moneyView, kfView, skinView, moreView, moreBgView;
    TextView tvMore;
    /**
     * Tab strip; the slide animations translate it upward by up to constHeight as the top content
     * collapses.
     */
    HorizontalListView listView;

    TabPAdapter adapter;
    Animation dismissAnim;
    /**
     * Set on first show so the skin is applied only once per dialog instance.
     */
    boolean setSkin;

    /**
     * Stays false until the enter animation ends and the first URL is opened; while false,
     * clickMenu and clickToPage do nothing.
     */
    boolean hasInitLoad;

    int screenHeight;
    int topHeight;
    /**
     * Read once at construction. When true, the customer service button becomes a live entry, its
     * red dot is suppressed, and the More button keeps its more role.
     */
    boolean showLiveIcon = LiveManager.getInstance().showIcon();
    /**
     * constHeightSmall is a fixed reserve in the web height formula and the overlap offset.
     * constHeight is the full height of the collapsible top content and also the distance the tab
     * strip slides.
     */
    int constHeightSmall = ViewUtil.dp2px(activity, 104);
    int constHeight = ViewUtil.dp2px(activity, 77);
    /**
     * Last top-content height passed to setWebHeight: 0 means collapsed, constHeight means
     * expanded. The slide actions read it to choose a direction. It starts at 0, so the first
     * setWebHeight(constHeight) in creat is not skipped.
     */
    int tmpTopContentHight;

    /**
     * Uses a translucent fullscreen theme. screenHeight comes from the ScreenParams draw rect;
     * when that reports 0, it falls back to the default display's heightPixels.
     */
    public PortraitWindow(@NonNull Activity context, WindowCtrl windowCtrl, String initUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, windowCtrl, initUrl);
        screenHeight = ScreenParams.getDrawRectHeight(context);
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // creat must run before setContentView because it creates contentView; it also sizes the
        // header and web area and fills in user data.
        creat();
        window.setContentView(contentView);
        // Full width with wrapped height, so the BOTTOM gravity set above anchors the panel to the
        // screen bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 隐藏导航栏
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            // Together with hiding the navigation bar, the layout flags let content extend under
            // system bars and keep insets stable when the bar reappears.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // Registered after creat because the callback touches tvMore, moreRed, moreBgView and
        // moreView.
        setWindowStateListener();

        // Needs contentView to exist; the first page load waits for this animation to end.
        startAnim();
    }

    /**
     * Registers one callback in both WindowState listener slots. It re-checks phone binding and
     * real-name auth, counting either windowCtrl or GameParams being true. It can only switch the
     * More button to settings and never switches it back to more.
     */
    private void setWindowStateListener() {
        IGetData iGetData = new IGetData() {
            @Override
            public void getData(Object data) {
                boolean hasBound = GameParams.getInstance().getBooleanProperty("is_bound_phone");
                LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                boolean hasAuth = loginAuthData.authState;
                // When the window state reports that both the phone is bound and auth is done, and
                // no live icon is shown, the More button switches to Settings. Its red dot is hidden
                // and its click is rebound to the settings page.
                if ((windowCtrl.isPhoneBound || hasBound) && (windowCtrl.isAuth || hasAuth) && !showLiveIcon) {
                    tvMore.setText("设置");
                    moreRed.setVisibility(View.GONE);
                    moreBgView.setBackgroundResource(RR.drawable.get("ch_window_set_p"));
                    moreView.setOnClickListener(new DuplicateClickListener() {
                        @Override
                        public void duplicateClick(View v) {
                            LoginBuryHelper.windowBtnClick(4);
                            clickMenu(windowCtrl.setUrl, "set");
                        }
                    });
                }
            }
        };
        WindowState.getInstance().setListener(iGetData, iGetData);
    }

    private void startAnim() {
        // Attached with setAnimation rather than startAnimation, so it plays when contentView is
        // first drawn after the window shows.
        Animation enterAnim = AnimationUtils.loadAnimation(context, RR.anim.get("ch_anim_window_tb"));
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 加载url
                if (!hasInitLoad) {
                    // The flag is set before openUrl, so a repeated end callback cannot load twice
                    // and menu clicks are accepted from here on.
                    hasInitLoad = true;
                    openUrl(firstLoadUrl);
                    // Indexes 0 and 1 need no scroll. For larger ones the strip is scrolled 500 ms
                    // after the load starts; for example, index 3 gives an offset of 2 × 160 dp.
                    if (tabItemIndex > 1) {
                        UIHandler.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d(TAG, "listView.scrollTo", tabItemIndex - 1, listView.getFirstVisiblePosition());
                                scrollTo(tabItemIndex);
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.setAnimation(enterAnim);
    }

    /**
     * 关闭退场动画
     */
    private void dismissAnim() {
        if (dismissAnim != null) {
            return;
        }
        dismissAnim = AnimationUtils.loadAnimation(context, RR.anim.get("ch_anim_window_bt"));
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
        contentView.startAnimation(dismissAnim);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart");
    }

    @Override
    public void show() {
        super.show();
        LogUtil.d(TAG, "show");

        // 设置皮肤,不可重复设置
        if (!setSkin) {
            setSkin = true;
            setSkin();
        }
    }

    // 点击返回键隐藏浮层
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default cancel from closing the dialog instantly; the
        // exit animation closes it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点击弹窗之外部分
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Returning true here keeps the default outside-touch cancel from running, so the exit
        // animation plays before dismissal.
        if (action == MotionEvent.ACTION_DOWN && isOutOfBounds(context, event)) {
            dismissAnim();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A touch counts as outside only beyond the decor bounds plus the window touch slop. Example:
     * with slop 16 and decor width 1080, x of -10 or 1090 is inside, while -20 or 1100 is outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decor.getWidth() + slop)) || (y > (decor.getHeight() + slop));
    }

    /**
     * Records clickType through saveLastUrlType before opening url. Returns false before the first
     * load, and tab clicks use that result to leave the selection unchanged.
     */
    private boolean clickToPage(String url, String clickType) {
        if (hasInitLoad) {
            saveLastUrlType(clickType);
            openUrl(url);
            return true;
        }
        return false;
    }

    private void setLayoutTopHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //为获取屏幕宽、高
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        ViewGroup.LayoutParams params = layoutTop.getLayoutParams();
        // top使用固定比例
        topHeight = (int) (dm.widthPixels * 423f / 750f);
        params.height = topHeight;
        layoutTop.setLayoutParams(params);
    }

    /**
     * 设置WebView容器高度， 效果如果不好看，就最大化网页高度
     */
    private void setWebHeight(int topContentHight) {
        // Skips relayout when the integer height is unchanged, which happens across many frames of
        // the slide animation.
        if (tmpTopContentHight == topContentHight) {
            LogUtil.e(TAG, "setWebHeight: same");
            return;
        }
        tmpTopContentHight = topContentHight;
        // Reserves 15% of the screen plus constHeightSmall and the top content. Example:
        // screenHeight 2000, constHeightSmall 312 and top content 231 give 1700 − 312 − 231 =
        // 1157.
        int webHeight = (int) (screenHeight * 0.85f - constHeightSmall - topContentHight);

        // Fallbacks for short screens: first 90% of the screen minus the header, then the whole
        // screen minus the header if that is still not positive.
        if (webHeight <= 0) {
            webHeight = (int) (screenHeight * 0.9f - topHeight);

            if (webHeight <= 0) {
                webHeight = screenHeight - topHeight;
            }
        }

        ViewGroup.LayoutParams params = layoutWeb.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = null;
        params.height = webHeight;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
            // The web area is pulled up over the header by the part of topHeight not used by
            // constHeightSmall and the top content. Example: 609 − 312 − 231 = 66 gives a top
            // margin of −66; a negative offset is clamped to 0.
            int offset = topHeight - constHeightSmall - topContentHight;
            if (offset < 0) {
                offset = 0;
            }
            marginParams.setMargins(0, -offset, 0, 0);
        }
        if (marginParams != null) {
            layoutWeb.setLayoutParams(marginParams);
        }
    }

    private void creat() {
        LogUtil.d(TAG, "contentView inflate start");
        contentView = View.inflate(context, RR.layout.get("ch_dialog_window_p"), null);
        LogUtil.d(TAG, "contentView inflate end");

        // Red-dot flags use 1 for unread. The click handlers below update this captured instance
        // when clearing a dot.
        final WindowMenuDot windowMenuDot = GameParams.getInstance().getWindowMenuDot();
        messageRed = contentView.findViewById(RR.id.get("message_red"));
        if (windowMenuDot.msg == 1) {
            messageRed.setVisibility(View.VISIBLE);
        }

        packetRed = contentView.findViewById(RR.id.get("money_red"));
        if (windowMenuDot.packet == 1) {
            packetRed.setVisibility(View.VISIBLE);
        }

        kfRed = contentView.findViewById(RR.id.get("kf_red"));
        // The customer service dot is suppressed when the live icon is shown, since the button
        // then opens live instead.
        if (!showLiveIcon && (windowMenuDot.kf == 1)) {
            kfRed.setVisibility(View.VISIBLE);
        }

        View kfIcon = contentView.findViewById(RR.id.get("kf_icon"));
        TextView kfText = (TextView) contentView.findViewById(RR.id.get("kf_text"));
        if (showLiveIcon) {
            kfIcon.setBackgroundResource(RR.drawable.get("ch_window_live_p"));
            kfText.setText("直播");
        }

        moreRed = contentView.findViewById(RR.id.get("more_red"));

        layoutTop = contentView.findViewById(RR.id.get("layout_top"));
        setLayoutTopHeight();

        layoutWeb = contentView.findViewById(RR.id.get("window_web"));
        // Starts with the top content expanded to constHeight, which also records it in
        // tmpTopContentHight for the slide actions.
        setWebHeight(constHeight);
        tvName = (TextView) contentView.findViewById(RR.id.get("tv_name"));
        imgIcon = (ImageView) contentView.findViewById(RR.id.get("icon_image"));
        vipView = contentView.findViewById(RR.id.get("vip_image"));
        tvVipValue = (TextView) contentView.findViewById(RR.id.get("tv_vip_value"));
        pgbVip = (ProgressBar) contentView.findViewById(RR.id.get("pgb_vip"));
        msgView = contentView.findViewById(RR.id.get("message"));
        moneyView = contentView.findViewById(RR.id.get("money"));
        kfView = contentView.findViewById(RR.id.get("kf"));
        skinView = contentView.findViewById(RR.id.get("theme"));
        moreView = contentView.findViewById(RR.id.get("more"));
        moreBgView = contentView.findViewById(RR.id.get("more_bg"));
        tvMore = (TextView) contentView.findViewById(RR.id.get("tv_more"));
        listView = (HorizontalListView) contentView.findViewById(RR.id.get("listview"));
        progressBar = (ProgressBar) contentView.findViewById(RR.id.get("ch_float_web_dot_progress2"));
        dotProgress = contentView.findViewById(RR.id.get("ch_float_web_dot_progress"));

        imgIcon.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LoginBuryHelper.windowBtnClick(6);
                clickMenu(windowCtrl.avatarUrl, "avatar");
            }
        });
        vipView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                clickMenu(windowCtrl.vipUrl, "vip");
            }
        });
        msgView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LoginBuryHelper.windowBtnClick(1);
                clickMenu(windowCtrl.msgUrl, "msg");
            }
        });
        moneyView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LoginBuryHelper.windowBtnClick(2);
                // Clearing a dot sets its flag to 2 so it is reported only once, then calls
                // Api.redClick with this button's code.
                if (windowMenuDot.packet == 1) {
                    packetRed.setVisibility(View.GONE);
                    windowMenuDot.packet = 2;
                    Api.redClick("2");
                }
                clickMenu(windowCtrl.moneyUrl, "money");
            }
        });
        kfView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // The live branch closes the dialog with dismiss directly, so no exit animation
                // plays before the live view starts.
                if (showLiveIcon) {
                    LoginBuryHelper.windowBtnClick(10);
                    dismiss();
                    LiveManager.getInstance().start(activity, 2);
                } else {
                    LoginBuryHelper.windowBtnClick(3);
                    if (windowMenuDot.kf == 1) {
                        kfRed.setVisibility(View.GONE);
                        windowMenuDot.kf = 2;
                        Api.redClick("3");
                    }
                    int appId = SdkParams.getInstance().getAppId();
                    final String customerUrl = "http://service.example/function/getCustomer.do?gameId=" + appId + "&os=Android";
                    clickMenu(windowCtrl.kfUrl, "kf");
                }
            }
        });
        skinView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LoginBuryHelper.windowBtnClick(5);
                showChooseSkinDialog();
            }
        });

        // The VIP value text and the progress bar both open exLink under the same click type.
        tvVipValue.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                clickMenu(windowCtrl.exLink, "vip_value");
            }
        });

        pgbVip.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                clickMenu(windowCtrl.exLink, "vip_value");
            }
        });

        tvName.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                clickMenu(windowCtrl.avatarUrl, "avatar");
            }
        });

        contentView.findViewById(RR.id.get("closeView")).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismissAnim();
            }
        });

        setData();
    }

    /**
     * 设置皮肤
     * 没有上次设置的自定义皮肤->没有则重置皮肤
     * 有上次的，但是上次设置自定义皮肤后没有再设置皮肤，则使用，否则重置皮肤
     */
    private void setSkin() {
        // Index 3 means the custom remote skin, and 0 to 2 are bundled backgrounds. If 3 is saved
        // but no custom skin is offered, it falls back to 0 and saves that. Otherwise the pending
        // flag is cleared and the image is loaded. For 0 to 2, a pending flag of 1 with a custom
        // skin available promotes the saved index to 3 and loads it. On the index 3 paths
        // layoutTop is left as is here, because showBg sets it later.
        int currentIndex = SpUtil.getInt(context, "skin", 0);
        if (currentIndex == 3) {
            if (!windowCtrl.hasCustomSkin()) {
                currentIndex = 0;
                SpUtil.putInt(context, "skin", 0);
            } else {
                SpUtil.putInt(context, "skin_last_set_p", 0);
                showBg();
            }
        } else {
            int needSet = SpUtil.getInt(context, "skin_last_set_p", 0);
            if (windowCtrl.hasCustomSkin() && needSet == 1) {
                SpUtil.putInt(context, "skin", 3);
                SpUtil.putInt(context, "skin_last_set_p", 0);
                showBg();
                return;
            }
        }

        if (currentIndex == 0) {
            layoutTop.setBackgroundResource(RR.drawable.get("ch_skin_green_bg_p"));
        }
        if (currentIndex == 1) {
            layoutTop.setBackgroundResource(RR.drawable.get("ch_skin_black_bg_p"));
        }
        if (currentIndex == 2) {
            layoutTop.setBackgroundResource(RR.drawable.get("ch_skin_red_bg_p"));
        }
    }

    private void showBg() {
        // Glide only preloads skinPortUrl, so the drawable is applied from this listener. Both
        // callbacks return false, letting Glide continue its normal handling.
        RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                LogUtil.e(e, TAG, "load skin onException", s);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable drawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                LogUtil.e(TAG, "load skin onResourceReady", drawable);
                if (drawable != null) {
                    // Index 3 is saved even if the dialog has closed meanwhile, so the next dialog
                    // picks the custom skin; the background is applied only while showing.
                    SpUtil.putInt(context, "skin", 3);
                    if (!isShowing()) {
                        LogUtil.e(TAG, "load skin Drawable success, dialog not showing");
                        return false;
                    }
                    // setBackground exists from API 16 on; older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layoutTop.setBackground(drawable);
                    } else {
                        layoutTop.setBackgroundDrawable(drawable);
                    }
                }
                return false;
            }
        };
        Glide.with(context).load(windowCtrl.skinPortUrl).listener(requestListener).preload();
    }

    private void setData() {
        LogUtil.d(TAG, "setData start");

        tvName.setText(windowCtrl.userName);

        int defaultAvatar = RR.drawable.get("ch_default_avatar");
        PicUtil.showPic(imgIcon, windowCtrl.iconUrl, defaultAvatar);

        tvVipValue.setText("v值:" + windowCtrl.vipCurrentValue + "/" + windowCtrl.vipTotalValue);
        // Percentage of the VIP target. Example: 30 of 120 gives 25. If vipTotalValue is 0, float
        // division yields NaN or Infinity, and the int cast turns those into 0 or
        // Integer.MAX_VALUE.
        float progress = windowCtrl.vipCurrentValue * 100.0f / windowCtrl.vipTotalValue;
        pgbVip.setProgress((int) progress);

        // Levels are clamped to the range of drawables: below 1 uses ch_vip_0, above 11 uses
        // ch_vip_12, and 5 uses ch_vip_5.
        if (windowCtrl.vipLevel < 1) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setBackgroundResource(RR.drawable.get("ch_vip_0"));
        } else if (windowCtrl.vipLevel > 11) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setBackgroundResource(RR.drawable.get("ch_vip_12"));
        } else {
            vipView.setVisibility(View.VISIBLE);
            vipView.setBackgroundResource(RR.drawable.get("ch_vip_" + windowCtrl.vipLevel));
        }

        boolean hasBound = GameParams.getInstance().getBooleanProperty("is_bound_phone");
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        boolean hasAuth = loginAuthData.authState;
        // The More button stays in its more role unless binding and auth are both done and no live
        // icon is shown. Its dot appears only while binding or auth is missing; with the live icon
        // and both done, the dot is hidden.
        if (!(windowCtrl.isPhoneBound || hasBound) || !(windowCtrl.isAuth || hasAuth) || showLiveIcon) {
            if ((windowCtrl.isPhoneBound || hasBound) && (windowCtrl.isAuth || hasAuth)) {
                moreRed.setVisibility(View.GONE);
            } else {
                moreRed.setVisibility(View.VISIBLE);
            }
            tvMore.setText("更多");
            moreBgView.setBackgroundResource(RR.drawable.get("ch_window_more_p"));
            moreView.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    LoginBuryHelper.windowBtnClick(7);
                    showMoreDialog();
                }
            });
        } else {
            tvMore.setText("设置");
            moreBgView.setBackgroundResource(RR.drawable.get("ch_window_set_p"));
            moreView.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    LoginBuryHelper.windowBtnClick(4);
                    clickMenu(windowCtrl.setUrl, "set");
                }
            });
        }

        // If the dialog opens on a valid tab, that tab's dot is cleared and reported, and the
        // opening counts as a menu click for Stat.
        if (tabItemIndex != -1 && tabEntryList.size() > tabItemIndex) {
            TabEntry tmpTabEntry = tabEntryList.get(tabItemIndex);
            if (tmpTabEntry.redDot == 1) {
                tmpTabEntry.redDot = 2;
                // Two tab titles map to fixed codes "5" and "4"; every other tab reports its own
                // id.
                if ("游戏礼包".equals(tmpTabEntry.title)) {
                    Api.redClick("5");
                } else if ("任务中心".equals(tmpTabEntry.title)) {
                    Api.redClick("4");
                } else {
                    Api.redClick(tmpTabEntry.id);
                }
            }
            Stat.menuClick(tmpTabEntry.title, tmpTabEntry.id);
        }
        // Selection starts at tabItemIndex, which may be -1 for no highlighted tab.
        adapter = new TabPAdapter(PluginApplication.getContext(), tabEntryList);
        adapter.setSelectIndex(tabItemIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handles three tab kinds: full-screen pages, the live menu, and inline pages
                // loaded into this window. A pending dot is cleared first, and needNotify decides
                // whether the adapter is refreshed.
                final TabEntry tabEntry = tabEntryList.get(position);
                boolean needNotify = false;   //是否需要刷新当前的界面
                if (tabEntry.redDot == 1) {
                    tabEntry.redDot = 2;
                    if ("游戏礼包".equals(tabEntry.title)) {
                        Api.redClick("5");
                    } else if ("任务中心".equals(tabEntry.title)) {
                        Api.redClick("4");
                    } else {
                        Api.redClick(tabEntry.id);
                    }
                    needNotify = true;
                }

                // Full-screen tabs open a WebActivity on the game activity and leave tab selection
                // unchanged. When closeAfterFullOpen is 1, the dialog is dismissed first and the
                // launch is delayed by 500 ms.
                if (tabEntry.isFullScreen()) {
                    if (needNotify)
                        adapter.notifyDataSetChanged();
                    Stat.menuClick(tabEntry.title, tabEntry.id);
                    if (tabEntry.closeAfterFullOpen == 1) {
                        dismiss();
                        UIHandler.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                Activity gameActivity = SdkLifeCycle.getInstance().getGameActivity();
                                if (gameActivity != null && !gameActivity.isFinishing()) {
                                    // withOutData of 1 passes 0 to lauch, and any other value
                                    // passes 1. The finishing check avoids starting from a closing
                                    // activity.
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
                } else if (tabEntry.isLiveMenu()) {
                    if (needNotify) {
                        adapter.notifyDataSetChanged();
                    }
                    Stat.menuClick(tabEntry.title, tabEntry.id);
                    // The live menu dismisses the dialog and starts live 500 ms later.
                    dismiss();
                    UIHandler.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            LiveManager.getInstance().start(activity, 3);
                        }
                    }, 500);
                } else {
                    // Tapping the already selected inline tab does nothing.
                    if (tabItemIndex == position) {
                        return;
                    }
                    // Selection and scroll change only after the page opens; before the first
                    // load, only the cleared dot is redrawn.
                    if (clickToPage(tabEntry.contentUrl, tabEntry.id)) {
                        Stat.menuClick(tabEntry.title, tabEntry.id);
                        tabItemIndex = position;
                        adapter.setSelectIndex(tabItemIndex);
                        scrollTo(tabItemIndex);
                    } else {
                        if (needNotify)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        LogUtil.d(TAG, "setData end");
    }

    private void scrollTo(int tabItemIndex) {
        try {
            // Offsets the strip by one less than the index in 160 dp steps, so index 1 gives 0.
            // Any exception is logged rather than thrown.
            listView.scrollTo((tabItemIndex - 1) * ViewUtil.dp2px(activity, 160));
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    /**
     * Menu buttons outside the tab strip clear the tab selection by setting index -1 before
     * navigating, so no tab stays highlighted. Before the first load the tap is ignored and the
     * selection is kept.
     */
    private void clickMenu(String url, String clickType) {
        if (!hasInitLoad) {
            return;
        }
        this.tabItemIndex = -1;
        if (adapter != null) {
            adapter.setSelectIndex(tabItemIndex);
        }
        clickToPage(url, clickType);
    }

    @Override
    protected ViewGroup getContainer() {
        // Looks up and caches the slide layout on the first call, so the two slide actions are
        // attached only once.
        if (windowSlideLayout == null) {
            windowSlideLayout = (WindowSlideLayout) contentView.findViewById(RR.id.get("ch_float_web_container"));

            windowSlideLayout.setSlideAction(new Runnable() {
                @Override
                public void run() {
                    // First action: when fully collapsed, the top content grows from 0 to
                    // constHeight over 500 ms. From any other state it jumps straight to
                    // constHeight.
                    if (tmpTopContentHight == 0) {
                        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, constHeight);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float curValue = (Float) animation.getAnimatedValue();
                                int contentHeight;
                                // Values within 1 px of either end snap to 0 or constHeight, so
                                // the frames reach the exact bounds tmpTopContentHight is compared
                                // against.
                                if (curValue < 1) {
                                    contentHeight = 0;
                                } else if (curValue > constHeight - 1) {
                                    contentHeight = constHeight;
                                } else {
                                    contentHeight = (int) curValue;
                                }
                                setWebHeight(contentHeight);
                                // The tab strip follows the content. At height 0 it is translated
                                // by −constHeight; at constHeight it sits at 0.
                                listView.setTranslationY(contentHeight - constHeight);
                            }
                        });
                        valueAnimator.start();
                    } else {
                        setWebHeight(constHeight);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Second action: when fully expanded, the top content shrinks from constHeight
                    // to 0 over 500 ms. From any other state it jumps straight to 0.
                    if (tmpTopContentHight == constHeight) {
                        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(constHeight, 0);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float curValue = (Float) animation.getAnimatedValue();
                                int contentHeight;
                                if (curValue < 1) {
                                    contentHeight = 0;
                                } else if (curValue > constHeight - 1) {
                                    contentHeight = constHeight;
                                } else {
                                    contentHeight = (int) curValue;
                                }
                                setWebHeight(contentHeight);
                                listView.setTranslationY(contentHeight - constHeight);
                            }
                        });
                        valueAnimator.start();
                    } else {
                        setWebHeight(0);
                    }
                }
            });
        }
        return windowSlideLayout;
    }

    @Override
    protected void setWindowProgress(int progress, String url) {
        // The dot indicator and the bar are shown for any progress update and hidden again once
        // loading reaches 100.
        if (!dotProgress.isShown()) {
            dotProgress.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        if (!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (progress == 100) {
            dotProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showChooseSkinDialog() {
        // The skin dialog receives the views it restyles, and its action reloads the custom skin
        // through showBg.
        ChooseSkinPDialog chooseSkinDialog = new ChooseSkinPDialog(activity, skinView, layoutTop, windowCtrl);
        chooseSkinDialog.setAction(new Runnable() {
            @Override
            public void run() {
                showBg();
            }
        });
        chooseSkinDialog.show();
    }

    private void showMoreDialog() {
        boolean hasBound = GameParams.getInstance().getBooleanProperty("is_bound_phone");
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        boolean hasAuth = loginAuthData.authState;
        WindowMenuDot windowMenuDot = GameParams.getInstance().getWindowMenuDot();
        // Passes the combined binding and auth flags, the live-icon state and whether the customer
        // service dot is pending.
        MenuMoreDialog menuMoreDialog = new MenuMoreDialog(activity, moreView, windowCtrl.isPhoneBound || hasBound, windowCtrl.isAuth || hasAuth, showLiveIcon, windowMenuDot.kf == 1);
        menuMoreDialog.setListener(new Runnable() {
            // Callbacks are passed in order: phone binding, real-name auth, settings, customer
            // service.
            @Override
            public void run() {
                // 绑定手机号
                LoginBuryHelper.windowBtnClick(9);
                clickMenu(windowCtrl.phoneUrl, "phone_bound");
            }
        }, new Runnable() {
            @Override
            public void run() {
                // 实名认证
                LoginBuryHelper.windowBtnClick(8);
                clickMenu(windowCtrl.authUrl, "auth");
            }
        }, new Runnable() {
            @Override
            public void run() {
                // 设置
                LoginBuryHelper.windowBtnClick(4);
                clickMenu(windowCtrl.setUrl, "set");
            }
        }, new Runnable() {
            @Override
            public void run() {
                // 客服
                LoginBuryHelper.windowBtnClick(3);
                // Re-reads WindowMenuDot at tap time so the dot state is current when the customer
                // service entry is chosen.
                WindowMenuDot windowMenuDot = GameParams.getInstance().getWindowMenuDot();
                if (windowMenuDot.kf == 1) {
                    kfRed.setVisibility(View.GONE);
                    windowMenuDot.kf = 2;
                    Api.redClick("3");
                }
                int appId = SdkParams.getInstance().getAppId();
                final String customerUrl = "http://service.example/function/getCustomer.do?gameId=" + appId + "&os=Android";
                clickMenu(windowCtrl.kfUrl, "kf");
            }
        });
        menuMoreDialog.show();
    }

    private static void showWindowIn(final Activity activity, final WindowCtrl windowCtrl, String initUrl) {
        // Logs how long building and showing the dialog takes, in nanoseconds.
        long time = System.nanoTime();
        LogUtil.d(TAG, "showWindow", time);
        PortraitWindow menuWindow = new PortraitWindow(activity, windowCtrl, initUrl);
        menuWindow.show();
        long end = System.nanoTime();
        LogUtil.d(TAG, "showWindow end", end - time);
    }

    public static void showWindow(final Activity activity, final String initUrl) {
        // Window data is fetched first. Both outcomes stop the loading dialog, and a null result
        // shows a toast instead of a dialog.
        WindowCtrl.getData(activity, new IRequestListener<WindowCtrl>() {
            @Override
            public void success(WindowCtrl data) {
                LoadingDialog.stop();
                if (data != null) {
                    showWindowIn(activity, data, initUrl);
                } else {
                    CHToast.show(activity, "数据异常");
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(activity, msg);
            }
        });
    }
}
