/*
 * Connectivity checks for the studio: whether any network is available comes from the home
 * package's NetworkUtil, and the Wi-Fi check reads the active network directly.
 */
package cn.teldero.livesdk.studio.util.NetWork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks for the studio: any network at all, and Wi-Fi in particular.
 */
public class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return cn.teldero.livesdk.home.view.NetWork.NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False for no active network, one that is not connected, or any type other than Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
