/*
 * Parses one promote response and applies it. handleResult() stores the JSON and runs five
 * handlers in a fixed order. Menus and skin go straight to WindowCtrl, and red-dot counts go into
 * GameParams and the float ball. Push messages and a task reward are kept in fields for the caller
 * to read through hasData() and the getters. code and error are set by PushDataLoader, not by this
 * class.
 */
package com.weldeno.moduel.push.control;

import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.push.data.TaskPushData;
import com.weldeno.moduel.red.WindowMenuDot;
import com.weldeno.moduel.window.TabEntry;
import com.weldeno.moduel.window.WindowCtrl;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteResult {

    /**
     * Set by PushDataLoader: 200 on success, otherwise the code from the failed request.
     */
    public int code;

    public String error;

    private JSONObject data;

    //消息推送
    private List<FloatPushData> floatPushDataList;

    //任务栏可以领取的奖励
    private TaskPushData taskPushData;

    /**
     * floatPushDataList is added to, not reset, so a second call on the same instance appends its
     * items after those of the first.
     */
    public void handleResult(JSONObject obj) {
        this.data = obj;

        //菜单
        handleMenuData();

        //主题皮肤
        handleSkin();

        //红点
        handleReddot();

        //运营推送消息
        handlePushData();

        //任务奖励
        handleTaskPushData();
    }

    public boolean hasData() {
        if ((floatPushDataList != null && floatPushDataList.size() > 0) || taskPushData != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when no push item was kept.
     */
    public List<FloatPushData> getFloatPushDataList() {
        if (floatPushDataList != null && floatPushDataList.size() > 0) {
            return floatPushDataList;
        }
        return null;
    }

    public TaskPushData getTaskPushData() {
        return taskPushData;
    }

    private void handleMenuData() {
        JSONArray menus = data.optJSONArray("menus");
        // Entries keep the response order. Non-object entries and entries with an empty link are
        // skipped, and the menu list is replaced only if at least one entry is left, so a list
        // with no valid entry leaves the current menus alone.
        if (menus != null && menus.length() > 0) {
            List<TabEntry> list = null;
            for (int i = 0; i < menus.length(); i++) {
                JSONObject obj = menus.optJSONObject(i);
                if (obj != null) {
                    TabEntry tabEntry = new TabEntry();
                    tabEntry.iconUrl = obj.optString("icon");
                    tabEntry.contentUrl = obj.optString("link");
                    tabEntry.title = obj.optString("title");
                    tabEntry.des = obj.optString("menu_desc");
                    tabEntry.id = obj.optString("id");
                    tabEntry.openType = obj.optInt("open_type");
                    tabEntry.withOutData = obj.optInt("without_data");
                    tabEntry.showTitle = obj.optInt("show_title");
                    tabEntry.closeAfterFullOpen = obj.optInt("close");
                    tabEntry.redDot = obj.optInt("is_red");
                    tabEntry.labelIcon = obj.optString("head_icon");
                    //link为空的，不显示
                    if (!TextUtils.isEmpty(tabEntry.contentUrl)) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(tabEntry);
                    }
                }
            }
            if (list != null && !list.isEmpty()) {
                WindowCtrl.updateMenuList(list);
            }
        }
    }

    private void handleSkin() {
        if (!data.has("skin")) {
            return;
        }
        String icon = null;
        String land = null;
        String port = null;
        // skin is read as text and parsed again, so either a nested object or a JSON string works.
        // If parsing fails the fields stay null and no update is made.
        String skin = data.optString("skin");
        try {
            JSONObject object = new JSONObject(skin);
            icon = object.optString("icon");
            land = object.optString("landscape");
            port = object.optString("portrait");
        } catch (Exception exp) {
            LogUtil.e(exp);
        }
        // An icon plus at least one orientation image is needed. For example, an icon with only
        // landscape is applied and portrait is passed as an empty string.
        if (TextUtils.isEmpty(icon) || (TextUtils.isEmpty(land) && TextUtils.isEmpty(port))) {
            return;
        }
        WindowCtrl.updateSkin(icon, land, port);
    }

    private void handleReddot() {
        JSONObject obj = data.optJSONObject("reddot");
        if (obj != null) {
            WindowMenuDot menuDot = GameParams.getInstance().getWindowMenuDot();
            // Each counter is filled only while it is 0, so a nonzero local count is never
            // overwritten from the response.
            if (menuDot.packet == 0) {
                menuDot.packet = obj.optInt("walltMsg");
            }
            if (menuDot.msg == 0) {
                menuDot.msg = obj.optInt("systemMsg");
            }
            if (menuDot.kf == 0) {
                menuDot.kf = obj.optInt("serviceMsg");
            }
            GameParams.getInstance().setWindowMenuDot(menuDot);

            int floatballDot = obj.optInt("flowballMsg");
            // The float ball red state is likewise set only from state 0, and the ball view is
            // updated in the same step.
            if (GameParams.getInstance().getFloatBallRedState() == 0) {
                GameParams.getInstance().setFloatBallRedState(floatballDot);
                FloatBallHelper.getInstance().setFloatViewRed(floatballDot);
            }
        }
    }

    private void handlePushData() {
        JSONArray array = data.optJSONArray("list");
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                FloatPushData pushData = new FloatPushData(object);
                //没有跳转或播放，不显示
                if (!TextUtils.isEmpty(pushData.link) || pushData.playType != 0) {
                    if (floatPushDataList == null) {
                        floatPushDataList = new ArrayList<>();
                    }
                    floatPushDataList.add(pushData);
                }
            }
        }
    }

    private void handleTaskPushData() {
        JSONObject object = data.optJSONObject("notify");
        // A reward notice is built only when task_award is exactly 1. Otherwise taskPushData stays
        // null, which hasData() reads as no reward.
        if (object != null && object.optInt("task_award") == 1) {
            taskPushData = new TaskPushData();
            taskPushData.show = true;
            taskPushData.count = object.optInt("task_award_count");
            taskPushData.des = object.optString("des");
            if (TextUtils.isEmpty(taskPushData.des)) {
                // Used when des is missing or empty.
                taskPushData.des = "您有一份奖励待领取,前往";
            }
            taskPushData.menuTabId = object.optString("menu_id");
        }
    }

}
