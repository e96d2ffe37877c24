/*
 * Static wrappers around SpUtil that map each stored setting to a fixed key. Per-user entries
 * append a user id or user name to a key prefix, so each user gets a separate slot. When nothing
 * is stored, most string getters return "", the ad picture getters and getRegisterUser return
 * null, numeric getters return 0, and getLastLoginPlan returns -1. Most members are one-line reads
 * or writes. Two methods carry logic: canGetMsgPush with addMsgPushCount caps message pushes per
 * day, and isPostErrorInInterval throttles error reports.
 */
package com.weldeno.internal.data;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.SpUtil;

/**
 * sp保存数据的工具类
 */

public class DataStorage {

    /**
     * Prefix; the user name is appended.
     */
    private static final String KEY_REG_USER = "reg_user_";
    private static final String KEY_DEVICE_NO = "device_no_";
    private static final String KEY_PLUGIN_DOWNLOAD_STATE = "plugin_download_state";
    private static final String KEY_SEND_SMS_PERMISSION = "send_sms_permission";
    /**
     * Prefix; the user id is appended, and it pairs with KEY_MSG_PUSH_COUNT under the same id.
     */
    private static final String KEY_MSG_PUSH_TIME ="msg_push_time_";

    // 上一次上报的时间
    private static final String KEY_LAST_ERROR_REPORT_TIME = "last_error_report_time";

    /*可能包含imei、sim卡序列号、subscriber_id三个信息 */
    private static final String KEY_IMEI = "imei_";
    private static final String KEY_SIM_SERIAL = "sim_serial_";
    private static final String KEY_SUBSCRIBER_ID = "subscriber_id_";
    private static final String KEY_USER_INFO_SAVE_INTERNAL = "user_info_save_internal_";

    private static  final String KEY_REQUEST_PERMISSION_DIALOG = "request_permission_dialog_";
    private static final String KEY_IMEI_PERMISSION_FLAG = "imei_flag_";
    private static final String KEY_MSG_PUSH_COUNT = "msg_push_count_";
    private static final String KEY_BOUND_DAY_LIST = "bound_day_list";

    private static final String KEY_USER_FIRST_LOGIN = "first_login_";
    private static final String KEY_USER_FIRST_SHOW_BOUND = "first_show_bound_";
    private static final String KEY_ACT_SHOW_TIME = "act_show_time";
    private static final String KEY_VIP_MSG = "vip_msg_new_";

    private static final String KEY_UPDATE_VERSION = "update_version_";
    private static final String KEY_UPDATE_FORCE = "update_force_";
    private static final String KEY_UPDATE_URL = "update_url_";
    private static final String KEY_UPDATE_CONTENT = "update_content_";

    private static final String KEY_AD_PIC_URL = "ad_url_";
    private static final String KEY_AD_PIC_LINK = "ad_link_";
    private static final String KEY_AD_PIC_TIME = "ad_time_";

    public static final String KEY_FLOAT_X = "fx_";
    public static final String KEY_FLOAT_Y = "fy_";
    private static final String KEY_LAST_PAY_TYPE = "pt_";

    /**
     * 最近使用的登录方案
     */
    private static final String KEY_LAST_LOGIN_PLAN = "last_login_plan_";

    private static final String KEY_OAID = "oaid_";
    private static final String KEY_OAID_LOAD = "oaid_load_";

    /**
     * 机器码
     */
    public static void setDeviceNo(Context context, String content){
        SpUtil.putString(context, KEY_DEVICE_NO, content);
    }

    public static String getDeviceNo(Context context){
        return SpUtil.getString(context, KEY_DEVICE_NO, "");
    }

    /**
     * 插件是否已下载完成
     * @param context
     * @param downloaded
     */
    public static void setPluginDownloadFinished(Context context, boolean downloaded){
        SpUtil.putBoolean(context, KEY_PLUGIN_DOWNLOAD_STATE, downloaded);
    }

    public static boolean isPluginDownloaded(Context context){
        return SpUtil.getBoolean(context, KEY_PLUGIN_DOWNLOAD_STATE, false);
    }

    /**
     * 是否已申请发短信权限
     * @param context
     * @param code
     */
    public static void saveSendSmsPermissionState(Context context, int code){
        SpUtil.putInt(context, KEY_SEND_SMS_PERMISSION, code);
    }

    public static int getSendSmsPermissionState(Context context){
        return SpUtil.getInt(context, KEY_SEND_SMS_PERMISSION, 0);
    }

    /**
     * 可以获取消息推送
     * @param context
     * @param userId
     * @return
     */
    public static boolean canGetMsgPush(Context context, String userId){
        // An empty or null user id never allows a push and writes nothing.
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        // A user with no stored time reads 0. That falls on a different day from now, so the first
        // check resets the counters and allows the push.
        long oldTime = SpUtil.getLong(context, KEY_MSG_PUSH_TIME + userId, 0);
        long newTime = System.currentTimeMillis();
        // Same day, with the clock not earlier than the stored time: allowed only while fewer than
        // two pushes have been counted. For example, a count of 1 returns true and a count of 2
        // returns false. This method never raises the count; only addMsgPushCount does.
        if(newTime >= oldTime && DeviceUtil.isSameDay(oldTime, newTime)){
            int count = SpUtil.getInt(context, KEY_MSG_PUSH_COUNT + userId, 0);
            if(count < 2){
                return true;
            }
        }else{
            // A new day, or a clock earlier than the stored time, restarts the window at now with
            // a count of 0 and allows the push.
            SpUtil.putLong(context, KEY_MSG_PUSH_TIME + userId, newTime);
            SpUtil.putInt(context, KEY_MSG_PUSH_COUNT + userId, 0);
            return true;
        }
        return false;
    }

    public static void addMsgPushCount(Context context, String userId){
        if(TextUtils.isEmpty(userId)){
            return;
        }
        // Adds one with no upper bound; canGetMsgPush does the limiting. An empty user id changes
        // nothing.
        int oldCount = SpUtil.getInt(context, KEY_MSG_PUSH_COUNT + userId, 0);
        SpUtil.putInt(context, KEY_MSG_PUSH_COUNT + userId, oldCount + 1);
    }

    /**
     * 限定错误上报的时间间隔
     * @param context
     * @param interval 时间间隔,毫秒
     */
    public static boolean isPostErrorInInterval(Context context, long interval){
        // Returns true while still inside the interval, and the stored time is only moved when
        // returning false. For example, with an interval of 60000, a stored time of 100000 and a
        // clock of 130000, the elapsed 30000 gives true and the stored time stays. A clock of
        // 170000 gives false and stores 170000. With nothing stored, the elapsed time is the whole
        // clock value, so the first call returns false unless the interval is larger.
        long oldTime = SpUtil.getLong(context, KEY_LAST_ERROR_REPORT_TIME, 0);
        long newTime = System.currentTimeMillis();
        if(newTime < oldTime){
            // A clock earlier than the stored time is treated as inside the interval, and the
            // stored time is reset to now.
            SpUtil.putLong(context, KEY_LAST_ERROR_REPORT_TIME, newTime);
            return true;
        }else{
            long elapsed = newTime - oldTime;
            if(elapsed < interval){
                return true;
            }else{
                SpUtil.putLong(context, KEY_LAST_ERROR_REPORT_TIME, newTime);
                return false;
            }
        }
    }

    public static void saveIMEI(Context context, String value){
        SpUtil.putString(context, KEY_IMEI, value);
    }
    public static String getIMEI(Context context){
        return SpUtil.getString(context, KEY_IMEI, "");
    }

    public static void saveSimSerial(Context context, String value){
        SpUtil.putString(context, KEY_SIM_SERIAL, value);
    }
    public static String getSimSerial(Context context){
        return SpUtil.getString(context, KEY_SIM_SERIAL, "");
    }

    public static void saveSubscriberId(Context context, String value){
        SpUtil.putString(context, KEY_SUBSCRIBER_ID, value);
    }
    public static String getSubscriberId(Context context){
        return SpUtil.getString(context, KEY_SUBSCRIBER_ID, "");
    }

    public static void setUserInfoSaveInternal(Context context){
        // Stores 1 as the flag; no method in this class clears it.
        SpUtil.putInt(context, KEY_USER_INFO_SAVE_INTERNAL, 1);
    }

    public static boolean isUserInfoSaveInternal(Context context){
        // True only when the stored value is exactly 1; the default 0 reads false.
        return SpUtil.getInt(context, KEY_USER_INFO_SAVE_INTERNAL, 0) == 1;
    }

    public static boolean isReqeustPermissionDialogShown(Context context){
        // True only after requestPermissionDialogShown has stored 1.
        return SpUtil.getInt(context, KEY_REQUEST_PERMISSION_DIALOG, 0) == 1;
    }

    public static void requestPermissionDialogShown(Context context){
        SpUtil.putInt(context, KEY_REQUEST_PERMISSION_DIALOG, 1);
    }

    public static void saveIMEIFlag(Context context, int flag){
        SpUtil.putInt(context, KEY_IMEI_PERMISSION_FLAG, flag);
    }
    public static int getIMEIFlag(Context context){
        return SpUtil.getInt(context, KEY_IMEI_PERMISSION_FLAG, 0);
    }

    /**绑定提醒间隔天数*/
    public static void saveBoundDayList(Context context, String value){
        SpUtil.putString(context, KEY_BOUND_DAY_LIST, value);
    }
    public static String getBoundDayList(Context context){
        return SpUtil.getString(context, KEY_BOUND_DAY_LIST, "");
    }

    public static void saveFirstLoginTime(Context context, String userName){
        // Each call overwrites the user's entry with the current time. The getter returns 0 when
        // nothing has been saved.
        SpUtil.putLong(context, KEY_USER_FIRST_LOGIN + userName, System.currentTimeMillis());
    }
    public static long getFirstLoginTime(Context context, String userName){
        return SpUtil.getLong(context, KEY_USER_FIRST_LOGIN + userName, 0);
    }

    public static void saveFirstBoundTime(Context context, String userName){
        SpUtil.putLong(context, KEY_USER_FIRST_SHOW_BOUND + userName, System.currentTimeMillis());
    }
    /**
     * Overload that stores a caller-given time instead of the current clock.
     */
    public static void saveFirstBoundTime(Context context, String userName, long time){
        SpUtil.putLong(context, KEY_USER_FIRST_SHOW_BOUND + userName, time);
    }
    public static long getFirstBoundTime(Context context, String userName){
        return SpUtil.getLong(context, KEY_USER_FIRST_SHOW_BOUND + userName, 0);
    }

    public static void saveActShowTime(Context context, String userName){
        // Keyed per user name like the two entries above; the getter returns 0 when nothing has
        // been saved.
        SpUtil.putLong(context, KEY_ACT_SHOW_TIME + userName, System.currentTimeMillis());
    }
    public static long getActShowTime(Context context, String userName){
        return SpUtil.getLong(context, KEY_ACT_SHOW_TIME + userName, 0);
    }

    public static void saveUpdateForce(Context context, int force){
        SpUtil.putInt(context, KEY_UPDATE_FORCE, force);
    }
    public static int getUpdateForce(Context context){
        return SpUtil.getInt(context, KEY_UPDATE_FORCE, 0);
    }
    public static void saveUpdateVersion(Context context, float version){
        SpUtil.putFloat(context, KEY_UPDATE_VERSION, version);
    }
    public static float getUpdateVersion(Context context){
        return SpUtil.getFloat(context, KEY_UPDATE_VERSION, 0);
    }
    public static void saveUpdateUrl(Context context, String url){
        SpUtil.putString(context, KEY_UPDATE_URL, url);
    }
    public static String getUpdateUrl(Context context){
        return SpUtil.getString(context, KEY_UPDATE_URL, "");
    }
    public static void saveUpdateContent(Context context, String content){
        SpUtil.putString(context, KEY_UPDATE_CONTENT, content);
    }
    public static String getUpdateContent(Context context){
        return SpUtil.getString(context, KEY_UPDATE_CONTENT, "");
    }

    public static void saveAdPicUrl(Context context, String picUrl){
        SpUtil.putString(context, KEY_AD_PIC_URL, picUrl);
    }
    public static String getAdPicUrl(Context context){
        // Defaults to null rather than "", unlike most string getters here.
        return SpUtil.getString(context, KEY_AD_PIC_URL, null);
    }

    public static void saveAdPicLink(Context context, String link){
        SpUtil.putString(context, KEY_AD_PIC_LINK, link);
    }
    public static String getAdPicLink(Context context){
        return SpUtil.getString(context, KEY_AD_PIC_LINK, null);
    }
    public static void saveAdPicUpdateTime(Context context){
        SpUtil.putLong(context, KEY_AD_PIC_TIME, System.currentTimeMillis());
    }
    public static long getAdPicLastUpdateTime(Context context){
        // Returns 0 when no update time has been saved.
        return SpUtil.getLong(context, KEY_AD_PIC_TIME, 0);
    }

    /**悬浮窗位置*/
    public static void saveFloatPosition(Context context, int x, int y){
        // Writes the two coordinates in separate calls to SpUtil.
        SpUtil.putInt(context, KEY_FLOAT_X, x);
        SpUtil.putInt(context, KEY_FLOAT_Y, y);
    }
    public static int getFloatX(Context context, int def){
        // The caller's def is returned when no position has been saved.
        return SpUtil.getInt(context, KEY_FLOAT_X, def);
    }
    public static int getFloatY(Context context, int def){
        return SpUtil.getInt(context, KEY_FLOAT_Y, def);
    }

    public static void saveLastPayType(Context context, int type){
        SpUtil.putInt(context, KEY_LAST_PAY_TYPE, type);
    }

    public static int getLastPayType(Context context, int def){
        // The caller's def is returned when no pay type has been saved.
        return SpUtil.getInt(context, KEY_LAST_PAY_TYPE, def);
    }

    public static void saveRegisterUser(Context context, String userName, String pwdMd5){
        // One entry per user name, holding the value exactly as given. getRegisterUser returns
        // null for an unknown name, and deleteRegisterUser removes the entry.
        SpUtil.putString(context, KEY_REG_USER + userName,  pwdMd5);
    }
    public static String getRegisterUser(Context context, String userName){
        return SpUtil.getString(context, KEY_REG_USER + userName, null);
    }
    public static void deleteRegisterUser(Context context, String userName){
        SpUtil.remove(context, KEY_REG_USER + userName);
    }

    public static void saveVipMsg(Context context,String uid, String msg){
        // This is the only setter here that returns early on a null context.
        if(context == null) return;
        SpUtil.putString(context, KEY_VIP_MSG + uid,  msg);
    }
    public static String getVipMsg(Context context,String uid){
        return SpUtil.getString(context, KEY_VIP_MSG + uid, "");
    }

    public static void saveLastLoginPlan(Context context,int planId){
        SpUtil.putInt(context, KEY_LAST_LOGIN_PLAN,planId);
    }

    public static int getLastLoginPlan(Context context){
        // Returns -1 when no plan has been saved.
        return SpUtil.getInt(context, KEY_LAST_LOGIN_PLAN,-1);
    }

    public static void saveOaid(Context context,String oaid){
        SpUtil.putString(context, KEY_OAID,oaid);
    }

    public static String getOaid(Context context){
        return SpUtil.getString(context, KEY_OAID, "");
    }

    public static void saveOaidLoad(Context context,String oaidLoad){
        // Separate key from KEY_OAID; both getters return "" when nothing has been saved.
        SpUtil.putString(context, KEY_OAID_LOAD,oaidLoad);
    }
    public static String getOaidLoad(Context context){
        return SpUtil.getString(context, KEY_OAID_LOAD, "");
    }


}
