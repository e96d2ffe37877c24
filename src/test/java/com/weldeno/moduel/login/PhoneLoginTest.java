/*
 * Logs in with plan 3: a phone number is entered in the phone form, and the code dialog shows the
 * number and a countdown ending in "s". The server's authCode call gets the number as un. A code
 * chosen to be wrong is refused with a toast, and the dialog stays open. The code the server
 * recorded then logs in, closes both dialogs and creates an account named and bound by that
 * number.
 */
package com.weldeno.moduel.login;

import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;

import org.junit.Test;

import standin.server.AccountEndpoints;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PhoneLoginTest extends SdkTestBase {

    @Test
    public void phoneNumberAndSmsCodeLogIn() throws Exception {
        server.settings.put("login_method", 3);
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the phone login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        LoginDialog phoneDialog = (LoginDialog) latestDialog();
        ((EditText) view(phoneDialog, "ch_dialog_login_edit_user")).setText("13800000001");
        view(phoneDialog, "ch_dialog_login_entergame").performClick();

        await("the code dialog", () -> latestDialog() instanceof LoginCodeDialog && latestDialog().isShowing());
        LoginCodeDialog codeDialog = (LoginCodeDialog) latestDialog();
        assertEquals("短信验证码已发送至13800000001", ((TextView) view(codeDialog, "viewDes")).getText().toString());
        assertTrue(((TextView) view(codeDialog, "viewTime")).getText().toString().endsWith("s"));
        assertEquals("13800000001", server.calls("register/authCode").get(0).get("un"));
        // The code the server recorded for this number is what the player would have received by
        // SMS.
        String code = AccountEndpoints.store(server).lastSmsCode("13800000001");

        EditText input = view(codeDialog, "edit_text_view");
        // The wrong code is always different from the real one: "4321" when the real code is
        // "1234", otherwise "1234".
        input.setText(code.equals("1234") ? "4321" : "1234");
        await("the wrong code refused", () -> "验证码错误".equals(Accounts.toast()));
        assertTrue(codeDialog.isShowing());
        input.setText(code);
        await("login success", () -> heard.user != null);
        assertEquals("13800000001", heard.user[0]);
        assertFalse(codeDialog.isShowing() || phoneDialog.isShowing());
        // the code was checked against the id its send answered with
        String sentUnder = server.calls("register/verifyCode").get(1).get("ui");
        assertTrue(sentUnder.startsWith("sms"));
        assertEquals(sentUnder, server.calls("register/verifyCode").get(0).get("ui"));
        assertEquals("13800000001", AccountEndpoints.store(server).account("13800000001").phone);
        // No phone_register_user_id property is left in GameParams after the login.
        assertNull(GameParams.getInstance().getProperty("phone_register_user_id"));
    }
}
