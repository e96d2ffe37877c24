/*
 * Tests the real-name gift guide that follows enterGame. While Config.unableAuthGiftDialog is set,
 * no guide shows; with a fresh Config it does. Filling the guide with a 20-year-old's ID posts
 * smrz/identity with scene 11 and flag 1 and opens a dialog with a 12-character gift code. The
 * copy button puts that code on the clipboard and shows a toast.
 */
package com.weldeno.moduel.auth;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.weldeno.api.Config;
import com.weldeno.external.WeldeNo;

import org.junit.Test;

import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The real-name gift guide after enterGame (unless Config.unableAuthGiftDialog) and the gift code it hands out. */
public class AuthGiftTest extends SdkTestBase {

    @Test
    public void authGiftDialogsWhereConfigAllowsThem() {
        server.settings.put("auth_login", 1);
        server.settings.put("auth_login_duration", 1);
        server.settings.put("minor_day_seconds", 5400);
        server.settings.put("trial_seconds", 33 * 60);
        GameActivity game = initSdk();
        Accounts.login(this, game);
        Config off = new Config();
        off.unableAuthGiftDialog = true;
        WeldeNo.setConfig(off);
        AuthTests.enterGame(game);
        // A dialog that must not appear cannot be awaited, so the test settles briefly and then
        // checks that none is showing.
        settle(300);
        assertNull(AuthTests.shown(AuthGuideDialog.class));

        // A fresh Config leaves unableAuthGiftDialog at its default, so the next enterGame shows
        // the guide.
        WeldeNo.setConfig(new Config());
        AuthTests.enterGame(game);
        await("the gift guide", () -> AuthTests.shown(AuthGuideDialog.class) != null);
        AuthGuideDialog guide = AuthTests.shown(AuthGuideDialog.class);
        assertEquals("恭喜您\n获得一份游戏礼包", ((TextView) view(guide, "ch_tv_title")).getText().toString());
        AuthTests.fill(guide, "孙七", AuthTests.idNumber(20));
        view(guide, "ch_dialog_auth_ok").performClick();

        await("the gift code", () -> AuthTests.shown(AuthGuideGetDialog.class) != null);
        StandInServer.Call call = server.calls("smrz/identity").get(0);
        assertEquals("11", call.get("scene"));
        assertEquals("1", call.get("flag"));
        AuthGuideGetDialog gift = AuthTests.shown(AuthGuideGetDialog.class);
        String code = ((TextView) view(gift, "ch_tv_code")).getText().toString();
        // Only the length of the code is checked, not its characters.
        assertEquals(12, code.length());
        view(gift, "ch_tv_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be exactly the code the dialog shows, read from the first item of
        // the primary clip.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", Accounts.toast());
    }
}
