package com.weldeno.moduel.auth;

import android.app.Dialog;
import android.widget.EditText;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.external.WeldeNo;

import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

/** What the tests of the real-name, phone and game jobs share. */
public final class AuthTests {

    private AuthTests() {
    }

    /** An ID number (as the stand-in server judges it) of someone who turned age this year. */
    public static String idNumber(int age) {
        return "110101" + (Calendar.getInstance().get(Calendar.YEAR) - age) + "0101123X";
    }

    /** The latest shown dialog of exactly this class, when it is still showing. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).getClass() == type && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    /** Types a name and an ID number into a real-name form (ids as the auth layouts name them). */
    public static void fill(Dialog form, String name, String idNumber) {
        ((EditText) SdkTestBase.view(form, "ch_register_alert_edit1")).setText(name);
        ((EditText) SdkTestBase.view(form, "ch_register_alert_edit2")).setText(idNumber);
    }

    /** The game enters a role; returns once the game heard success. */
    public static void enterGame(GameActivity game) {
        final boolean[] entered = {false};
        WeldeNo.enterGame(game, "7", "七区", "r1", "勇者", 3, new EnterGameCallBack() {
            @Override
            public void success() {
                entered[0] = true;
            }

            @Override
            public void exit() {
            }
        });
        SdkTestBase.await("enter game", () -> entered[0]);
    }
}
