package cn.teldero.livesdk;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Callbacks from the live SDK to the host game: state changes and taps on the recharge entry.
 */
public interface IYZLiveListener {
    void onLiveStatChanged(int code, @Nullable Bundle extra);

    void onClickRechange();
}
