/*
 * Builds the passport requests used for phone binding and for the password call, and turns their
 * responses into results for the caller. The asynchronous methods reply through IRequestListener:
 * they forward failures unchanged and pass success on only when a listener is given. sendSms
 * instead returns a RequestSyncResult.
 */
package com.weldeno.moduel.phone;

import android.content.Context;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

public class PhoneRequestApi {



    /**
     *          * 参数	参数名称	类型	实例值	是否为空
     *            un	用户名	varchar	alqTe1	不为空
     *            pw	原密码	string	12345678	不为空
     *            npw	新密码	string	1234567890	不为空
     *
     *            备注：根据un（用户名）、pw（原密码）、npw（新密码）
     */
    public static void registerUser(Context context, String pwd, String userName, final IRequestListener<String> listener) {
        // Posts to passwd/modifyPwd with the stored password of userName as pw and pwd as npw. The
        // passwd returned by the server is written back to the local user record and passed to the
        // listener, but this write happens only when a listener is given. A null response is
        // routed to failed with code 0.
        Params params = new Params();
        params.setPassportUrl("passwd/modifyPwd");
        params.setTokenID();
        final UserInfo info = UserDBHelper.getUser(PluginApplication.getContext(), userName);
        params.setKV("un", userName);
        params.setKV("pw", info.passwd);
        params.setKV("npw", pwd);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject map) {
                if (map != null) {
                    String pwd = map.optString("passwd");
                    if (listener != null) {
                        info.passwd = pwd;
                        UserDBHelper.updateUser(PluginApplication.getContext(), info);
                        listener.success(pwd);
                    }
                } else {
                    failed(0, "未知错误,接收参数失败(120)");
                }
            }

            @Override
            public void failed(int code, String error) {
                if (listener != null) {
                    listener.failed(code, error);
                }
            }
        });
    }

    /**
     * type is the bind source, "afterpay" or "newaccount" as PhoneBoundDialog sends it. The
     * response body is ignored, and success always receives null.
     */
    public static void boundPhone( String code, String phone, String type, final IRequestListener<String> listener) {
        Params params = new Params();

        params.setPassportUrl("user/bindVerifyCode");
        params.setTokenID();
        params.setKV("ac", code); // 验证码
        params.setKV("bm", phone); // 用户绑定手机号
        params.setKV("source", type); //绑定来源
//        afterpay  支付之后绑定手机号
//        newaccount 打开就绑定手机弹框

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject map) {
                if (listener != null) {
                    listener.success(null);
                }
            }

            @Override
            public void failed(int code, String error) {
                if (listener != null) {
                    listener.failed(code, error);
                }
            }
        });
    }

    /**
     * 1注册2绑定
     */
    public static RequestSyncResult<String> sendSms(String phoneNum, int type) {
        // Type 1 builds a registration request with platform, device and source data and the
        // number as un. Type 2 sends the number as bm with the token, and other types add nothing.
        // code and msg are always copied. data stays null unless the call succeeded with a JSON
        // body, in which case JsonUtil.getUserid extracts it.
        Params params = new Params();
        if (type == 1) {
            params.setPassportUrl("register/authCode");
            params.setPlatformId();
            params.setDeviceNo();
            params.setSourceInfo(true, false);
            params.setKV("un", phoneNum);
        } else if (type == 2) {
            params.setPassportUrl("user/bindAuthCode");
            params.setTokenID();
            params.setKV("bm", phoneNum); // 用户绑定手机号
        }
        RequestSyncResult<String> syncResult = new RequestSyncResult<>();
        RequestSyncResult<JSONObject> resutlJson = HttpClient.postSyncJson(params);
        syncResult.code = resutlJson.code;
        syncResult.msg = resutlJson.msg;
        syncResult.data = null;
        if (resutlJson.isSuccess()) {
            JSONObject jsonObject = resutlJson.data;
            if (jsonObject != null) {
                syncResult.data = JsonUtil.getUserid(jsonObject);
            }
        }

        return syncResult;
    }
}
