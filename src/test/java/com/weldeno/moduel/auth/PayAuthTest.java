/*
 * Tests the real-name check that comes before payment when auth_login and auth_pay are 1, using
 * PayTestBase's login, pay and submit helpers. A 16-year-old's ID is posted with scene 4. The
 * minors' pay-limit notice then shows, and its ok button closes it.
 */
package com.weldeno.moduel.auth;

import android.widget.Button;
import android.widget.TextView;

import com.weldeno.moduel.pay.PayTestBase;
import com.weldeno.moduel.pay.ui.PayDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PayAuthTest extends PayTestBase {

    @Test
    public void realNameBeforePayThenTheMinorsPayLimitNotice() {
        server.settings.put("auth_login", 1);
        server.settings.put("auth_pay", 1);
        login();
        // The 68 given here is posted as oa "6800", in hundredths: 68 × 100 = 6800.
        PayDialog dialog = pay(68f);
        submit(dialog, 2);
        await("the real-name form", () -> shown(AuthSFZDialog.class) != null);
        AuthSFZDialog form = shown(AuthSFZDialog.class);
        // At payment the form's cancel button reads differently from the "later" label of the
        // after-login prompt.
        assertEquals("取消支付", ((Button) view(form, "ch_dialog_auth_cancel")).getText().toString());
        AuthTests.fill(form, "周八", AuthTests.idNumber(16));
        view(form, "ch_dialog_auth_ok").performClick();

        await("the pay-limit notice", () -> shown(AuthTipDialog.class) != null);
        assertEquals("4", server.calls("smrz/identity").get(0).get("scene"));
        assertEquals("6800", server.calls("pay/orderInfo").get(0).get("oa"));
        AuthTipDialog notice = shown(AuthTipDialog.class);
        assertEquals("未成年人单笔充值不得超过50元", ((TextView) view(notice, "ch_dialog_auth_content")).getText().toString());
        view(notice, "ch_dialog_auth_ok").performClick();
        // The ok button closes the notice at once, so no wait is needed.
        assertEquals(null, shown(AuthTipDialog.class));
    }
}
