/*
 * Static requests made during initialisation. initSyncRequest posts sdk/init with device, source,
 * operator and network details. It returns the reply JSON or throws IOException, which InitMgr
 * treats as offline. checkDeviceState settles the device number and stores it in SdkParams. When
 * no number was recorded for the app id, it also sends a stat/deviceActive request whose success
 * writes the number back for that app.
 */
package com.weldeno.moduel.init;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.external.WeldeNo;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SimData;

import java.io.IOException;

import org.json.JSONObject;

public class InitRequestApi {

    /**
     * 同步接口,由异步线程中调用
     */
    public static JSONObject initSyncRequest(boolean isExistAccount, SimData simData) throws IOException {
        Params params = new Params();
        // A six-second timeout bounds how long the init task can block on this call.
        params.setTimeOut(6 * 1000);
        params.setPassportUrl("sdk/init");
        params.setSourceInfo(true, true);
        params.setLocalId();
        params.setOperator();
        params.setNetworkType();
        params.setKV("mt", Build.MANUFACTURER + "&" + Build.BRAND + "&" + Build.MODEL);
        params.setKV("ra", isExistAccount ? "0" : "1");
        String sim = simData.getString();
        params.setKV("sim", sim);

        RequestSyncResult<JSONObject> result = HttpClient.postSyncJson(params);
        // Any unsuccessful result, whatever its cause, becomes the same IOException.
        if (result.isSuccess()) {
            return result.data;
        } else {
            throw new IOException("init request exception");
        }
    }

    /**
     * 检查设备状态
     */
    public static void checkDeviceState(DataManager dataManager, int appId, String clipData) {
        // Lookup order: the number saved for this appId, then the one in DataStorage, then a new
        // one from getDeviceNo(), which is also saved to DataStorage.
        String deviceNo = dataManager.getDeviceNo(appId);
        boolean activeDevice = false;
        if (TextUtils.isEmpty(deviceNo)) {
            // An empty per-app number marks this start as needing activation.
            activeDevice = true;
            deviceNo = DataStorage.getDeviceNo(PluginApplication.getContext());
            if (TextUtils.isEmpty(deviceNo)) {
                deviceNo = dataManager.getDeviceNo();
                DataStorage.setDeviceNo(PluginApplication.getContext(), deviceNo);
            }
        } else {
            // A per-app number also fills DataStorage when that is still empty, keeping both
            // stores in step.
            if (TextUtils.isEmpty(DataStorage.getDeviceNo(PluginApplication.getContext()))) {
                DataStorage.setDeviceNo(PluginApplication.getContext(), deviceNo);
            }
        }
        SdkParams.getInstance().saveDeviceNo(deviceNo);

        // 设备激活
        if (!activeDevice) {
            // Devices with a per-app number send no activation request.
            return;
        }
        Params params = new Params();
        params.setPassportUrl("stat/deviceActive");

        params.setLocalId();
        params.setLongLatitude();
        params.setSourceInfo(true, false);
        params.setOperator();
        params.setNetworkType();
        params.setDeviceNo();
        params.setKV("mt", Build.MANUFACTURER + "&" + Build.BRAND + "&" + Build.MODEL);
        params.setMacAddress();
        params.setKV("sysv", Build.VERSION.RELEASE);
        params.setKV("clip", clipData);
        String toutiao = WeldeNo.invokeSync("toutiao_channel");
        params.setKV("exid", toutiao);
        // The request runs with a listener, and the number is saved under appId only on success. A
        // failure writes no per-app record from this method.
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LogUtil.d("deviceActive success");
                // Reads the number from SdkParams, where it was stored above before the request
                // was sent.
                String deviceNo = SdkParams.getInstance().getDeviceNo();
                dataManager.saveDeviceNo(deviceNo, appId);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LogUtil.d("deviceActive failed", errorMsg);
            }
        });
    }
}
