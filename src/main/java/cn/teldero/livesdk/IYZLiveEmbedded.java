package cn.teldero.livesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import cn.teldero.livesdk.IYZLiveListener;
import cn.teldero.livesdk.common.listener.NetStateChangeListener;
import cn.teldero.livesdk.studio.model.StudioDetails;
import java.util.Map;

public interface IYZLiveEmbedded {
    public void initConfigs(@NonNull Context var1, String var2, String var3, String var4, String var5, String var6);

    public void initialize(@NonNull Activity var1, String var2, String var3, @NonNull Map<String, String> var4, @Nullable IYZLiveListener var5);

    public void clearUserSession();

    public void close();

    public boolean checkSdkEnable();

    public void enableLiveDebug(boolean var1, int var2);

    public Activity curAttachedActivity();

    public void stashStudioRoom(StudioDetails var1);

    public void subscribeNetworkChange(NetStateChangeListener var1);

    public void unSubscribeNetworkChange(NetStateChangeListener var1);

    public void toggleLauncherMode(int var1, Point var2);

    public void openHome(Activity var1, String var2, String var3);

    public void resumeEntrance(String var1, String var2);

    public void openStudio(Activity var1, String var2);

    public void openStudio(Activity var1, StudioDetails var2);

    public void closeStudio(Activity var1, String var2);

    public void closeStudio(Activity var1, StudioDetails var2);

    public String obtainVisitStudioRoom();

    public void closeLiveStudio();

    public void removeLive();

    public void stopAudio();

    public void resumeAudio(boolean var1);

    public void notifyStateChanged(Bundle var1);

    public void clickRechange();

    public static abstract class SdkEmbeddedSimple
    implements IYZLiveEmbedded {
    }
}
