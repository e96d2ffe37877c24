// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: it initialises but never has a phone number.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class OneKeyLoginManager {
    private static final String TAG = "OneKeyLoginManager";
    private static final int CODE_INIT_SUCCESS = 1022;
    private static final int CODE_INIT_FAILED = 1023;
    private static final int CODE_NO_PHONE = 1023;
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_CANCEL = 1011;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean initialized;
    private String appId;
    private Context context;
    private WeakReference<Activity> resumed;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private OpenLoginAuthListener openLoginAuthListener;
    private OneKeyLoginListener oneKeyLoginListener;
    private ActionListener actionListener;
    private Dialog authPage;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        String result;
        int code;
        if (context == null || TextUtils.isEmpty(appId)) {
            this.initialized = false;
            code = 1023;
            result = "init failed: context or appId missing";
        } else {
            this.appId = appId;
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.trackActivities();
            this.initialized = true;
            code = 1022;
            result = "init success";
        }
        this.log("init", code, result);
        if (listener != null) {
            this.mainHandler.post(new Runnable(){

                @Override
                public void run() {
                    listener.getInitStatus(code, result);
                }
            });
        }
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        int code;
        String number = this.phoneNumber();
        int n = code = number != null ? 1022 : 1023;
        final String result = number != null ? "{\"number\":\"" + OneKeyLoginManager.mask(number) + "\"}" : (this.initialized ? "no carrier number available" : "not initialized");
        this.log("getPhoneInfo", code, result);
        if (listener != null) {
            this.mainHandler.post(new Runnable(){

                @Override
                public void run() {
                    listener.getPhoneInfoStatus(code, result);
                }
            });
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        this.portraitConfig = portrait;
        this.landscapeConfig = landscape;
    }

    public void openLoginAuth(final boolean finishOnLogin, final OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.openLoginAuthListener = openListener;
        this.oneKeyLoginListener = loginListener;
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                Activity activity;
                String number = OneKeyLoginManager.this.phoneNumber();
                Activity activity2 = activity = OneKeyLoginManager.this.resumed != null ? (Activity)OneKeyLoginManager.this.resumed.get() : null;
                if (number == null || activity == null || activity.isFinishing()) {
                    String result = number == null ? "no carrier number available" : "no activity to show the auth page on";
                    OneKeyLoginManager.this.log("openLoginAuth", 1023, result);
                    if (openListener != null) {
                        openListener.getOpenLoginAuthStatus(1023, result);
                    }
                    return;
                }
                OneKeyLoginManager.this.showAuthPage(activity, number, finishOnLogin);
                OneKeyLoginManager.this.log("openLoginAuth", 1000, "auth page open");
                if (openListener != null) {
                    openListener.getOpenLoginAuthStatus(1000, "auth page open");
                }
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void finishAuthActivity() {
        Dialog page = this.authPage;
        this.authPage = null;
        if (page != null) {
            page.setOnCancelListener(null);
            page.dismiss();
        }
        this.portraitConfig = null;
        this.landscapeConfig = null;
    }

    public void removeAllListener() {
        this.openLoginAuthListener = null;
        this.oneKeyLoginListener = null;
        this.actionListener = null;
    }

    private void showAuthPage(Activity activity, final String number, final boolean finishOnLogin) {
        ShanYanUIConfig config = activity.getResources().getConfiguration().orientation == 2 && this.landscapeConfig != null ? this.landscapeConfig : this.portraitConfig;
        Dialog page = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(1);
        int pad = (int)(16.0f * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (config != null && config.authBgImg != null) {
            root.setBackground(config.authBgImg);
        }
        TextView numberView = new TextView(activity);
        numberView.setText(OneKeyLoginManager.mask(number));
        numberView.setTextSize(20.0f);
        if (config != null && config.numberColor != 0) {
            numberView.setTextColor(config.numberColor);
        }
        root.addView(numberView);
        final CheckBox privacy = new CheckBox(activity);
        privacy.setChecked(config == null || config.privacyChecked);
        privacy.setText(OneKeyLoginManager.privacyText(config));
        Button login = new Button(activity);
        login.setText(config != null && !TextUtils.isEmpty(config.logBtnText) ? config.logBtnText : "一键登录");
        login.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (!privacy.isChecked()) {
                    Toast.makeText(v.getContext(), "请勾选协议", 0).show();
                    return;
                }
                byte[] nonce = new byte[6];
                new SecureRandom().nextBytes(nonce);
                String token = Base64.encodeToString((number + ":" + Base64.encodeToString(nonce, 2)).getBytes(StandardCharsets.UTF_8), 2);
                OneKeyLoginListener listener = OneKeyLoginManager.this.oneKeyLoginListener;
                if (finishOnLogin) {
                    OneKeyLoginManager.this.finishAuthActivity();
                }
                if (listener != null) {
                    listener.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
                }
            }
        });
        root.addView(login);
        root.addView(privacy);
        if (config != null) {
            for (final ShanYanUIConfig.CustomView custom : config.customViews) {
                if (custom.view == null) continue;
                if (custom.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup)custom.view.getParent()).removeView(custom.view);
                }
                FrameLayout holder = new FrameLayout(activity);
                holder.addView(custom.view);
                if (custom.listener != null || custom.finishOnClick) {
                    custom.view.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            if (custom.listener != null) {
                                custom.listener.onClick(v.getContext(), v);
                            }
                            if (custom.finishOnClick) {
                                OneKeyLoginManager.this.finishAuthActivity();
                            }
                        }
                    });
                }
                root.addView(holder);
            }
        }
        page.setContentView(root);
        page.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                OneKeyLoginManager.this.authPage = null;
                OneKeyLoginListener listener = OneKeyLoginManager.this.oneKeyLoginListener;
                if (listener != null) {
                    listener.getOneKeyLoginStatus(1011, "user cancelled");
                }
            }
        });
        this.authPage = page;
        page.show();
    }

    private static String privacyText(ShanYanUIConfig config) {
        if (config == null || config.privacyText == null) {
            return "登录即同意服务协议";
        }
        StringBuilder text = new StringBuilder();
        for (String part : config.privacyText) {
            if (part == null) continue;
            text.append(part);
        }
        return text.toString();
    }

    private String phoneNumber() {
        if (!this.initialized || this.context == null) {
            return null;
        }
        try {
            String number;
            TelephonyManager tm = (TelephonyManager)this.context.getSystemService("phone");
            String string2 = number = tm == null ? null : tm.getLine1Number();
            if (number == null) {
                return null;
            }
            if ((number = number.replaceAll("[^0-9]", "")).startsWith("86") && number.length() == 13) {
                number = number.substring(2);
            }
            return number.length() == 11 ? number : null;
        }
        catch (SecurityException e) {
            return null;
        }
    }

    private static String mask(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    private void trackActivities() {
        if (!(this.context instanceof Application) || this.resumed != null) {
            return;
        }
        this.resumed = new WeakReference<Activity>(null);
        ((Application)this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                OneKeyLoginManager.this.resumed = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (OneKeyLoginManager.this.resumed != null && OneKeyLoginManager.this.resumed.get() == activity) {
                    OneKeyLoginManager.this.resumed = new WeakReference<Activity>(null);
                }
            }
        });
    }

    private void log(String action, int code, String result) {
        if (this.debug) {
            Log.d(TAG, action + " code=" + code + " result=" + result + " appId=" + this.appId);
        }
    }
}
