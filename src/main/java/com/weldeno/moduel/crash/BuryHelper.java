/*
 * Collects diagnostic text for crash reports in one shared object. Load errors and SDK events pile
 * up as bit flags through OR, and getLoadMsg writes out whichever are non-zero as a key:value&
 * string. Apart from that, static builders hold timestamped state lines. setNormalRegState adds to
 * the current segment, onSwitchFinish closes that segment, and getNormalRegMsg joins the first,
 * last and current segments. getStackTrace returns the calling path without platform frames, plus
 * a timestamp.
 */
package com.weldeno.moduel.crash;

import android.text.TextUtils;

import com.weldeno.utils.DeviceUtil;

public class BuryHelper {

    private static final String TAG = "BuryHelper";
    private static volatile BuryHelper instance;

    /**
     * Bit sets that only gain bits through the setters until they are reset.
     */
    private int loadError;
    private int sdkEvent;

    //各个区间的切换路径
    private static StringBuilder firstStringBuilder;
    private static StringBuilder lastStringBuilder;
    /**
     * Lines of the segment still being recorded; setNormalRegState creates it lazily on its first
     * call.
     */
    private static StringBuilder currentStringBuilder;

    /**
     * The null check sits outside the lock and is repeated inside it, so only one instance is
     * created.
     */
    public static BuryHelper getInstance() {
        if (instance == null) {
            synchronized (BuryHelper.class) {
                if (instance == null) {
                    instance = new BuryHelper();
                }
            }
        }
        return instance;
    }

    public void setLoadError(int loadError) {
        //按位或累加
        this.loadError |= loadError;
    }

    public void setSdkEvent(int sdkEvent) {
        this.sdkEvent |= sdkEvent;
    }

    /**
     * Example: setSdkEvent(1) then setSdkEvent(8) leaves 9, so with no load error the result is
     * "sdkEvent:9&". When both values are zero the result is an empty string.
     */
    public String getLoadMsg() {
        StringBuilder sb = new StringBuilder();
        if (loadError != 0) {
            sb.append("loadError:").append(loadError).append("&");
        }
        if (sdkEvent != 0) {
            sb.append("sdkEvent:").append(sdkEvent).append("&");
        }
        return sb.toString();
    }

    /**
     * Only loadError is reset here; sdkEvent keeps its bits.
     */
    public void clear() {
        loadError = 0;
    }

    /**
     * 记录调用路径
     */
    public static String getStackTrace() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null) {
            return null;
        }
        for(StackTraceElement element: stackTrace) {
            String className = element.getClassName();
            // Frames from runtime and platform packages are skipped, so only app frames remain.
            // The line number is appended straight after the method name, as in Foo.bar42.
            if (TextUtils.isEmpty(className) || className.startsWith("dalvik") || className.startsWith("java") || className.startsWith("android") || className.startsWith("com.android")) {
                continue;
            }
            sb.append("\n");
            sb.append(element.getClassName());
            sb.append(".");
            sb.append(element.getMethodName());
            sb.append(element.getLineNumber());
        }
        sb.append("\n");
        sb.append("traceTime:");
        sb.append(DeviceUtil.formatTime(System.currentTimeMillis()));
        return sb.toString();
    }

    public static void setNormalRegState(String msg) {
        if (currentStringBuilder == null) {
            currentStringBuilder = new StringBuilder();
        } else {
            currentStringBuilder.append("\n");
        }
        // Each entry is msg:formatted time, with entries separated by newlines.
        currentStringBuilder.append(msg).append(":").append(DeviceUtil.formatTime(System.currentTimeMillis()));
    }

    public static String getNormalRegMsg() {
        String msg = "";
        if (firstStringBuilder != null && firstStringBuilder.length() > 0) {
            msg = msg + "\n" + firstStringBuilder.toString();
        }

        if (lastStringBuilder != null && lastStringBuilder.length() > 0) {
            msg = msg + "\n" + lastStringBuilder.toString();
        }

        if (currentStringBuilder != null && currentStringBuilder.length() > 0) {
            msg = msg + "\n" + currentStringBuilder.toString();
        }
        return msg;
    }

    /**
     * Example with finished segments A, B and C: after A, last is A; after B, first becomes A and
     * last B; after C, first stays A and last becomes C, so B is dropped. The next
     * setNormalRegState then starts a new current segment.
     */
    public static void onSwitchFinish() {
        if (lastStringBuilder != null) {
            if (firstStringBuilder == null) {
                firstStringBuilder = lastStringBuilder;
            }
            lastStringBuilder = null;
        }
        lastStringBuilder = currentStringBuilder;
        currentStringBuilder = null;
    }

    public static void clearSb() {
        firstStringBuilder = null;
        lastStringBuilder = null;
        currentStringBuilder = null;
    }
}
