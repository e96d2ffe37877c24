package cn.teldero.livesdk.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import cn.teldero.livesdk.home.ILiveHome;
import cn.teldero.livesdk.home.ILiveHomeRepo;
import cn.teldero.livesdk.home.LiveHomeRepoImpl;

public interface ILiveHomeManager {
    public ILiveHome create(@NonNull Activity var1);

    public ILiveHomeRepo homeRepo();

    public static abstract class IMPLSuper
    implements ILiveHomeManager {
        private static final ILiveHomeRepo REPO = new LiveHomeRepoImpl();

        @Override
        public ILiveHomeRepo homeRepo() {
            return REPO;
        }
    }
}
