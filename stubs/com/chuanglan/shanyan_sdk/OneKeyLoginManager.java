// Stand-in for the one-key (carrier) login SDK "shanyan" (not served by any registry). The real
// service asks the mobile carrier for the number of the SIM in the device and shows an auth page
// for it. Here the "carrier" is the device itself: the number is the SIM's own line number
// (TelephonyManager.getLine1Number). With no number, getPhoneInfo and openLoginAuth report failure
// codes and the callers fall back to their own phone / account dialogs. With a number, the auth
// page is the stand-in's own activity (OneKeyAuthActivity), started from the init context over whatever
// is on screen (the masked number, the login button, the privacy box and the caller's custom views);
// its login button hands the caller a token, which is
// Base64 of "number:nonce" (the stand-in server reads the number back from it). Callbacks arrive on
// the main thread.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class OneKeyLoginManager {
    private static final String TAG = "OneKeyLoginManager";

    /** init finished; also the pre-fetch success code. */
    private static final int CODE_INIT_SUCCESS = 1022;
    /** init without a context or an app id. */
    private static final int CODE_INIT_FAILED = 1023;
    /** No carrier number can be fetched on this device. */
    private static final int CODE_NO_PHONE = 1023;
    /** The auth page opened / the one-key login gave a token. */
    private static final int CODE_SUCCESS = 1000;
    /** The user closed the auth page. */
    private static final int CODE_CANCEL = 1011;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean initialized;
    private String appId;
    private Context context;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private OpenLoginAuthListener openLoginAuthListener;
    private OneKeyLoginListener oneKeyLoginListener;
    private ActionListener actionListener;
    private String pageNumber;
    private boolean pageFinishOnLogin;
    private Activity authPage;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        final int code;
        final String result;
        if (context == null || TextUtils.isEmpty(appId)) {
            initialized = false;
            code = CODE_INIT_FAILED;
            result = "init failed: context or appId missing";
        } else {
            this.appId = appId;
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            initialized = true;
            code = CODE_INIT_SUCCESS;
            result = "init success";
        }
        log("init", code, result);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.getInitStatus(code, result);
                }
            });
        }
    }

    /**
     * Pre-fetches the carrier number: success when the SIM reports its number.
     */
    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String number = phoneNumber();
        final int code = number != null ? CODE_INIT_SUCCESS : CODE_NO_PHONE;
        final String result = number != null ? "{\"number\":\"" + mask(number) + "\"}"
                : initialized ? "no carrier number available" : "not initialized";
        log("getPhoneInfo", code, result);
        if (listener != null) {
            mainHandler.post(new Runnable() {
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

    /**
     * Starts the auth page's activity. Without a number the open listener gets a failure code and the
     * login listener is never called.
     */
    public void openLoginAuth(final boolean finishOnLogin, final OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.openLoginAuthListener = openListener;
        this.oneKeyLoginListener = loginListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String number = phoneNumber();
                if (number == null) {
                    log("openLoginAuth", CODE_NO_PHONE, "no carrier number available");
                    if (openListener != null) {
                        openListener.getOpenLoginAuthStatus(CODE_NO_PHONE, "no carrier number available");
                    }
                    return;
                }
                pageNumber = number;
                pageFinishOnLogin = finishOnLogin;
                context.startActivity(new Intent(context, OneKeyAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                log("openLoginAuth", CODE_SUCCESS, "auth page open");
                if (openListener != null) {
                    openListener.getOpenLoginAuthStatus(CODE_SUCCESS, "auth page open");
                }
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Closes the auth page.
     */
    public void finishAuthActivity() {
        Activity page = authPage;
        authPage = null;
        if (page != null) {
            page.finish();
        }
        portraitConfig = null;
        landscapeConfig = null;
    }

    public void removeAllListener() {
        openLoginAuthListener = null;
        oneKeyLoginListener = null;
        actionListener = null;
    }

    /** Fills the auth page's activity with the page of the last openLoginAuth. */
    void showAuthPage(Activity activity) {
        final String number = pageNumber;
        final boolean finishOnLogin = pageFinishOnLogin;
        if (number == null) {
            activity.finish();
            return;
        }
        ShanYanUIConfig config = activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                && landscapeConfig != null ? landscapeConfig : portraitConfig;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (config != null && config.authBgImg != null) {
            root.setBackground(config.authBgImg);
        }
        TextView numberView = new TextView(activity);
        numberView.setText(mask(number));
        numberView.setTextSize(20);
        if (config != null && config.numberColor != 0) {
            numberView.setTextColor(config.numberColor);
        }
        root.addView(numberView);
        final CheckBox privacy = new CheckBox(activity);
        privacy.setChecked(config == null || config.privacyChecked);
        privacy.setText(privacyText(config));
        Button login = new Button(activity);
        login.setText(config != null && !TextUtils.isEmpty(config.logBtnText) ? config.logBtnText : "一键登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacy.isChecked()) {
                    Toast.makeText(v.getContext(), "请勾选协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                byte[] nonce = new byte[6];
                new SecureRandom().nextBytes(nonce);
                String token = Base64.encodeToString((number + ":" + Base64.encodeToString(nonce, Base64.NO_WRAP))
                        .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                OneKeyLoginListener listener = oneKeyLoginListener;
                if (finishOnLogin) {
                    finishAuthActivity();
                }
                if (listener != null) {
                    listener.getOneKeyLoginStatus(CODE_SUCCESS, "{\"token\":\"" + token + "\"}");
                }
            }
        });
        root.addView(login);
        root.addView(privacy);
        if (config != null) {
            for (final ShanYanUIConfig.CustomView custom : config.customViews) {
                if (custom.view == null) {
                    continue;
                }
                if (custom.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) custom.view.getParent()).removeView(custom.view);
                }
                FrameLayout holder = new FrameLayout(activity);
                holder.addView(custom.view);
                if (custom.listener != null || custom.finishOnClick) {
                    custom.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (custom.listener != null) {
                                custom.listener.onClick(v.getContext(), v);
                            }
                            if (custom.finishOnClick) {
                                finishAuthActivity();
                            }
                        }
                    });
                }
                root.addView(holder);
            }
        }
        activity.setContentView(root);
        authPage = activity;
    }

    /** The user left the auth page with back. */
    void cancelAuthPage(Activity activity) {
        if (authPage != activity) {
            return;
        }
        authPage = null;
        OneKeyLoginListener listener = oneKeyLoginListener;
        if (listener != null) {
            listener.getOneKeyLoginStatus(CODE_CANCEL, "user cancelled");
        }
    }

    private static String privacyText(ShanYanUIConfig config) {
        if (config == null || config.privacyText == null) {
            return "登录即同意服务协议";
        }
        StringBuilder text = new StringBuilder();
        for (String part : config.privacyText) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }

    /** The SIM's own number, or null when there is none (or no SIM, or no permission). */
    private String phoneNumber() {
        if (!initialized || context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null) {
                return null;
            }
            number = number.replaceAll("[^0-9]", "");
            if (number.startsWith("86") && number.length() == 13) {
                number = number.substring(2);
            }
            return number.length() == 11 ? number : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String mask(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    private void log(String action, int code, String result) {
        if (debug) {
            Log.d(TAG, action + " code=" + code + " result=" + result + " appId=" + appId);
        }
    }
}
