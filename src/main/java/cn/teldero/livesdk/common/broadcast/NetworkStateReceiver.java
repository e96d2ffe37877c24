/*
 * Turns system connectivity broadcasts into one true/false callback telling the registered
 * listener whether the active network is Wi-Fi and available.
 */
package cn.teldero.livesdk.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.Serializable;

public class NetworkStateReceiver extends BroadcastReceiver {


	private static final String TAG = "NetworkStateReceiver";


	private NetStateChangeListener netListener;


	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			Log.i(TAG, "CONNECTIVITY_ACTION");
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != manager) {
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// With no listener nothing is reported; with no active network false is reported,
				// so losing all connectivity still produces a callback.
				if (null != netListener) {
					// The non-short-circuit & checks both sides; the value is true only for an
					// available TYPE_WIFI network, so mobile data reports false.
					netListener.onNetStateChange(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI & networkInfo.isAvailable());
				}
			}
		}
	}


	public interface NetStateChangeListener extends Serializable {
		void onNetStateChange(boolean wlanState);
	}


	public NetworkStateReceiver setNetStateChangeListener(NetStateChangeListener listener) {
		netListener = listener;
		return this;
	}
}
