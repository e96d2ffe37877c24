package cn.teldero.livesdk.home;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Creates live home pages and gives access to the home API repository.
 */
public interface ILiveHomeManager {
    ILiveHome create(@NonNull Activity activity);

    ILiveHomeRepo homeRepo();

    /** Base of the managers: every instance shares one LiveHomeRepoImpl. */
    abstract class IMPLSuper implements ILiveHomeManager {
        private static final ILiveHomeRepo REPO = new LiveHomeRepoImpl();

        @Override
        public ILiveHomeRepo homeRepo() {
            return REPO;
        }
    }
}
