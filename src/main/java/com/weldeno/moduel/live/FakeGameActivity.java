/*
 * Presents an Activity object that takes its resources, class loader, package name, inflaters and
 * application context from the plugin context held by PluginApplication. Window, focus, intent,
 * navigation and service calls are forwarded to a wrapped host activity. The constructor does the
 * setup: it attaches the host activity as the base context and points the inherited application
 * field at the plugin application.
 */
package com.weldeno.moduel.live;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.external.PluginApplication;
import com.weldeno.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * Description: 假的activity，资源和上下文取自插件，
 * 其余调用导航到原本的activity上
 */
public class FakeGameActivity extends Activity {
    private static final String TAG = "FakeGameActivity";

    Activity realActivity;

    /**
     * attachBaseContext sends every inherited ContextWrapper call that is not overridden below to
     * the host activity. getApplication is logged before Activity's private mApplication field is
     * replaced by reflection. getSuperclass reaches Activity only when the runtime class is
     * exactly FakeGameActivity; otherwise the field lookup throws, the exception is only logged
     * and the field is left unchanged.
     */
    public FakeGameActivity(Activity activity) {
        realActivity = activity;
        attachBaseContext(realActivity);
        Application application = getApplication();
        LogUtil.d(TAG, "getApplication", application);
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField("mApplication");
            if (field != null) {
                field.setAccessible(true);
                field.set(this, PluginApplication.getApplication());
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, TAG);
            e.printStackTrace();
        }
    }

    /**
     * The live SDK knows its host activity by hashCode (its lifecycle callbacks match the activity they hear
     * about against it), so the fake answers the hash of the activity it stands for.
     */
    @Override
    public int hashCode() {
        return realActivity != null ? realActivity.hashCode() : super.hashCode();
    }

    @Override
    public View getCurrentFocus() {
        return realActivity.getCurrentFocus();
    }

    @Override
    public void setTheme(int resid) {
        realActivity.setTheme(resid);
    }

    public View findViewById(int id) {
        return realActivity.findViewById(id);
    }

    @Override
    public Intent getIntent() {
        return realActivity.getIntent();
    }

    /**
     * Class loading, resources, package name and layout inflation all use the plugin context, so
     * layouts and resource ids resolve against the plugin package.
     */
    @Override
    public ClassLoader getClassLoader() {
        return PluginApplication.getContext().getClassLoader();
    }


    @Override
    public Resources getResources() {
        return PluginApplication.getContext().getResources();
    }

    @Override
    public String getPackageName() {
        return PluginApplication.getContext().getPackageName();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(PluginApplication.getContext());
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Menus, shared preferences, the window and the window manager stay with the host
        // activity.
        return realActivity.getMenuInflater();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return realActivity.getSharedPreferences(name, mode);
    }

    @Override
    public Context getApplicationContext() {
        return PluginApplication.getContext();
    }

    public WindowManager getWindowManager() {
        return realActivity.getWindowManager();
    }

    public Window getWindow() {
        return realActivity.getWindow();
    }

    public Object getSystemService(String name) {
        // The layout inflater service comes from the plugin context, and every other service
        // name, the window manager included, is served by the host activity. A null name throws
        // NullPointerException.
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            return PluginApplication.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        } else if (name.equals(Context.WINDOW_SERVICE)) {
            return realActivity.getSystemService(WINDOW_SERVICE);
        }
        return realActivity.getSystemService(name);
    }

    /**
     * Returns the plugin context, not the host activity attached as the base context in the
     * constructor.
     */
    public Context getBaseContext() {
        return PluginApplication.getContext();
    }

    public void finish() {
        realActivity.finish();
    }

    @Override
    public void onBackPressed() {
        realActivity.onBackPressed();
    }

    /**
     * The fake is never started, so it has no fragment host of its own: dialog fragments (the live room's fans
     * rankings) go to the activity it stands for.
     */
    @Override
    public android.app.FragmentManager getFragmentManager() {
        return realActivity.getFragmentManager();
    }

    @Override
    public void startActivity(Intent intent) {
        realActivity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        realActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Below API 16 the call does nothing and the intent is not started.
        if (Build.VERSION.SDK_INT >= 16)
            realActivity.startActivity(intent, options);
    }


    @Override
    public ComponentName startService(Intent service) {
        return realActivity.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return realActivity.stopService(name);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return realActivity.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        realActivity.unbindService(conn);
    }
}
