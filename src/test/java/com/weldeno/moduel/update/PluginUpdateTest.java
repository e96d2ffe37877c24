/*
 * Checks the SDK's plug-in update against the test server. Each test sets the plug-in version the
 * server announces, relative to the running plug-in's version, and then starts the SDK. It then
 * checks the download, the stat codes logged under the "HostConfig" tag, and the file under the
 * app's files directory. A newer forced build must download, verify and offer the restart dialog.
 * A file whose versionCode differs from the announced one must be removed without that dialog. An
 * announced version equal to the current one must start no download. The @After hook destroys the
 * SDK life cycle so each test starts it afresh.
 */
package com.weldeno.moduel.update;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.external.RepluginHelper;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.ApkUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginUpdateTest extends SdkTestBase {

    /**
     * One above the version the running plug-in reports, so announcing NEXT offers a newer build
     * and NEXT - 1 offers the current one.
     */
    private static final int NEXT = RepluginHelper.getPluginVersion() + 1;

    @After
    public void exitSdk() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private File pluginFile() {
        // Where the downloaded plug-in is expected to land; the tests check its existence and its
        // versionCode.
        return new File(app.getFilesDir(), "update/weldeno.apk");
    }

    /** The stat codes the plug-in reported to the host, in order. */
    private static List<String> stats() {
        List<String> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HostConfig")) {
            // Keeps only the digits of each message, so text around a code drops out; two numbers
            // in one message would come out run together.
            codes.add(item.msg.replaceAll("\\D", ""));
        }
        return codes;
    }

    @Test
    public void pluginUpdate() {
        server.settings.put("plugin_version", NEXT);
        server.settings.put("plugin_force_update", 1);
        initSdk();

        // The restart dialog appears only at the end of the chain: download, check, install.
        await("restart dialog", () -> latestDialog() instanceof PluginRestartDialog && latestDialog().isShowing());
        // The SDK sends its current version, NEXT - 1, as "v" on its first update call.
        assertEquals(String.valueOf(NEXT - 1), server.calls("sdk/update").get(0).get("v"));
        // The progress dialog has closed by now, but its text and bar stay at 100%.
        PluginDownLoadDialog progress = GameUpdateTest.shown(PluginDownLoadDialog.class);
        assertFalse(progress.isShowing());
        assertEquals("100%", ((TextView) view(progress, "ch_dialog_download_tv_process")).getText().toString());
        assertEquals(100, ((ProgressBar) view(progress, "ch_dialog_download_sb_process")).getProgress());
        assertEquals(NEXT, ApkUtil.getVersionCode(app, pluginFile().getPath()));
        assertTrue(DataStorage.isPluginDownloaded(app));
        // The refused-file test below sees the same run without 3001, so 3001 marks the accepted
        // install.
        assertEquals("[2001, 2002, 3001]", stats().toString());

        // the restart button ends the game
        GameUpdateTest.expectProcessEnd(() -> view(latestDialog(), "ch_dialog_auth_ok").performClick());
    }

    @Test
    public void aFileOfAnotherVersionIsNotInstalled() {
        // the server links a build other than the one it announces: same size, other versionCode
        server.settings.put("plugin_version", NEXT);
        // The served file carries versionCode NEXT + 1 while NEXT is announced.
        server.settings.put("plugin_file_version", NEXT + 1);
        initSdk();

        await("download end", () -> stats().contains("2002"));
        await("the file refused", () -> !pluginFile().exists());
        // Gives a late stat or restart dialog time to appear before their absence is asserted.
        settle(200);
        assertEquals("[2001, 2002]", stats().toString());
        assertFalse(latestDialog() instanceof PluginRestartDialog);
    }

    @Test
    public void noNewerPluginNoDownload() {
        server.settings.put("plugin_version", NEXT - 1);
        initSdk();
        // Exactly one update call is expected; the settle that follows leaves room for a download
        // that must not start.
        await("sdk/update", () -> server.calls("sdk/update").size() == 1);
        settle(200);
        assertTrue(stats().isEmpty());
        assertFalse(pluginFile().exists());
    }
}
