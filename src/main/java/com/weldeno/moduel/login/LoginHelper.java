/*
 * Chooses which login screen opens when login starts. The choice depends on whether an account is
 * stored, the configured login type, whether SMS login is possible and the one-tap pre-fetch state
 * kept in SdkParams. Checks run in a fixed order, and the first match shows its dialog and
 * returns; any case left unmatched falls through to the registration dialog. Each create method
 * posts a tracking event before it builds a LoginDialog of the matching type.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.utils.DeviceUtil;

public class LoginHelper {

    public static void doLogin(Activity activity, boolean allowAutoLogin) {

        int loginType = SdkParams.getInstance().getLoginType();
        boolean hasAccount = GameParams.getInstance().isExistAccount();
        // SMS login needs both a stored phone number and a true DeviceUtil.canSmsReg; otherwise
        // the SMS branches are skipped.
        boolean canSms = false;
        if (!TextUtils.isEmpty(SdkParams.getInstance().getSmsLoginPhoneNum()) && DeviceUtil.canSmsReg(activity)) {
            canSms = true;
        }
        // Records the decision inputs before branching, so the record exists whichever dialog is
        // shown.
        BuryHelper.setNormalRegState("LoginHelper dologin:hasAccount:" + hasAccount + ",allowAutoLogin_" + allowAutoLogin + ",loginType"
                + loginType + ",canSms_" + canSms + ",loginPlan_" + LoginPlanConfig.getInstance().getPlan());


        // 已有账号 且允许自动登录
        if (hasAccount && allowAutoLogin) {
            new AutoLoginDialog(activity).show();
            return;
        }

        // 已有账号 手动登录
        if (hasAccount) {
            createNormalLoginDialog(activity).show();
            return;
        }


        // 强制手机登录
        if (loginType == 3) {
            createPhoneLoginDialog(activity).show();
            return;
        }

        // 验证码登录
        if (loginType == 1 && canSms) {
            new SmsLoginDialog(activity).show();
            return;
        }

        // 一键登录
        if (loginType == 2) {

            // In the one-tap flow a successful pre-fetch opens the auth page directly; otherwise
            // the failure state picks the next screen. State 1 without SMS, or any other state,
            // ends at the registration dialog.
            if (SdkParams.getInstance().isShanyanGetInfoSuccess()) {
                ShanYanHelper.openLoginAuth(activity, 1001);
                return;
            }

            int state = SdkParams.getInstance().getShanyanGetFailState();
            if (state == 2) {
                ShanYanHelper.openLoginAuth(activity, 1002);
                return;
            }

            if (state == 1) {
                if (canSms) {
                    new SmsLoginDialog(activity).show();
                    return;
                }
            }

            if (state == 3) {
                createPhoneLoginDialog(activity).show();
                return;
            }
        }

        // Reached, for example, by loginType 1 without SMS, loginType 0, or loginType 2 with no
        // matching state.
        createRegLoginDialog(activity).show();

    }

    /**
     * Uses the lifecycle's current game activity and does nothing when it is null;
     * showNormalLoginDialog works the same way.
     */
    public static void showRegLoginDialog() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            createRegLoginDialog(activity).show();
        }
    }

    public static BaseLoginDialog createPhoneLoginDialog(Activity activity) {
        LoginBuryHelper.newLoginPost(3000, 3001);
        return new LoginDialog(activity, BaseLoginDialog.LoginType.PHONE);
    }

    public static BaseLoginDialog createNormalLoginDialog(Activity activity) {
        LoginBuryHelper.newLoginPost(5000, 5001);
        return new LoginDialog(activity, BaseLoginDialog.LoginType.NORMAL);
    }

    public static BaseLoginDialog createRegLoginDialog(Activity activity) {
        LoginBuryHelper.newLoginPost(2000, 2001);
        return new LoginDialog(activity, BaseLoginDialog.LoginType.REGISTER);
    }

    public static void showNormalLoginDialog() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            createNormalLoginDialog(activity).show();
        }
    }
}
