/*
 * Tests the game update check that WeldeNo.init runs. Server settings announce a build version,
 * whether it is forced, and its notes, and the recorder callback appends one string per call to
 * heard. Tests compare heard's string form to see which callbacks the game got and in what order.
 * The flow moves through UpdateGameDialog, DownLoadDialog and CHAlertDialog tips, and the tests
 * check the downloaded apk's version, the install intents, and System.exit on a forced update,
 * which expectProcessEnd turns into an exception. SdkLifeCycle.onDestroy runs after each test so
 * the next one starts fresh.
 */
package com.weldeno.moduel.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.api.InitCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class GameUpdateTest extends SdkTestBase {

    /**
     * A CopyOnWriteArrayList, so callbacks can add from another thread while await polls it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @After
    public void exitSdk() {
        // the program's own clean-up at exit; the managers start fresh in the next test
        SdkLifeCycle.getInstance().onDestroy();
    }

    /**
     * Each callback adds a single line, so a close after init reads as "[initFinished true,
     * updateDialogClosed]".
     */
    private final InitCallBack recorder = new InitCallBack() {
        @Override
        public void initFinished(boolean needUpdate) {
            heard.add("initFinished " + needUpdate);
        }

        @Override
        public void updateDialogClosed() {
            heard.add("updateDialogClosed");
        }

        @Override
        public void exit() {
            heard.add("exit");
        }
    };

    /** The game's init with a callback that records what the game hears; waits for initFinished. */
    private GameActivity initAsGame(boolean finishGameFirst) {
        grantPermissions();
        com.weldeno.utils.SpUtil.putInt(app, "reg_protocol_version", 1000);
        GameActivity game = startGame();
        WeldeNo.init(game, recorder);
        // Finishing the game right after init leaves no live activity when the update check
        // returns.
        if (finishGameFirst) {
            game.finish();
        }
        // Waits only for the first callback; later ones are awaited by the tests that expect them.
        await("initFinished", () -> !heard.isEmpty());
        return game;
    }

    private void newGameBuild(int version, int force) {
        // The announced version is compared with the installed build: 2 or 3 triggers an update
        // here, and 1 does not.
        server.settings.put("version_code", version);
        server.settings.put("force_update", force);
        // HTML notes; the dialog shows them as plain text, tags dropped.
        server.settings.put("version_state", "<p>修复了<b>登录</b>问题</p>");
    }

    private UpdateGameDialog updateDialog() {
        await("update dialog", () -> latestDialog() instanceof UpdateGameDialog && latestDialog().isShowing());
        return (UpdateGameDialog) latestDialog();
    }

    static <T extends Dialog> T shown(Class<T> type) {
        // getShownDialogs also lists dialogs already dismissed, so a closed DownLoadDialog can
        // still be inspected.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return type.cast(dialog);
            }
        }
        // Throws instead of returning null, so a test fails right at the lookup.
        throw new AssertionError(type.getSimpleName() + " was never shown");
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** Runs what must end the process; System.exit is turned into an exception here. */
    static void expectProcessEnd(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes except exit, which throws, so System.exit surfaces as a
        // SecurityException on the calling thread.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws AssertionError, which the catch below does not take, so a missing exit
            // still fails the test.
            fail("the process was not ended");
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            // Restored in finally so later tests run under the previous security manager, even
            // when fail throws.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void gameUpdate() {
        newGameBuild(2, 0);
        GameActivity game = initAsGame(false);
        assertEquals("[initFinished true]", heard.toString());

        UpdateGameDialog dialog = updateDialog();
        assertEquals("修复了登录问题", text(dialog, "ch_dialog_update_content").trim());
        assertEquals("稍后更新", text(dialog, "ch_dialog_update_cancel"));
        view(dialog, "ch_dialog_update_btn").performClick();

        await("install tip", () -> latestDialog() instanceof CHAlertDialog && latestDialog().isShowing());
        // By the time the install tip shows, the download dialog is closed, so it is found among
        // the shown dialogs.
        DownLoadDialog download = shown(DownLoadDialog.class);
        assertFalse(download.isShowing());
        assertEquals("100%", text(download, "ch_dialog_download_tv_process"));
        assertEquals(100, ((ProgressBar) view(download, "ch_dialog_download_sb_process")).getProgress());
        String apk = FileUtil.getUpdateApkPath(app);
        // ApkUtil reads the version packed in the downloaded file; 2 matches the announced build.
        assertEquals(2f, ApkUtil.getSourceInfoVersion(apk), 0f);

        // install: the game may not install apps yet, so the SDK sends the player to the setting first
        view(latestDialog(), "ch_dialog_alert_ok").performClick();
        await("install permission tip", () -> latestDialog() instanceof CHAlertDialog && latestDialog().isShowing());
        view(latestDialog(), "ch_dialog_alert_ok").performClick();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Returning RESULT_OK from the settings screen makes the SDK go on to start the installer.
        shadowOf(game).receiveResult(settings, Activity.RESULT_OK, null);

        Intent installer = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The apk is handed to the installer through the app's file provider as a content URI.
        assertEquals("content", installer.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", installer.getData().getAuthority());
        // Installing adds no callback: the game has still heard only initFinished.
        assertEquals("[initFinished true]", heard.toString());
    }

    @Test
    public void laterTellsTheGameTheDialogClosed() {
        newGameBuild(2, 0);
        initAsGame(false);
        UpdateGameDialog dialog = updateDialog();
        view(dialog, "ch_dialog_update_cancel").performClick();

        assertFalse(dialog.isShowing());
        assertEquals("[initFinished true, updateDialogClosed]", heard.toString());
        // Choosing later downloads nothing.
        assertFalse(new File(FileUtil.getUpdateApkPath(app)).exists());
    }

    @Test
    public void forcedUpdateOffersOnlyExitAndTheGameHearsIt() {
        newGameBuild(2, 1);
        initAsGame(false);
        UpdateGameDialog dialog = updateDialog();
        assertEquals("退出游戏", text(dialog, "ch_dialog_update_cancel"));

        // The click runs inside expectProcessEnd, and exit is heard before the process ends.
        expectProcessEnd(() -> view(dialog, "ch_dialog_update_cancel").performClick());
        assertEquals("[initFinished true, exit]", heard.toString());
    }

    @Test
    public void withoutAGameActivityTheGameHearsTheDialogClosed() {
        newGameBuild(2, 0);
        initAsGame(true);
        // With the game finished the dialog cannot show, so the game hears it closed instead.
        await("updateDialogClosed", () -> heard.size() == 2);
        assertEquals("[initFinished true, updateDialogClosed]", heard.toString());
        assertFalse(latestDialog() instanceof UpdateGameDialog);
    }

    @Test
    public void noUpdateWhenTheServerHasNoNewerBuild() {
        // Version 1 is not newer, so no update happens even though force is set.
        newGameBuild(1, 1);
        initAsGame(false);
        settle(300);
        assertEquals("[initFinished false]", heard.toString());
        assertNull(latestDialog());
    }

    @Test
    public void aDownloadedBuildIsKeptOnlyWhenItIsTheAnnouncedVersion() throws Exception {
        newGameBuild(3, 0);
        GameActivity game = initAsGame(false);
        // The same path the download writes to, so a file placed here counts as an earlier
        // download.
        File apk = new File(GameUpdateManager.getInstance().getUpdateFilePath());

        // a complete download of this version: straight to the install tip, nothing downloaded again
        writeGameApk(apk, 3);
        long size = apk.length();
        view(updateDialog(), "ch_dialog_update_btn").performClick();
        assertTrue(latestDialog() instanceof CHAlertDialog);
        // Cancel on the install tip hands back to the game as updateDialogClosed.
        view(latestDialog(), "ch_dialog_alert_cancel").performClick();
        assertEquals("[initFinished true, updateDialogClosed]", heard.toString());
        // An unchanged size means the file was not downloaded again.
        assertEquals(size, apk.length());

        // an older build left on disk is thrown away and the new one downloaded
        heard.clear();
        writeGameApk(apk, 2);
        // Init runs again on the same game, without restarting it, to see the stale build
        // replaced.
        WeldeNo.init(game, recorder);
        view(updateDialog(), "ch_dialog_update_btn").performClick();
        // Waits until the file on disk reads as version 3, i.e. the new download has replaced it.
        await("download of the new build", () -> ApkUtil.getSourceInfoVersion(apk.getPath()) == 3f);
    }

    @Test
    public void aFailedDownloadOffersRetryAndCancelHandsBackToTheGame() throws Exception {
        newGameBuild(2, 0);
        // The socket takes a free port and closes at the end of the try block, so the download URL
        // points at a port nothing listens on and the download fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            server.settings.put("apk_url", "http://127.0.0.1:" + socket.getLocalPort() + "/files/game.apk");
        }
        initAsGame(false);
        view(updateDialog(), "ch_dialog_update_btn").performClick();
        DownLoadDialog download = shown(DownLoadDialog.class);
        await("failed state", () -> "下载失败".equals(text(download, "ch_dialog_download_msg")));
        assertTrue(view(download, "ch_dialog_btn_layout").isShown());

        // Closing the failed download asks for confirmation, and its ok hands control back to the
        // game.
        view(download, "ch_dialog_download_close").performClick();
        CHAlertDialog confirm = (CHAlertDialog) latestDialog();
        view(confirm, "ch_dialog_alert_ok").performClick();
        assertFalse(download.isShowing());
        assertEquals("[initFinished true, updateDialogClosed]", heard.toString());
    }

    /**
     * Writes a zip with only the SourceInfo.xml entry that ApkUtil reads; version 3 gives
     * "<SourceInfo><version>3</version></SourceInfo>".
     */
    private static void writeGameApk(File apk, int version) throws Exception {
        // The update directory may not exist before the first download, so it is created first.
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/IxdeVelSDK/SourceInfo.xml"));
            zip.write(("<SourceInfo><version>" + version + "</version></SourceInfo>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }
}
