/*
 * Shows a one-time tip dialog and pushes a fixed message onto the float ball, using
 * SharedPreferences keys to decide when. The first call to checkByImgPushClose shows the dialog
 * and sets a flag so it is not shown again. Later calls, like every call to
 * checkByPushActivityClose, push the message only when no timestamp is stored yet or when
 * PhoneBoundMgr.caculateDay2 between the stored time and now is non-zero. Each of the two checks
 * keeps its own timestamp key. The dialog's cancel button writes the same timestamp as the image
 * check.
 */
package com.weldeno.moduel.push.view;

import android.app.Activity;
import android.view.View;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.bury.BusinessBuryReport;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

public class FloatTipDialog extends BaseAlertDialog {

    private static final String TAG = "FloatTipDialog";

    /**
     * Background of this view is swapped through four drawables after the dialog is set up.
     */
    private View img;

    public FloatTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_float_tip");
    }

    @Override
    protected void initDialog() {
        // Cancel stores the current time under the image-check key before pushing the message. A
        // later checkByImgPushClose on a day that caculateDay2 reports as zero then only logs.
        View viewCancel = findViewById(RR.id.get("ch_dialog_auth_cancel"));
        viewCancel.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                FloatTipDialog.this.dismiss();
                SpUtil.putLong(activity, "ch_float_tip_msg_show", System.currentTimeMillis());
                showFloatMsgTip();

                BusinessBuryReport.floatTipDialogClick("1");
            }
        });
        // OK hands control to the float ball's fakeUserClick and writes no timestamp, so the next
        // image check still pushes the message.
        View viewOk = findViewById(RR.id.get("ch_dialog_auth_ok"));
        viewOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                FloatTipDialog.this.dismiss();
                FloatBallHelper.getInstance().fakeUserClick();

                BusinessBuryReport.floatTipDialogClick("2");
            }
        });

        img = findViewById(RR.id.get("img"));
        // Four delayed posts at 100, 300, 500 and 700 ms give a short frame sequence 200 ms apart
        // that ends on the fourth image.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                img.setBackgroundResource(RR.drawable.get("ch_float_tip_dialog_img1"));
            }
        }, 100);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                img.setBackgroundResource(RR.drawable.get("ch_float_tip_dialog_img2"));
            }
        }, 300);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                img.setBackgroundResource(RR.drawable.get("ch_float_tip_dialog_img3"));
            }
        }, 500);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                img.setBackgroundResource(RR.drawable.get("ch_float_tip_dialog_img4"));
            }
        }, 700);
    }

    public static void checkByImgPushClose() {
        // Returns quietly when there is no game activity, since every later step needs it as the
        // preferences context.
        Activity currentActivity = SdkLifeCycle.getInstance().getGameActivity();
        if (currentActivity == null) {
            return;
        }
        //检查弹窗显示了吗
        //如果显示了，就弹出 《浮标显示消息推送开关》
        //如果没显示过，就显示一遍
        int show = SpUtil.getInt(currentActivity, "ch_float_tip_dialog_show", 0);
        if (show == 0) {
            // The flag is written before show(), so the dialog path runs once per stored
            // preferences, even if showing fails.
            SpUtil.putInt(currentActivity, "ch_float_tip_dialog_show", 1);
            //弹出dialog
            FloatTipDialog dialog = new FloatTipDialog(currentActivity);
            dialog.show();
        } else {
            //弹出过之后，就检查时间
            //检查推送时间
            long time = SpUtil.getLong(currentActivity, "ch_float_tip_msg_show", 0);
            // A zero timestamp means none has been stored, so the message is pushed at once and
            // the time recorded.
            if (time != 0) {
                int d = PhoneBoundMgr.caculateDay2(time, System.currentTimeMillis());
                // A non-zero day result refreshes the stored time and pushes. Zero is logged as
                // the same day and nothing is shown.
                if (d != 0) {
                    //弹出了，同时更新显示时间
                    SpUtil.putLong(currentActivity, "ch_float_tip_msg_show", System.currentTimeMillis());
                    showFloatMsgTip();

                } else {
                    LogUtil.d(TAG, "checkByImgPushClose sameday");
                }
            } else {
                SpUtil.putLong(currentActivity, "ch_float_tip_msg_show", System.currentTimeMillis());
                showFloatMsgTip();

            }
        }

    }

    /**
     * Builds a fixed FloatPushData entry with empty ids, a local image name for both sides and
     * type 4, and passes it to FloatBallHelper.setFloatData with 5.
     */
    private static void showFloatMsgTip() {
        FloatPushData floatPushData = new FloatPushData();
        floatPushData.logId = "";
        floatPushData.text = "点我查看今日最新福利吧！";
        floatPushData.type = 4;
        floatPushData.id = "";
        floatPushData.link = "action:null";
        floatPushData.leftImageUrl = "ch_float_msg_tip";
        floatPushData.rightImageUrl = "ch_float_msg_tip";
        FloatBallHelper.setFloatData(5, floatPushData);
    }

    /**
     * Same daily rule as the image check, but it shows no dialog and uses its own key
     * ch_float_tip_msg_web_show. Each trigger can therefore push once on the same day.
     */
    public static void checkByPushActivityClose() {
        Activity currentActivity = SdkLifeCycle.getInstance().getGameActivity();
        if (currentActivity == null) {
            return;
        }
        //如果没显示过，就显示一遍
        //检查推送时间
        long time = SpUtil.getLong(currentActivity, "ch_float_tip_msg_web_show", 0);
        if (time != 0) {
            int d = PhoneBoundMgr.caculateDay2(time, System.currentTimeMillis());
            if (d != 0) {
                SpUtil.putLong(currentActivity, "ch_float_tip_msg_web_show", System.currentTimeMillis());
                showFloatMsgTip();
            } else {
                LogUtil.d(TAG, "checkByPushActivityClose sameday");
            }
        } else {
            SpUtil.putLong(currentActivity, "ch_float_tip_msg_web_show", System.currentTimeMillis());
            showFloatMsgTip();

        }
    }


}
