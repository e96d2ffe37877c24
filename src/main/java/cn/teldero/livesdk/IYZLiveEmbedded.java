/*
 * Declares every call the host game can make into the embedded live SDK. These cover configuration
 * and initialization with an optional listener, session teardown, debug and launcher settings, and
 * network subscriptions. They also cover opening and closing the home page and studio rooms, audio
 * control, and passing state and recharge events through. The interface carries no state or call
 * order of its own; that all lives in the SdkEmbeddedSimple implementation chain.
 */
package cn.teldero.livesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import cn.teldero.livesdk.common.listener.NetStateChangeListener;
import cn.teldero.livesdk.studio.model.StudioDetails;
import java.util.Map;

/**
 * Public entry points of the embedded live SDK, as called by the host game.
 */
public interface IYZLiveEmbedded {
    void initConfigs(@NonNull Context context, String appKey, String appSecret, String gameId,
                     String operatorId, String orientation);

    /**
     * The params map must not be null, while the listener may be; a given listener receives
     * onLiveStatChanged and onClickRechange.
     */
    void initialize(@NonNull Activity activity, String token, String openId, @NonNull Map<String, String> params,
                    @Nullable IYZLiveListener listener);

    void clearUserSession();

    void close();

    boolean checkSdkEnable();

    void enableLiveDebug(boolean debug, int testMode);

    Activity curAttachedActivity();

    void stashStudioRoom(StudioDetails studio);

    /**
     * Paired with unSubscribeNetworkChange; NetStateChangeListener extends Serializable, so
     * listeners must be serializable types.
     */
    void subscribeNetworkChange(NetStateChangeListener listener);

    void unSubscribeNetworkChange(NetStateChangeListener listener);

    void toggleLauncherMode(int mode, Point location);

    void openHome(Activity activity, String audio, String avatar);

    void resumeEntrance(String audio, String anchor);

    /**
     * Two overloads each for open and close: one takes a room id string, the other a full
     * StudioDetails.
     */
    void openStudio(Activity activity, String studioRoom);

    void openStudio(Activity activity, StudioDetails studioDetails);

    void closeStudio(Activity activity, String studioRoom);

    void closeStudio(Activity activity, StudioDetails studioDetails);

    String obtainVisitStudioRoom();

    void closeLiveStudio();

    void removeLive();

    void stopAudio();

    void resumeAudio(boolean show);

    /**
     * Takes the same Bundle shape as IYZLiveListener.onLiveStatChanged's extra, without the code.
     */
    void notifyStateChanged(Bundle extra);

    void clickRechange();

    /** Empty base of the SDK implementation chain (SdkEmbeddedSuper, SdkEmbeddedProxy, YZLiveEmbeddedV1). */
    abstract class SdkEmbeddedSimple implements IYZLiveEmbedded {
    }
}
