/*
 * Covers the pay dialog that WeldeNo.onlinePay opens. The tests check which pay types it lists and
 * how "more" reveals the rest, and what a failed, a paid and a closed payment report to the game's
 * PayCallBack. They also check how the chosen pay type and coupon change the amount and the order
 * sent to pay/orderInfo, the pay-password retries, the unpaid-order reminder timed on
 * Robolectric's main looper, and the follow-ups after balance payments. Each test sets the
 * server's settings, logs in through PayTestBase and drives the dialog by view id.
 */
package com.weldeno.moduel.pay;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.moduel.pay.ui.PaySecuritySetDialog;
import com.weldeno.moduel.phone.PhoneBoundDialog;
import com.weldeno.plugin.RR;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OnlinePayTest extends PayTestBase {

    /**
     * Reads the pay type of every adapter item in list order, counting all items the adapter holds
     * whether or not their rows are laid out.
     */
    private static List<Integer> types(PayDialog dialog) {
        List<Integer> types = new ArrayList<>();
        ListView list = payList(dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((IPayItem) list.getAdapter().getItem(i)).getPayType());
        }
        return types;
    }

    @Test
    public void onlinePay() {
        server.settings.put("pay_sort", "[2,20,24,41]");
        login();
        // pay(6f) sends 6 money and 60 game units; the 1.0 coupon leaves 5.0 to confirm.
        PayDialog dialog = pay(6f);
        // The balances loaded while the balance items of the pay sort (20, 24) joined the loader's listeners.
        assertEquals(1, server.calls("user/walletInfo").size());
        assertEquals("6.0", text(dialog, "ch_dialog_pay_money"));
        assertEquals("商品: 60 【Gems】", text(dialog, "ch_dialog_pay_game_money"));
        assertEquals("-¥1.0", text(dialog, "ch_dialog_pay_coupon_value"));
        assertEquals("¥5.0", text(dialog, "tv_confirm_money"));
        // Before "more" is tapped, only the first two pay-sort entries are listed; after the tap,
        // all four appear in pay-sort order.
        assertEquals(Arrays.asList(2, 20), types(dialog));
        view(dialog, "layout_more").performClick();
        assertEquals(Arrays.asList(2, 20, 24, 41), types(dialog));

        submit(dialog, 2);
        awaitHeard(1);
        assertEquals("failed 支付宝支付失败(6001)", last());
        // The first order goes out with pt 2, oa 600 for the 6.0 amount, and cpc set to "NEW1-"
        // followed by user[1].
        StandInServer.Call order = server.calls("pay/orderInfo").get(0);
        assertEquals("2", order.get("pt"));
        assertEquals("600", order.get("oa"));
        assertEquals("NEW1-" + user[1], order.get("cpc"));

        PayTask.paidForTests = true;
        submit(pay(6f), 2);
        awaitHeard(2);
        assertTrue(last(), last().matches("success SO\\d+"));

        dialog = pay(6f);
        view(dialog, "ch_dialog_pay_close").performClick();
        assertEquals("failed 支付取消", last());
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the first page's coupon list that has laid-out rows, or null when no page of the
     * pager has any.
     */
    private static ListView couponRows(PayDialog dialog) {
        ViewPager pager = view(dialog, "ch_layout_coupon_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(RR.id.ch_layout_pay_coupon_item_list);
            if (list != null && list.getChildCount() > 0) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void chooseCoupon() {
        server.settings.put("pay_sort", "[20,2]");
        login();
        PayDialog dialog = pay(30f);
        assertEquals("-¥1.0", text(dialog, "ch_dialog_pay_coupon_value"));
        // The pay sort begins with 20 and the amount is shown in coins: (30 − 1) × 10 = 290.
        assertEquals("290个", text(dialog, "tv_confirm_money"));
        view(dialog, "ch_dialog_pay_coupon_layout").performClick();
        settle(100);
        // paying with coins, the Alipay coupon is unusable
        assertEquals("可使用 (1)", text(dialog, "ch_layout_coupon_tv_available"));
        assertEquals("不可使用 (1)", text(dialog, "ch_layout_coupon_tv_unavailable"));
        view(dialog, "ch_dialog_pay_back").performClick();

        // Tapping the second row switches to type 2, and with it both coupons become usable.
        payList(dialog).getChildAt(1).performClick();
        view(dialog, "ch_dialog_pay_coupon_layout").performClick();
        settle(100);
        assertEquals("可使用 (2)", text(dialog, "ch_layout_coupon_tv_available"));
        assertEquals("不可使用 (0)", text(dialog, "ch_layout_coupon_tv_unavailable"));
        ListView coupons = couponRows(dialog);
        View aliRow = null;
        for (int i = 0; i < coupons.getChildCount(); i++) {
            TextView name = coupons.getChildAt(i).findViewById(RR.id.ch_dialog_coupon_list_item_name);
            if (name.getText().toString().equals("支付宝专享券")) {
                aliRow = coupons.getChildAt(i);
            }
        }
        assertNotNull(aliRow);
        // Choosing this coupon replaces the 1.0 one: 30 − 3 = 27, and the order's cpa is 300,
        // which is 3.0 × 100.
        aliRow.performClick();
        assertEquals("-¥3.0", text(dialog, "ch_dialog_pay_coupon_value"));
        assertEquals("¥27.0", text(dialog, "tv_confirm_money"));

        view(dialog, "ch_dailog_pay_sumbit1").performClick();
        awaitHeard(1);
        StandInServer.Call order = server.calls("pay/orderInfo").get(0);
        assertEquals("ALI3-" + user[1], order.get("cpc"));
        assertEquals("300", order.get("cpa"));
    }

    /**
     * Waits for the PIN pad, then taps one button per character, each found by the id prefix
     * followed by that digit.
     */
    private static void pin(String digits) {
        await("the PIN pad", () -> shown(PaySecuritySetDialog.class) != null);
        PaySecuritySetDialog pad = shown(PaySecuritySetDialog.class);
        for (char c : digits.toCharArray()) {
            view(pad, "ch_dialoog_pay_security_set_num_" + c).performClick();
        }
    }

    @Test
    public void payPassword() {
        server.settings.put("pay_sort", "[20]");
        server.settings.put("wallet_chb", 1000);
        server.settings.put("pay_password", "135790");
        login();
        // Three pay/orderInfo calls are expected: the first with an empty ppw, then one for each
        // PIN typed. Each alertOk answers the alert that comes before the PIN pad.
        submit(pay(6f), 20);
        alertOk();
        pin("111111");
        await("wrong password", () -> server.calls("pay/orderInfo").size() == 2);
        alertOk();
        pin("135790");
        awaitHeard(1);
        assertTrue(last(), last().matches("success SO\\d+"));
        List<StandInServer.Call> orders = server.calls("pay/orderInfo");
        assertEquals("", orders.get(0).get("ppw"));
        assertEquals("111111", orders.get(1).get("ppw"));
        assertEquals("135790", orders.get(2).get("ppw"));
        // nc is 50: the 5.0 left after the 1.0 coupon, times 10.
        assertEquals("50", server.calls("chb/payment").get(0).get("nc"));
    }

    @Test
    public void unpaidOrderReminder() {
        server.settings.put("pay_sort", "[2,24]");
        server.settings.put("wallet_silver", 1000);
        server.settings.put("unpaid_reminder_delay", 60);
        login();
        submit(pay(6f), 2);
        awaitHeard(1);
        // Robolectric's main looper is moved 61 s, past the 60 s unpaid_reminder_delay, so the
        // unpaid type-2 order's reminder shows and sdk/promote_show is called once.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await("the reminder", () -> server.calls("sdk/promote_show").size() == 1);
        assertTrue(windowShows("您有一笔订单尚未支付"));
        // After 30 s more, a type-24 order is paid; a further 61 s must add no second promote_show
        // call.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // a paid silver order cancels its reminder
        submit(pay(6f), 24);
        alertOk();
        awaitHeard(2);
        // Type-24 results carry a "ch_silver:" prefix before the SO order number.
        assertTrue(last(), last().matches("success ch_silver:SO\\d+"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle(200);
        assertEquals(1, server.calls("sdk/promote_show").size());
    }

    @Test
    public void aNewerUnpaidOrderIsRemindedAfterItsOwnDelay() {
        server.settings.put("pay_sort", "[2]");
        server.settings.put("unpaid_reminder_delay", 60);
        login();
        submit(pay(6f), 2);
        awaitHeard(1);
        // Order one is placed at 0 s and order two at 30 s. At 61 s only order one's 60 s have
        // passed and no reminder shows; at 91 s order two's have passed and one shows, so the
        // newer order's delay replaces the older one's.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        submit(pay(6f), 2);
        awaitHeard(2);
        // the first order's minute is over, the second order's is not
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle(200);
        assertEquals(0, server.calls("sdk/promote_show").size());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await("the reminder", () -> server.calls("sdk/promote_show").size() == 1);
        assertTrue(windowShows("您有一笔订单尚未支付"));
    }

    @Test
    public void afterPayFollowUps() {
        server.settings.put("pay_sort", "[24]");
        server.settings.put("wallet_silver", 10000);
        // With vip_threshold 500 and pay_bound_count 1, the first silver payment is expected to
        // bring the VIP message and the second the phone-binding prompt.
        server.settings.put("vip_threshold", 500);
        server.settings.put("pay_bound_count", 1);
        login();
        submit(pay(6f), 24);
        alertOk();
        awaitHeard(1);
        await("the VIP message", () -> windowShows("恭喜成为VIP"));

        submit(pay(6f), 24);
        alertOk();
        awaitHeard(2);
        await("the phone-binding prompt", () -> shown(PhoneBoundDialog.class) != null);
        PhoneBoundDialog prompt = shown(PhoneBoundDialog.class);
        assertEquals("支付成功", ((TextView) view(prompt, "ch_dialog_alert_content")).getText().toString());
        ((EditText) view(prompt, "ch_dialog_phone_number")).setText("13800138000");
        view(prompt, "ch_dialog_sendmsg").performClick();
        // Waits until the server holds a code for the number, then types that code into the
        // prompt.
        await("the code sent", () -> AccountEndpoints.store(server).lastSmsCode("13800138000") != null);
        ((EditText) view(prompt, "ch_dialog_verification_code")).setText(AccountEndpoints.store(server).lastSmsCode("13800138000"));
        view(prompt, "ch_dialog_alert_ok").performClick();
        await("bound", () -> !prompt.isShowing());
        assertEquals("afterpay", server.calls("user/bindVerifyCode").get(0).get("source"));

        // After 3.1 s the number of sdk/promote calls is recorded; the third payment must add
        // exactly one more.
        settle(3100);
        int loads = server.calls("sdk/promote").size();
        submit(pay(6f), 24);
        alertOk();
        awaitHeard(3);
        await("the pushes reload", () -> server.calls("sdk/promote").size() == loads + 1);
    }
}
