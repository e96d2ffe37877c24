/*
 * Checks that the find-account web page can hand a name back to the login dialog. The dialog's
 * forget button opens a web dialog that loads the account-recovery page. A link carrying
 * isForget=1 and a username is passed straight to the page's WebViewClient. The client must
 * consume it, put the name in the login form, clear the typed password and load the close-window
 * URL.
 */
package com.weldeno.moduel.login;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.weldeno.moduel.floatview.UtilWebDialog;

import org.junit.Test;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindAccountTest extends SdkTestBase {

    /**
     * Depth-first search of a view tree that returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void findAccountPageHandsTheNameBackToTheLoginDialog() throws Exception {
        GameActivity game = initSdk();
        LoginDialog dialog = (LoginDialog) LoginHelper.createNormalLoginDialog(game);
        dialog.show();
        ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).setText("typed");
        view(dialog, "ch_dialog_login_forget").performClick();
        // The dialog can be showing before its WebView is attached, so the wait also requires that
        // the view exists.
        await("the find-account page", () -> latestDialog() instanceof UtilWebDialog && latestDialog().isShowing()
                && webView(latestDialog().getWindow().getDecorView()) != null);
        WebView page = webView(latestDialog().getWindow().getDecorView());
        // The URL is turned into a string with String.valueOf so a null last URL reads as "null"
        // instead of throwing.
        await("the page loaded", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("wap/accountPasswdByGet"));

        // the page's link for a forgotten password of player07
        String link = "http://file/findAccountList.html?isForget=1&username=player07";
        // Calls the client directly rather than loading the link; true means the SDK handled the
        // URL itself instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals("player07", ((EditText) view(dialog, "ch_dialog_login_edit_user")).getText().toString());
        // The password typed earlier is cleared along with the name being filled in.
        assertEquals("", ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).getText().toString());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sdk/closeWindow"));
    }
}
