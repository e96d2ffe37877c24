package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import com.weldeno.moduel.floatview.UtilWebDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.LoginHelper;
import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Shadows;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class FindAccountTest
extends SdkTestBase {
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView)view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
                WebView found = FindAccountTest.webView(((ViewGroup)view).getChildAt(i));
                if (found == null) continue;
                return found;
            }
        }
        return null;
    }

    @Test
    public void findAccountPageHandsTheNameBackToTheLoginDialog() throws Exception {
        GameActivity game = this.initSdk();
        LoginDialog dialog = (LoginDialog)LoginHelper.createNormalLoginDialog((Activity)game);
        dialog.show();
        ((EditText)FindAccountTest.view((Dialog)dialog, "ch_dialog_login_edit_pwd")).setText("typed");
        ((View)FindAccountTest.view((Dialog)dialog, "ch_dialog_login_forget")).performClick();
        FindAccountTest.await("the find-account page", () -> FindAccountTest.latestDialog() instanceof UtilWebDialog && FindAccountTest.latestDialog().isShowing() && FindAccountTest.webView(FindAccountTest.latestDialog().getWindow().getDecorView()) != null);
        WebView page = FindAccountTest.webView(FindAccountTest.latestDialog().getWindow().getDecorView());
        FindAccountTest.await("the page loaded", () -> String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()).contains("wap/accountPasswdByGet"));
        String link = "http://file/findAccountList.html?isForget=1&username=player07";
        Assert.assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Assert.assertEquals("player07", ((EditText)FindAccountTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).getText().toString());
        Assert.assertEquals("", ((EditText)FindAccountTest.view((Dialog)dialog, "ch_dialog_login_edit_pwd")).getText().toString());
        Assert.assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/sdk/closeWindow"));
    }
}
