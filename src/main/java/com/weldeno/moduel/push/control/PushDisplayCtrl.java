/*
 * Turns promotion results into on-screen pushes: a list of float pushes, or, when there is no
 * list, a task push capped per user per day. Each list item goes through handlePushData, which
 * waits delayTime seconds in a task tied to the current user and then lets handlePushDataInternal
 * route it by type. The routes are a cached picture or message UI, an image view, a web dialog, or
 * float-ball data. When a picture (type 1) and a message (type 2) arrive together, the picture
 * shows first and the message waits in tmpMsgPushData until showTmpPush runs. stop dismisses every
 * cached UI and empties the cache.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatball.view.ActImgView;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.moduel.push.data.TaskPushData;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.util.List;

/**
 * 推送显示控制
 */

public class PushDisplayCtrl {

    private static final String TAG = "PushDisplayCtrl";
    private static final String SP_KEY_TIME = "task_push_time";
    private static final String SP_KEY_COUNT = "task_push_count";

    /**
     * Holds one UI per push type. get creates it on first use and reuses it after that; stop
     * dismisses and removes them all.
     */
    private SparseArray<IPushUI> pushUISparseArray = new SparseArray<>();
    /**
     * Message push held back while a picture push is on screen; showTmpPush shows it once and
     * clears it.
     */
    private FloatPushData tmpMsgPushData;

    //自定义投放入口
    public void callByOrder(FloatPushData pushNewData) {
        handlePushData(pushNewData);
    }

    /**
     * 投放 处理
     *
     * @param result 返回的数据
     */
    void addPromoteResult(PromoteResult result) {
        // A non-null list wins even when it is empty. An empty list shows nothing and the task
        // push is then not tried.
        List<FloatPushData> list = result.getFloatPushDataList();
        if (list != null) {
            handlePushDataList(list);
            return;
        }
        TaskPushData taskPushData = result.getTaskPushData();
        if (taskPushData != null) {
            handleTaskPush(taskPushData);
        }
    }

    /**
     * 处理 消息 任务
     */
    private void handleTaskPush(TaskPushData data) {
        Context context = PluginApplication.getContext();
        String userName = GameParams.getInstance().getUserName();
        // Both keys end with the user name, so each account keeps its own day and count; 0 means
        // nothing is stored yet.
        long lastTime = SpUtil.getLong(context, SP_KEY_TIME + userName, 0);
        if (lastTime == 0) {
            //没有存过值 第一次tab_task
            SpUtil.putLong(context, SP_KEY_TIME + userName, System.currentTimeMillis());
            SpUtil.putLong(context, SP_KEY_COUNT + userName, 1);
            showTaskPush(data);
            return;
        }
        //判断两次时间是否在一天 距离天数
        int differDay = PhoneBoundMgr.caculateDay2(lastTime, System.currentTimeMillis());
        if (differDay == 0) {
            //在一天内 拿出存的次数
            long count = SpUtil.getLong(context, SP_KEY_COUNT + userName, 0);
            // The first show of a window stores 1, so data.count caps shows per window. With count
            // 3, stored values 1 and 2 show and become 2 and 3; at 3 the push is skipped.
            if (count < data.count) {
                //小于次数 显示
                SpUtil.putLong(context, SP_KEY_COUNT + userName, count + 1);
                showTaskPush(data);
            } else {
                //大于等于 不显示
                LogUtil.e(TAG, "handleTaskPush 超过次数");
            }
        } else {
            //不在一天内 重置时间 + 计数
            SpUtil.putLong(context, SP_KEY_TIME + userName, System.currentTimeMillis());
            SpUtil.putLong(context, SP_KEY_COUNT + userName, 1);
            showTaskPush(data);
        }
    }

    private void showTaskPush(TaskPushData taskPushData) {
        LogUtil.d(TAG, "showTaskPush", taskPushData);
        // Wraps the task push as a type 4 item that points at the task action, with the menu tab
        // in extra. It goes to the float ball as data type 5, the same call type 4 items get in
        // handlePushDataInternal.
        FloatPushData floatPushData = new FloatPushData();
        floatPushData.logId = "";
        floatPushData.text = taskPushData.des;
        floatPushData.type = 4;
        floatPushData.id = "";
        floatPushData.link = "action:task";
        floatPushData.extra = taskPushData.menuTabId;
        FloatBallHelper.setFloatData(5, floatPushData);
    }

    //处理 图片和消息数据
    private void handlePushDataList(List<FloatPushData> list) {
        LogUtil.d(TAG, "handlePushDataList size", list.size());
        // Only the first two items are looked at; any further items are ignored.
        if (list.size() == 1) {
            handlePushData(list.get(0));
        }
        if (list.size() > 1) {
            FloatPushData data0 = list.get(0);
            FloatPushData data1 = list.get(1);
            // Message first, picture second: the picture is shown (after its own delay) and the
            // message is parked. Message first with any other second item: the message shows
            // alone.
            if (data0.type == 2) {
                if (data1.type == 1) {
                    //显示data1
                    LogUtil.d(TAG, "handlePushDataList 设置tmpMsgPushData", data0);
                    handlePushData(data1);
                    tmpMsgPushData = data0;
                } else {
                    //data1不是图片，直接显示data0
                    handlePushData(data0);
                }
            }

            // Picture first: it shows, and a message second is parked. If data0 is neither type 1
            // nor type 2, a list of two or more shows nothing.
            if (data0.type == 1) {
                handlePushData(data0);
                if (data1.type == 2) {
                    LogUtil.d(TAG, "handlePushDataList 设置tmpMsgPushData", data1);
                    tmpMsgPushData = data1;
                }
            }
        }
    }

    /**
     * 延后显示
     *
     * @param pushData 推送数据
     */
    private void handlePushData(final FloatPushData pushData) {
        LogUtil.d(TAG, "handlePushDataDelay", pushData);
        if (pushData == null) {
            return;
        }
        // delayTime is in seconds, so 5 posts after 5000 ms. UserDelayTask drops the call if the
        // user logged out or changed during the wait.
        if (pushData.delayTime > 0) {
            final FloatPushData tmp = pushData;
            UIHandler.postDelay(new UserDelayTask() {
                @Override
                public void exe() {
                    handlePushDataInternal(tmp);
                }
            }, pushData.delayTime * 1000);
        } else {
            //立即显示
            handlePushDataInternal(pushData);
        }
    }

    /**
     * Each type check stands alone, and a type that matches no check does nothing.
     */
    private void handlePushDataInternal(FloatPushData pushNewData) {
        LogUtil.d(TAG, "handlePushDataInternal", pushNewData);
        if (pushNewData == null) {
            return;
        }
        //处理 图片 和 文字
        if (pushNewData.type == 1) {
            PushData pushData = new PushData();
            pushData.type = 1;
            pushData.id = pushNewData.id;
            pushData.logId = pushNewData.logId;
            pushData.iconUrl = pushNewData.portraitImageUrl;
            pushData.linkUrl = pushNewData.link;
            pushData.playType = pushNewData.playType;
            pushData.playValue = pushNewData.playValue;
            showPush(1, pushData);
        }
        if (pushNewData.type == 2) {
            //信息消息
            PushData pushData = new PushData();
            pushData.type = 2;
            pushData.id = pushNewData.id;
            pushData.logId = pushNewData.logId;
            pushData.iconUrl = pushNewData.portraitImageUrl;
            pushData.content = pushNewData.text;
            pushData.linkUrl = pushNewData.link;
            pushData.playType = pushNewData.playType;
            pushData.playValue = pushNewData.playValue;
            showPush(2, pushData);
        }
        if (pushNewData.type == 3) {
            ActImgView.loadImage(pushNewData);
        }
        // Type 5 needs a positive endTime. Values below 10 are raised to 10 (4 becomes 10), and
        // this changes the object passed in.
        if (pushNewData.type == 5 && pushNewData.endTime > 0) {
            //最小10s
            if (pushNewData.endTime < 10) {
                pushNewData.endTime = 10;
            }
            ActImgView.loadImage(pushNewData);
        }
        // Needs a non-empty link and a live game activity; without either the push is dropped.
        if (pushNewData.type == 6 && !TextUtils.isEmpty(pushNewData.link)) {
            //自动弹出 链接网页
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                WebPushDialog dialog = new WebPushDialog(activity, pushNewData);
                dialog.show();
            }
        }

        if (pushNewData.type == 4) {
            //任务消息 悬浮球数据类型 5
            FloatBallHelper.setFloatData(5, pushNewData);
        }
    }

    private void showPush(int type, PushData pushData) {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        // With no game activity the push is dropped, not queued.
        if (activity == null) {
            LogUtil.e(TAG, "showPush error: activity null, type", type);
            return;
        }
        LogUtil.d(TAG, "showPush", pushData);
        // PushUICreator builds a UI only for types 1 and 2, which are the only types passed here.
        IPushUI pushUI = get(type);
        //数据
        pushUI.setData(pushData);
        pushUI.show(activity);
        // The listener is replaced on every show, and its body is empty, so a dismissal triggers
        // nothing from this class.
        pushUI.setOnDismissListener(new IPushUI.OnDismissListener() {
            @Override
            public void onDismiss(IPushUI ui, int reason) {

            }
        });
    }

    private IPushUI get(int type) {
        IPushUI pushUI = pushUISparseArray.get(type);
        if (pushUI == null) {
            IPushUI tmpUI = PushUICreator.create(type);
            pushUISparseArray.put(type, tmpUI);
            pushUI = tmpUI;
        }
        return pushUI;
    }

    /**
     * Called when a picture push or a web activity closes. It runs through handlePushData, so the
     * message's own delay applies, and it is cleared so it shows only once.
     */
    void showTmpPush() {
        if (tmpMsgPushData != null) {
            handlePushData(tmpMsgPushData);
            tmpMsgPushData = null;
        }
    }

    void stop() {
        // All cached UIs are dismissed and the cache is cleared, so the next show builds fresh
        // UIs.
        for (int i = 0; i < pushUISparseArray.size(); i++) {
            IPushUI pushUI = pushUISparseArray.valueAt(i);
            if (pushUI != null) {
                LogUtil.d(TAG, "stop", pushUI);
                pushUI.dismiss();
            }
        }
        pushUISparseArray.clear();
    }
}
