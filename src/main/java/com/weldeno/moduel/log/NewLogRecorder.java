/*
 * Appends text entries to per-category log files, either under external storage or under the app's
 * private files directory, and writes a one-time snapshot of app and device identifiers. The
 * public d and e methods pick a category and hand the message to writeLog. writeLog resolves a
 * directory through getLogsDirByType, getLogsDir and getRootDir, builds a file name from the
 * category, the current hour and the tag, and appends the formatted line. writeDeviceInfo builds
 * its data map once per instance and skips writing when the stat directory already holds files.
 */
package com.weldeno.moduel.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.weldeno.moduel.log.consts.LogCatagory;
import com.weldeno.moduel.log.consts.LogLocation;
import com.weldeno.utils.HostDeviceUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NewLogRecorder {

    private Context mCtx = null;
    /**
     * Device and app fields are gathered the first time writeDeviceInfo gets past its checks, then
     * reused by later calls on this instance.
     */
    private Map<String, String> mDeviceData = null;
    /**
     * Becomes part of every log file name except the unknown-category one, and is the logcat tag
     * for storage errors.
     */
    private String mTag;

    public NewLogRecorder(Context context, String tag) {
        this.mCtx = context;
        mTag = tag;
    }

    /**
     * Empty or null messages are dropped. Open or write failures are only reported as a logcat
     * warning and never reach the caller. When no directory can be resolved, nothing is written or
     * timed.
     */
    public void writeLog(String msg, LogCatagory logType) {
        if (TextUtils.isEmpty(msg))
            return;

        long startTime = System.nanoTime(); // 记录开始时间

        String path = getLogsDirByType(logType);

        if (path != null) {
            File file = new File(path);

            if (!file.exists()) {
                // mkdirs also creates missing parents; its result is not checked, so a failure
                // shows up as the file open below failing.
                file.mkdirs();
            }

            String fileName = getLogFileName(logType);
            RandomAccessFile logFile = null;

            try {
                logFile = new RandomAccessFile(path + File.separator + fileName, "rw");
                // Seeking to the current length turns each write into an append, so earlier
                // entries are kept.
                logFile.seek(logFile.length());
                logFile.write(getLogText(msg, logType).getBytes());
            } catch (Exception e) {
                Log.w("CH_SDK_HOST", "writeLog 失败");
            } finally {
                // Closing in finally releases the file handle even when the write throws; a
                // failure to close is ignored.
                if (logFile != null) {
                    try {
                        logFile.close();
                    } catch (Exception e) {

                    }
                }
            }

            long endTime = System.nanoTime(); // 记录结束时间
            long consumingTime = endTime - startTime;
            long elapsedMillis = TimeUnit.NANOSECONDS.toMillis(consumingTime);

            // The write runs synchronously on the caller's thread, so slow appends are flagged: 45
            // ms logs a warning, while exactly 30 ms does not.
            if (elapsedMillis > 30) {
                Log.w("CH_SDK_HOST", "警告, writeLog耗时:" + elapsedMillis + "毫秒");
            }

        }
    }

    /**
     * 读取某个日志类型的目录
     * 
     * @param logType 日志类型
     * @return 日志目录
     */
    private String getLogsDirByType(LogCatagory logType) {
        // STAT always uses INTERNAL. Other categories also fall back to INTERNAL when external
        // storage is not mounted or its root cannot be written.
        LogLocation storage = LogLocation.SDCARD;
        // 设备信息(含设备标识)只写入应用私有目录
        if (logType == LogCatagory.STAT || !Utils.isSDCardMouted() || !Environment.getExternalStorageDirectory().canWrite()) {
            storage = LogLocation.INTERNAL;
        }

        return getLogsDir(logType, storage);
    }

    /**
     * 获取日志目录
     * 
     * @param logType 日志级别
     * @return 日志目录
     */
    @SuppressLint("DefaultLocale")
    private String getLogsDir(LogCatagory logType, LogLocation storage) {
        // A null root, such as an unwritable SD card, comes back as a null directory, which makes
        // writeLog skip the message.
        String dir = getRootDir(mCtx, storage);
        String gameId = mCtx.getPackageName();

        if (dir != null) {
            // ERROR and STAT on internal storage sit directly under the files directory, e.g.
            // <filesDir>/errlog. Every other case nests under .weldeno/<package>/logs, e.g.
            // <sdcard>/.weldeno/<package>/logs/debuglog, and INFO shares DEBUG's folder.
            switch (logType) {
                case INFO:
                case DEBUG:
                    dir = String.format("%s/.weldeno/%s/logs/debuglog", dir,
                            gameId);
                    break;

                case WARN:
                    dir = String.format("%s/.weldeno/%s/logs/warnlog", dir,
                            gameId);
                    break;

                case ERROR:
                    if (storage == LogLocation.SDCARD) {
                        dir = String.format("%s/.weldeno/%s/logs/errlog", dir,
                                gameId);
                    } else {
                        dir = String.format("%s/errlog", dir);
                    }
                    break;

                case STAT:
                    if (storage == LogLocation.SDCARD) {
                        dir = String.format("%s/.weldeno/%s/logs/statlog", dir,
                                gameId);
                    } else {
                        dir = String.format("%s/statlog", dir);
                    }
                    break;

                case ANAL:
                    dir = String.format("%s/.weldeno/%s/logs/analog", dir,
                            gameId);
                    break;

                default:
                    dir = null;
                    break;
            }
        }

        return dir;
    }

    /**
     * 获取日志文件名
     * 
     * @param logType 日志类型
     * @return 文件名
     */
    private String getLogFileName(LogCatagory logType) {
        // The pattern ends at the hour field, so entries of one category and tag written within
        // the same hour share a file, e.g. debug_<yyyyMMddkk>.<tag>.txt.
        String levelDateString = Utils.getCurrentDateTimeString("yyyyMMddkk");

        switch (logType) {
            case INFO:
            case DEBUG:
                return String.format("%s_%s.%s.%s", "debug", levelDateString,
                        mTag, "txt");

            case WARN:
                return String.format("%s_%s.%s.%s", "warn", levelDateString,
                        mTag, "txt");

            case ERROR:
                return String.format("%s_%s.%s.%s", "error", levelDateString,
                        mTag, "txt");
            case STAT:
                return String.format("%s_%s.%s.%s", "stat", levelDateString,
                        mTag, "txt");

            case ANAL:
                return String.format("%s_%s.%s.%s", "anal", levelDateString,
                        mTag, "txt");

            default:
                // This fallback name carries no tag, so recorders with different tags would share
                // it.
                return String.format("%s_%s.%s", "unknown", levelDateString,
                        "txt");
        }
    }

    /**
     * 获取日志信息
     * 
     * @param msg 信息
     * @param logType 日志类型
     * @return 日志信息
     */
    private String getLogText(String msg, LogCatagory logType) {
        StringBuffer sb = new StringBuffer();

        // 统计日志不写入日志时间
        if (logType != LogCatagory.ANAL) {
            // A backtick joins the millisecond timestamp to the message, giving e.g.
            // <timestamp>`message.
            sb.append(Utils.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff") + LOG_MSG_BEGIN_SEPERATOR);
        }

        // Entries are separated by CRLF. That is why e(msg, e) and createContent flatten line
        // breaks first, keeping one entry per line; d(String) and e(String) pass text through as
        // is.
        sb.append(msg + END_OF_LINE);
        return sb.toString();
    }

    private String getRootDir(Context ctx, LogLocation storage) {
        // Returns null instead of throwing when the context is missing or the external root cannot
        // be written, and callers then skip the write.
        switch (storage) {
            case INTERNAL: {
                if (ctx != null) {
                    return ctx.getFilesDir().getPath();
                } else {
                    return null;
                }
            }

            case SDCARD: {
                File sdcard = Environment.getExternalStorageDirectory();

                if (sdcard != null && sdcard.canWrite()) {
                    return sdcard.getAbsolutePath();
                } else {
                    Log.e(mTag, "sdcard can not write!!!");
                    return null;
                }
            }

            default:
                return null;
        }
    }

    /**
     * 使用日志功能记录细粒度的调试信息
     * 
     * @param className 类名
     * @param methodName 方法名
     * @param msg 日志内容
     */
    public void d(String className, String methodName, String msg) {
        String content = createContent(className, methodName, msg);
        // msg must not be null, because createContent calls replace on it.
        this.writeLog(content, LogCatagory.DEBUG);
    }

    /**
     * 使用日志功能记录一般的调试日志
     * 
     * @param msg 日志内容
     */
    public void d(String msg) {
        this.writeLog(msg, LogCatagory.DEBUG);
    }

    /**
     * 使用日志功能记录一般的错误日志
     * 
     * @param msg 日志内容
     */
    public void e(String msg) {
        this.writeLog(msg, LogCatagory.ERROR);
    }

    /**
     * 使用日志功能记录一般的错误日志
     * 
     * @param e 异常
     * @param msg 日志内容
     */
    public void e(String msg, Exception e) {
        // The stack trace goes to standard error and is also joined into the file entry below.
        if (e != null) {
            e.printStackTrace();
        }

        // Exception text usually spans several lines. Turning \n into <br> and dropping \r keeps
        // the whole error inside one CRLF-terminated entry.
        String content = Utils.logFormatter(new String[] { Utils.join(msg, e).replace("\n", "<br>").replace("\r", "") });
        this.writeLog(content, LogCatagory.ERROR);
    }

    /**
     * 写入设备信息到日志
     */
    public void writeDeviceInfo() {
        String path = getLogsDirByType(LogCatagory.STAT);

        // A null path here means the storage root could not be resolved.
        if (TextUtils.isEmpty(path)) {
            Log.e(mTag, "sdcard cannot write!!!!!!");
            return;
        } else {
            File state = new File(path);
            // 已有统计日志时不再写入
            if (state.exists() && (state.list() != null) && (state.list().length > 0)) {
                return;
            }
        }

        // Built once per instance; later calls do not re-read these values, including the
        // identifiers from HostDeviceUtil.
        if (mDeviceData == null) {
            mDeviceData = new HashMap<String, String>();
            mDeviceData.put("appName", getAppName(mCtx));
            mDeviceData.put("pkg", mCtx.getPackageName());
            mDeviceData.put("os", "API Level " + Build.VERSION.SDK_INT);
            mDeviceData.put("device", Build.MANUFACTURER + " " + Build.MODEL
                    + "-" + Build.VERSION.RELEASE);
            mDeviceData.put("imei", HostDeviceUtil.getIMEI(mCtx));
            mDeviceData.put("androidId", HostDeviceUtil.getAndroidID(mCtx));
            mDeviceData.put("installId", HostDeviceUtil.getInstallID(mCtx));
            mDeviceData.put("target23", String.valueOf(HostDeviceUtil.isBuildVersion23()));
        }

        // A Map array fills logFormatter's Object varargs with the single map itself instead of a
        // nested array.
        String content = Utils.logFormatter(new Map[] { mDeviceData });
        this.writeLog(content, LogCatagory.STAT);
    }

    private final String createContent(String className, String methodName, String msg) {
        // className and methodName pass through untouched; only msg has its line breaks flattened.
        String content = Utils.logFormatter(new String[] { className, methodName, msg.replace("\n", "<br>").replace("\r", "") });
        return content;
    }

    /**
     * Separates the timestamp from the message; ANAL entries have no timestamp and so no
     * separator.
     */
    private final static String LOG_MSG_BEGIN_SEPERATOR = "`";

    private final static String END_OF_LINE = "\r\n";

    /**
     * 此方法用于获取App名称
     * 
     * @param context
     * @return
     */
    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), 0);
            String applicationName = (String) packageManager
                    .getApplicationLabel(applicationInfo);
            return applicationName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this app, the package name is used as the app
            // name.
            return context.getPackageName();
        }
    }

}
