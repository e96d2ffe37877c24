package cn.teldero.livesdk.common.listener;

import java.io.Serializable;

/**
 * Told when the network changes; registered through IYZLiveEmbedded.subscribeNetworkChange.
 * The flag is true only for an available Wi-Fi network (see NetworkStateReceiver).
 */
public interface NetStateChangeListener extends Serializable {
    void onNetStateChange(boolean netConnected);
}
