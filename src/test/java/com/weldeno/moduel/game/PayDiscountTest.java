/*
 * Opens the pay dialog for 30 after entering the game. It checks that the discount lookup sends
 * the amount in hundredths and that each pay row shows its offer line, with the server's
 * pay_discounts setting mapping pay type 25 to its text. discountOf finds a row by pay type among
 * the list's laid-out children and returns its second description line, or null.
 */
package com.weldeno.moduel.game;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.moduel.auth.AuthTests;
import com.weldeno.moduel.pay.PayTestBase;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.ui.PayDialog;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class PayDiscountTest extends PayTestBase {

    @Test
    public void payDiscountLookupShowsTheOfferOnTheAlipayRow() {
        server.settings.put("pay_discounts", Collections.singletonMap(25, "微信立减1元"));
        login();
        AuthTests.enterGame(game);
        PayDialog dialog = pay(30f);
        await("the discount lookup", () -> !server.calls("pay/orderConsult").isEmpty());
        // 30f is sent as "3000", the amount in hundredths.
        assertEquals("3000", server.calls("pay/orderConsult").get(0).get("oa"));
        View more = view(dialog, "layout_more");
        // When the more button shows it is pressed, so that folded rows get laid out as well.
        if (more.getVisibility() == View.VISIBLE) {
            more.performClick();
        }
        await("the Alipay offer shown", () -> "支付宝专享券可用".equals(discountOf(dialog, 2)));
        assertEquals("微信立减1元", discountOf(dialog, 25));
    }

    /** The discount line of a pay type's row, or null when the row shows none. */
    private static String discountOf(PayDialog dialog, int payType) {
        ListView list = payList(dialog);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The children are only the laid-out rows, so child i holds adapter position
            // firstVisible + i; a pay type that is scrolled out of view gives null.
            int position = list.getFirstVisiblePosition() + i;
            if (((IPayItem) list.getAdapter().getItem(position)).getPayType() == payType) {
                TextView des = list.getChildAt(i).findViewById(com.weldeno.plugin.RR.id.get("ch_dialog_pay_select_type_des2"));
                return des.getVisibility() == View.VISIBLE ? des.getText().toString() : null;
            }
        }
        return null;
    }
}
