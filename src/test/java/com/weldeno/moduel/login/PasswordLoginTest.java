/*
 * Covers the account-and-password form. The first test logs in with a server account and checks
 * what the listener and the local database receive. It also checks that an invite code on the
 * clipboard at launch is registered and then cleared. The second test covers input rules checked
 * before any request, the reset offer after three wrong passwords, and the local captcha that
 * comes before later attempts. The third test picks remembered accounts from the drop-down: one
 * with a stored password and one without. The helpers submit and pick drive the dialog's views by
 * resource name, so they need a dialog that is showing.
 */
package com.weldeno.moduel.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.VerifyCode;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordLoginTest extends SdkTestBase {

    /**
     * Fills both fields, then pauses 900 ms before pressing enter-game.
     */
    private static void submit(LoginDialog dialog, String name, String password) {
        ((EditText) view(dialog, "ch_dialog_login_edit_user")).setText(name);
        ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).setText(password);
        settle(900);
        view(dialog, "ch_dialog_login_entergame").performClick();
    }

    /** Puts the text on the clipboard, as an invite link does before the game starts. */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void accountAndPasswordLoginStoresTheUser() throws Exception {
        AccountEndpoints.Account account = AccountEndpoints.store(server).create("player01", StandInServer.md5("secret1"), null);
        // The clipboard is filled before initSdk because the code is read from it at launch.
        copy("ch_invite_code:FRIEND7");
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog) latestDialog();
        // The first dialog opens as another form type; back turns it into the NORMAL form asserted
        // next.
        view(dialog, "ch_dialog_login_back").performClick();
        assertEquals(BaseLoginDialog.LoginType.NORMAL, dialog.loginType);

        submit(dialog, "player01", "secret1");
        await("login success", () -> heard.user != null);
        assertEquals("player01", heard.user[0]);
        assertEquals(account.userId, heard.user[1]);
        assertEquals(account.token, heard.user[2]);
        // The request carries ut "1".
        assertEquals("1", server.calls("login/normalLogin").get(0).get("ut"));
        // The remembered row keeps the md5 of the password, not the typed text.
        UserInfo stored = UserDBHelper.getUser(app, "player01");
        assertEquals(StandInServer.md5("secret1"), stored.passwd);
        assertFalse(dialog.isShowing());
        // the invite code on the clipboard at launch is registered with the player and used up
        await("the invite registered", () -> "FRIEND7".equals(account.inviteCode)
                && SdkParams.getInstance().getClicpData() == null);
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequestAndWrongPasswordsLeadToTheResetOffer() throws Exception {
        AccountEndpoints.Account account = AccountEndpoints.store(server).create("player02", StandInServer.md5("secret2"), null);
        // A share-to-earn invite code, read at launch like the one in the first test.
        copy("ch_invite_wz_code:RED9");
        GameActivity game = initSdk();
        LoginDialog dialog = (LoginDialog) LoginHelper.createNormalLoginDialog(game);
        dialog.show();
        // Turning on password strength enables the character-set rule tested with "pass word"
        // below.
        SdkParams.getInstance().setPwdIntensityOpened(true);

        submit(dialog, "player02", "");
        // The empty-password message is shown as a toast before any request is sent.
        assertEquals("密码不能为空", Accounts.toast());
        view(dialog, "ch_dialog_login_back").performClick();
        // From NORMAL, back switches to the REGISTER form, where the name length and password
        // characters are checked.
        assertEquals(BaseLoginDialog.LoginType.REGISTER, dialog.loginType);
        submit(dialog, "abc", "secret2");
        assertEquals("用户名需要输入5-12位", Accounts.toast());
        submit(dialog, "player09", "pass word");
        assertEquals("密码格式仅支持数字、大小写字母及指定特殊字符(\".\"和\"_\")", Accounts.toast());
        // None of the refused inputs reached the registration endpoint.
        assertTrue(server.calls("register/normalReg").isEmpty());
        // Back returns to the password form for the wrong-password rounds.
        view(dialog, "ch_dialog_login_back").performClick();

        for (int i = 0; i < 2; i++) {
            submit(dialog, "player02", "wrong" + i);
            final int sent = i + 1;
            // Each wrong password sends exactly one request and shows its refusal toast; the count
            // sent pins which round the toast belongs to.
            await("refusal", () -> server.calls("login/normalLogin").size() == sent && "密码错误".equals(Accounts.toast()));
        }
        submit(dialog, "player02", "wrong2");
        // The third wrong password gets the reset offer instead of a toast; its text is the
        // server's message.
        await("the reset offer", () -> latestDialog() instanceof PwdErrorDialog && latestDialog().isShowing());
        assertEquals(AccountEndpoints.TOO_MANY_WRONG, ((TextView) view(latestDialog(), "tv_msg")).getText().toString());
        view(latestDialog(), "btn_cancel").performClick();

        // after more than two failures a local captcha comes first
        submit(dialog, "player02", "secret2");
        // After three failures the next submission opens a captcha before any request.
        assertTrue(latestDialog() instanceof VerifyCodeDialog);
        VerifyCodeDialog captcha = (VerifyCodeDialog) latestDialog();
        ((EditText) view(captcha, "edittext")).setText("????");
        view(captcha, "btn_ok").performClick();
        assertEquals("验证码错误", Accounts.toast());
        // A wrong captcha is rejected locally: the request count stays at the three wrong logins.
        assertEquals(3, server.calls("login/normalLogin").size());
        // The captcha widget keeps its answer in a private field named code, read here by
        // reflection to type the right answer.
        Field code = VerifyCode.class.getDeclaredField("code");
        code.setAccessible(true);
        ((EditText) view(captcha, "edittext")).setText((String) code.get(view(captcha, "view_code")));
        settle(900);
        view(captcha, "btn_ok").performClick();
        await("login success", () -> !dialog.isShowing());
        assertEquals("player02", GameParams.getInstance().getUserName());
        // so is a share-to-earn invite code, with the player's name
        await("the share-to-earn invite registered", () -> "RED9".equals(account.wzInviteCode)
                && SdkParams.getInstance().getClipRedPacket() == null);
        // The share-to-earn registration sends the player's name as un.
        assertEquals("player02", server.calls("wz/inviteRegister").get(0).get("un"));
    }

    /** Picks the remembered account of that name from the account drop-down. */
    private void pick(LoginDialog dialog, String name) {
        view(dialog, "ch_dialog_login_operate").performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(RR.id.ch_pop_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((UserInfo) list.getAdapter().getItem(i)).userName)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no remembered account " + name);
    }

    @Test
    public void aRememberedAccountWithoutPasswordAsksForItsOwnPassword() throws Exception {
        AccountEndpoints.Account account = AccountEndpoints.store(server).create("player03", StandInServer.md5("secret3"), null);
        UserInfo saved = new UserInfo();
        saved.userName = "player01";
        saved.passwd = StandInServer.md5("secret1");
        UserDBHelper.addUser(app, saved);
        UserInfo noPassword = new UserInfo();
        noPassword.userName = "player03";
        UserDBHelper.addUser(app, noPassword);
        GameActivity game = initSdk();
        LoginDialog dialog = (LoginDialog) LoginHelper.createNormalLoginDialog(game);
        dialog.show();

        pick(dialog, "player01");
        // An account saved with a password fills the password field with the fixed mask.
        assertEquals("###pwd###", ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).getText().toString());
        pick(dialog, "player03");
        assertEquals("player03", ((EditText) view(dialog, "ch_dialog_login_edit_user")).getText().toString());
        // Switching to an account saved without a password leaves the field empty instead of
        // keeping the previous mask.
        assertEquals("", ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).getText().toString());
        ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).setText("secret3");
        settle(900);
        view(dialog, "ch_dialog_login_entergame").performClick();
        await("login success", () -> !dialog.isShowing());
        assertEquals(account.userId, GameParams.getInstance().getUserId());
        // The typed password is sent as its md5.
        assertEquals(StandInServer.md5("secret3"), server.calls("login/normalLogin").get(0).get("pw"));
    }
}
