// Stand-in for the ipaynow pay SDK, a billing service not served by any registry: it answers "not paid"; only tests may switch it to paid.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    public static volatile boolean paidForTests = false;
    private static IpaynowPlugin instance;
    private Context context;
    private int miniProgramEnv;
    private ReceivePayResult receiver;

    private IpaynowPlugin() {
    }

    public static synchronized IpaynowPlugin getInstance() {
        if (instance == null) {
            instance = new IpaynowPlugin();
        }
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        this.miniProgramEnv = env;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Unlike the real plug-in, which starts a payment for the token, this stub ignores tokenId and
     * posts a fixed result: code 00 if paidForTests is set, else 02.
     */
    public void pay(String tokenId) {
        final ReceivePayResult target = this.receiver;
        if (target == null) {
            return;
        }
        final ResponseParams params = new ResponseParams();
        if (paidForTests) {
            params.respCode = "00";
            params.errorCode = "";
            params.respMsg = "";
        } else {
            params.respCode = "02";
            params.errorCode = "";
            params.respMsg = "用户取消";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable(){

            @Override
            public void run() {
                target.onIpaynowTransResult(params);
            }
        });
    }

    public void onActivityDestroy() {
        this.context = null;
        this.receiver = null;
    }
}
