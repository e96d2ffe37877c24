package com.weldeno.moduel.web;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.window.BaseWindow;
import com.weldeno.plugin.RR;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the SDK hands its web views (pages can't load here), the page side of the JS bridge, the float ball. */
public final class Pages {

    private Pages() {
    }

    private static long lastLogin;

    /** Accounts.login past the SDK's guard, which drops a login within 3 s (wall clock) of the last one. */
    public static String[] login(SdkTestBase test, GameActivity game) {
        long wait = lastLogin + 3100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastLogin = System.currentTimeMillis();
        return Accounts.login(test, game);
    }

    /** The first web view under root. */
    public static CHWebView web(View root) {
        if (root instanceof CHWebView) {
            return (CHWebView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                CHWebView web = web(group.getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /** The web view of a dialog (window, panel). */
    public static CHWebView web(Dialog dialog) {
        return web(dialog.getWindow().getDecorView());
    }

    /** The address the dialog's web view was last handed, or null. */
    public static String page(Dialog dialog) {
        CHWebView web = web(dialog);
        return web == null ? null : loaded(web);
    }

    /** Waits until the dialog's web view was handed this address (data apart). */
    public static void awaitPage(Dialog dialog, String address) {
        SdkTestBase.await(address, () -> page(dialog) != null && address(page(dialog)).equals(address));
    }

    /** The player taps the docked ball; returns the user-center window once its first page is loaded. */
    public static BaseWindow tapTheBall(Activity game) {
        touch(dockedBall(game), 5, 5, 5, 5);
        SdkTestBase.await("the window's first page", () -> SdkTestBase.latestDialog() instanceof BaseWindow
                && SdkTestBase.latestDialog().isShowing() && page(SdkTestBase.latestDialog()) != null);
        return (BaseWindow) SdkTestBase.latestDialog();
    }

    /** The address the SDK last handed the web view. */
    public static String loaded(CHWebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page address without its data parameter. */
    public static String address(String url) {
        int data = url.indexOf("data=");
        return data < 0 ? url : url.substring(0, data - 1);
    }

    /** The fields of a page address's data parameter, after checking their signature. */
    public static Map<String, String> data(String url) {
        int at = url.indexOf("data=");
        assertTrue("no data in " + url, at >= 0);
        String encoded = url.substring(at + "data=".length());
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8));
            Map<String, String> fields = new TreeMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fields.put(key, json.getString(key));
            }
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (!field.getKey().equals("sn")) {
                    signed.append(signed.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
                }
            }
            assertEquals("sn", StandInServer.md5(signed + SdkTestBase.APP_KEY).toUpperCase(Locale.ENGLISH),
                    fields.get("sn"));
            return fields;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The page navigates to url; true when the SDK took the address over instead of letting the page go there. */
    public static boolean navigate(CHWebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** A page's DSBridge call: _dsbridge.call(name, {"data": data, "_dscbstub": callback}); returns its answer. */
    public static JSONObject js(CHWebView web, String name, Object data, String callback) {
        try {
            JSONObject args = new JSONObject();
            if (data != null) {
                args.put("data", data);
            }
            if (callback != null) {
                args.put("_dscbstub", callback);
            }
            Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
            Method call = bridge.getClass().getMethod("call", String.class, String.class);
            call.setAccessible(true);
            return new JSONObject((String) call.invoke(bridge, name, args.toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The float ball in the activity's window manager, or null. */
    public static FloatBallLayout ball(Activity activity) {
        WindowManager manager = activity.getWindowManager();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view instanceof FloatBallLayout) {
                return (FloatBallLayout) view;
            }
        }
        return null;
    }

    /** The float ball once it slid half off its edge. */
    public static FloatBallLayout dockedBall(Activity game) {
        // from here on animation frames come only as the test advances the clock, so their steps can be seen
        ShadowChoreographer.setPaused(true);
        SdkTestBase.await("the ball docked half off the edge", () -> {
            FloatBallLayout ball = ball(game);
            return ball != null && ball.getWidth() > 0
                    && Math.abs(ball.getTranslationX()) == (int) (ball.getWidth() / 2f);
        });
        return ball(game);
    }

    /** A finger down at the first point, moving through the next ones and up at the last. */
    public static void touch(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i + 1 < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i + 2 >= xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20L, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The soft keyboard comes up or goes: the windows' visible display frame becomes visibleHeight px. */
    public static void visibleHeight(View view, int visibleHeight) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
        view.getRootView().requestLayout();
    }

    /** The text of the latest toast (the SDK's own toast view or a plain one). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(RR.id.ch_toast_tv)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
