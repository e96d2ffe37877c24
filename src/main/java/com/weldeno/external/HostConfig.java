package com.weldeno.external;

import com.weldeno.plugin.BuildConfig;
import com.weldeno.utils.LogUtil;

/**
 * Version and channel of the host app this plugin is built against.
 */
public class HostConfig {
    private static final String TAG = "HostConfig";
    public static final int HOST_VERSION = 5022004;
    public static final String HOST_CHANNEL = "";
    public static final int HOST_PLUGIN_VERSION = 5022004;
    public static final boolean DEBUG = BuildConfig.DEBUG;

    private HostConfig() {
    }

    /**
     * The host's stat reporting; here the code is only logged.
     */
    public static void postStat(String code) {
        LogUtil.d(TAG, "postStat", code);
    }
}
