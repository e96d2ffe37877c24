/*
 * Turns SDK lifecycle and UI calls into numeric event codes and reports them. Several flows start
 * a TimeEvent in one call and, in a later call, post its cost in the same batch as an event, then
 * clear the static field. If the starting call never ran, only the event is posted. Every post
 * overload ends in post(String, int), whose type marks a fresh event (0), cached offline data (1)
 * or the current timeline file (2). Without a network, fresh events are written through RWUtils
 * under the current TimeLine and resent later by initEnd, by each login success, or on exit.
 */
package com.weldeno.moduel.bury;

import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BuryManager {
    private static final String TAG = "BuryManager";
    /**
     * Set once the current timeline file has been read on exit; a successful type 2 post deletes
     * this file and clears the field.
     */
    private static String currentTimelinePath;

    /**
     * Created by callInit and consumed and cleared by initEnd.
     */
    private static Event initEvent;
    private static TimeEvent initTimeEvent;
    /**
     * Started in initEnd and consumed by whichever of callFastRegisterFromInit, callAutoLogin or
     * callLoginFromInit runs first; later callers find null and post only their own event.
     */
    private static TimeEvent initToNextTimeEvent;
    private static TimeEvent autoLoginTimeEvent;
    private static TimeEvent fastLoginTimeEvent;
    /**
     * Restarted by each login entry call with 709 and consumed by callAllLoginSuccess, which
     * clears it.
     */
    private static TimeEvent wholeLoginTimeEvent;
    private static TimeEvent loginTimeEvent;
    private static TimeEvent phoneLoginTimeEvent;

    private static TimeEvent payTimeEvent;

    /**
     * The timeline is reset first so that everything written afterwards belongs to the new
     * timeline; calling this again replaces any pending init events.
     */
    public static void callInit() {
        LogUtil.d(TAG, "callInit");
        TimeLine.reset();
        LogUtil.d(TAG, "callInit timelint:" + TimeLine.get());
        initEvent = new Event(101);
        initTimeEvent = new TimeEvent(700);
    }

    public static void initEnd() {
        LogUtil.d(TAG, "initEnd");
        // Posts whatever init state exists; when both exist, the event and the timer cost go out
        // as one two-item batch.
        if (initEvent != null && initTimeEvent != null) {
            post(initEvent, initTimeEvent.cost());
        } else if (initEvent != null) {
            post(initEvent);
        } else if (initTimeEvent != null) {
            post(initTimeEvent.cost());
        }
        initEvent = null;
        initTimeEvent = null;
        // Starts measuring from the end of init to the first entry action, then sends any cached
        // offline data.
        initToNextTimeEvent = new TimeEvent();
        checkOfflineData();
    }

    public static void callFastRegisterFromInit() {
        LogUtil.d(TAG, "callFastRegisterFromInit");
        Event event = new Event(102);
        if (initToNextTimeEvent != null) {
            // 701 is passed to cost before the timer is posted in the same batch as event 102; the
            // timer is then cleared so it is reported once only.
            initToNextTimeEvent.cost(701);
            post(initToNextTimeEvent, event);
            initToNextTimeEvent = null;
        } else {
            post(event);
        }
        wholeLoginTimeEvent = new TimeEvent(709);
    }

    public static void callFastRegisterFromPhone() {
        LogUtil.d(TAG, "callFastRegisterFromPhone");
        post(new Event(103));
    }

    public static void callFastRegisterFromLogin() {
        LogUtil.d(TAG, "callFastRegisterFromLogin");
        post(new Event(104));
    }

    public static void callAutoLogin() {
        LogUtil.d(TAG, "callAutoLogin");
        Event event = new Event(110);
        if (initToNextTimeEvent != null) {
            initToNextTimeEvent.cost(702);
            post(initToNextTimeEvent, event);
            initToNextTimeEvent = null;
        } else {
            post(event);
        }
        // Auto login starts its own timer as well as the whole-login timer, and
        // callAutoLoginSuccess consumes both.
        autoLoginTimeEvent = new TimeEvent(704);
        wholeLoginTimeEvent = new TimeEvent(709);
    }

    public static void callLoginFromInit() {
        LogUtil.d(TAG, "callLoginFromInit");
        Event event = new Event(105);
        if (initToNextTimeEvent != null) {
            initToNextTimeEvent.cost(703);
            post(initToNextTimeEvent, event);
            initToNextTimeEvent = null;
        } else {
            post(event);
        }
        wholeLoginTimeEvent = new TimeEvent(709);
    }

    public static void callLoginFromFast() {
        LogUtil.d(TAG, "callLoginFromFast");
        post(new Event(106));
    }

    public static void callLoginFromPhone() {
        LogUtil.d(TAG, "callLoginFromPhone");
        post(new Event(107));
    }

    public static void callLoginFromAuto() {
        LogUtil.d(TAG, "callLoginFromAuto");
        post(new Event(108));
    }

    public static void callPhoneFromFast() {
        LogUtil.d(TAG, "callPhoneFromFast");
        post(new Event(109));
    }

    /**
     * Posts code 402 together with whatever timers are running, then clears the auto-login timer.
     */
    public static void callAutoLoginSuccess() {
        LogUtil.d(TAG, "callAutoLoginSuccess");
        callAllLoginSuccess(autoLoginTimeEvent, 402);
        autoLoginTimeEvent = null;
    }

    public static void callLogin() {
        LogUtil.d(TAG, "callClickLogin");
        post(new Event(400));
        loginTimeEvent = new TimeEvent(705);
    }

    public static void callLoginSuccess() {
        LogUtil.d(TAG, "callLoginSuccess");
        callAllLoginSuccess(loginTimeEvent, 401);
        loginTimeEvent = null;
    }

    public static void callFastLogin() {
        LogUtil.d(TAG, "callFastLogin");
        post(new Event(300));
        fastLoginTimeEvent = new TimeEvent(706);
    }

    public static void callFastLoginSuccess() {
        LogUtil.d(TAG, "callFastLoginSuccess");
        callAllLoginSuccess(fastLoginTimeEvent, 301);
        fastLoginTimeEvent = null;
    }

    public static void callPhoneLogin() {
        LogUtil.d(TAG, "callPhoneLogin");
        post(new Event(202));
        phoneLoginTimeEvent = new TimeEvent(707);
    }

    public static void callPhoneLoginSuccess() {
        LogUtil.d(TAG, "callPhoneLoginSuccess");
        callAllLoginSuccess(phoneLoginTimeEvent, 203);
        phoneLoginTimeEvent = null;
    }

    //总登录成功
    private static void callAllLoginSuccess(TimeEvent timeEvent, int code) {
        // The batch order is: per-flow timer cost, success event, whole-login cost. For example,
        // callLogin and then callLoginSuccess after callLoginFromInit posts three items. The
        // whole-login timer is cleared on every path, and cached offline data is sent afterwards.
        Event event = new Event(code);
        if (timeEvent != null) {
            if (wholeLoginTimeEvent != null) {
                post(timeEvent.cost(), event, wholeLoginTimeEvent.cost());
            } else {
                post(timeEvent.cost(), event);
            }
        } else {
            if (wholeLoginTimeEvent != null) {
                post(event, wholeLoginTimeEvent.cost());
            } else {
                post(event);
            }
        }
        wholeLoginTimeEvent = null;
        checkOfflineData();
    }

    public static void callPhoneSendMsg() {
        LogUtil.d(TAG, "callPhoneSendMsg");
        post(new Event(200));
    }

    public static void callPhoneSendMsgSuccess() {
        LogUtil.d(TAG, "callPhoneSendMsgSuccess");
        post(new Event(201));
    }

    public static void callQQ() {
        LogUtil.d(TAG, "callQQ");
        post(new Event(120));
    }

    public static void callQQLoginSuccess() {
        LogUtil.d(TAG, "callQQLoginSuccess");
        post(new Event(121));
    }

    public static void callWeibo() {
        LogUtil.d(TAG, "callWEIBO");
        post(new Event(130));
    }

    public static void callWeiboLoginSuccess() {
        LogUtil.d(TAG, "callWeiboLoginSuccess");
        post(new Event(131));
    }

    public static void callKF() {
        LogUtil.d(TAG, "callKF");
        post(new Event(140));
    }

    public static void callPushImgClick() {
        LogUtil.d(TAG, "callPushImgClick");
        post(new Event(150));
    }

    public static void callPay() {
        LogUtil.d(TAG, "callPay");
        post(new Event(500));
    }

    public static void callPayClick() {
        LogUtil.d(TAG, "callPayClick");
        post(new Event(501));
        payTimeEvent = new TimeEvent(708);
    }

    public static void callPaySuccess() {
        LogUtil.d(TAG, "callPaySuccess");
        Event event = new Event(502);
        // Without a prior callPayClick, only event 502 is posted.
        if (payTimeEvent != null) {
            post(payTimeEvent.cost(), event);
            payTimeEvent = null;
        } else {
            post(event);
        }
    }

    public static void callFloatShowMenu() {
        LogUtil.d(TAG, "callFloatAct");
        post(new Event(606));
    }

    public static void callFloatHome() {
        LogUtil.d(TAG, "callFloatHome");
        post(new Event(600));
    }

    public static void callFloatGift() {
        LogUtil.d(TAG, "callFloatGift");
        post(new Event(601));
    }

    public static void callFloatStrategy() {
        LogUtil.d(TAG, "callFloatStrategy");
        post(new Event(602));
    }

    public static void callFloatHide() {
        LogUtil.d(TAG, "callFloatHide");
        post(new Event(603));
    }

    public static void callFloatShake() {
        LogUtil.d(TAG, "callFloatShake");
        post(new Event(604));
    }

    public static void callFloatAct() {
        LogUtil.d(TAG, "callFloatAct");
        post(new Event(605));
    }

    /**
     * Indexes 0, 1 and 2 map to 900, 901 and 902; any other index leaves the code at 0 and posts
     * that.
     */
    public static void callActItemClick(int index) {
        LogUtil.d(TAG, "callActItemClick index:" + index);
        int event = 0;
        if (index == 0) {
            event = 900;
        } else if (index == 1) {
            event = 901;
        } else if (index == 2) {
            event = 902;
        }
        post(new Event(event));
    }

    public static void callActRewardGet() {
        LogUtil.d(TAG, "callActRewardGet");
        post(new Event(903));
    }

    public static void callActPayClick() {
        LogUtil.d(TAG, "callActPayClick");
        post(new Event(904));
    }

    public static void callActPaySuccess() {
        LogUtil.d(TAG, "callActPaySuccess");
        post(new Event(905));
    }

    /**
     * The `from` value travels as the event's second argument as a string; isForce selects 1000 or
     * 1001.
     */
    public static void showAuthDialog(boolean isForce, int from) {
        LogUtil.d(TAG, "showAuthDialog, isForce:" + isForce);
        if (isForce) {
            post(new Event(1000, String.valueOf(from)));
        } else {
            post(new Event(1001, String.valueOf(from)));
        }
    }

    public static void cancelAuthDialog(int from) {
        LogUtil.d(TAG, "cancelAuthDialog");
        post(new Event(1002, String.valueOf(from)));
    }

    public static void authSuccess(boolean isForce, int from) {
        LogUtil.d(TAG, "authSuccess, isForce:" + isForce);
        if (isForce) {
            post(new Event(1003, String.valueOf(from)));
        } else {
            post(new Event(1004, String.valueOf(from)));
        }
    }

    public static void switchAccount() {
        LogUtil.d(TAG, "switchAccount");
        post(new Event(801));
    }

    /**
     * Posts no event of its own; it only sends the file of the current timeline.
     */
    public static void callExit() {
        LogUtil.d(TAG, "callExit");
        checkCurrentTimeLineData();
    }

    //检查以往数据
    private static void checkOfflineData() {
        // Each piece of data that RWUtils reads is posted as type 1; a successful post then
        // deletes all cache files for this timeline.
        LogUtil.d(TAG, "checkOfflineData");
        RWUtils.checkOfflineData(TimeLine.getString(), new IReadData() {
            @Override
            public void read(String data) {
                post(data, 1);
            }
        });
    }

    //游戏退出时检查当前数据
    private static void checkCurrentTimeLineData() {
        LogUtil.d(TAG, "checkCurrentTimeLineData");
        // The path is computed once and captured, so the callback stores the same file that the
        // success handler will delete.
        String path = RWUtils.getPath(PluginApplication.getContext(), TimeLine.getString());
        RWUtils.checkCurrentTimeLineData(path, new IReadData() {
            @Override
            public void read(String data) {
                // The callback can run after the plugin context is gone; in that case the data is
                // only logged and stays on disk.
                if (PluginApplication.getContext() == null) {
                    LogUtil.d(TAG, "checkCurrentTimeLineData null context,already exit, content:" + data);
                    return;
                }
                if (TextUtils.isEmpty(data)) {
                    LogUtil.d(TAG, "checkCurrentTimeLineData no content");
                    return;
                }
                currentTimelinePath = path;
                post(data, 2);
            }
        });
    }

    /**
     * A single event is sent through its own toString, not through Event.listToString.
     */
    private static void post(Event listEvent) {
        if (listEvent == null) {
            return;
        }
        post(listEvent.toString());
    }

    private static void post(Event... listEvent) {
        if (listEvent == null || listEvent.length == 0) {
            return;
        }
        post(Arrays.asList(listEvent));
    }

    private static void post(List<Event> listEvent) {
        if (listEvent == null || listEvent.size() == 0) {
            return;
        }
        post(Event.listToString(listEvent));
    }

    private static void post(String event) {
        post(event, 0);
    }

    /**
     * Empty input is ignored. Offline, only type 0 is written to storage, because types 1 and 2
     * are already on disk. Online, the event string goes through Event.getPostArrString as "bd",
     * with the device model and network type, on a 10000 ms timeout.
     */
    private static void post(final String event, final int type) {
        LogUtil.d(TAG, "post：" + event + ", offline_mode:" + type);
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(PluginApplication.getContext())) {
            LogUtil.d(TAG, "post no network, offline_mode:" + type);
            if (type == 0) {
                RWUtils.write(event, TimeLine.get());
            }
            return;
        }
        Params params = new Params();
        params.setPassportUrl("stat/buryData");
        params.setTimeOut(10000);
        params.setDeviceNo();
        params.setKV("bd", Event.getPostArrString(event));
        params.setKV("mt", android.os.Build.MODEL);
        params.setKV("nw", NetworkUtils.getNetworkType(PluginApplication.getContext()));
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> mapResult) {
                LogUtil.d(TAG, "post success：" + event + ", offline_mode:" + type);
                // Cached data is removed only after the server accepts it: type 1 clears all cache
                // files, and type 2 deletes the one file recorded in currentTimelinePath.
                if (type == 1) {
                    RWUtils.deleteAllCacheFile(TimeLine.getString());
                } else if (type == 2) {
                    RWUtils.deleteFileByPath(currentTimelinePath);
                    currentTimelinePath = null;
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LogUtil.e(TAG, "post failed:" + event + ", offline_mode:" + type + ", error:" + errorMsg);
                // A failed fresh post is saved for later; failed type 1 or 2 posts leave their
                // files in place to be sent again.
                if (type == 0) {
                    RWUtils.write(event, TimeLine.get());
                }
            }
        });
    }
}
