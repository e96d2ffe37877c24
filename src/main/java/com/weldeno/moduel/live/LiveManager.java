package com.weldeno.moduel.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.teldero.livesdk.IYZLiveListener;
import cn.teldero.livesdk.WMLiveSdk;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatball.data.FloatType;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class LiveManager implements IDispose {
    static final String TAG = "LiveManager";
    public static final int FROM_REACH = 4;
    public static final int FROM_PUSH = 1;
    public static final int FROM_WINDOW = 2;
    public static final int FROM_MENU = 3;
    static LiveManager instance;
    String payUrl = "https://wap.example/center/payView";

    private LiveManager() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static LiveManager getInstance() {
        if (instance == null) {
            instance = new LiveManager();
        }
        return instance;
    }

    public void setLiveData(String content) {
        LogUtil.d(TAG,"setLiveData",content);
        // empty content resets the live data; otherwise it is parsed as JSON
        String liveData = content;
        if (TextUtils.isEmpty(liveData)){
            showPage = 0;
            showIcon = 0;
            showMenu = 0;
            liveKey = "";
            liveSecret = "";
            liveGameId = "";
            liveChannel = "";
        } else {
            try {
                JSONObject data = new JSONObject(liveData);
                showPage = data.optInt("pop_live_now");
                showIcon = data.optInt("show_live_icon");
                liveKey = data.optString("app_key");
                liveSecret = data.optString("app_secret");
                liveGameId = data.optString("game_id");
                liveChannel = data.optString("live_channel");
                showMenu = data.optInt("show_live_menu");
                String payUrlTemp = data.optString("pay_url");
                if (!TextUtils.isEmpty(payUrlTemp)) {
                    payUrl = payUrlTemp;
                }
                vipLevel = data.optString("vip_level");
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    public boolean showPageWhenEnterGame(Context context) {
        return isParamsValid() && showPage == 1;
    }

    public boolean showMenu() {
        return isParamsValid() && showMenu == 1;
    }

    public boolean showIcon() {
        return isParamsValid() && showIcon == 1;
    }

    private boolean isParamsValid() {
        return !TextUtils.isEmpty(liveKey) && !TextUtils.isEmpty(liveSecret)
                && !TextUtils.isEmpty(liveGameId) && checkLibraryValid();
    }

    int checkSoError = -1;

    private boolean checkLibraryValid() {
        if (checkSoError == -1) {
            LogUtil.d(TAG,"checkLibraryValid");
            try {
                if(DeviceUtil.supportX86()){
                    System.loadLibrary("async_tcp");
                    LogUtil.d(TAG,"checkLibraryValid success");
                }
                checkSoError=0;
            } catch (Exception ex) {
                LogUtil.e(ex, TAG,"checkLibraryValid0");
                checkSoError = 1;
            } catch (Throwable ex) {
                LogUtil.e(ex,TAG,"checkLibraryValid");
                checkSoError = 1;
            }
        }
        return checkSoError == 0;
    }

    Activity fakeGameActivity;

    /**
     * After the live screens close, the float ball replays its start guide, so the player sees where live
     * opens again (the window's live icon or tab sits behind the ball).
     */
    public static void showGuideByClose() {
        LiveManager manager = instance;
        if (manager != null && (manager.showIcon() || manager.showMenu())) {
            FloatBallHelper.setFloatData(FloatType.TYPE_START, null);
        }
    }

    int from;
    WeakReference<Activity> weakReference;

    /**
     * The live SDK's states: sign-in opens the home, the home and rooms feed LiveStat, closing the live
     * screens brings the push guide, and the recharge entrance opens the pay page.
     */
    private final IYZLiveListener liveListener = new IYZLiveListener() {
        @Override
        public void onLiveStatChanged(int code, Bundle extra) {
            LogUtil.d(TAG, "onLiveStatChanged", code);
            // events of a manager that has been disposed are ignored
            if (instance != LiveManager.this) {
                return;
            }
            String nickname = extra != null ? extra.getString("nickname") : null;
            String studioRoom = extra != null ? extra.getString("studioRoom") : null;
            switch (code) {
                case 101:
                    setLiveSigned(true);
                    if (fakeGameActivity != null) {
                        WMLiveSdk.openLives(fakeGameActivity);
                    }
                    break;
                case 102:
                case 108:
                    setLiveSigned(false);
                    break;
                case 103:
                    LiveStat.getInstance().handleLiveHomePageEvent(getFrom());
                    break;
                case 105:
                    LiveStat.getInstance().enterRoom(nickname, studioRoom);
                    break;
                case 109:
                    LiveStat.getInstance().exitRoom(nickname, studioRoom);
                    break;
                case 107:
                    LiveStat.getInstance().closeLive();
                    PushHelper.getInstance().liveWindowClosed();
                    break;
            }
        }

        @Override
        public void onClickRechange() {
            LogUtil.d(TAG, "onClickRechange", payUrl);
            LiveStat.getInstance().payClick();
            Activity activity = weakReference != null ? weakReference.get() : null;
            if (activity == null) {
                activity = SdkLifeCycle.getInstance().getGameActivity();
            }
            if (activity != null && !activity.isFinishing()) {
                WebActivity.lauchWithData(activity, payUrl);
            }
        }
    };

    /**
     * Opens the live home. The live SDK is set up once with the enter-game live settings and signed in
     * once per login with the user's token and role; the home opens when sign-in succeeds (state 101) or
     * at once when already signed in. The live SDK gets a FakeGameActivity, which serves the plug-in's
     * resources around the game's activity.
     */
    public void start(Activity context, int from) {
        LogUtil.d(TAG, "start", from);
        if (context == null || !isParamsValid()) {
            return;
        }
        this.from = from;
        weakReference = new WeakReference<>(context);
        try {
            if (!liveInited) {
                WMLiveSdk.init(context.getApplicationContext(), liveKey, liveSecret, liveGameId, liveChannel,
                        SdkParams.getInstance().isLandscape() ? "landscape" : "portrait");
                liveInited = true;
                // The live SDK can't see the game activity end (it holds the FakeGameActivity), so it is
                // released when the game exits.
                SdkLifeCycle.getInstance().addExitDispose(new IDispose() {
                    @Override
                    public void dispose() {
                        WMLiveSdk.release();
                    }
                });
            }
            if (fakeGameActivity == null) {
                fakeGameActivity = new FakeGameActivity(context);
            }
            // already signed in: open the live home directly
            if (liveSigned) {
                WMLiveSdk.openLives(fakeGameActivity);
                return;
            }
            GameParams params = GameParams.getInstance();
            GameInfo gameInfo = params.getGameInfo();
            HashMap<String, String> envInfo = new HashMap<>();
            if (gameInfo != null) {
                envInfo.put("server_id", gameInfo.serverNo);
                envInfo.put("role_id", gameInfo.roleId);
                envInfo.put("role_name", gameInfo.roleName);
            }
            envInfo.put("extend_info", vipLevel);
            String token = params.getProperty("token");
            // the live home is opened by the listener once sign-in succeeds (code 101)
            WMLiveSdk.signIn(fakeGameActivity, token, params.getUserId(), envInfo, liveListener);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "start");
        }
    }

    private int getFrom() {
        return from;
    }

    String liveGameId, liveKey, liveSecret, liveChannel;
    int showPage;
    int showIcon;
    int showMenu;
    boolean liveSigned;
    boolean liveInited;
    String vipLevel;

    private void setLiveSigned(boolean liveSigned) {
        this.liveSigned = liveSigned;
    }

    @Override
    public void dispose() {
        try {
            LogUtil.d(TAG,"dispose");
            if (liveInited) {
                WMLiveSdk.signOut();
            }
        } catch (Exception e) {
            LogUtil.e(e,TAG);
        }
        instance = null;
    }
}
