/*
 * Supplies live studios: create hands on to LiveStudio.instantiate, and the playback queries to the
 * current studio LiveStudio keeps.
 */
package cn.teldero.livesdk.studio;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.teldero.livesdk.studio.model.StudioDetails;

public class LiveStudioManagerImpl extends ILiveStudioManager.IMPLSuper implements ILiveStudioManager {

    /**
     * Holds the most recently constructed instance, because every constructor call overwrites it.
     */
    private static LiveStudioManagerImpl sInstance;

    /**
     * Registers itself as the shared instance, so constructing a second manager replaces the one
     * that instance() returns.
     */
    public LiveStudioManagerImpl() {
        sInstance = this;
    }

    /**
     * Returns the registered instance, or else constructs one, which registers itself as sInstance
     * through the constructor.
     */
    public static LiveStudioManagerImpl instance() {
        return sInstance != null ? sInstance : new LiveStudioManagerImpl();
    }

    @NonNull
    @Override
    public ILiveStudio create(String studioRoom) {
        return LiveStudio.instantiate(studioRoom);
    }

    @NonNull
    @Override
    public ILiveStudio create(StudioDetails details) {
        return LiveStudio.instantiate(details);
    }

    @Override
    public boolean hasStudioPlayback() {
        return LiveStudio.hasStudioPlayback();
    }

    @Nullable
    @Override
    public ILiveStudio getCurrPlayback() {
        return LiveStudio.getCurrPlayback();
    }

    @Override
    public void prohibitGossip(int room, boolean linked, long duration) {
        LiveStudio.prohibitGossip(room, linked, duration);
    }
}
