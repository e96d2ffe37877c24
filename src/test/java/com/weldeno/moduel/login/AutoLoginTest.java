package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.login.AutoLoginDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.plugin.RR;
import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Shadows;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class AutoLoginTest
extends SdkTestBase {
    @Test
    public void autoLoginWithTheRememberedAccountAndChangeAccountOpensTheLoginDialog() throws Exception {
        String passwd = StandInServer.md5((String)"secret1");
        AccountEndpoints.Account account = AccountEndpoints.store((StandInServer)this.server).create("player01", passwd, null);
        UserInfo remembered = new UserInfo();
        remembered.userName = "player01";
        remembered.passwd = passwd;
        UserDBHelper.addUser((Context)this.app, (UserInfo)remembered);
        GameActivity game = this.initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        AutoLoginTest.await("the auto login dialog", () -> AutoLoginTest.latestDialog() instanceof AutoLoginDialog && AutoLoginTest.latestDialog().isShowing());
        Assert.assertEquals("欢迎回来, player01", ((TextView)AutoLoginTest.view(AutoLoginTest.latestDialog(), "ch_dialog_username")).getText().toString());
        AutoLoginTest.await("auto login success", () -> heard.user != null);
        Assert.assertEquals(account.userId, heard.user[1]);
        Assert.assertEquals(passwd, ((StandInServer.Call)this.server.calls("login/normalLogin").get(0)).get("pw"));
        boolean[] finished = new boolean[]{false};
        WeldeNo.onSwitchAccount((Activity)game, () -> {
            finished[0] = true;
        });
        AutoLoginTest.await("switch finished", () -> finished[0]);
        AutoLoginTest.settle(3000L);
        Accounts.Heard again = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)again, (boolean)true, (boolean)true);
        AutoLoginTest.await("the auto login dialog", () -> AutoLoginTest.latestDialog() instanceof AutoLoginDialog && AutoLoginTest.latestDialog().isShowing());
        ((View)AutoLoginTest.view(AutoLoginTest.latestDialog(), "ch_dialog_change_user")).performClick();
        Assert.assertTrue(AutoLoginTest.latestDialog() instanceof LoginDialog && AutoLoginTest.latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog)AutoLoginTest.latestDialog();
        Assert.assertEquals("player01", ((EditText)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).getText().toString());
        Assert.assertEquals("###pwd###", ((EditText)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_pwd")).getText().toString());
        ((View)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_operate")).performClick();
        ListView list = (ListView)Shadows.shadowOf(this.app).getLatestPopupWindow().getContentView().findViewById(RR.id.ch_pop_list);
        View row = list.getAdapter().getView(0, null, list);
        Assert.assertEquals("player01", ((TextView)row.findViewById(RR.id.ch_list_username)).getText().toString());
        ((View)row.findViewById(RR.id.ch_list_delete)).performClick();
        Assert.assertNull(UserDBHelper.getUser((Context)this.app, (String)"player01"));
        Assert.assertEquals(8L, ((View)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_operate")).getVisibility());
        Assert.assertEquals("", ((EditText)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).getText().toString());
        ((EditText)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).setText("player01");
        ((EditText)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_pwd")).setText("secret1");
        ((View)AutoLoginTest.view((Dialog)dialog, "ch_dialog_login_entergame")).performClick();
        AutoLoginTest.await("login success", () -> again.user != null);
        Assert.assertEquals(account.userId, again.user[1]);
        Assert.assertEquals(passwd, UserDBHelper.getUser((Context)this.app, (String)"player01").passwd);
    }
}
