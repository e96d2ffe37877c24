/*
 * Shared base for the pay tests. login() initialises the SDK, logs a user in and enters a game,
 * while pay() calls WeldeNo.onlinePay, builds the PayActivity it starts and waits until the pay
 * dialog has loaded. Small helpers find dialogs, views, toasts and window text. Every result the
 * SDK gives the game's PayCallBack lands in heard as "success <order>" or "failed <msg>", so tests
 * compare plain strings. After each test the SDK is destroyed and every paidForTests flag is reset
 * to false.
 */
package com.weldeno.moduel.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.PayActivity;
import com.weldeno.ui.widget.CHAlertDialog;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in game that pays through WeldeNo.onlinePay, and what the game's PayCallBack heard. */
public abstract class PayTestBase extends SdkTestBase {

    /**
     * Filled by recorder in arrival order; last() reads the newest entry and awaitHeard waits for
     * a given count.
     */
    protected final List<String> heard = new ArrayList<>();
    protected GameActivity game;
    protected String[] user;
    /**
     * Set by pay() to the activity it built; tests read the activities it starts from here.
     */
    protected PayActivity payActivity;
    /**
     * Static so it spans test instances; it is used to space logins at least 3.1 s apart.
     */
    private static long lastLogin;

    protected final PayCallBack recorder = new PayCallBack() {
        @Override
        public void success(String order) {
            heard.add("success " + order);
        }

        @Override
        public void failed(String msg) {
            heard.add("failed " + msg);
        }
    };

    /** Init, login, and enter the game (whose answer carries the game's pay sort, settings "pay_sort"). */
    protected void login() {
        game = initSdk();
        // the SDK drops a login called within 3 s of the last one (the previous test's)
        settle(Math.max(0, lastLogin + 3100 - System.currentTimeMillis()));
        lastLogin = System.currentTimeMillis();
        user = Accounts.login(this, game);
        final boolean[] entered = {false};
        // The flag array lets the anonymous callback report success; login() returns only once the
        // flag is set.
        WeldeNo.enterGame(game, "1", "Server 1", "role-1", "Hero", 10, new EnterGameCallBack() {
            @Override
            public void success() {
                entered[0] = true;
            }

            @Override
            public void exit() {
            }
        });
        await("enterGame", () -> entered[0]);
    }

    /** Statics live on between the tests of a class: the game exits, which logs the player out. */
    @After
    public void exitGame() {
        SdkLifeCycle.getInstance().onDestroy();
        com.alipay.sdk.app.PayTask.paidForTests = false;
        com.ipaynow.plugin.api.IpaynowPlugin.paidForTests = false;
        com.unionpay.UPPayAssistEx.paidForTests = false;
        com.swiftfintech.pay.activity.PayPlugin.paidForTests = false;
    }

    /** The game pays; the SDK's PayActivity starts and shows the pay dialog with its pay types. */
    protected PayDialog pay(float money) {
        // System.nanoTime() makes each game order id unique. The fourth argument is money × 10, so
        // 6f gives 60, and the int cast drops any fraction.
        WeldeNo.onlinePay(game, "game-order-" + System.nanoTime(), money, (int) (money * 10), "Gems", "extra",
                "http://game.example/notify", recorder);
        payActivity = startPayActivity();
        await("the pay dialog", () -> shown(PayDialog.class) != null);
        PayDialog dialog = shown(PayDialog.class);
        focus(dialog);
        // The dialog counts as ready once its list has an adapter, no LoadingDialog is showing,
        // and the server has answered at least one pay/couponList call.
        await("the pay types and coupons", () -> payList(dialog).getAdapter() != null && !loading()
                && server.calls("pay/couponList").size() > 0);
        return dialog;
    }

    /** The window manager gives the shown dialog's window the focus, as a device does (Robolectric does not). */
    protected static void focus(Dialog dialog) {
        ViewRootImpl root = dialog.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
    }

    protected PayActivity startPayActivity() {
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds PayActivity from that intent and runs it through setup.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("PayActivity started", intent);
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The latest shown dialog of a class that is still showing. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest so the most recent match wins; dismissed dialogs stay in the
        // list and are skipped by the isShowing check.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    protected static boolean loading() {
        return shown(com.weldeno.ui.widget.LoadingDialog.class) != null;
    }

    protected static ListView payList(Dialog dialog) {
        return view(dialog, "ch_layout_new_pay_select_type_list");
    }

    protected static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** Picks a pay type in the dialog's list (showing all rows first) and taps submit. */
    protected static void submit(PayDialog dialog, int payType) {
        ListView list = payList(dialog);
        View more = view(dialog, "layout_more");
        // Hidden pay types have no rows, so "more" is tapped while it is visible, and settle gives
        // the list time to lay out again.
        if (more.getVisibility() == View.VISIBLE) {
            more.performClick();
        }
        settle(50);
        int position = -1;
        // There is no break, so if a type appeared twice the last position would be used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((IPayItem) list.getAdapter().getItem(i)).getPayType() == payType) {
                position = i;
            }
        }
        assertTrue("pay type " + payType + " listed", position >= 0);
        // The child index is relative to the first visible position, because a ListView keeps
        // children only for rows that are laid out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row of pay type " + payType + " laid out", row);
        row.performClick();
        view(dialog, "ch_dailog_pay_sumbit1").performClick();
    }

    /** Taps OK on the showing alert (confirmations, tips). */
    protected static void alertOk() {
        await("an alert", () -> shown(CHAlertDialog.class) != null);
        view(shown(CHAlertDialog.class), "ch_dialog_alert_ok").performClick();
    }

    protected void awaitHeard(int count) {
        await("the game's PayCallBack", () -> heard.size() >= count);
    }

    protected String last() {
        return heard.get(heard.size() - 1);
    }

    /** A window (dialog, float view, push banner) of the game that shows this text. */
    protected boolean windowShows(String text) {
        // Goes through every root view the shadow window manager holds, so float views and banners
        // count as well as dialogs.
        WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (root.isShown() && hasText(root, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View v, String text) {
        // Matches a substring of any TextView's text, searching the tree depth-first.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view falls back to Robolectric's recorded text; otherwise the
        // text is read from the ch_toast_tv inside its view.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(RR.id.ch_toast_tv)).getText().toString();
    }
}
