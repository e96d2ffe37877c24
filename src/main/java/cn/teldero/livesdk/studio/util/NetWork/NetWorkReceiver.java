/*
 * Sorts each connectivity broadcast into one of three codes and passes it to the handler only when
 * it differs from the last code sent, so repeated broadcasts for the same kind of connection are
 * dropped.
 */
package cn.teldero.livesdk.studio.util.NetWork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Sends handler a message (1 Wi-Fi, 2 mobile, 3 no network) each time the connection type changes.
 */
public class NetWorkReceiver extends BroadcastReceiver {
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_NONE = 3;
    private final Handler handler;
    /**
     * Starts at 0, which matches no code, so the first broadcast always sends a message when a
     * handler is set.
     */
    private int lastState;

    public NetWorkReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The no-network test runs first, so it wins over the Wi-Fi check.
        int state = !NetworkUtil.isNetworkAvailable(context) ? NETWORK_NONE
                : (NetworkUtil.isWifi(context) ? NETWORK_WIFI : NETWORK_MOBILE);
        if (state != lastState && handler != null) {
            lastState = state;
            handler.sendEmptyMessage(state);
        }
    }
}
