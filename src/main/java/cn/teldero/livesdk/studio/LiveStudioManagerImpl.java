package cn.teldero.livesdk.studio;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import cn.teldero.livesdk.studio.ILiveStudio;
import cn.teldero.livesdk.studio.ILiveStudioManager;
import cn.teldero.livesdk.studio.LiveStudio;
import cn.teldero.livesdk.studio.model.StudioDetails;

public class LiveStudioManagerImpl
extends ILiveStudioManager.IMPLSuper
implements ILiveStudioManager {
    private static LiveStudioManagerImpl sInstance;

    public LiveStudioManagerImpl() {
        sInstance = this;
    }

    public static LiveStudioManagerImpl instance() {
        return sInstance != null ? sInstance : new LiveStudioManagerImpl();
    }

    @Override
    @NonNull
    public ILiveStudio create(String studioRoom) {
        return LiveStudio.instantiate(studioRoom);
    }

    @Override
    @NonNull
    public ILiveStudio create(StudioDetails details) {
        return LiveStudio.instantiate(details);
    }

    @Override
    public boolean hasStudioPlayback() {
        return LiveStudio.hasStudioPlayback();
    }

    @Override
    @Nullable
    public ILiveStudio getCurrPlayback() {
        return LiveStudio.getCurrPlayback();
    }

    @Override
    public void prohibitGossip(int room, boolean linked, long duration) {
        LiveStudio.prohibitGossip(room, linked, duration);
    }
}
