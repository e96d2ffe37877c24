/*
 * Tests the web variant of the registration real-name form, which appears when the server settings
 * carry identity_act_url. registerUpToTheWebForm() stores the login listener, the dialog and its
 * WebView in fields. bridge() reaches the form's JavaScript interface through the WebView's
 * shadow, so the tests call cancel, authSuccess and close just as the page would. The game is
 * exited after each test.
 */
package com.weldeno.moduel.auth;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.weldeno.internal.GameParams;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.ui.widget.LoadingDialog;

import org.junit.After;
import org.junit.Test;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web real-name form at registration: cancelling it ends the waiting login; a verified adult logs in as one. */
public class LoginAuthWebTest extends SdkTestBase {

    /**
     * These fields are set by registerUpToTheWebForm, which each test calls first, and stay null
     * until then.
     */
    private Accounts.Heard heard;
    private AuthSFZWebDialog form;
    private WebView page;

    @After
    public void gameExits() throws Exception {
        exitGame();
    }

    /** Registers with the real-name check on the web form; returns once the form shows its page. */
    private void registerUpToTheWebForm() {
        server.settings.put("auth_login", 1);
        server.settings.put("show_auth_tip", 1);
        server.settings.put("identity_act_url", "https://passport-sdk.vendor.example/sdk/identityAct");
        GameActivity game = initSdk();
        heard = LoginAuthTest.register(game);
        await("the web real-name form", () -> AuthTests.shown(AuthSFZWebDialog.class) != null);
        form = AuthTests.shown(AuthSFZWebDialog.class);
        // The form's WebView is taken as the first child of its container.
        page = (WebView) ((ViewGroup) view(form, "ch_float_web_container")).getChildAt(0);
    }

    private AuthSFZWebDialog.JSInterface bridge() {
        // Robolectric keeps the object added to the page under JsInterface, so the test can invoke
        // the page's callbacks directly.
        return (AuthSFZWebDialog.JSInterface) shadowOf(page).getJavascriptInterface("JsInterface");
    }

    @Test
    public void cancelOnTheWebRealNameFormEndsTheWaitingLogin() {
        registerUpToTheWebForm();
        // A loading dialog stays up while the login waits on the form.
        assertNotNull(AuthTests.shown(LoadingDialog.class));
        // The page is loaded from the configured url with a query string that begins with the
        // landscape parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://passport-sdk.vendor.example/sdk/identityAct?landscape="));

        bridge().cancel();
        await("the form closed", () -> !form.isShowing());
        await("the loading dialog gone", () -> AuthTests.shown(LoadingDialog.class) == null);
        // Once the form is cancelled, the login dialog is still showing and no user was reported.
        assertNotNull("the player can log in again", AuthTests.shown(LoginDialog.class));
        assertNull(heard.user);
    }

    @Test
    public void anAdultVerifiedOnTheWebFormIsKeptAsAnAdultAndTheLoginGoesOn() {
        registerUpToTheWebForm();
        // The test reports success with 1 and then closes the page. After the save dialog is
        // cancelled, the stored auth data must record an adult, with isUnderAge 2.
        bridge().authSuccess(1);
        bridge().close();
        await("the save-credentials dialog", () -> AuthTests.shown(SavePwdDialog.class) != null);
        view(AuthTests.shown(SavePwdDialog.class), "ch_dialog_alert_cancel").performClick();
        await("login success", () -> heard.user != null);
        LoginAuthData auth = GameParams.getInstance().getLoginAuthData();
        assertTrue(auth.authState);
        assertEquals(2, auth.isUnderAge);
    }
}
