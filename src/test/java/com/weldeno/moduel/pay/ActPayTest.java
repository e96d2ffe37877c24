/*
 * Tests the activity web page that the SDK opens in a FloatWebDialog after login. The test finds
 * the page's JSInterface on the dialog's WebView and calls actPay with JSON directly, as the page
 * would; each call places an sdkact/cardOrder on the server. A balance type with no balance fails
 * with a toast and starts no PayActivity. A paid type finishes through PayActivity. Both
 * successful payments end with dealCardOrder loaded into the WebView with the message and reward
 * ids, while the page keeps showing.
 */
package com.weldeno.moduel.pay;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.weldeno.moduel.floatview.FloatWebDialog;
import com.weldeno.moduel.web.JSInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActPayTest extends PayTestBase {

    /**
     * Searches the view tree depth-first and returns the first WebView it meets, or null when the
     * tree has none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void activityPopupAfterLogin() {
        // Even with act_popup "0" the popup is expected after login, along with exactly one
        // sdk/flowballSwitch call and a stat/clickBall call whose ct is "1".
        server.settings.put("act_popup", "0");
        login();
        await("the activity popup", () -> shown(FloatWebDialog.class) != null);
        assertEquals(1, server.calls("sdk/flowballSwitch").size());
        assertEquals("1", server.calls("stat/clickBall").get(0).get("ct"));
    }

    @Test
    public void actPurchase() {
        server.settings.put("act_popup", "1");
        // The unpaid-order reminder delay is 60 s; idling 61 s after the paid order must produce
        // no sdk/promote_show call.
        server.settings.put("unpaid_reminder_delay", 60);
        login();
        await("the activity page", () -> shown(FloatWebDialog.class) != null);
        FloatWebDialog page = shown(FloatWebDialog.class);
        WebView web = webView(page.getWindow().getDecorView());
        JSInterface js = (JSInterface) shadowOf(web).getJavascriptInterface("JSInterface");

        // a balance type with no balance: the item has the money info, refuses, and the page stays
        js.actPay("{\"type\":20,\"money\":\"6\",\"money_desc\":\"月卡\",\"msg_id\":\"5\",\"rwi\":\"9\"}");
        await("the first card order", () -> server.calls("sdkact/cardOrder").size() == 1 && !loading());
        assertEquals("余额不足", toast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(page.isShowing());

        PayTask.paidForTests = true;
        js.actPay("{\"type\":2,\"money\":\"6\",\"money_desc\":\"月卡\",\"msg_id\":\"5\",\"rwi\":\"9\"}");
        await("the second card order", () -> server.calls("sdkact/cardOrder").size() == 2 && !loading());
        StandInServer.Call order = server.calls("sdkact/cardOrder").get(1);
        assertEquals("5", order.get("mid"));
        assertEquals("9", order.get("rwi"));
        assertEquals("2", order.get("pt"));
        // The oa field is 600 for a money field of "6", which is 6 × 100.
        assertEquals("600", order.get("oa"));
        startPayActivity();
        await("dealCardOrder", () -> ("javascript:dealCardOrder('{\"msg_id\":5,\"reward_id\":9}')")
                .equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("支付成功", toast());
        assertTrue(page.isShowing());
        // the paid order's reminder is cancelled
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle(200);
        assertTrue(server.calls("sdk/promote_show").isEmpty());

        // a balance type with enough balance on the server: the balances load before prepare, and it pays
        server.settings.put("wallet_chb", 100);
        // With wallet_chb set to 100 the balance type has enough; the resulting chb/payment is
        // expected with nc 60, which is 6 × 10.
        js.actPay("{\"type\":20,\"money\":\"6\",\"money_desc\":\"月卡\",\"msg_id\":\"6\",\"rwi\":\"10\"}");
        await("the third card order", () -> server.calls("sdkact/cardOrder").size() == 3 && !loading());
        startPayActivity();
        await("dealCardOrder of the balance pay", () -> ("javascript:dealCardOrder('{\"msg_id\":6,\"reward_id\":10}')")
                .equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("60", server.calls("chb/payment").get(0).get("nc"));
        assertEquals("支付成功", toast());
        assertTrue(page.isShowing());
    }
}
