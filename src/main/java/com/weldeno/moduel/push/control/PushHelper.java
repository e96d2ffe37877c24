/*
 * Singleton that decides when push data is loaded and passes results to PushDisplayCtrl. Lifecycle
 * events call the loader only when its interval check passes: 30 s for foreground and heartbeat, 3
 * s for payment, phone binding, auth and H5 activity. These loads call back into getData. Entering
 * the game resets the loader, and a one-time load then follows, either at once or after the live
 * window closes; an empty result from it shows the VIP message. On logout, dispose stops every
 * push UI and drops the singleton, so the next getInstance builds a new loader and controller.
 */
package com.weldeno.moduel.push.control;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.utils.LogUtil;

public class PushHelper implements IDispose, IGetData<PromoteResult> {
    private static final String TAG = "PushHelper";

    /**
     * Short interval for user actions, long interval for passive events; both are in milliseconds.
     */
    private final static long LOAD_INTERVAL_SHORT = 3 * 1000;
    private final static long LOAD_INTERVAL_LONG = 30 * 1000;

    private PushDataLoader pushDataLoader;
    private PushDisplayCtrl pushDisplayCtrl;

    private static PushHelper instance;

    private PushHelper() {
        // Registers for logout so that dispose runs when the user logs out.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
        pushDataLoader = new PushDataLoader();
        pushDisplayCtrl = new PushDisplayCtrl();
    }

    public static PushHelper getInstance() {
        // Created on first call, and again after dispose has cleared it.
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    //延后获取数据时，只重置状态，不获取数据
    public void onEnterGame(boolean getDataDelay) {
        LogUtil.d(TAG, "onEnterGame", getDataDelay);
        // The reset runs even when the load is deferred; the deferred load is then reached through
        // liveWindowClosed.
        pushDataLoader.reset();
        if (!getDataDelay) {
            getDataByEnterGame();
        }
    }

    //在时间间隔允许范围内才获取数据
    public void onForeground() {
        LogUtil.d(TAG, "onForeground");
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_LONG)) {
            //取数据
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onForeground 在时间间隔以内不请求数据");
        }

    }

    public void onHeartReceive() {
        LogUtil.d(TAG, "onHeartReceive");
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_LONG)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onHeartReceive 在时间间隔以内不请求数据");
        }

    }

    //充值成功后
    public void onPaySuccess() {
        LogUtil.d(TAG, "onPaySuccess");
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onPaySuccess 在时间间隔以内不请求数据");
        }
    }

    //bind提交成功
    public void onPhoneBound() {
        LogUtil.d(TAG, "onPhoneBound");
        // Binding, auth and H5 events are ignored until the game has been entered.
        if (GameStateManager.noneEnterGame()) {
            LogUtil.e(TAG, "onPhoneBound noneEnterGame");
            return;
        }
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onPhoneBound 在时间间隔以内不请求数据");
        }
    }

    //认证
    public void onAuth() {
        LogUtil.d(TAG, "onAuth");
        if (GameStateManager.noneEnterGame()) {
            LogUtil.e(TAG, "onAuth noneEnterGame");
            return;
        }
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onAuth 在时间间隔以内不请求数据");
        }
    }

    //H5活动
    public void onH5Act() {
        LogUtil.d(TAG, "onH5Act");
        if (GameStateManager.noneEnterGame()) {
            LogUtil.e(TAG, "onH5Act noneEnterGame");
            return;
        }
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onH5Act 在时间间隔以内不请求数据");
        }
    }

    public void liveWindowClosed() {
        LogUtil.d(TAG, "liveWindowClosed");
        //直播后 显示直播引导
        LiveManager.showGuideByClose();
        // Runs 6000 ms after the live window closes, once the live guide has been asked to show.
        // It loads only if no load has been counted since the reset.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                getDataByEnterGame();
            }
        }, 6000);

    }

    public void msgPushClose() {
        LogUtil.d(TAG, "msgPushClose");
    }

    private void getDataByEnterGame() {
        //不控制时间间隔，已加载过则不再加载
        long loadCount = pushDataLoader.getLoadCount();
        // Ignores time intervals: any load already counted by the loader blocks this one.
        if (loadCount > 0) {
            LogUtil.e(TAG, "getDataByEnterGame 已经调用过Load，不再调用", loadCount);
            return;
        }
        pushDataLoader.startLoad(new IGetData<PromoteResult>() {
            @Override
            public void getData(PromoteResult promoteResult) {
                // Unlike getData, an empty result here falls back to the VIP message.
                if (promoteResult.hasData()) {
                    pushDisplayCtrl.addPromoteResult(promoteResult);
                } else {
                    //请求无回 显示sdk vip
                    VipHelper.getInstance().showVipMsg();
                }
            }
        });
    }

    public void picPushClose() {
        //图片推送关闭，把文字推送曝光
        pushDisplayCtrl.showTmpPush();
    }

    public void webActivityClose() {
        pushDisplayCtrl.showTmpPush();
    }

    @Override
    public void dispose() {
        pushDisplayCtrl.stop();
        // Clearing the singleton makes getData ignore results from loads that finish after logout.
        instance = null;
    }

    @Override
    public void getData(PromoteResult promoteResult) {
        // A load started before logout can answer after dispose; its result is dropped.
        if (instance == null) {
            LogUtil.e(TAG, "instance null");
            return;
        }
        if (promoteResult.hasData()) {
            pushDisplayCtrl.addPromoteResult(promoteResult);
        }
    }
}
