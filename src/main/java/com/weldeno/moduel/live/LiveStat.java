/*
 * Reports live-streaming statistics to the stat/liveData endpoint as an event type and value pair.
 * It keeps the anchor's broadcast start time and the viewer's room entry time so that close and
 * exit events can report durations in seconds. The singleton registers for logout disposal, so
 * both times are lost after logout.
 */
package com.weldeno.moduel.live;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class LiveStat implements IDispose {
    static LiveStat liveStat;

    long liveStartTime;//开播时间
    long enterRoomTime;//进房间的时间戳

    private LiveStat() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static LiveStat getInstance() {
        if (liveStat == null) {
            liveStat = new LiveStat();
        }
        return liveStat;
    }

    //主播-开播
    public void handleLiveHomePageEvent(int event) {
        // A non-zero start time means an open event was already posted. Repeated calls send
        // nothing until closeLive resets it.
        if (liveStartTime <= 0) {
            liveStartTime = System.currentTimeMillis();
            post("open_live", String.valueOf(event));
        }
    }

    //主播-下播
    public void closeLive() {
        if (liveStartTime != 0) {
            // The duration is in whole seconds: 90500 ms gives 90. The start time is reset even
            // when no open event was recorded.
            long time = (System.currentTimeMillis() - liveStartTime) / 1000;
            post("close_live", String.valueOf(time));
        }
        liveStartTime = 0;
    }

    //直播间充值
    public void payClick(){
        post("click_pay", "1");
    }

    //退出直播间
    public void exitRoom(String nickname, String studioNum) {
        String et = "exit_room";
        String ev = "1";
        // Without a nickname or room number the value is just "1". Otherwise it is JSON whose sid
        // is the entry timestamp set in enterRoom, which pairs the two events.
        if (!TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(studioNum)) {
            JSONObject data = new JSONObject();
            try {
                data.put("nickName", nickname);
                data.put("studioRoom", studioNum);
                data.put("sid", enterRoomTime);
                long liveStopTime = System.currentTimeMillis();
                // If no entry was recorded, or the clock was set back after entry, the span
                // is unknown, so it is reported as 0.
                if (enterRoomTime <= 0 || liveStopTime < enterRoomTime) {
                    data.put("duration", 0);
                } else {
                    long duration = (liveStopTime - enterRoomTime) / 1000;//单位秒
                    data.put("duration", duration);
                }
                ev = data.toString();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // Cleared before posting, so a later exit without a new entry finds no stored timestamp.
        enterRoomTime = 0;
        post(et, ev);
    }

    public void enterRoom(String nickname, String studioNum) {
        String et = "enter_room";
        String ev = "1";
        if (!TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(studioNum)) {
            enterRoomTime = System.currentTimeMillis();
            JSONObject data = new JSONObject();
            try {
                data.put("nickName", nickname);
                data.put("studioRoom", studioNum);
                data.put("sid", enterRoomTime);
                ev = data.toString();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            // The entry time is recorded in both branches so that exitRoom can compute a duration.
            enterRoomTime = System.currentTimeMillis();
        }

        post(et, ev);
    }

    private static void post(String et, String ev) {
        LogUtil.d("LiveStat", "post", et, ev);
        Params params = new Params();
        params.setPassportUrl("stat/liveData");
        params.setDeviceNo();
        params.setTokenID();
        params.setGameInfo();
        params.setKV("et", et);
        params.setKV("ev", ev);
        // No callback is passed, so the result of the request is ignored.
        HttpClient.postGetJson(params, null);
    }

    @Override
    public void dispose() {
        liveStat = null;
    }
}
