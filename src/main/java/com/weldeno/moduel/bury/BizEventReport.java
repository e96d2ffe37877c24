/*
 * Sends one business event to a fixed reporting endpoint on a worker thread. postBizEvent reloads
 * appId and appKey from stored metadata and drops the event when no app id is found. Otherwise it
 * builds a JSON record of the device, host, user and event and wraps it in a flat form map. On the
 * worker thread the map is signed, serialized to JSON, Base64-encoded, URL-encoded as the "data"
 * form field and POSTed. initParams must run before signing, because signAppKey reads the appKey
 * field it sets; the response only feeds a logged count.
 */
package com.weldeno.moduel.bury;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.base.ExeOperator;
import com.weldeno.external.HostConfig;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.okhttp.OkHttpManager;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.CHMetaData;
import com.weldeno.internal.data.DataManager;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;
import com.qihoo360.replugin.base.IPC;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that reports a business event as a signed, Base64-wrapped JSON form post to a fixed
 * endpoint, sent through OkHttpManager.route.
 */
public class BizEventReport {

	private final static String TAG = "BizEventReport";
	/**
	 * Refreshed by initParams on every postBizEvent call; appId 0 means no metadata was read, and
	 * appKey is appended to the string that is hashed for the "sn" signature.
	 */
	int appId;
	String appKey;

	/**
	 * The enum constant is built once when the enum is first used, so its constructor creates
	 * exactly one BizEventReport shared by every getIntance caller.
	 */
	private enum EnumInstance
	{
		INSTANCE;
		BizEventReport upload;
		private EnumInstance()
		{
			upload = new BizEventReport();
		}
		public BizEventReport getInstance()
		{
			return upload;
		}
	}
	public static BizEventReport getIntance()
	{
		return EnumInstance.INSTANCE.getInstance();
	}

	/**
	 * The JSON and form map are built on the caller's thread, so metadata, time and device values
	 * are captured at call time; only signing and the network round trip run through
	 * ExeOperator.runOnThread.
	 */
	public void postBizEvent(final int eventCode, final String eventMsg, final String eventValue)
	{
		initParams();
		if(appId == 0) return;
		final JSONObject object = makeBizEventJson(eventCode, eventMsg, eventValue);
		final Map<String, String> data = makePostData(object);
		ExeOperator.runOnThread(new Runnable() {
			@Override
			public void run() {
				bizEventReport(data);
			}
		});
	}

    /**
     * The map has to stay mutable because getBodyParameter later adds the "sn" key to it; the
     * whole event JSON travels as a single string under "d".
     */
    private Map<String, String> makePostData(JSONObject object){
        Map<String, String> data = new HashMap<String, String>();
        data.put("hv", String.valueOf(HostConfig.HOST_VERSION));
        data.put("hc", HostConfig.HOST_CHANNEL);
        data.put("hpt", DataManager.getCHPluginChannel());
        data.put("g", String.valueOf(appId));
        data.put("v", String.valueOf(SdkParams.getInstance().getPluginVersion()));
        data.put("ts", DeviceUtil.getUnixTimestamp());
        data.put("d", object.toString());
        return data;
    }

	private JSONObject makeBizEventJson(final int eventCode, final String eventMsg, final String eventValue)
	{
		Context context = PluginApplication.getContext();
		JSONObject object = new JSONObject();
		try {
			object.put("device", android.os.Build.MANUFACTURER + "&" + android.os.Build.MODEL + "&" + android.os.Build.BRAND);
			object.put("os", android.os.Build.VERSION.SDK_INT);
			object.put("os_name",android.os.Build.VERSION.RELEASE);
			object.put("targetVersion", DeviceUtil.getTargetSdkVersion(context));
			object.put("event_name", eventCode);
			object.put("event_msg", eventMsg);
			// Android's JSONObject.put drops the key when the value is null, so null and empty
			// values are both stored as "" and "event_value" is always present.
			if(TextUtils.isEmpty(eventValue)){
			    object.put("event_value", "");
            }else{
                object.put("event_value", eventValue);
            }
            object.put("time", DeviceUtil.formatTime(System.currentTimeMillis()));
			object.put("hv", HostConfig.HOST_VERSION);
			object.put("hc", HostConfig.HOST_CHANNEL);
			object.put("hpt", DataManager.getCHPluginChannel());
			object.put("hpv", HostConfig.HOST_PLUGIN_VERSION);
			object.put("g", appId);
			object.put("v", SdkParams.getInstance().getPluginVersion());
			object.put("sdkGenerateTime", "20240119174837");
			object.put("deviceNo", SdkParams.getInstance().getDeviceNo());
			object.put("userId", GameParams.getInstance().getUserId());
            object.put("uiProcess", IPC.isUIProcess());
			// Without a plugin context, the host package, install id and app name are left out and
			// the rest of the record is still sent.
			if (context != null) {
                object.put("pkg", PluginApplication.getHostContext().getPackageName());
                object.put("installid", DeviceUtil.getInstallID(PluginApplication.getHostContext()));
                object.put("name", DeviceUtil.getAppName(PluginApplication.getHostContext()));
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.e(TAG, "error JSONObject:" + object.toString());
		return object;
	}

	/**
	 * Builds a new DataManager on each call and reads the metadata again; when nothing is found,
	 * appId falls back to 0 and appKey to "".
	 */
	private void initParams()
    {
        DataManager dataManager = new DataManager(PluginApplication.getContext());
        CHMetaData data = dataManager.readMeteData();
        if(data != null){
            appId = data.appId;
            appKey = data.appKey;
        }else{
            appId = 0;
            appKey = "";
        }
    }

	private void bizEventReport(final Map<String, String> data)
	{
		final String hostUrl = "https://passport-sdk.vendor.example/sdk/errorEvent";
		errorReport(data, hostUrl);
	}

    /**
     * Encodes the body so that the '+', '/' and '=' characters of Base64 survive form decoding; if
     * encoding throws, the body is sent with only '+' escaped as %2B.
     */
    private void errorReport(final Map<String, String> data, final String hostUrl){
        String postData = getBodyParameter(data);
        try {
            postData = "data=" + URLEncoder.encode(postData, "UTF-8");
        } catch (Exception e) {
            LogUtil.e(e, "errorReport");
            postData = "data=" +postData.replace("+", "%2B");
        }
        errorReport(postData, hostUrl);
    }

	/**
	 * The URL passes through OkHttpManager.route before connecting, and both connect and read time
	 * out after 8000 ms. The body is written with the platform default charset. I/O failures are
	 * logged and never rethrown, and the finally block disconnects on every path.
	 */
	private void errorReport(final String data,final String hostUrl)
	{
		final int HTTP_TIME_OUT = 8000;
		HttpURLConnection conn = null;
		InputStream is;
		BufferedReader reader;
		try {
			URL url = new URL(OkHttpManager.route(hostUrl));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setConnectTimeout(HTTP_TIME_OUT);
			conn.setReadTimeout(HTTP_TIME_OUT);
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.close();
			int code = conn.getResponseCode();
			LogUtil.e(TAG, "getResponseCode:" + code);
			if(code == HttpURLConnection.HTTP_OK)
			{
				is = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				// Only the first line of a 200 response is read; any other status code skips
				// parsing.
				handleResult(reader.readLine());
				is.close();
				reader.close();
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			LogUtil.e(e, TAG);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e, TAG);
		} catch (IOException e) {
			LogUtil.e(e, TAG);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

    /**
     * Expects a JSON object whose "data" field is itself a JSON string holding "count". The count
     * is only logged, and any parse error is swallowed.
     */
    private void handleResult(String result) {

        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            String msgData = jsonObject.optString("data");
            if (!TextUtils.isEmpty(msgData)) {
                jsonObject = new JSONObject(msgData);
                int count = jsonObject.optInt("count");
                LogUtil.d(TAG,"count",count);
            }
        } catch (Exception e) {
            LogUtil.d(e, TAG);
        }

    }

	/**
	 * The signature is computed before "sn" is added, so the signed string covers every field
	 * except "sn"; the JSON that is then Base64-encoded includes "sn" as well.
	 */
	private String getBodyParameter(Map<String, String> map) {
        String strData = convertMapToString(map);
        String sign = signAppKey(strData);
	    map.put("sn", sign);
	    JSONObject json = new JSONObject(map);
	    String jsonStr = json.toString();
		return CryptionUtil.enBase64(jsonStr);
	}

	/**
	 * Example: for "d={}&g=7" the hash input is "d={}&g=7" followed by appKey. The MD5 result is
	 * upper-cased with Locale.ENGLISH so the output does not depend on the device locale.
	 */
	private String signAppKey(String data) {
		String str = data + appKey;
		str = CryptionUtil.encodeMd5(str);
		str = str.toUpperCase(Locale.ENGLISH);
		return str;
	}

    /**
     * Keys are sorted in natural String order and joined as key=value with '&', with no escaping.
     * For example {v=3, d={}, g=7} becomes "d={}&g=7&v=3"; a null or empty map gives "".
     */
    private String convertMapToString(Map<String, String> map){
        if (map == null || map.size() == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            Object[] key = map.keySet().toArray();
            Arrays.sort(key);
            for (int i = 0; i < key.length; i++) {
                if (i != 0) {
                    sb.append("&");
                }
                sb.append(key[i]);
                sb.append("=");
                sb.append(map.get(key[i]));
            }

            return sb.toString();
        }
    }

}
