/*
 * Supplies the live home page: create builds a LiveHomePage for an activity and keeps it in a
 * static field, so getHomePage returns the most recently created page, or null before any create
 * call.
 */
package cn.teldero.livesdk.home;

import android.app.Activity;
import android.support.annotation.NonNull;

public class LiveHomeManagerImpl extends ILiveHomeManager.IMPLSuper implements ILiveHomeManager {

    private static LiveHomeManagerImpl sInstance;

    private static LiveHomePage homePage;

    public LiveHomeManagerImpl() {
        sInstance = this;
    }

    public static LiveHomeManagerImpl instance() {
        // Every constructor call overwrites sInstance, so this returns the last instance built.
        return sInstance != null ? sInstance : new LiveHomeManagerImpl();
    }

    public static LiveHomePage getHomePage() {
        return homePage;
    }

    @Override
    public ILiveHome create(@NonNull Activity activity) {
        homePage = new LiveHomePage(activity);
        return homePage;
    }
}
