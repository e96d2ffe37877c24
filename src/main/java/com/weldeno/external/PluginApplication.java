package com.weldeno.external;

import android.app.Application;
import android.content.Context;
import com.weldeno.internal.AppLifecycle;

/**
 * Holds the Application for the rest of the SDK. When the plugin's own application class is not
 * created, WeldeNo.init() attaches the game's application instead.
 */
public class PluginApplication extends Application {
    private static Application sApplication;
    private static boolean sLifecycleRegistered;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        attach(this);
    }

    /**
     * Keeps the first application seen and registers the activity lifecycle callbacks once.
     */
    static synchronized void attach(Application app) {
        if (app == null) {
            return;
        }
        if (sApplication == null) {
            sApplication = app;
        }
        if (!sLifecycleRegistered) {
            sLifecycleRegistered = true;
            sApplication.registerActivityLifecycleCallbacks(AppLifecycle.getInstance());
        }
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Context getHostContext() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
