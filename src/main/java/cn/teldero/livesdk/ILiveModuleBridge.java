package cn.teldero.livesdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import cn.teldero.livesdk.generic.view.IYZLiveModule;

/**
 * Message channel between the live modules (home page, studio, entrance view) and the SDK core.
 */
public interface ILiveModuleBridge {
    void attachLiveModule(IYZLiveModule host);

    void sendMessage(int message, @Nullable Bundle ext);

    /** Sends the message after {@code delay} milliseconds; a delay of zero or less sends it at once. */
    void sendMessage(int message, long delay, @Nullable Bundle data);
}
