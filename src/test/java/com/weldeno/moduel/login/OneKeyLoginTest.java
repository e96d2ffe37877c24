/*
 * Gives the device a SIM number and makes one-key login the plan, then waits for the SDK to start
 * the auth library's OneKeyAuthActivity. Robolectric only records started intents. The test
 * therefore builds that activity from the recorded intent, finds its one-key button by text and
 * clicks it. The login must then report the SIM number as the user name and send a token to
 * flash/login.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chuanglan.shanyan_sdk.OneKeyAuthActivity;
import com.weldeno.external.WeldeNo;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class OneKeyLoginTest extends SdkTestBase {

    /**
     * Depth-first search for the first Button whose text equals the given text; returns null when
     * none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void oneKeyLoginWithTheSimsNumber() throws Exception {
        // Setting the line number through the shadow is what lets one-key login go ahead instead
        // of falling back as in OneKeyFallbackTest.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000003");
        server.settings.put("login_method", 2);
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);

        // a first launch: the one-key SDK is set up after the game resumed; its page is its own activity
        Intent[] started = {null};
        // Each poll takes the next recorded intent and keeps it in the array until one targets the
        // auth activity; intents for other components are used up and skipped.
        await("the one-key auth page", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && OneKeyAuthActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // Robolectric does not launch started intents, so the page is built from the captured
        // intent and run through its lifecycle here.
        Activity page = Robolectric.buildActivity(OneKeyAuthActivity.class, started[0]).setup().get();
        button(page.getWindow().getDecorView(), "一键登录").performClick();
        await("login success", () -> heard.user != null);
        // The account name reported for a one-key login is the SIM number.
        assertEquals("13800000003", heard.user[0]);
        assertNotNull(server.calls("flash/login").get(0).get("token"));
    }
}
