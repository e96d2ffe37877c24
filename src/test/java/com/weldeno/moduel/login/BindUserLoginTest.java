package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.login.BindUserLoginDialog;
import com.weldeno.moduel.login.LoginCodeDialog;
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

public class BindUserLoginTest
extends SdkTestBase {
    @Test
    public void chooseAmongTheAccountsBoundToThePhone() throws Exception {
        String phone = "13800000002";
        AccountEndpoints.Store store = AccountEndpoints.store((StandInServer)this.server);
        store.create("alpha01", StandInServer.md5((String)"alpha-pw"), phone);
        AccountEndpoints.Account beta = store.create("beta002", StandInServer.md5((String)"beta-pw"), phone);
        this.server.settings.put("login_method", 3);
        GameActivity game = this.initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        BindUserLoginTest.await("the phone login dialog", () -> BindUserLoginTest.latestDialog() instanceof LoginDialog && BindUserLoginTest.latestDialog().isShowing());
        ((EditText)BindUserLoginTest.view(BindUserLoginTest.latestDialog(), "ch_dialog_login_edit_user")).setText(phone);
        ((View)BindUserLoginTest.view(BindUserLoginTest.latestDialog(), "ch_dialog_login_entergame")).performClick();
        BindUserLoginTest.await("the code dialog", () -> BindUserLoginTest.latestDialog() instanceof LoginCodeDialog && BindUserLoginTest.latestDialog().isShowing());
        ((EditText)BindUserLoginTest.view(BindUserLoginTest.latestDialog(), "edit_text_view")).setText(store.lastSmsCode(phone));
        BindUserLoginTest.await("the bound accounts", () -> BindUserLoginTest.latestDialog() instanceof BindUserLoginDialog && BindUserLoginTest.latestDialog().isShowing());
        BindUserLoginDialog dialog = (BindUserLoginDialog)BindUserLoginTest.latestDialog();
        Assert.assertEquals("alpha01", ((EditText)BindUserLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).getText().toString());
        ((View)BindUserLoginTest.view((Dialog)dialog, "ch_dialog_login_del_layout")).performClick();
        PopupWindow popup = Shadows.shadowOf(this.app).getLatestPopupWindow();
        ListView list = (ListView)popup.getContentView().findViewById(RR.id.ch_pop_list);
        Assert.assertEquals(2L, list.getAdapter().getCount());
        TextView row = (TextView)list.getAdapter().getView(1, null, list).findViewById(RR.id.ch_list_username);
        Assert.assertEquals("beta002", row.getText().toString());
        list.performItemClick(row, 1, 1L);
        Assert.assertEquals("beta002", ((EditText)BindUserLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).getText().toString());
        ((View)BindUserLoginTest.view((Dialog)dialog, "ch_dialog_login_entergame")).performClick();
        BindUserLoginTest.await("login success", () -> heard.user != null);
        Assert.assertEquals("beta002", heard.user[0]);
        Assert.assertEquals(beta.userId, heard.user[1]);
        Assert.assertEquals(beta.passwd, ((StandInServer.Call)this.server.calls("login/normalLogin").get(0)).get("pw"));
    }
}
