/*
 * Turns the server's login response, given as a map of strings, into public fields read by the
 * login code. Nested JSON strings for the account list and the identity settings are parsed, and
 * errors there are logged and skipped. Plain keys are copied, and "1" flags become booleans. The
 * bound prompt is forced off unless a positive count is present.
 */
package com.weldeno.moduel.login;

import android.text.TextUtils;

import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResult {

    // 账户列表
    public List<UserInfo> userInfoList;
    // 身份证
    public boolean identyActSwitch;
    public String identyActUrl;
    // 登录信息
    public String userId;
    public String token;
    public String autoToken;
    public boolean isBind;
    public String floatConfigure;
    public String truePwd;
    // 账户密码
    public String userName;
    public String passwd;
    public int showRedPack;
    public boolean canShowBound;
    public int showBoundMaxCount;
    public LoginAuthData loginAuthData;


    public LoginResult(Map<String, String> data) {
        parseMap(data);
    }

    /**
     * Can be called again on the same object: plain fields are overwritten, while valid users are
     * appended to the existing list.
     */
    public void parseMap(Map<String, String> data) {
        String user_list = data.get("user_list");
        if (!TextUtils.isEmpty(user_list)) {
            try {
                JSONArray array = new JSONArray(user_list);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        UserInfo userPwdPare = new UserInfo();
                        JSONObject rawObj = array.optJSONObject(i);
                        userPwdPare.userName = rawObj.optString("username");
                        userPwdPare.passwd = rawObj.optString("passwd");
                        // Entries without a user name are dropped, and the list stays null when
                        // none remain, which makes hasBindUser return false.
                        if (!TextUtils.isEmpty(userPwdPare.userName)) {
                            if (userInfoList == null) {
                                userInfoList = new ArrayList<>();
                            }
                            userInfoList.add(userPwdPare);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse error ends the list loop but keeps the users added so far; the other
                // keys are still parsed.
                LogUtil.e(e);
            }
        }

        String identityActConf = data.get("identityActConf");
        // 身份证开关
        if (!TextUtils.isEmpty(identityActConf)) {
            try {
                JSONObject obj = new JSONObject(identityActConf);
                // The URL is read only when the switch is exactly 1; otherwise it keeps its
                // previous value.
                identyActSwitch = 1 == obj.optInt("identyActSwitch");
                if (identyActSwitch) {
                    identyActUrl = obj.optString("identyActUrl");
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // 用户数据
        userId = data.get("userid");
        token = data.get("token");
        autoToken = data.get("auto_token");
        // Calling equals on the literal also handles missing keys, which read as false.
        isBind = "1".equals(data.get("is_bind_mobile"));
        floatConfigure = data.get("float_win");
        truePwd = data.get("true_passwd");

        userName = data.get("username");
        passwd = data.get("passwd");

        showRedPack = "1".equals(data.get("float_wz")) ? 1 : 0;
        canShowBound = "1".equals(data.get("login_bound"));
        Object count = data.get("login_bound_count");
        if (count != null) {
            String str = String.valueOf(count);
            try {
                showBoundMaxCount = Integer.parseInt(str);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        // Example: login_bound "1" with count "3" keeps canShowBound true, while a count of "0",
        // "x" or a missing key leaves 0 and turns it off.
        if (showBoundMaxCount < 1) {
            canShowBound = false;
        }
        loginAuthData = new LoginAuthData(data);
    }

    /**
     * True only when a user name is set and at least one listed account has a different name; a
     * list holding only the current account gives false.
     */
    public boolean hasBindUser() {
        if (userInfoList != null && !userInfoList.isEmpty()) {
            // 排除自己
            boolean flag = false;
            for (UserInfo userPwdPare : userInfoList) {
                if (!TextUtils.isEmpty(userName) && !userPwdPare.userName.equals(userName)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }
        return false;
    }
}
