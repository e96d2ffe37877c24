/*
 * Drives a returning player's auto login with the server's login-bound settings on, so the phone
 * binding dialog opens after login. The test then walks that dialog through a ten-digit number it
 * refuses, a sent SMS code, a wrong code and finally the right one. Afterwards it checks the
 * server's account record and call log: the send request carries the logged-in user's id, and the
 * account ends up holding the phone number.
 */
package com.weldeno.moduel.phone;

import android.widget.EditText;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthTests;
import com.weldeno.moduel.init.UserDBHelper;

import org.junit.Test;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneBindTest extends SdkTestBase {

    @Test
    public void phoneBindingAfterLoginSendsACodeAndBindsThePhone() throws Exception {
        server.settings.put("login_bound", 1);
        server.settings.put("login_bound_count", 2);
        // A returning player: the account is on the server and remembered on the device.
        AccountEndpoints.Account account = AccountEndpoints.store(server).create("wdplayer01", StandInServer.md5("secret01"), null);
        // The remembered user gets the same name and hashed password as the server account, so the
        // login called with auto login on has someone to log in without a dialog.
        UserInfo stored = new UserInfo();
        stored.userName = account.userName;
        stored.passwd = account.passwd;
        UserDBHelper.addUser(app, stored);
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the auto login", () -> heard.user != null);
        // The binding dialog comes only after the login has been heard, so both waits are needed
        // before its views are read.
        await("the phone binding dialog", () -> AuthTests.shown(PhoneBoundDialog.class) != null);
        PhoneBoundDialog dialog = AuthTests.shown(PhoneBoundDialog.class);

        EditText phone = view(dialog, "ch_dialog_phone_number");
        EditText code = view(dialog, "ch_dialog_verification_code");
        // One digit short of eleven, so the dialog refuses the number with a toast and sends no
        // request.
        phone.setText("1380013800");
        view(dialog, "ch_dialog_sendmsg").performClick();
        assertEquals("请输入正确的手机号码", Accounts.toast());
        phone.setText("13800138000");
        view(dialog, "ch_dialog_sendmsg").performClick();
        // The server records the last code sent to each number, so polling it waits for the send
        // request to finish.
        await("the code sent", () -> AccountEndpoints.store(server).lastSmsCode("13800138000") != null);
        // heard.user[1] must match the ui field of the first bindAuthCode call, which ties the
        // code request to the account that just logged in.
        assertEquals(heard.user[1], server.calls("user/bindAuthCode").get(0).get("ui"));

        // A wrong code is refused by the server, and the dialog stays open so the player can try
        // again.
        code.setText("0000");
        view(dialog, "ch_dialog_alert_ok").performClick();
        await("the refusal", () -> "绑定失败：验证码错误".equals(Accounts.toast()));
        assertTrue(dialog.isShowing());

        // The right code is read back from the server's own record of what it sent.
        code.setText(AccountEndpoints.store(server).lastSmsCode("13800138000"));
        view(dialog, "ch_dialog_alert_ok").performClick();
        await("bound", () -> "绑定成功".equals(Accounts.toast()));
        assertFalse(dialog.isShowing());
        assertTrue(PhoneBoundMgr.hasBoundPhone());
        assertEquals("13800138000", account.phone);
        // get(1) is the second bindVerifyCode call, the one made with the right code; the first
        // call was the refused attempt.
        assertEquals("newaccount", server.calls("user/bindVerifyCode").get(1).get("source"));
        // A binding made through the login flow leaves this flag set in GameParams.
        assertTrue(GameParams.getInstance().getBooleanProperty("show_bound_by_login_flag"));
    }
}
