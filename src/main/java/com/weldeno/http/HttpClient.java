/*
 * Static entry point for the SDK's HTTP traffic. JSON, array, map and string requests, async or
 * sync, are handed straight to the OkHttpManager singleton. The web helpers instead build one
 * encoded data value from a Params map. The entries are sorted into a key=value string and signed
 * with an uppercased MD5 over that string plus the app key. The signature is stored under sn, and
 * the whole map is turned into JSON and Base64-encoded. That value is then posted to a WebView,
 * appended to a URL as the data query parameter, or returned.
 */
package com.weldeno.http;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.http.okhttp.OkHttpManager;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.LogUtil;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * Each request method forwards unchanged to OkHttpManager; the asynchronous ones report
     * through the listener's success or failed callbacks.
     */
    public static void getGetJson(Params params, IRequestListener<JSONObject> listener) {
        OkHttpManager.getInstance().getGetJson(params, listener);
    }

    public static void postGetJson(Params params, IRequestListener<JSONObject> listener) {
        OkHttpManager.getInstance().postGetJson(params, listener);
    }

    public static void postGetJsonArray(Params params, IRequestListener<JSONArray> listener) {
        OkHttpManager.getInstance().postGetJsonArray(params, listener);
    }

    public static void postGetMap(Params params, IRequestListener<Map<String, String>> listener) {
        OkHttpManager.getInstance().postGetMap(params, listener);
    }

    public static void postGetString(Params params, IRequestListener<String> listener) {
        OkHttpManager.getInstance().postGetString(params, listener);
    }

    /**
     * Returns the result instead of using a listener; isSuccess on it compares the code with the
     * success constant.
     */
    public static RequestSyncResult<JSONObject> postSyncJson(Params params) {
        return OkHttpManager.getInstance().postSyncJson(params);
    }

    public static void postWebUrl(WebView webView, Params params) {
        // The body is the form-style string data=<encoded value>, turned into bytes with the
        // platform default charset by getBytes.
        String strParams = "data=" + getBodyParameter(params.getData(), params.getUrl());
        webView.postUrl(params.getUrl(), strParams.getBytes());
    }

    public static void getWebUrl(WebView webView, Params params) {
        String url = params.getUrl();
        String strParams = getBodyParameter(params.getData(), params.getUrl());

        // Picks the separator so the URL stays well formed: a?x=1 becomes a?x=1&data=V, a?x=1&
        // becomes a?x=1&data=V, and a becomes a?data=V.
        if (url.contains("?")) {
            if (url.endsWith("&")) {
                url += "data=" + strParams;
            } else {
                url += "&data=" + strParams;
            }
        } else {
            url += "?data=" + strParams;
        }
        // Parses the finished URL back to check that data can be read from it; an empty result is
        // only logged, and the URL is still loaded.
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String data = uri.getQueryParameter("data");
                if (TextUtils.isEmpty(data)) {
                    LogUtil.e(TAG, "!!!!!!!!!!!!!!!!", url);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
        webView.loadUrl(url);
    }

    public static String getWebUrl(Params params){
        String url = params.getUrl();
        String strParams = getBodyParameter(params.getData(), params.getUrl());

        if (url.contains("?")) {
            if (url.endsWith("&")) {
                url += "data=" + strParams;
            } else {
                url += "&data=" + strParams;
            }
        } else {
            url += "?data=" + strParams;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String data = uri.getQueryParameter("data");
                if (TextUtils.isEmpty(data)) {
                    LogUtil.e(TAG, "!!!!!!!!!!!!!!!!", url);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
        return url;
    }

    /**
     * 返回Web请求Url 完整参数
     *
     * @return 请求URL
     */
    public static String getWebData(String url) {
        // A null URL yields an empty string rather than a URL holding only the data parameter.
        if (url == null) {
            return "";
        }
        Params params = new Params();
        params.setTokenID();
        params.setKV("un", GameParams.getInstance().getUserName());
        params.setKV("mit", SdkParams.getInstance().getOrientation());
        params.setServerId();
        params.setDeviceNo();
        String webData = getWebData(params);
        if (url.contains("?")) {
            if (url.endsWith("&")) {
                url += "data=" + webData;
            } else {
                url += "&data=" + webData;
            }
        } else {
            url += "?data=" + webData;
        }
        return url;
    }

    /**
     * 返回Web请求的 data 参数
     *
     * @return 编码后的 data 参数
     */
    public static String getWebData() {
        Params params = new Params();
        params.setTokenID();
        params.setKV("un", GameParams.getInstance().getUserName());
        params.setKV("mit", SdkParams.getInstance().getOrientation());
        params.setServerId();
        params.setDeviceNo();
        return getWebData(params);
    }

    public static String getWebData(Params params) {
        return getBodyParameter(params.getData(), params.getUrl());
    }

    /**
     * Changes the caller's map: sn is added after signing, so it is left out of the signed string
     * but included in the JSON. Signing the same Params again would fold the old sn into the
     * string unless clearSn removes it first.
     */
    private static String getBodyParameter(Map<String, String> map, String url) {
        String strData = convertMapToString(map);
        LogUtil.d(TAG, "post:url_", url, "params_", strData);
        final String sign = signAppKey(strData);
        map.put("sn", sign);
        final JSONObject json = new JSONObject(map);
        return CryptionUtil.enBase64(json.toString());
    }

    /**
     * 请求签名
     */
    private static String signAppKey(String data) {
        // The signature is the MD5 of the sorted parameter string with the app key appended,
        // uppercased with an English locale so the device's locale rules cannot change the
        // letters.
        String str = data + SdkParams.getInstance().getAppKey();
        str = CryptionUtil.encodeMd5(str);
        return str.toUpperCase(Locale.ENGLISH);
    }

    private static String convertMapToString(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return "";
        }
        StringBuilder str = new StringBuilder();
        Object[] keyArr = map.keySet().toArray();
        // Keys are sorted so the string, and therefore the signature, does not depend on HashMap
        // order; g=10 and v=3 inserted in any order give g=10&v=3. Values are appended without URL
        // encoding, and a null or empty map gives an empty string.
        Arrays.sort(keyArr);
        for (int i = 0; i < keyArr.length; i++) {
            if (i != 0) str.append("&");
            str.append(keyArr[i]).append("=").append(map.get(keyArr[i]));
        }
        return str.toString();
    }


}
