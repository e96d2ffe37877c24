package cn.teldero.livesdk.studio.util.NetWork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;

public class NetWorkReceiver
extends BroadcastReceiver {
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_NONE = 3;
    private final Handler handler;
    private int lastState;

    public NetWorkReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = !NetworkUtil.isNetworkAvailable(context) ? 3 : (NetworkUtil.isWifi(context) ? 1 : 2);
        if (state != this.lastState && this.handler != null) {
            this.lastState = state;
            this.handler.sendEmptyMessage(state);
        }
    }
}
