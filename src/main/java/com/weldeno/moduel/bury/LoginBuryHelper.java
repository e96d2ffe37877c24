/*
 * Posts login-flow analytics straight to server endpoints, with no local caching. newLoginPost
 * sends an event type and number to "stat/beforeCreateRole". closeWindow and windowBtnClick send
 * to "stat/eventLog", with et set to "e" for a duration or "f" for a button id. Each call adds the
 * device number, the token and the current session id as "rc", and ignores the response. The TYPE_
 * constants are grouped by screen: a base in thousands, plus 1 for the screen being shown and
 * higher offsets for individual clicks.
 */
package com.weldeno.moduel.bury;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkParams;

public class LoginBuryHelper {
    public static final String TAG = "LoginBuryHelper";

    /**
     * et and en are passed through as given, with no range check.
     */
    public static void newLoginPost(int et, int en) {
        Params params = new Params();
        params.setPassportUrl("stat/beforeCreateRole");
        params.setDeviceNo();
        params.setTokenID();
        params.setKV("et", et);
        params.setKV("en", en);
        // String concatenation converts the session id to text for the "rc" key.
        params.setKV("rc", "" + SdkParams.getInstance().getSessionId());
        HttpClient.postGetJson(params, null);
    }

    //窗口停留时长
    public static void closeWindow(long time) {
        Params params = new Params();
        params.setPassportUrl("stat/eventLog");
        params.setDeviceNo();
        params.setTokenID();
        params.setKV("et", "e");
        // The duration is sent as text in whatever unit the caller measured; no conversion happens
        // here.
        params.setKV("ev", String.valueOf(time));
        params.setKV("rc", "" + SdkParams.getInstance().getSessionId());
        HttpClient.postGetJson(params, null);
    }

    //窗口指定类型事件计数
    public static void windowBtnClick(int btnId) {
        Params params = new Params();
        params.setPassportUrl("stat/eventLog");
        params.setTokenID();
        params.setDeviceNo();
        // Event type "f" marks a button count, where closeWindow uses "e" for a window duration.
        params.setKV("et", "f");
        params.setKV("ev", String.valueOf(btnId));
        params.setKV("rc", "" + SdkParams.getInstance().getSessionId());
        HttpClient.postGetJson(params, null);
    }

    /**
     * Each sub-code is its group base plus an offset, e.g. TYPE_REG_CLICK_PHONE = 2000 + 3 = 2003.
     */
    public static final int TYPE_AUTO = 1000;
    public static final int TYPE_AUTO_SHOW = TYPE_AUTO + 1;
    public static final int TYPE_AUTO_CLICK_SWITCH = TYPE_AUTO + 2;

    public static final int TYPE_REG = 2000;
    public static final int TYPE_REG_SHOW = TYPE_REG + 1;
    public static final int TYPE_REG_CLICK_NEXT = TYPE_REG + 2;
    public static final int TYPE_REG_CLICK_PHONE = TYPE_REG + 3;
    public static final int TYPE_REG_CLICK_NORMAL = TYPE_REG + 4;

    public static final int TYPE_PHONE = 3000;
    public static final int TYPE_PHONE_SHOW = TYPE_PHONE + 1;
    public static final int TYPE_PHONE_CLICK_NEXT = TYPE_PHONE + 2;
    public static final int TYPE_PHONE_CLICK_SHANYAN = TYPE_PHONE + 3;
    public static final int TYPE_PHONE_CLICK_NORMAL = TYPE_PHONE + 4;

    public static final int TYPE_SHANYAN = 4000;
    public static final int TYPE_SHANYAN_SHOW = TYPE_SHANYAN + 1;
    public static final int TYPE_SHANYAN_CLICK_NEXT = TYPE_SHANYAN + 2;
    public static final int TYPE_SHANYAN_CLICK_NORMAL = TYPE_SHANYAN + 3;
    public static final int TYPE_SHANYAN_CLICK_REG = TYPE_SHANYAN + 4;

    public static final int TYPE_NORMAL = 5000;
    public static final int TYPE_NORMAL_SHOW = TYPE_NORMAL + 1;
    public static final int TYPE_NORMAL_CLICK_NEXT = TYPE_NORMAL + 2;
    public static final int TYPE_NORMAL_CLICK_REG = TYPE_NORMAL + 3;
    public static final int TYPE_NORMAL_CLICK_PHONE = TYPE_NORMAL + 4;

    public static final int TYPE_SMS = 6000;
    public static final int TYPE_SMS_SHOW = TYPE_SMS + 1;
    public static final int TYPE_SMS_CLICK_NEXT = TYPE_SMS + 2;
    public static final int TYPE_SMS_CLICK_REG = TYPE_SMS + 3;

    /**
     * The auth groups use bases of 10000 and 20000, so they cannot collide with the 1000 to 6000
     * screen groups, whose offsets stay below 10.
     */
    public static final int TYPE_LOGIN_FORCE_AUTH = 10000;
    public static final int TYPE_LOGIN_FORCE_AUTH_SHOW = TYPE_LOGIN_FORCE_AUTH + 1;
    public static final int TYPE_LOGIN_FORCE_AUTH_CLICK_CANCEL = TYPE_LOGIN_FORCE_AUTH + 2;
    public static final int TYPE_LOGIN_FORCE_AUTH_CLICK_OK = TYPE_LOGIN_FORCE_AUTH + 3;
    public static final int TYPE_LOGIN_FORCE_AUTH_CLICK_SEA = TYPE_LOGIN_FORCE_AUTH + 4;

    /**
     * The create-role group has seven sub-codes, 20001 to 20007, including two for the tip
     * buttons.
     */
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH = 20000;
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_SHOW = TYPE_CREATE_ROLE_FORCE_AUTH + 1;
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_CANCEL = TYPE_CREATE_ROLE_FORCE_AUTH + 2;
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_OK = TYPE_CREATE_ROLE_FORCE_AUTH + 3;
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_EXIT = TYPE_CREATE_ROLE_FORCE_AUTH + 4;
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_SEA = TYPE_CREATE_ROLE_FORCE_AUTH + 5;
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_TIP_OK = TYPE_CREATE_ROLE_FORCE_AUTH + 6;
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_TIP_CANCEL = TYPE_CREATE_ROLE_FORCE_AUTH + 7;
}
