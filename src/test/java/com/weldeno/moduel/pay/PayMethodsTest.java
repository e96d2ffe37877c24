/*
 * Runs every pay type the dialog offers twice, first unpaid and then paid, through the screens
 * each type opens. Each run checks what the game's PayCallBack hears and which pt the latest
 * pay/orderInfo carried. A second test goes through DigitalRMBSignDialog: an ID with no wallet
 * gets an offer to apply for one, and a known ID gets an SMS code step. After that the first
 * payment succeeds, and a later one made with pay_paid off is reported as unfinished.
 */
package com.weldeno.moduel.pay;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weldeno.moduel.pay.ui.AlipayH5Dialog;
import com.weldeno.moduel.pay.ui.DigitalRMBSignDialog;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.moduel.pay.ui.QRDialog;
import com.weldeno.moduel.pay.ui.WeixinH5Dialog;
import com.weldeno.ui.widget.CHAlertDialog;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayMethodsTest extends PayTestBase {

    /**
     * The pay types in the order the tests submit them; the unpaid messages in eachPayMethod match
     * it index by index, so both lists must change together.
     */
    private static final int[] TYPES = {20, 24, 2, 35, 25, 29, 22, 28, 27, 30, 41, 42};

    /** Finishes the pay method's own screen the way a player who did (not) pay would, and returns what the game heard. */
    private String payWith(int type, boolean paid) {
        int before = heard.size();
        PayDialog dialog = pay(6f);
        submit(dialog, type);
        // Types 20 and 24 pay from a balance. Without funds they stop in the dialog with a toast
        // and place no order, so the test closes the dialog itself; with funds, the test confirms
        // an alert instead.
        if ((type == 20 || type == 24) && !paid) {
            assertEquals("余额不足", toast());
            assertTrue(dialog.isShowing());
            view(dialog, "ch_dialog_pay_close").performClick();
        } else if (type == 20 || type == 24) {
            alertOk();
        } else if (type == 27) {
            await("the WeChat H5 dialog", () -> shown(WeixinH5Dialog.class) != null);
            view(shown(WeixinH5Dialog.class), "ch_dialog_pay_close").performClick();
        } else if (type == 30) {
            await("the Alipay H5 dialog", () -> shown(AlipayH5Dialog.class) != null);
            AlipayH5Dialog h5 = shown(AlipayH5Dialog.class);
            // The H5 type starts an activity whose data string begins with the server's h5pay/open
            // address and an SO order number; once the status buttons show, tapping view3 ends the
            // payment.
            assertTrue(shadowOf(payActivity).getNextStartedActivity().getDataString()
                    .startsWith(server.baseUrl() + "h5pay/open?so=SO"));
            await("the status buttons", () -> view(h5, "layout_pay").getVisibility() == View.VISIBLE);
            view(h5, "view3").performClick();
        } else if (type == 41 || type == 42) {
            await("the QR dialog", () -> shown(QRDialog.class) != null);
            QRDialog qr = shown(QRDialog.class);
            // The QR content, with its trailing SO number removed, must be the expected prefix for
            // the type.
            assertEquals(type == 41 ? "weixin://wxpay/bizpayurl?pr=" : "https://qr.alipay.com/", decode(qr).replaceAll("SO\\d+$", ""));
            // the new-player coupon went with the first paid order
            assertEquals(paid ? "¥6" : "¥5", text(qr, "ch_money"));
            view(qr, "btn_ok").performClick();
        }
        await("the game's PayCallBack", () -> heard.size() > before);
        // Unpaid balance types place no order, so only the other cases check the latest order's
        // pt.
        if (paid || (type != 20 && type != 24)) {
            List<StandInServer.Call> orders = server.calls("pay/orderInfo");
            assertEquals(String.valueOf(type), orders.get(orders.size() - 1).get("pt"));
        }
        return last();
    }

    private static String decode(QRDialog qr) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view(qr, "ch_qr_img")).getDrawable()).getBitmap();
        // The code is drawn 500 pixels wide; its pixels are copied row by row into the luminance
        // source that ZXing reads.
        assertEquals(500, bitmap.getWidth());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // a generated code: read it as one, for the finder-pattern search misses a few percent of them
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            throw new AssertionError("no QR code in the dialog", e);
        }
    }

    @Test
    public void eachPayMethod() {
        server.settings.put("pay_sort", "[20,24,2,35,25,29,22,28,27,30,41,42]");
        login();
        // The expected failure texts, one for each entry of TYPES, in the same order.
        String[] unpaid = {"failed 支付取消", "failed 支付取消", "failed 支付宝支付失败(6001)", "failed 支付宝支付失败(6001)",
                "failed 交易状态:取消", "failed 交易状态:取消", "failed 支付取消", "failed 未完成支付", "failed 支付未完成",
                "failed 支付未完成", "failed 支付未完成", "failed 支付未完成"};
        for (int i = 0; i < TYPES.length; i++) {
            assertEquals("type " + TYPES[i], unpaid[i], payWith(TYPES[i], false));
        }
        // Twelve types minus the two balance types gives ten orders in the unpaid round.
        assertEquals("balance types order nothing", TYPES.length - 2, server.calls("pay/orderInfo").size());

        server.settings.put("wallet_chb", 1000);
        server.settings.put("wallet_silver", 1000);
        // With funds on the server, pay_paid set and each pay plugin's paidForTests flag on, every
        // type must end in success; the optional ch_silver: prefix covers silver payments.
        server.settings.put("pay_paid", true);
        com.alipay.sdk.app.PayTask.paidForTests = true;
        com.ipaynow.plugin.api.IpaynowPlugin.paidForTests = true;
        com.unionpay.UPPayAssistEx.paidForTests = true;
        com.swiftfintech.pay.activity.PayPlugin.paidForTests = true;
        for (int type : TYPES) {
            String result = payWith(type, true);
            assertTrue("type " + type + ": " + result, result.matches("success (ch_silver:)?SO\\d+"));
        }
    }

    /**
     * Sets the text of an EditText in the signing form by its id.
     */
    private static void type(DigitalRMBSignDialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    @Test
    public void digitalRmbSigning() {
        server.settings.put("pay_sort", "[36]");
        server.settings.put("digital_wallets", "110101199001011234");
        server.settings.put("pay_paid", true);
        login();
        submit(pay(6f), 36);
        await("the signing form", () -> shown(DigitalRMBSignDialog.class) != null);
        DigitalRMBSignDialog form = shown(DigitalRMBSignDialog.class);
        assertEquals("身份证", ((EditText) view(form, "edit_card_type")).getText().toString());
        type(form, "edit_name", "张三");
        type(form, "edit_cart_number", "110101199001019999");
        type(form, "edit_phone", "13800000001");
        view(form, "ch_dialog_auth_ok").performClick();
        // no wallet for that ID: the form offers the wallet application
        await("the wallet offer", () -> shown(CHAlertDialog.class) != null);
        assertEquals("未查询到您的数字人民币钱包，是否前往申请？", text(shown(CHAlertDialog.class), "ch_dialog_alert_content"));
        view(shown(CHAlertDialog.class), "ch_dialog_alert_cancel").performClick();

        type(form, "edit_cart_number", "110101199001011234");
        settle(900); // the button drops a second tap within 800 ms
        view(form, "ch_dialog_auth_ok").performClick();
        // This ID matches digital_wallets, so the form moves on to its code step; the code typed
        // is the last one the server sent to the phone number entered.
        await("the code step", () -> view(form, "layout2").getVisibility() == View.VISIBLE);
        type(form, "edit_code", AccountEndpoints.store(server).lastSmsCode("13800000001"));
        settle(900);
        view(form, "ch_dialog_auth_ok").performClick();
        alertOk();
        awaitHeard(1);
        assertTrue(last(), last().matches("success SO\\d+"));
        // Exactly one digitalwallet/quickPay call follows the first signing.
        assertEquals(1, server.calls("digitalwallet/quickPay").size());

        // signed now: a confirmation, then the quick pay, which is not paid this time
        server.settings.put("pay_paid", false);
        submit(pay(6f), 36);
        alertOk();
        awaitHeard(2);
        assertEquals("failed 数字人民币支付未完成", last());
    }
}
