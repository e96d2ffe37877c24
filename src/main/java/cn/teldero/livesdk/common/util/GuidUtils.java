/*
 * Keeps a string in a hidden file on shared external storage and reads it back. writeGuid writes
 * the token into that file, creating the directory if needed. loadGUID returns the first line of
 * the same file. Each method checks the external-storage write permission and that storage is
 * mounted, logging and giving up when either check fails.
 */
package cn.teldero.livesdk.common.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GuidUtils {

    private static final String YZL_LIVE_GUID_STORAGE = ".yz_live_guid";

    public static void writeGuid(Application app, String token) {
        // A null or empty token is never written, so any existing file keeps its earlier content.
        if (TextUtils.isEmpty(token)) return;

        if (ContextUtils.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logger.e("WRITE_EXTERNAL_STORAGE_PERMISSION_UN_GRANTED ");
            return;
        }

        Logger.d("Write live guid to local");
        String state = Environment.getExternalStorageState();

        if (TextUtils.equals("mounted", state)) {
            File sdDir = new File(Environment.getExternalStorageDirectory(), "TeldeRo/Live");
            boolean dirExists = sdDir.exists();
            if (!dirExists) {
                // mkdirs also creates missing parent directories. If it returns false, nothing is
                // written and only the outer branch had logged anything.
                dirExists = sdDir.mkdirs();
            }

            if (dirExists) {
                File drug = new File(sdDir, YZL_LIVE_GUID_STORAGE);
                FileOutputStream fos = null;

                try {

                    // Opening without the append flag truncates the file, so each call replaces
                    // the previous token. getBytes uses the platform default charset.
                    fos = new FileOutputStream(drug);
                    fos.write(token.getBytes());

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e);
                } finally {

                    // This runs after both a successful and a failed write, so the stream is
                    // closed either way.
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }

        } else
            Logger.e(String.format("External Storage NOT AVAILABLE[ state :: %s]", state));

    }

    /**
     * @return your local GUID
     * 1.fetch drug from your local phone
     * 2.return it
     */
    public static String loadGUID(Context context) {
        if (ContextUtils.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            Logger.e("WRITE_EXTERNAL_STORAGE_PERMISSION_UN_GRANTED ");
        else {

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdDir = new File(Environment.getExternalStorageDirectory(), "TeldeRo/Live");
                if (sdDir.exists()) {
                    BufferedReader br = null;

                    try {
                        File drug = new File(sdDir, YZL_LIVE_GUID_STORAGE);
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(drug)));
                        // Only the first line comes back. readLine returns null when the file is
                        // empty.
                        return br.readLine();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage(), e);
                    } finally {
                        if (null != br)
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                }
            } else Logger.e(String.format("SDCARD NOT AVAILABLE[ state :: %s]", Environment.getExternalStorageState()));
        }

        // Reached when permission is missing, storage is unmounted, the directory is absent, or
        // opening or reading threw.
        return "";
    }
}
