/*
 * Holds the real-name and play-time state parsed from the login response, and decides when an auth
 * prompt should show and how long an allowed time window lasts. The constructor reads the
 * "identity" JSON and its nested "authSwitch" JSON, and updateByEntergame later refreshes some
 * fields from the enter-game response. The fields are public and are also written by the auth
 * dialogs; AuthTipDialog, for example, sets authState after success. The window checks compare the
 * current local time with "HH:mm" strings.
 */
package com.weldeno.moduel.auth;

import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.utils.LogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAuthData {
    public boolean isNewUser;
    /**
     * 0 means not reported; the enter-game update and the auth dialog ignore an explicit 0 rather
     * than writing it over an earlier value.
     */
    public int isUnderAge;
    public boolean authState;
    /**
     * Durations are in milliseconds, converted from the seconds in the response.
     */
    public long totalDuration;
    public long totalDuration2;
    public long lastLoginDuration;
    public int showAuthTip;
    /**
     * Filled from the enter-game response and kept apart from the login-time showAuthTip.
     */
    public int showAuthTip2;
    /**
     * Window bounds as "HH:mm" text, read from totalLoginDuration3 and totalLoginDuration4.
     */
    public String validStartTime;
    public String validEndTime;
    public int authSwitch;//实名认证开关 0: 关闭
    public int payAuthSwitch;//支付实名认证开关 0：关闭
    public boolean loginDurationSwitch;

    public LoginAuthData(Map<String, String> loginAuth) {
        // A null map is treated as empty, which leaves every field at its default.
        if(loginAuth==null){
            loginAuth = new HashMap<String, String>();
        }
        isNewUser = "1".equals(loginAuth.get("new_user"));
        //{identity={"authStatus”:0 ,"isUnderAge”:0 ,"showAuthTip”:1 ,"lastLoginDuration”:6578 ,"totalLoginDuration”:0 ,"totalLoginDuration2”:0 ,"totalLoginDuration3”:"" ,"totalLoginDuration4”:"" ,"authSwitch”:"{\"login\":1,\"pay\":1,\"loginDuration\":0}" }, new_user=0, userPhone=null}
        String identity = loginAuth.get("identity");

        if (!TextUtils.isEmpty(identity)) {
            try {
                JSONObject jsonObject = new JSONObject(identity);
                authState = 1== jsonObject.optInt("authStatus");
                isUnderAge = jsonObject.optInt("isUnderAge");
                showAuthTip = jsonObject.optInt("showAuthTip");
                // Seconds become milliseconds, so 6578 becomes 6578000; a missing key gives 0.
                lastLoginDuration = jsonObject.optLong("lastLoginDuration", 0) * 1000L;
                totalDuration = jsonObject.optLong("totalLoginDuration", 0) * 1000L;
                totalDuration2 = jsonObject.optLong("totalLoginDuration2", 0) * 1000L;

                validStartTime = jsonObject.optString("totalLoginDuration3");
                validEndTime = jsonObject.optString("totalLoginDuration4");

                String strAuthSwitch = jsonObject.optString("authSwitch");
                if(!TextUtils.isEmpty(strAuthSwitch)){
                    // authSwitch arrives as a JSON string inside the identity object, so it has to
                    // be parsed a second time.
                    jsonObject = new JSONObject(strAuthSwitch);

                    authSwitch = jsonObject.optInt("login");
                    payAuthSwitch = jsonObject.optInt("pay");
                    loginDurationSwitch = 1 == jsonObject.optInt("loginDuration");
                }
            } catch (JSONException e) {
                // After a parse error, fields set before it keep their values and the rest stay at
                // their defaults.
                LogUtil.e(e, "LoginAuthData");
            }
        }
    }

    /**
     * Works in minutes since midnight. Example with start "08:00" and end "22:00": at 21:30 the
     * end minus now is 30 > 0 and now (1290) is past the start (480), so it returns true. At 22:10
     * the difference is -10 and it returns false, and before 08:00 it also returns false. Empty
     * bounds return true, and a malformed bound is logged and also returns true.
     */
    public boolean isInValidTime(){
        LogUtil.d("isInValidTime",validStartTime,validEndTime);
        if(TextUtils.isEmpty(validStartTime) || TextUtils.isEmpty(validEndTime)){
            return true;
        }
        try {
            String[] arr = validStartTime.split(":");
            String[] arr2 = validEndTime.split(":");

            int startHour = Integer.parseInt(arr[0]);
            int startMin = Integer.parseInt(arr[1]);

            int endHour = Integer.parseInt(arr2[0]);
            int endMin = Integer.parseInt(arr2[1]);

            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            //在有效时间范围内微倒计时
            int validDuration = endHour*60+endMin-hour*60-minute;

            //超过有效时间
            if(validDuration<=0){
                return false;
            }
            //没到有效时间
            if(hour*60+minute<startHour*60+startMin){
                return false;
            }

        }catch (Exception e) {
            LogUtil.e(e);
        }

        return true;

    }
    /**
     * 返回小于0表示没到有效时间,超过有效时间
     * @return
     */
    public int getIsUnderAgeCountDown(){
        // Uses the same window test as isInValidTime but returns the minutes left before the end.
        // For an "08:00"–"22:00" window that is 30 at 21:30 and -1 outside the window; empty or
        // malformed bounds give 0.
        LogUtil.d("getIsUnderAgeCountDown",validStartTime,validEndTime);
        if(TextUtils.isEmpty(validStartTime) || TextUtils.isEmpty(validEndTime)){
            return 0;
        }
        try {
            String[] arr = validStartTime.split(":");
            String[] arr2 = validEndTime.split(":");

            int startHour = Integer.parseInt(arr[0]);
            int startMin = Integer.parseInt(arr[1]);

            int endHour = Integer.parseInt(arr2[0]);
            int endMin = Integer.parseInt(arr2[1]);

            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            //在有效时间范围内微倒计时
            int validDuration = endHour*60+endMin-hour*60-minute;

            //超过有效时间
            if(validDuration<=0){
                return -1;
            }
            //没到有效时间
            if(hour*60+minute<startHour*60+startMin){
                return -1;
            }
            return validDuration;
        }catch (Exception e){
            LogUtil.e(e);
        }
        return 0;
    }
    /**
     *登录时是否需要弹实名认证
     * @return
     */
    public boolean authInLoginProgress(){

        // Prompts during login only when the switch is on, the user is not yet authenticated, and
        // showAuthTip is exactly 1.
        return authSwitch !=0 && !authState && showAuthTip == 1;
    }

    /**
     * 登录后是否需要弹出实名认证框
     * @return
     */
    public boolean authAfterLogin(){

        // The after-login prompt needs showAuthTip 2 or 3, with the same other conditions.
        return authSwitch != 0 && !authState &&(showAuthTip == 2 || showAuthTip == 3);
    }
    /**
     * 根据进入游戏的返回结果更新认证状态
     */
    public void updateByEntergame(String sResp){
        try {
            JSONObject jsonObject = new JSONObject(sResp);
            String authStateStr = jsonObject.optString("authStatus");
            // authState changes only while it is false, so a later response can set it but never
            // clear it.
            if(!TextUtils.isEmpty(authStateStr) && !authState){
                authState = "1".equals(authStateStr);
            }
            String phoneBoundStr = jsonObject.optString("isBindMobile");
            if("1".equals(phoneBoundStr)){
                GameParams.getInstance().saveProperty("is_bound_phone",true);
            }
            String isUnderAgeStr = jsonObject.optString("isUnderAge");
            // "0" or an empty value leaves isUnderAge unchanged; a non-numeric value becomes 0
            // through getValue.
            if(!TextUtils.isEmpty(isUnderAgeStr) && !isUnderAgeStr.equals("0")){
                isUnderAge = getValue(isUnderAgeStr);
            }
            String showAuthTip2Str = jsonObject.optString("showAuthTip");
            if(!TextUtils.isEmpty(showAuthTip2Str)){
                showAuthTip2 = getValue(showAuthTip2Str);
            }



        }catch (Exception e){
            LogUtil.e(e,"updateByEntergame");
        }

    }
    /**
     * Parses an int, logging and returning 0 when str is not a number.
     */
    private int getValue(String str){
        int value = 0;
        try {
            value = Integer.parseInt(str);
        }catch (Exception e){
            LogUtil.e(e);
        }
        return value;
    }
}
