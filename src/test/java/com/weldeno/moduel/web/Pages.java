package com.weldeno.moduel.web;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.plugin.RR;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import standin.server.StandInServer;

public final class Pages {
    private Pages() {
    }

    public static CHWebView web(View root) {
        if (root instanceof CHWebView) {
            return (CHWebView)root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)root;
            for (int i = 0; i < group.getChildCount(); ++i) {
                CHWebView web = Pages.web(group.getChildAt(i));
                if (web == null) continue;
                return web;
            }
        }
        return null;
    }

    public static String loaded(CHWebView web) {
        return Shadows.shadowOf((WebView)web).getLastLoadedUrl();
    }

    public static String address(String url) {
        int data = url.indexOf("data=");
        return data < 0 ? url : url.substring(0, data - 1);
    }

    public static Map<String, String> data(String url) {
        int at = url.indexOf("data=");
        Assert.assertTrue("no data in " + url, at >= 0);
        String encoded = url.substring(at + "data=".length());
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(encoded, 0), StandardCharsets.UTF_8));
            HashMap<String, String> fields = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fields.put(key, json.getString(key));
            }
            Object[] names = fields.keySet().toArray(new String[0]);
            Arrays.sort(names);
            StringBuilder signed = new StringBuilder();
            for (Object name : names) {
                if (((String)name).equals("sn")) continue;
                signed.append(signed.length() > 0 ? "&" : "").append((String)name).append('=').append((String)fields.get(name));
            }
            Assert.assertEquals("sn", StandInServer.md5((String)(signed + "test-app-key")).toUpperCase(Locale.ENGLISH), fields.get("sn"));
            return fields;
        }
        catch (JSONException e) {
            throw new AssertionError((Object)e);
        }
    }

    public static JSONObject js(CHWebView web, String name, Object data, String callback) {
        try {
            JSONObject args = new JSONObject();
            if (data != null) {
                args.put("data", data);
            }
            if (callback != null) {
                args.put("_dscbstub", callback);
            }
            Object bridge = Shadows.shadowOf((WebView)web).getJavascriptInterface("_dsbridge");
            Method call = bridge.getClass().getMethod("call", String.class, String.class);
            call.setAccessible(true);
            return new JSONObject((String)call.invoke(bridge, name, args.toString()));
        }
        catch (Exception e) {
            throw new AssertionError((Object)e);
        }
    }

    public static FloatBallLayout ball(Activity activity) {
        WindowManager manager = (WindowManager)activity.getSystemService("window");
        for (View view : ((ShadowWindowManagerImpl)Shadow.extract(manager)).getViews()) {
            if (!(view instanceof FloatBallLayout)) continue;
            return (FloatBallLayout)view;
        }
        return null;
    }

    public static void touch(View view, float ... xy) {
        long time = SystemClock.uptimeMillis();
        int i = 0;
        while (i + 1 < xy.length) {
            int action = i == 0 ? 0 : (i + 2 >= xy.length ? 1 : 2);
            MotionEvent event = MotionEvent.obtain(time, time + (long)i * 20L, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            i += 2;
        }
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView)toast.getView().findViewById(RR.id.ch_toast_tv)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
