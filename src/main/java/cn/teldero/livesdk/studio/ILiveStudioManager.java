package cn.teldero.livesdk.studio;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import cn.teldero.livesdk.studio.ILiveStudio;
import cn.teldero.livesdk.studio.ILiveStudioRepo;
import cn.teldero.livesdk.studio.LiveStudioRepoImpl;
import cn.teldero.livesdk.studio.model.StudioDetails;

public interface ILiveStudioManager {
    @NonNull
    public ILiveStudio create(String var1);

    @NonNull
    public ILiveStudio create(StudioDetails var1);

    public boolean hasStudioPlayback();

    @Nullable
    public ILiveStudio getCurrPlayback();

    public void prohibitGossip(int var1, boolean var2, long var3);

    public ILiveStudioRepo studioRepo();

    public static abstract class IMPLSuper
    implements ILiveStudioManager {
        private static final ILiveStudioRepo REPO = new LiveStudioRepoImpl();

        @Override
        public ILiveStudioRepo studioRepo() {
            return REPO;
        }
    }
}
