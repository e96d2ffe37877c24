/*
 * Sends the promote request and hands back a PromoteResult. startLoad() stamps the request time,
 * builds parameters from loadCount, posts the request and then increments loadCount.
 * LoaderListener parses the response into the result and passes it to the callback on both success
 * and failure. isInValidInterval() lets callers throttle by comparing against lastRequestTime.
 * reset() puts both counters back to the first-request state.
 */
package com.weldeno.moduel.push.control;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class PushDataLoader {

    private static final String TAG = "PushDataLoader";

    //请求次数
    private long loadCount;

    //最后请求时间
    private long lastRequestTime;

    PushDataLoader() {
    }

    public void reset() {
        // After a reset the next startLoad sends is_first 1 and may send is_new 1 again.
        loadCount = 0;
        lastRequestTime = 0;
    }

    /**
     * 开始请求
     *
     * @param callBack 回调
     */
    void startLoad(IGetData<PromoteResult> callBack) {
        LogUtil.d(TAG, "PushDataLoader startLoad", loadCount);
        // Stamped when the request is sent, not when it returns, so the interval is counted from
        // send time.
        lastRequestTime = System.currentTimeMillis();
        // Flags use loadCount before the increment. The first call sends is_first 1 and game_state
        // 0, the second sends is_first 0 and game_state 2, and later calls send 0 for both.
        Params params = new Params();
        params.setPassportUrl("sdk/promote");
        params.setTokenID();
        params.setDeviceNo();
        params.setSourceInfo(true, true);
        params.setGameInfo();
        //屏幕方向
        params.setKV("mit", SdkParams.getInstance().getOrientation());
        //第一次请求传1，之后传0
        if (loadCount == 0) {
            params.setKV("is_first", 1);
        } else {
            params.setKV("is_first", 0);
        }
        // 游戏前后台状态，第二次请求传2，其余传0
        if (loadCount == 1) {
            params.setKV("game_state", 2);
        } else {
            params.setKV("game_state", 0);
        }
        //是否是新进来的用户
        int newUser = 0;
        // is_new is 1 only on the first request and only if the login data marks a new user.
        if (loadCount == 0 && isNewUser()) {
            newUser = 1;
        }
        params.setKV("is_new", newUser);

        PromoteResult result = new PromoteResult();
        HttpClient.postGetJson(params, new LoaderListener(result, callBack));
        // Incremented right after posting and before any response, so overlapping calls each see a
        // different count.
        loadCount++;
    }

    long getLoadCount() {
        return loadCount;
    }

    /**
     * 间隔是否有效
     */
    boolean isInValidInterval(long interval) {
        long cur = System.currentTimeMillis();
        // No earlier request, or a clock that went backwards, counts as valid and clears the
        // stamp. Otherwise, with interval 60000, last at 1000 and now 62000, 61000 > 60000 gives
        // true.
        if (lastRequestTime == 0 || cur < lastRequestTime) {
            lastRequestTime = 0;
            return true;
        }
        return cur - lastRequestTime > interval;
    }

    private boolean isNewUser() {
        boolean newUser = false;
        LoginAuthData authData = GameParams.getInstance().getLoginAuthData();
        if (authData != null) {
            newUser = authData.isNewUser;
        }
        return newUser;
    }

    static class LoaderListener implements IRequestListener<JSONObject> {

        PromoteResult promoteResult;

        IGetData<PromoteResult> resultCallBack;

        LoaderListener(PromoteResult result, IGetData<PromoteResult> listener) {
            this.promoteResult = result;
            this.resultCallBack = listener;
        }

        @Override
        public void success(JSONObject result) {
            // Code 200 is set on any success, even with a null body; in that case handleResult is
            // skipped and hasData() returns false.
            promoteResult.code = 200;

            if (result != null) {
                promoteResult.handleResult(result);
            }

            callback();
        }

        @Override
        public void failed(int code, String error) {
            promoteResult.code = code;
            promoteResult.error = error;

            callback();
        }

        private void callback() {
            if (resultCallBack != null) {
                resultCallBack.getData(promoteResult);
            }
        }
    }

}
