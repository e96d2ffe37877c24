/*
 * Opens the user-center page from the float ball and calls its JS methods to raise the share
 * sheets. The tests check the clipboard text, the share intents sent to installed apps, and the
 * invite-record dialogs filled from the test server. windowPage has to run first in each test,
 * because it sets game, player and page, which the test then uses. tap waits out the buttons'
 * wall-clock guard before it clicks. install registers a package so that a share target counts as
 * installed.
 */
package com.weldeno.moduel.floatview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.JSInterface;
import com.weldeno.moduel.web.Pages;
import com.weldeno.plugin.RR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import standin.server.OverlayEndpoints;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J22: the share sheets a user-center page opens, and their invite records. */
public class ShareTest extends SdkTestBase {

    /**
     * These three are set by windowPage; player is the array Pages.login returns, and index 1 of
     * it is the id the server files invites under.
     */
    GameActivity game;
    String[] player;
    CHWebView page;

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private void windowPage() {
        game = initSdk();
        player = Pages.login(this, game);
        page = Pages.web(Pages.tapTheBall(game));
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item in the primary clip; if nothing was copied this throws,
        // which fails the test.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager. Until this runs, the share button
        // only shows its install-first toast instead of starting an activity, as the first test
        // shows.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A tap past the buttons' double-tap guard (wall clock). */
    private static void tap(View button) throws InterruptedException {
        // Sleeps 850 ms of real time, because the guard reads the wall clock and not Robolectric's
        // scheduler.
        Thread.sleep(850);
        button.performClick();
    }

    private static String text(View row, String id) {
        return ((TextView) row.findViewById(RR.id.get(id))).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds the row fresh from the adapter with no recycled view, so rows that are not on
        // screen can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void inviteSheetCopiesTheTextSharesToWeChatAndListsTheInvites() throws Exception {
        windowPage();
        // The JS call copies its text and shows a ShareDialog straight away, so the cast needs no
        // await first.
        Pages.js(page, "shareByInvite", "来一起玩 CODE-9", null);
        ShareDialog sheet = (ShareDialog) latestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("来一起玩 CODE-9", clipboard());

        // Without the package installed the button only toasts; once it is installed, the same
        // button starts the share activity with the copied text.
        tap(view(sheet, "layout_wx"));
        assertEquals("请先安装微信客户端", Pages.toast());
        install("com.tencent.mm");
        tap(view(sheet, "layout_wx"));
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals("来一起玩 CODE-9", share.getStringExtra(Intent.EXTRA_TEXT));

        // nobody came yet
        tap(view(sheet, "invite"));
        // When there are no invites the sheet shows a toast and stays open.
        await("no records", () -> "暂无数据".equals(Pages.toast()));
        assertTrue(sheet.isShowing());

        // One friend with three second-level invites and one friend with none; the records dialog
        // shows 3 for the count and 2 for the total.
        OverlayEndpoints.invites(server).add(player[1], "好友甲").twiceInvites = 3;
        OverlayEndpoints.invites(server).add(player[1], "好友乙");
        tap(view(sheet, "invite"));
        await("the records", () -> latestDialog() instanceof InviteDialog && latestDialog().isShowing());
        // Opening the records dismisses the share sheet.
        assertFalse(sheet.isShowing());
        InviteDialog records = (InviteDialog) latestDialog();
        assertEquals("二次邀请数(3)", ((TextView) view(records, "count")).getText().toString());
        assertEquals("已加入游戏(2)", ((TextView) view(records, "countTotal")).getText().toString());
        ListView list = view(records, "list");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("好友甲", text(row(list, 0), "ch_list_username"));
        // The row's ch_list_delete field holds that friend's second-level count, here 3.
        assertEquals("3", text(row(list, 0), "ch_list_delete"));
    }

    @Test
    public void withdrawShareAndShareToEarnSheetsFromThePage() throws Exception {
        windowPage();
        // share takes a JSON object: title and des fill the sheet, and copy_content goes both to
        // the clipboard and into the share intent.
        Pages.js(page, "share", new JSONObject().put("title", "提现成功").put("des", "邀请好友一起领")
                .put("copy_content", "我在玩示例游戏"), null);
        await("the withdraw sheet", () -> latestDialog() instanceof H5ShareDialog);
        H5ShareDialog withdraw = (H5ShareDialog) latestDialog();
        assertEquals("提现成功", ((TextView) view(withdraw, "ch_dialog_h5_share_title")).getText().toString());
        assertEquals("邀请好友一起领", ((TextView) view(withdraw, "ch_dialog_h5_share_des")).getText().toString());
        assertEquals("我在玩示例游戏", clipboard());
        install("com.tencent.mobileqq");
        tap(view(withdraw, "layout_qq"));
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", share.getComponent().getClassName());
        assertEquals("我在玩示例游戏", share.getStringExtra(Intent.EXTRA_TEXT));
        // Closes this sheet so that the next latestDialog() returns the sheet opened next.
        view(withdraw, "viewBack").performClick();

        // Online times of 45 and 10 minutes against the page's 30-minute rule: the first row reads
        // as valid and the second as too short.
        OverlayEndpoints.invites(server).add(player[1], "好友甲").onlineMinutes = 45;
        OverlayEndpoints.invites(server).add(player[1], "好友乙").onlineMinutes = 10;
        // invite_count and online_time are passed as strings and show up in the sheet's
        // description and in the records' header.
        Pages.js(page, "shareByWZ", new JSONObject().put("invite_count", "3").put("online_time", "30")
                .put("copy_content", "一起赚红包"), null);
        await("the share-to-earn sheet", () -> latestDialog() instanceof ShareMakeMoneyDialog);
        ShareMakeMoneyDialog earn = (ShareMakeMoneyDialog) latestDialog();
        assertEquals("成功邀请3名有效注册新用户,并满足在线时长要求,即可领取红包奖励",
                ((TextView) view(earn, "ch_dialog_h5_share_des")).getText().toString());
        assertEquals("一起赚红包", clipboard());
        tap(view(earn, "invite"));
        await("the records", () -> latestDialog() instanceof WZInviteDialog && latestDialog().isShowing());
        WZInviteDialog records = (WZInviteDialog) latestDialog();
        assertEquals("邀请用户在线时长超过30分钟,才能记录为有效", ((TextView) view(records, "count")).getText().toString());
        ListView list = view(records, "list");
        assertEquals("有效", text(row(list, 0), "ch_list_delete"));
        assertEquals("好友乙", text(row(list, 1), "ch_list_username"));
        assertEquals("在线时长不足", text(row(list, 1), "ch_list_delete"));
    }

    @Test
    public void theWithdrawSheetOpensWhenThePageAsksThroughItsJsInterface() throws Exception {
        windowPage();
        // The object the page registered under the name "JSInterface", the same one the page's
        // scripts call.
        JSInterface bridge = (JSInterface) shadowOf(page).getJavascriptInterface("JSInterface");
        // the page's calls come on the web view's bridge thread
        Thread bridgeThread = new Thread(() -> bridge.share(
                "{\"title\":\"提现成功\",\"des\":\"邀请好友一起领\",\"copy_content\":\"我在玩示例游戏\"}"));
        bridgeThread.start();
        // join only waits for the bridge call to return; the dialog shows later on the main
        // looper, hence the await.
        bridgeThread.join();
        await("the share sheet", () -> latestDialog() instanceof H5ShareDialog && latestDialog().isShowing());
        assertEquals("提现成功", ((TextView) view(latestDialog(), "ch_dialog_h5_share_title")).getText().toString());
    }
}
