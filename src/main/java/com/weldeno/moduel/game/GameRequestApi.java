/*
 * Builds and sends the game-side requests: role level reports, entering a game, refreshing the
 * login token and asking for payment discounts. Each public method fills a Params object with its
 * endpoint and shared fields, posts it through HttpClient, and turns the response map or JSON into
 * GameParams state plus a callback on the caller's listener. The async and sync token refresh
 * share getParams, so both send the same user name, account type and password, and both store the
 * new token and its refresh time as GameParams properties. enterGame's response writes the server,
 * role, session and pay fields into the stored GameInfo.
 */
package com.weldeno.moduel.game;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.external.WeldeNo;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper that holds no state of its own; every result goes either into GameParams or
 * to the listener passed in.
 */
public class GameRequestApi {
    private static final String TAG = "GameRequestApi";

    /**
     * Reports the role level with token, platform and game info. The response map is not read, so
     * the listener only learns success as success(null) or gets the failure code and text; the
     * listener may be null.
     */
    public static void levelUp(final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("game/roleLevel");
        params.setTokenID();
        params.setPlatformId();
        params.setGameInfo();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                LogUtil.d("LevelUp请求成功");
                if(listener != null){
                    listener.success(null);
                }
            }

            @Override
            public void failed(int code, String error) {
                if(listener != null){
                    listener.failed(code, error);
                }
            }
        });
    }

    /**
     * Sends the enter-game report with device, location, network and account fields, using a 10000
     * ms timeout. On success it stores the returned ids in GameInfo and hands is_create_role to
     * the listener. A response that lacks server_id or role_id is turned into a failure.
     */
    public static void enterGame(final IRequestListener<String> listener) {
        Params params = new Params();
        params.setTimeOut(10000);
        params.setPassportUrl("game/enterGame");
        params.setTokenID();
        params.setGameInfo();
        params.setSourceInfo(true, false);
        params.setDeviceNo();
        params.setLocalId();
        params.setLongLatitude();
        params.setPlatformId();
        params.setOperator();
        params.setNetworkType();

        params.setKV("un", GameParams.getInstance().getUserName());
        // mt joins the three build strings with '&', so a device with manufacturer A, brand B and
        // model C sends "A&B&C".
        String mt = Build.MANUFACTURER + "&" + Build.BRAND + "&" + Build.MODEL;
        params.setKV("mt", mt);
        String sysv = android.os.Build.VERSION.RELEASE;
        params.setKV("sysv", sysv);
        params.setKV("mac", SdkParams.getInstance().getMacAddress());

        //上报穿山甲渠道
        String  exid = WeldeNo.invokeSync("toutiao_channel");
        // exid is whatever WeldeNo.invokeSync returns for the "toutiao_channel" key, and it is
        // sent as is.
        params.setKV("exid",exid);

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if(map != null) {
                    String lIsCreateRole = map.get("is_create_role");
                    String serverId = map.get("server_id");
                    String paySort = map.get("pay_sort");
                    String sdkRoleId = map.get("role_id");
                    String sdkSessionId = map.get("session_id");
                    String payIdentityType = map.get("pay_identity_type");
                    String payDiscountDes = map.get("pay_discount_des");
                    String identity = map.get("identity");
                    // An empty or missing identity leaves the stored login auth data untouched;
                    // only a non-empty value updates it.
                    if (!TextUtils.isEmpty(identity)) {
                        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                        loginAuthData.updateByEntergame(identity);
                    }
                    String live = map.get("live");
                    // live and market are passed on even when the keys are absent, in which case
                    // LiveManager and VipHelper receive null.
                    LiveManager.getInstance().setLiveData(live);

                    String market = map.get("market");
                    VipHelper.saveVip(market);

                    // Both server_id and role_id must be non-empty. A missing session_id is filled
                    // with the current time in whole seconds, so 12345678 ms becomes "12345".
                    if (!TextUtils.isEmpty(serverId)
                            && !TextUtils.isEmpty(sdkRoleId)) {
                        if (TextUtils.isEmpty(sdkSessionId)) {
                            sdkSessionId = String.valueOf(System.currentTimeMillis() / 1000);
                        }

                        GameInfo info = GameParams.getInstance().getGameInfo();
                        // The stored GameInfo is reused, so fields not written here keep their
                        // values; a fresh one is made only when none is stored yet.
                        if(info == null){
                            info = new GameInfo();
                        }
                        info.serverId = serverId;
                        info.paySort = paySort;
                        info.sdkRoleId = sdkRoleId;
                        info.sdkSessionId = sdkSessionId;
                        info.setPayDiscountDes(payDiscountDes);

                        GameParams.getInstance().setGameInfo(info);
                        if (listener != null) {
                            listener.success(lIsCreateRole);
                        }
                        return;
                    }
                }
                // Reached when the map is null or lacks server_id or role_id. Code 0 marks this
                // local parse failure rather than a server code.
                if (listener != null) {
                    listener.failed(0, "未知错误,接收参数失败(120)");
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

    //region token刷新

    private static Params getParams(){
        // Builds the refreshToken request shared by tokenRefresh and tokenRefreshSync. ut is 2
        // when the user name passes the phone-number check and 1 otherwise, so a phone-style name
        // sends 2 and any other account name sends 1.
        String userName = GameParams.getInstance().getUserName();
        Params params = new Params();
        params.setPassportUrl("sdk/refreshToken");
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        params.setKV("un", userName);

        // The password is taken from the first non-empty source in this order: the modified_pwd
        // property, then the stored user row for this name, then the last normal login password. A
        // later source is read only when the earlier ones gave nothing.
        String pwd = null;
        String modifiedPwd = (String) GameParams.getInstance().getProperty("modified_pwd");
        if(!TextUtils.isEmpty(modifiedPwd)){
            pwd = modifiedPwd;
            LogUtil.e(TAG, "refreshToken modified_pwd");
        } else {
            UserInfo userInfo = UserDBHelper.getUser(PluginApplication.getContext(), userName);
            if(userInfo != null){
                pwd = userInfo.passwd;
                LogUtil.d(TAG, "refreshToken UserDBHelper.getUser", userInfo);
            }
            if(TextUtils.isEmpty(pwd)){
                // The full user list is only logged here, as a diagnostic when the lookup by name
                // gave no password; it never feeds pw.
                List<UserInfo> list = UserDBHelper.getUserList(PluginApplication.getContext());
                if(list != null && list.size() > 0){
                    for(UserInfo info : list){
                        LogUtil.e(TAG, "refreshToken UserDBHelper.getUserList", info);
                    }
                } else {
                    LogUtil.e(TAG, "refreshToken UserDBHelper.getUserList null");
                }
                pwd = GameParams.getInstance().getLastNormalLoginPwd();
                LogUtil.e(TAG, "refreshToken getLastNormalLoginPwd");
            }
        }
        // pw can still be null when every source was empty, and the request is built anyway.
        params.setKV("pw", pwd);
        return params;
    }

    /**
     * Async refresh. A non-empty token is saved together with its refresh time and the listener
     * gets success(null). A null map or an empty token reports code 0 with the local parse-failure
     * text.
     */
    public static void tokenRefresh(final IRequestListener<String> listener) {
        HttpClient.postGetMap(getParams(), new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> data) {
                LogUtil.e(TAG, "TokenRefresh success");

                if (data != null) {
                    String token = data.get("token");
                    if (!TextUtils.isEmpty(token)) {
                        // token_refresh_time holds the moment the new token arrived, in
                        // milliseconds.
                        GameParams.getInstance().saveProperty("token_refresh_time", System.currentTimeMillis());
                        GameParams.getInstance().saveProperty("token", token);

                        if (listener != null) {
                            listener.success(null);
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.failed(0, "未知错误,接收参数失败(120)");
                }
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.e(TAG, "TokenRefresh fail：" + error);
                if (listener != null) {
                    listener.failed(code, error);
                }
            }
        });
    }

    /**
     * Blocking variant of tokenRefresh built from the same getParams. It returns true only when
     * the call succeeded and carried a non-empty token, which it stores exactly as the async path
     * does; any other outcome returns false without a message.
     */
    public static boolean tokenRefreshSync(){
        RequestSyncResult<JSONObject> resultJson = HttpClient.postSyncJson(getParams());
        if(resultJson.isSuccess()){
            JSONObject data = resultJson.data;
            if(data != null){
                // The "" default turns a missing token into an empty string, so the isEmpty check
                // covers both a missing and an empty token.
                String token = data.optString("token","");
                if(!TextUtils.isEmpty(token)){
                    GameParams.getInstance().saveProperty("token_refresh_time", System.currentTimeMillis());
                    GameParams.getInstance().saveProperty("token", token);
                    return true;
                }
            }
        }
        return false;
    }

    //endregion

    public static void getAlipayMarket(int amount, final IGetData<List<GameInfo.Discount>> listener){
        // Asks the pay server for the discounts on an order of the given amount, which is sent as
        // oa. It then parses pay_discount_des, a JSON array of objects with pay_type and des, into
        // Discount entries.
        Params params = new Params();
        params.setPayUrl("pay/orderConsult");
        params.setTokenID();
        params.setGameInfo();
        params.setSourceInfo(true, false);
        params.setDeviceNo();
        params.setLocalId();
        params.setLongLatitude();
        params.setPlatformId();
        params.setOperator();
        params.setNetworkType();
        params.setKV("oa", amount);
        params.setKV("un", GameParams.getInstance().getUserName());

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if(map != null) {
                    String payDiscountDes = map.get("pay_discount_des");
                    if(!TextUtils.isEmpty(payDiscountDes)){
                        // sort stays null until the first element parses, so the listener only
                        // receives a non-empty list. An error partway through keeps the entries
                        // parsed before it: if element 2 of 3 is not an object, the listener gets
                        // one Discount. If the whole string is not an array, no call is made.
                        List<GameInfo.Discount> sort = null;
                        try {
                            JSONArray jsonSort = new JSONArray(payDiscountDes);
                            for (int i = 0; i < jsonSort.length(); i++) {
                                JSONObject jsonObject = jsonSort.getJSONObject(i);
                                GameInfo.Discount discount = new GameInfo.Discount();
                                // A missing field gives 0 for the type and "" for the description.
                                discount.type = jsonObject.optInt("pay_type");
                                discount.des = jsonObject.optString("des");

                                if (sort == null) {
                                    sort = new ArrayList<>();
                                }
                                sort.add(discount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(sort != null){
                            listener.getData(sort);
                        }

                    }
                }
            }

            // A failed request produces no callback at all.
            @Override
            public void failed(int code, String error) {
            }
        });


    }


}
