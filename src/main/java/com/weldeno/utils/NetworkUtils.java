package com.weldeno.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.weldeno.utils.LogUtil;

public class NetworkUtils {
    private static final String NETWORK_NONE = "NONE";
    private static final String NETWORK_WIFI = "WIFI";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_4G = "4G";
    private static final String NETWORK_5G = "5G";
    private static final String NETWORK_UNKNOWN = "UNKNOWN";

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
            return cm == null ? null : cm.getActiveNetworkInfo();
        }
        catch (Exception e) {
            LogUtil.e(e, "NetworkUtils", "getActiveNetworkInfo");
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        int type = info.getType();
        if (type == 1) {
            return NETWORK_WIFI;
        }
        if (type != 0) {
            return NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case 1: 
            case 2: 
            case 4: 
            case 7: 
            case 11: 
            case 16: {
                return NETWORK_2G;
            }
            case 3: 
            case 5: 
            case 6: 
            case 8: 
            case 9: 
            case 10: 
            case 12: 
            case 14: 
            case 15: 
            case 17: {
                return NETWORK_3G;
            }
            case 13: 
            case 18: {
                return NETWORK_4G;
            }
            case 20: {
                return NETWORK_5G;
            }
        }
        return NETWORK_UNKNOWN;
    }
}
