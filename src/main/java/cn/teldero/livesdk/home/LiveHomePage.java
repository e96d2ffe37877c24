/*
 * Builds and runs a live home screen that sits on top of the host Activity's content view. show
 * inflates a container layout once, wires up its buttons, nav bar and list page, then attaches it;
 * stop and resume detach and re-add the list page, and destroy tears everything down. A
 * main-looper HomeHandler is the hub for control: network broadcasts, popups, the alert dialog and
 * the list page post integer codes to it to pause, replay or stop playback, open a studio or
 * destroy the home. The container view, the Activity, the handler, the network flags and the alert
 * dialog are static, so every instance shares them. The host is reached only through
 * ILiveModuleBridge messages, so injectModuleBridge must run before show reaches init.
 */
package cn.teldero.livesdk.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.livesdk.ILiveModuleBridge;
import cn.teldero.livesdk.common.listener.NetStateChangeListener;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.common.util.DeviceUtils;
import cn.teldero.livesdk.common.util.HostViewHelper;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.InnerBroadcastManager;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.common.view.widget.YZLiveLoadingProgress;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.model.Settings;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.generic.model.WebLinkConf;
import cn.teldero.livesdk.home.model.User;
import cn.teldero.livesdk.home.view.AllLivePage;
import cn.teldero.livesdk.home.view.controller.ConnChangeAlertCallback;
import cn.teldero.livesdk.home.view.controller.YzVideoPlayerManager;
import cn.teldero.livesdk.home.view.dialog.NetAlertDialog;
import cn.teldero.livesdk.home.view.popup.SettingPopup;
import cn.teldero.livesdk.home.view.widget.HomeContainerView;
import cn.teldero.livesdk.home.view.widget.TopNavBar;
import cn.teldero.livesdk.studio.LiveStudio;
import cn.teldero.livesdk.studio.LiveStudioHelper;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.util.NetWork.NetWorkReceiver;
import cn.teldero.livesdk.studio.view.LiveVideoPanel;
import cn.teldero.livesdk.studio.view.dialog.MiniTypeChoosePopup;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("all")
public class LiveHomePage implements ILiveHome, View.OnClickListener,
        ConnChangeAlertCallback, TopNavBar.OnNavBarClickListener {
    private String TAG = LiveHomePage.class.getSimpleName();
    /**
     * Static, so the inflated view outlives the instance. show inflates only when this is null,
     * and removeViews clears it only after detaching it from a parent.
     */
    private static HomeContainerView mYzlHomeView; //  直播视图父view
    private RelativeLayout mHomepageRlLayout; // 放live的

    private TopNavBar mTopNavBar; // 顶部的顶部导航栏
    private AllLivePage mLivePage; //直播列表页面

    private ImageView mCloseIv; // 关闭窗口的按钮
    private ImageView mSmallIv; // 缩小窗口的按钮
    private ImageView mSet; // 设置

    /**
     * Holds the AllLivePage. stop and closeAllPage empty it, while resume and initLivePages add
     * the page back if it is missing.
     */
    private FrameLayout mContainerLayout; // 直播列表的容器

    /**
     * Static so the static helpers, the handler and the dialog builder can reach the current
     * Activity. Both the constructor and show overwrite it.
     */
    private static Activity mActivity;

    private int screenWidth;
    private int screenHeight;

    private ILiveHomeRepo homeRepo;
    public static boolean isConnected;

    /**
     * Public and static so other components can post codes to it. Each constructor call replaces
     * it, so it always points at the newest page.
     */
    public static HomeHandler homeHandler;

    private static String mUrl = "";

    //是否正在显示
    private boolean isVisible;

    /**
     * Created once in initListener and handed to the bridge with message 921. destroy hands the
     * same object back with 622.
     */
    private NetStateChangeListener connChangedObserver;

    private ILiveModuleBridge liveModuleBridge;

    /**
     * Written only by the handler, as "Moblie" or "Wifi", when a network message arrives while the
     * home or a studio is showing.
     */
    public static String netWorkState;

    public static AtomicBoolean exits = new AtomicBoolean(false);

    /**
     * Listens for charge-success broadcasts. setChargeListener registers it during init and
     * removeListener drops it.
     */
    private BroadcastReceiver chargeBroadcastReceiver;

    /**
     * Registered on the application context in the constructor (and by show after destroy) and
     * unregistered in destroy. It receives homeHandler, so network changes arrive as handler
     * messages.
     */
    private NetWorkReceiver mNetWorkReceiver;

    /**
     * Always runs on the main looper, whatever thread posts to it. It holds the page only weakly,
     * so a queued message does not keep the page reachable.
     */
    public static class HomeHandler extends Handler {
        WeakReference<LiveHomePage> pageRef;

        HomeHandler(LiveHomePage page) {
            super(Looper.getMainLooper());
            pageRef = new WeakReference<LiveHomePage>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the page has been collected, the message is dropped.
            LiveHomePage page = pageRef.get();
            if (page == null) {
                return;
            }
            // closeAllPage nulls the list page during destroy, so it is rebuilt here before any
            // case dereferences it.
            if (page.mLivePage == null) {
                page.mLivePage = new AllLivePage(mActivity);
                page.mLivePage.presentHandler(homeHandler);
            }
            switch (msg.what) {
                // Mobile network: acts only while the home is visible or a studio is open, and
                // reloads page 1 of the list if the home is visible and the list is not. If
                // playing without WLAN is not allowed, the earlier dialog answer (isContinuePlay)
                // chooses between replay and pause. Replay posts 1011 on the home or calls
                // resumePlayback in a studio; pause posts 699 or calls stopPlayback.
                case 2: // 移动网络
                    if (page.isVisible || LiveStudio.isInLiveStudio) {
                        netWorkState = "Moblie";
                        isConnected = true;
                        if (page.isVisible && !page.mLivePage.isVisibility()) {
                            page.mLivePage.updateLives(1);
                        }
                        if (!CommonPrefsHelper.instance().couldPlayWithoutWlan(mActivity)) {
                            if (AllLivePage.isContinuePlay) {
                                if(page.isVisible) {
                                    homeHandler.sendEmptyMessage(1011);
                                } else {
                                    LiveStudioHelper.resumePlayback();
                                }
                            } else {
                                if(page.isVisible) {
                                    homeHandler.sendEmptyMessage(699);
                                } else {
                                    LiveStudioHelper.stopPlayback();
                                }
                            }
                            // Once the user has answered the dialog, that answer is reused
                            // silently and the dialog is not shown again.
                            if(AllLivePage.isClickNetDialog) return;
                            if(page.isVisible) {
                                // The argument is false while the home is visible and true
                                // otherwise. true selects the studio playback calls inside
                                // showPlayEnableCurConnectivity.
                                showPlayEnableCurConnectivity(false);
                            } else {
                                showPlayEnableCurConnectivity(true);
                            }
                        } else {
                            // Mobile playback is allowed, so playback always resumes: 1011 on the
                            // home, or the studio helper otherwise.
                            if(page.isVisible) {
                                homeHandler.sendEmptyMessage(1011);
                            } else {
                                LiveStudioHelper.resumePlayback();
                            }
                        }
                    }
                    break;
                // Wi-Fi: dismisses any mobile-network alert and resumes playback on whichever
                // surface is showing. The list is reloaded only while the home is visible and the
                // list page is not.
                case 1: // Wifi
                    if (page.isVisible || LiveStudio.isInLiveStudio) {
                        netWorkState = "Wifi";
                        isConnected = true;
                        if (page.isVisible) {
                            // With false, resumePlay posts 1011 to replay the list page; with
                            // true, it resumes studio playback.
                            resumePlay(false);
                            if(!page.mLivePage.isVisibility()) {
                                page.mLivePage.updateLives(1);
                            }
                        } else {
                            resumePlay(true);
                        }
                    }
                    break;
                case 3: // 网络断开
                    isConnected = false;
                    break;
                // 699, 1011 and 698 pause, replay and stop the list page. They are posted by this
                // class, by the alert dialog and by anything else holding homeHandler.
                case 699:
                    page.mLivePage.pause();
                    break;
                case 1011:
                {
                    page.mLivePage.rePlay();
                }
                    break;

                case 698:
                    page.mLivePage.stop();
                    break;

                case 697:
                    LiveVideoPanel.showStopBtn();
                    break;
                // Posted after a studio launch succeeds, which tears down the home.
                case 772:
                    page.destroy();
                    break;
                // obj must be a StudioDetails; instanceof already rejects null and other types.
                case 587:
                    if (msg.obj != null && msg.obj instanceof StudioDetails) {
                        page.openStudio((StudioDetails) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Relies on the static handler and Activity that the constructor sets. Before any instance
     * exists, both are null.
     */
    public static void showSetting() {
        new SettingPopup(homeHandler).show(mActivity);
    }

    /**
     * Order matters: the handler must exist before netWorkReceiver passes it to NetWorkReceiver.
     * The receiver is registered at construction, and again by show after destroy.
     */
    LiveHomePage(Activity activity) {
        homeHandler = new HomeHandler(this);
        mActivity = activity;
        homeRepo = LiveHomeManagerImpl.instance().homeRepo();
        netWorkReceiver();
    }

    @Override
    public void injectModuleBridge(@NonNull ILiveModuleBridge bridge) {
        liveModuleBridge = bridge;
    }

    /**
     * Wi-Fi makes the mobile-data alert moot, so the alert is dismissed first. true resumes studio
     * playback; false posts 1011 to the home.
     */
    private static void resumePlay(boolean isInLiveHome) {
        if (connAlertDialog != null && connAlertDialog.isShowing()) {
            connAlertDialog.dismiss();
        }
        if (isInLiveHome) {
            LiveStudioHelper.resumePlayback();
        } else {
            homeHandler.sendEmptyMessage(1011);
        }
    }

    @Override
    public void show(final Activity activity) {
        // Set before the runnable is posted, so the UI-thread work uses this Activity.
        mActivity = activity;
        isVisible = true;
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ViewGroup windowContentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                // destroy unregisters the network receiver, so a show after it registers a new one.
                if (mNetWorkReceiver == null) {
                    netWorkReceiver();
                }
                if (mYzlHomeView == null) {
                    // Only the exact value "portrait" selects the portrait layout; any other value
                    // uses the default layout.
                    String conf = Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION");
                    if (conf.equals("portrait")) {
                        mYzlHomeView = (HomeContainerView) View.inflate(mActivity, ResUtil.getLayoutId(mActivity, "wml_live_homepage_portrait"), null);
                    } else {
                        mYzlHomeView = (HomeContainerView) View.inflate(mActivity, ResUtil.getLayoutId(mActivity, "wml_live_homepage"), null);
                    }
                    // Lets the view take focus in touch mode, so requestFocus in initListener can
                    // succeed.
                    mYzlHomeView.setFocusableInTouchMode(true);
                    // Keeps the screen on while the home is attached, without touching the
                    // window's own flag.
                    mYzlHomeView.setKeepScreenOn(true);
                }

                // init runs only when the view is not attached yet, so a repeated show does not
                // rewire listeners or request data again. stop leaves the container attached, so a
                // show after stop skips init, and resume restores the list instead.
                if (windowContentView.indexOfChild(mYzlHomeView) == -1) {
                    init();
                    windowContentView.addView(mYzlHomeView);
                }

                // setWebContentsDebuggingEnabled exists only from KitKat, and it is turned on only
                // in debug mode.
                if (Config.get().isInDebugMode() && DeviceUtils.fitSysVersion(Build.VERSION_CODES.KITKAT)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        });
    }

    @Override
    public void resume() {
        isVisible = true;
        if (mLivePage != null) {
            // stop removed the list page, so it is re-added here. It is first detached from any
            // other parent, because addView throws if the view already has one.
            if (mContainerLayout != null && mContainerLayout.indexOfChild(mLivePage) == -1) {
                ViewUtils.detachParent(mLivePage);
                mContainerLayout.addView(mLivePage);
            }
            mLivePage.onResume();
        }
    }

    @Override
    public void stop() {
        // Stops playback and empties the container, but keeps mLivePage and the container view, so
        // resume can restore them.
        if (mLivePage != null) {
            mLivePage.stop();
        }
        if (mContainerLayout != null) {
            mContainerLayout.removeAllViews();
        }
        isVisible = false;
    }

    @Override
    public void close() {
        // destroy touches views and is marked @UiThread, so it is posted to the UI thread.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroy();
            }
        });
    }

    @Override
    public boolean isVisibleToUser() {
        // true only when the flag is set and the container is attached and actually shown.
        return isVisible && mYzlHomeView != null && mYzlHomeView.isShown();
    }

    @Override
    public void onNavBarItemClickListener(View pView, int itemType) {
        if (mActivity == null) {
            return;
        }
        // Only item type 1 is handled. It behaves like the close button: return to the host and
        // report "ingame_close".
        if (itemType == 1) {
            backToGame();
            homeRepo.reportEvent("ingame_close", new HttpHelper.SimpleHttpCallback());
        }
    }

    @Override
    public void chargeSuccess() {
    }
    @Override
    public void onKeepPlaying() {}

    @Override
    public void onStopPlayVideo() {
        // Pauses the list page through the same 699 path the handler uses.
        if (homeHandler != null) {
            homeHandler.sendEmptyMessage(699);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseIv) {
            backToGame();
            // 直播主界面点关闭按钮上报
            homeRepo.reportEvent("ingame_close", new HttpHelper.SimpleHttpCallback());
        } else if (v == mSmallIv) {
            // A null settings object, or miniType 0, means no choice has been remembered, so the
            // chooser popup is shown. Any nonzero value goes straight to goMini.
            Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
            int miniType = 0;
            if (settings != null) {
                miniType = settings.getMiniType();
            }
            if (miniType == 0) {
                new MiniTypeChoosePopup(homeHandler).show(mActivity, new MiniTypeChoosePopup.MiniTypeChooseListener() {
                    @Override
                    public void watch(boolean needRemeber) {
                        // Ticking remember stores 1 for watch; video stores 2 and also sets
                        // goMiniVideoNeedAlert.
                        if (needRemeber) {
                            changeMiniType(1);
                        }

                        LiveStudioHelper.goMiniWatch = true;
                        mLivePage.enterNowPage();

                    }

                    @Override
                    public void video(boolean needRemeber) {
                        if (needRemeber) {
                            changeMiniType(2);
                            LiveStudioHelper.goMiniVideoNeedAlert = true;
                        }

                        LiveStudioHelper.goMiniVideo = true;
                        mLivePage.enterNowPage();
                    }
                });
            } else {
                LiveStudioHelper.goMini = true;
                mLivePage.enterNowPage();
            }
        } else if (v == mSet) {
            new SettingPopup(homeHandler).show(mActivity);
        }

    }

    private void changeMiniType(int type) {
        // Updates both the in-memory config and the persisted prefs, so this session and later
        // launches agree. If settings is null, only the prefs change.
        Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
        if (settings != null) {
            settings.setMiniType(type);
        }
        CommonPrefsHelper.instance().setMiniType(mActivity.getApplicationContext(), type);
    }

    private void init() {
        // Screen size is read from the default display's metrics.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mHomepageRlLayout = (RelativeLayout) ViewUtils.findViewById(mYzlHomeView, "wml_homepage_rllayout");
        mContainerLayout = (FrameLayout) ViewUtils.findViewById(mYzlHomeView, "wml_frame");
        mTopNavBar = (TopNavBar) ViewUtils.findViewById(mYzlHomeView, "wml_home_top_nav");
        mCloseIv = (ImageView) ViewUtils.findViewById(mYzlHomeView, "wml__home_close");
        mSmallIv = (ImageView) ViewUtils.findViewById(mYzlHomeView, "wml__home_small");
        mSet = (ImageView) ViewUtils.findViewById(mYzlHomeView, "wml_btn_set");
        // Views are looked up by resource name before any listener is attached. initListener,
        // called below, needs the bridge to be injected already.
        mSet.setOnClickListener(this);

        mCloseIv.setOnClickListener(this);
        mSmallIv.setOnClickListener(this);

        mTopNavBar.setNavBarListener(this);
        initLivePages();
        initListener();
        updateUmiAndCoin();
        setChargeListener();

        // Caches the chest web URL from the web-link configuration in the static mUrl.
        mUrl = ((WebLinkConf) Config.get().configuration("cn.teldero.sdk.live.CONF_WEB_LINKS")).getChestWebUrl();
        mYzlHomeView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);
    }

    @UiThread
    private void destroy() {
        // Order: listeners are removed, the list page is closed, popups are told to close and
        // views are detached before the video player is released.
        isVisible = false;
        removeListener();
        closeAllPage();
        closeAllPopups();
        removeViews();
        YzVideoPlayerManager.instance().releaseVideoPlayer();
        if (mNetWorkReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(mNetWorkReceiver);
            mNetWorkReceiver = null;
        }

        if (homeHandler != null) {
            // Clears queued codes such as 1011 or 699, which would otherwise make handleMessage
            // rebuild a list page after teardown.
            homeHandler.removeCallbacksAndMessages(null);
        }
        // Mirrors the 921 registration in initListener, using the same observer object.
        if (connChangedObserver != null) {
            Bundle data = new Bundle();
            data.putSerializable("conn_observer", connChangedObserver);
            liveModuleBridge.sendMessage(622, data);
        }

        // Tells the host the home is no longer visible by sending the visibility action with state
        // 0 as message 909.
        if (liveModuleBridge != null) {
            Bundle extra = new Bundle();
            extra.putString("cn.teldero.sdk.live.NOTIFICATION_ACTION", "cn.teldero.sdk.live.NOTIFICATION_LIVE_HOME_VISIBILITY");
            extra.putInt("cn.teldero.sdk.live.STATE_LIVE_HOME_VISIBLE", 0);
            liveModuleBridge.sendMessage(909, extra);
        }

        // Returns focus to the host's views once the home is gone.
        HostViewHelper.retrocedeHostViewFocus(mActivity);
    }

    private void removeListener() {
        // The field is nulled so the next init registers a fresh receiver.
        InnerBroadcastManager.unregisterReceiver(mActivity,
                chargeBroadcastReceiver);
        chargeBroadcastReceiver = null;
    }

    private void closeAllPopups() {
        // Sent on the application context, so any receiver registered for this action can dismiss
        // its popup.
        Intent intent = new Intent();
        intent.setAction("cn.teldero.sdk.live.action.CLOSE_HOME_POPUPS");
        InnerBroadcastManager.broadcast(mActivity.getApplicationContext(), intent);
    }

    private void initLivePages() {
        // Reuses a page the handler may already have created. It always requests page 1 again.
        if (mLivePage == null) {
            mLivePage = new AllLivePage(mActivity);
            mLivePage.presentHandler(homeHandler);
        }

        mLivePage.updateLives(1);

        if (mContainerLayout.indexOfChild(mLivePage) == -1) {
            ViewUtils.detachParent(mLivePage);
            mContainerLayout.addView(mLivePage);
        }
    }

    private void initListener() {
        // 返回事件的监听
        mYzlHomeView.setOnBackKeyListener(new HomeContainerView.OnBackKeyListener() {
            @Override
            public void onBackKey() {
                backToGame();
            }
        });
        mYzlHomeView.requestFocus();

        // Created only once, so the same instance is registered here and unregistered in destroy.
        if (connChangedObserver == null) {
            connChangedObserver = new NetStateChangeListener() {
                @Override
                public void onNetStateChange(boolean isWifiConnecting) {
                }
            };
        }

        Bundle data = new Bundle();
        data.putSerializable("conn_observer", connChangedObserver);
        liveModuleBridge.sendMessage(921, data);
    }

    private void updateUmiAndCoin() {
        // Fetches user info. The parser keeps the generic BaseResp<User> type through a
        // TypeReference subclass.
        homeRepo.userInfo(new HttpHelper.HttpCallbackAdapter<User>() {
            @Override
            protected YZLiveHttpParser<User> provideContentParser() {
                return new YZLiveHttpParser<User>() {
                    @Override
                    public BaseResp<User> parse(String response) {
                        return JsonUtils.parseObject(response, new TypeReference<BaseResp<User>>() {
                        }.getType());
                    }
                };
            }

            @Override
            public void onSucceed(User data) {
                // A null body or a missing user info leaves the current display unchanged.
                if (data == null || data.getUserInfo() == null) {
                    return;
                }

                UserInfo userInfo = data.getUserInfo();
                // appId与userId沿用缓存中的用户信息
                UserInfo cacheUserInfo = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
                // userInfo and data.getUserInfo() are the same object, so the profile stored below
                // carries the copied ids.
                data.getUserInfo().setAppId(cacheUserInfo.getAppId());
                data.getUserInfo().setUserId(cacheUserInfo.getUserId());
                Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE", userInfo);

                setUmiAndCoin(userInfo);
            }
        });
    }

    private void setUmiAndCoin(UserInfo userInfo) {
        if (mTopNavBar != null) {
            // Only the coin value is shown. A nav bar that is not yet found is skipped.
            mTopNavBar.setUmiCoin(userInfo.getCoin());
        }
    }

    private void closeAllPage() {
        // Nulling forces a new AllLivePage on the next init or handler message.
        if (mLivePage != null) {
            mLivePage.close();
            mLivePage = null;
        }

        if (mContainerLayout != null) {
            mContainerLayout.removeAllViews();
        }
    }

    private void removeViews() {
        if (mYzlHomeView != null) {
            // Only an attached view is removed and nulled; a detached view stays cached for the
            // next show.
            if (mYzlHomeView.getParent() != null) {
                ((ViewGroup) mYzlHomeView.getParent()).removeView(mYzlHomeView);
                mYzlHomeView = null;
            }
        }
    }

    private void backToGame() {
        // Tears down the home first, then sends message 285 with an empty bundle so the host can
        // take over.
        destroy();
        Bundle data = new Bundle();
        liveModuleBridge.sendMessage(285, data);
    }

    private void setChargeListener() {
        chargeBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                // The refresh is moved to the UI thread because it ends up updating the nav bar.
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUmiAndCoin();
                    }
                });
            }
        };
        InnerBroadcastManager.registerReceiver(mActivity,
                chargeBroadcastReceiver,
                new IntentFilter("cn.teldero.sdk.live.action.CHARGE_SUCCESS"));
    }

    private void openStudio(@NonNull StudioDetails studio) {
        // Checks the studio status on the server. The loading indicator shown below is dismissed
        // in onFinished, which also clears isClickLivePage.
        homeRepo.getLiveInfo(studio.getId(), new HttpHelper.HttpCallbackAdapter<StudioDetails>() {
            @Override
            protected YZLiveHttpParser<StudioDetails> provideContentParser() {
                return new YZLiveHttpParser<StudioDetails>() {
                    @Override
                    public BaseResp<StudioDetails> parse(String response) {
                        return JsonUtils.parseObject(response, new TypeReference<BaseResp<StudioDetails>>() {
                        }.getType());
                    }
                };
            }

            @Override
            public void onSucceed(StudioDetails data) {
                if (data == null) {
                    return;
                }

                // Status 0 is unavailable and 1 means the host is away; both show a toast and
                // allow another tap. Status 2 opens the studio.
                switch (data.getStatus()) {
                    case 0:
                        ToastUtil.show(mActivity, "当前直播间不可用");
                        AllLivePage.isClickLivePage = false;
                        break;
                    case 1:
                        ToastUtil.show(mActivity, "主播回家了，稍后就来");
                        AllLivePage.isClickLivePage = false;
                        break;
                    case 2:
                        // preOpenStudio sends 570 with the studio. Then 772 is posted, so the home
                        // is destroyed on a later loop pass, after this callback returns.
                        if (preOpenStudio(data)) {
                            homeHandler.sendEmptyMessage(772);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(String msg, Exception ex) {
                // Clears the tap guard so the user can try another studio.
                AllLivePage.isClickLivePage = false;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                AllLivePage.isClickLivePage = false;
                YZLiveLoadingProgress.dismiss();
            }
        });
        YZLiveLoadingProgress.show(mYzlHomeView);
    }

    private boolean preOpenStudio(@NonNull StudioDetails studio) {
        // Repeats the status check so a direct call also toasts for statuses 0 and 1. Only status
        // 2 returns true.
        int status = studio.getStatus();

        if (status == 2) {
            Bundle data = new Bundle();
            data.putParcelable("studio", studio);
            // The studio travels as a Parcelable under the key "studio", together with 200L, in
            // message 570.
            liveModuleBridge.sendMessage(570, 200L, data);
            return true;
        } else if (status == 0) {
            ToastUtil.show(mActivity, "当前直播间不可用");
        } else if (status == 1) {
            ToastUtil.show(mActivity, "主播回家了，稍后就来");
        }
        return false;
    }

    private void netWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        // Covers connectivity changes plus Wi-Fi state and network changes.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mNetWorkReceiver = new NetWorkReceiver(homeHandler);
        mActivity.getApplicationContext().registerReceiver(mNetWorkReceiver, filter);
    }

    /**
     * Static, so at most one alert exists. onDismiss nulls it, so the next call builds a fresh
     * one.
     */
    private static NetAlertDialog connAlertDialog;
    private static void showPlayEnableCurConnectivity(final boolean isLiveHome) {
        // A dialog is built only when none is showing. Even so, the pause below always runs.
        if(connAlertDialog == null || !connAlertDialog.isShowing()) {
            connAlertDialog = new NetAlertDialog.Builder(mActivity)
                    .setOnNetAlertListener(new ConnChangeAlertCallback() {
                        @Override
                        public void onKeepPlaying() {
                            // Records the answer and keeps playing, so later mobile events resume
                            // without asking again.
                            AllLivePage.isClickNetDialog = true;
                            AllLivePage.isContinuePlay = true;
                            if(isLiveHome) {
                                LiveStudioHelper.resumePlayback();
                            } else {
                                homeHandler.sendEmptyMessage(1011);
                            }
                        }

                        @Override
                        public void onStopPlayVideo() {
                            // Records the answer without resuming. Playback was already paused
                            // when the dialog was shown.
                            AllLivePage.isClickNetDialog = true;
                            AllLivePage.isContinuePlay = false;
                        }
                    }).build();

            connAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    connAlertDialog = null;
                }
            });
            connAlertDialog.show();
        }

        // Playback stays paused until the user answers. true stops studio playback; false posts
        // 699 to the home.
        AllLivePage.isContinuePlay = false;
        if(isLiveHome) {
            LiveStudioHelper.stopPlayback();
        } else {
            homeHandler.sendEmptyMessage(699);
        }
    }

    public interface OnHomeListener {
        void onClickPlayAndWatch();
    }
}
