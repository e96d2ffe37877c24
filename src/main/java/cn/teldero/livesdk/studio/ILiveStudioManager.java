package cn.teldero.livesdk.studio;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import cn.teldero.livesdk.studio.model.StudioDetails;

/**
 * Creates live studios and reaches the one currently playing. IMPLSuper shares one studio repository.
 */
public interface ILiveStudioManager {
    @NonNull
    ILiveStudio create(String studioRoom);

    @NonNull
    ILiveStudio create(StudioDetails details);

    boolean hasStudioPlayback();

    @Nullable
    ILiveStudio getCurrPlayback();

    /** Bans (linked true) or allows chat in room, or in the current studio when room is -1. */
    void prohibitGossip(int room, boolean linked, long duration);

    ILiveStudioRepo studioRepo();

    abstract class IMPLSuper implements ILiveStudioManager {
        private static final ILiveStudioRepo REPO = new LiveStudioRepoImpl();

        @Override
        public ILiveStudioRepo studioRepo() {
            return REPO;
        }
    }
}
