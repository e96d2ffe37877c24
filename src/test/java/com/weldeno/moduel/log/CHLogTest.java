/*
 * Checks where and in what form CHLog writes. Debug and error lines go to one file per kind under
 * .weldeno/<package>/logs on external storage, named with a prefix, ten digits and the tag. Device
 * info goes to statlog in the app's files directory, even with the sdcard mounted. Each test marks
 * external storage as mounted through ShadowEnvironment before building the CHLog.
 */
package com.weldeno.moduel.log;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** CHLog: the debug and error log files it writes on the sdcard, and the device info it keeps in the app's own files. */
@RunWith(RobolectricTestRunner.class)
public class CHLogTest {

    /**
     * Requires exactly one file in the directory and returns its name, a newline and its UTF-8
     * content, so one pattern can check both.
     */
    private static String only(File dir) throws Exception {
        File[] files = dir.listFiles();
        assertNotNull(dir + " missing", files);
        assertEquals(1, files.length);
        return files[0].getName() + "\n" + new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesTheDebugAndErrorLogFilesOnTheSdcard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CHLog log = new CHLog(context, "push");
        // The debug line must be a millisecond timestamp, a backquote and the arguments joined by
        // spaces, with null printed as null, ending in CRLF.
        log.ds("进入游戏", 3, null);
        log.es(new IllegalStateException("boom"), "支付失败");

        File logs = new File(Environment.getExternalStorageDirectory(), ".weldeno/" + context.getPackageName() + "/logs");
        String debug = only(new File(logs, "debuglog"));
        assertTrue(debug, debug.matches("debug_\\d{10}\\.push\\.txt\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}`进入游戏 3 null\r\n"));
        String error = only(new File(logs, "errlog"));
        assertTrue(error, error.startsWith("error_"));
        // Line breaks become <br>, so the message, exception and stack trace form one CRLF-ended
        // line.
        assertTrue(error, error.contains("`支付失败<br>java.lang.IllegalStateException: boom<br>"));
        assertTrue(error, error.endsWith("\r\n") && error.split("\r\n").length == 1);
    }

    @Test
    public void keepsTheDeviceInfoInTheAppsOwnFilesWithTheSdcardMounted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new CHLog(context, "push").device();

        String stat = only(new File(context.getFilesDir(), "statlog"));
        assertTrue(stat, stat.startsWith("stat_") && stat.contains("androidId"));
        File logs = new File(Environment.getExternalStorageDirectory(), ".weldeno/" + context.getPackageName() + "/logs");
        // The device info must not be written to the sdcard's logs folder.
        assertFalse(new File(logs, "statlog").exists());
    }
}
