/*
 * Decides, per account and per day, whether to start a phone-binding prompt after login or after
 * payment, and starts it through ShanYanBound. Each check returns false once is_bound_phone is
 * set. It then reads an on/off switch and a daily maximum from GameParams, and keeps the time of
 * the day's first prompt and a prompt count in SpUtil, under keys suffixed with the user name.
 * caculateDay2 tells whether two times fall on different calendar days, which restarts the count.
 * A login prompt sets show_bound_by_login_flag, which makes the payment check skip.
 */
package com.weldeno.moduel.phone;

import android.app.Activity;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.login.ShanYanBound;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.util.Calendar;

/**
 * 手机绑定管理类
 */
public class PhoneBoundMgr {

    private static final String TAG = "PhoneBoundMgr";

    /**
     * The user name is appended to these keys so each account on the device has its own count and
     * time. The pay keys are kept apart, so the two prompts have separate limits.
     */
    private static final String SP_KEY_LOGIN_COUNT = "bound_by_login_count";
    private static final String SP_KEY_LOGIN_TIME = "bound_by_login_time";

    private static final String SP_KEY_PAY_COUNT = "bound_by_pay_count";
    private static final String SP_KEY_PAY_TIME = "bound_by_pay_time";

    /**
     * 登录
     * 1,已绑定，不弹
     * 2,未绑定
     *   没配置不弹
     *   1,此前从未弹过  弹
     *   2,与上次弹出不是同一天 弹
     *   3,今日已超过上线 不弹
     */
    public static boolean checkShowBoundByLogin(Activity activity) {
        //1,已绑定
        if (hasBoundPhone()) {
            LogUtil.d(TAG, "checkShowBoundByLogin 已绑定");
            return false;
        }

        //显示开启
        if (GameParams.getInstance().getBooleanProperty("show_bound_by_login")) {
            // getProperty's result is unboxed to int for the daily maximum, so
            // show_bound_by_login_count must hold an Integer.
            String userName = GameParams.getInstance().getUserName();
            //最大上限
            int maxCount = (int) GameParams.getInstance().getProperty("show_bound_by_login_count");
            //上次登录弹出的时间
            long time = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_LOGIN_TIME + userName, 0);
            //1,此前从未弹过  弹
            if (time == 0) {
                LogUtil.d(TAG, "checkShowBoundByLogin 从未弹出过");
                // A stored time of 0 means this account was never prompted: the time is recorded
                // and the count starts at 1, so this prompt counts toward today's limit.
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_TIME + userName, System.currentTimeMillis());
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, 1);
                GameParams.getInstance().saveProperty("show_bound_by_login_flag", true);
                shanyanBound(activity, false);
                return true;
            }

            //2,与上次弹出不是同一天 弹
            int fromLoginToCurrent = caculateDay2(time, System.currentTimeMillis());
            // The time is only rewritten on a day's first prompt, so later prompts compare against
            // it. Example with maximum 3: the first login of a day stores 1 and the next two raise
            // it to 2 and 3. A fourth sees 3 < 3 false and returns false, and the next day's first
            // login restarts at 1.
            if (fromLoginToCurrent != 0) {
                LogUtil.d(TAG, "checkShowBoundByLogin 与上次弹出不是同一天，弹出");
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_TIME + userName, System.currentTimeMillis());
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, 1);
                GameParams.getInstance().saveProperty("show_bound_by_login_flag", true);
                shanyanBound(activity, false);
                return true;
            }

            long currentCount = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, 0);
            if (currentCount < maxCount) {
                LogUtil.d(TAG, "checkShowBoundByLogin 弹出");
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, currentCount + 1);
                // The flag tells checkShowBoundByPay that a login prompt already appeared, so
                // payments do not prompt as well.
                GameParams.getInstance().saveProperty("show_bound_by_login_flag", true);
                shanyanBound(activity, false);
                return true;
            } else {
                LogUtil.d(TAG, "checkShowBoundByLogin 今日已达上线");
            }
        } else {
            LogUtil.d(TAG, "checkShowBoundByLogin 未开启");
        }
        return false;
    }

    /**
     * Follows the login rules on the pay keys, but needs the game activity from SdkLifeCycle and
     * does not set the login flag.
     */
    public static boolean checkShowBoundByPay() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            return false;
        }
        if (hasBoundPhone()) {
            LogUtil.d(TAG, "checkShowBoundByPay 已绑定");
            return false;
        }

        //登录时弹过了，支付就忽略
        if (GameParams.getInstance().getBooleanProperty("show_bound_by_login_flag")) {
            LogUtil.d(TAG, "checkShowBoundByPay 登录已弹出");
            return false;
        }

        if (GameParams.getInstance().getBooleanProperty("show_bound_by_pay")) {
            String userName = GameParams.getInstance().getUserName();
            //最大上限
            int maxCount = (int) GameParams.getInstance().getProperty("show_bound_by_pay_count");
            //上次支付弹出的时间
            long time = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_PAY_TIME + userName, 0);
            //1,此前从未弹过  弹
            if (time == 0) {
                LogUtil.d(TAG, "checkShowBoundByPay 从未弹出过");
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_TIME + userName, System.currentTimeMillis());
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, 1);
                shanyanBound(activity, true);
                return true;
            }

            //2,与上次弹出不是同一天 弹
            int fromLoginToCurrent = caculateDay2(time, System.currentTimeMillis());
            // The branches come in the reverse order of the login check but give the same outcome:
            // on the same day it prompts while under show_bound_by_pay_count, and on a new day it
            // restarts at 1.
            if (fromLoginToCurrent == 0) {
                long currentCount = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, 0);
                if (currentCount < maxCount) {
                    LogUtil.d(TAG, "checkShowBoundByPay 弹出");
                    SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, currentCount + 1);
                    shanyanBound(activity, true);
                    return true;
                } else {
                    LogUtil.d(TAG, "checkShowBoundByPay 今日已达上线");
                    return false;
                }
            } else {
                LogUtil.d(TAG, "checkShowBoundByPay 与上次弹出不是同一天，弹出");
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_TIME + userName, System.currentTimeMillis());
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, 1);
                shanyanBound(activity, true);
                return true;
            }

        } else {
            LogUtil.d(TAG, "checkShowBoundByPay 未开启");
        }
        return false;
    }

    public static boolean hasBoundPhone() {
        return GameParams.getInstance().getBooleanProperty("is_bound_phone");
    }


    private static void shanyanBound(Activity activity, boolean payState) {
        ShanYanBound shanYanBound = new ShanYanBound(activity, payState);
        shanYanBound.bound(true);
    }

    /**
     * 计算不是同一天的天数
     */
    public static int caculateDay(long startTime, long endTime) {
        // Counts whole days by integer division of the difference by 86,400,000 ms; an end at or
        // before the start gives 0. Example: 36 hours gives 1, 23 hours gives 0.
        if (endTime <= startTime) {
            return 0;
        }
        int days = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));
        return days;
    }

    /**
     * Moves both times to 01:01:01.001 of their own day in the default time zone, so only the
     * dates differ. Example: 23:50 and 00:10 the next day become 24 hours apart and give 1, while
     * two times on one day give 0. A start after the end, as when the clock is set back, also
     * gives 0.
     */
    public static int caculateDay2(long startTime, long endTime) {
        if (endTime <= startTime) {
            return 0;
        }
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        startCalendar.set(Calendar.HOUR_OF_DAY, 1);
        startCalendar.set(Calendar.MINUTE, 1);
        startCalendar.set(Calendar.SECOND, 1);
        startCalendar.set(Calendar.MILLISECOND, 1);
        long startDayTime = startCalendar.getTime().getTime();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);

        endCalendar.set(Calendar.HOUR_OF_DAY, 1);
        endCalendar.set(Calendar.MINUTE, 1);
        endCalendar.set(Calendar.SECOND, 1);
        endCalendar.set(Calendar.MILLISECOND, 1);

        long endDayTime = endCalendar.getTime().getTime();

        LogUtil.d(TAG, "caculateDay2", startTime, startDayTime, endTime, endDayTime);
        return caculateDay(startDayTime, endDayTime);
    }

}
