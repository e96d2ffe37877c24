/*
 * Shows one push message inside the float ball and removes the ball once the message is done.
 * setData must run before init, because init reads the data right away to count the show, fill the
 * text and icon, and attach click handlers. The handlers choose an action by data.link, or by
 * playType and playValue when the link is empty. Every handler then ends by calling
 * afterClickUpdate and clearing the helper's ball click listener. doFloatBallAnim holds the
 * message on screen and then slides the whole ball off its edge. When the slide ends, the helper's
 * listener and float data are reset.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.window.WindowMgr;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;

public class MsgView extends BaseView implements ISetData {
    private static final String TAG = "MsgView";
    private View closeView;
    ImageView iconView;
    TextView tvText;
    /**
     * Set by setData. Click handlers read this field when they fire, so they see its current value
     * rather than a copy taken at init.
     */
    FloatPushData data;

    public MsgView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public void doFloatBallAnim() {
        LogUtil.d(TAG, "doFloatBallAnim", removed);
        // Holds the message for 5000 ms, then reports it as closed (when data is set and the view
        // is not removed) and slides the ball away; it is posted even if the view is removed by
        // then.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                if (data != null && !removed) {
                    Stat.reachClose(data.logId);
                }
                floatBallAnimEnd();
            }
        }, 5000);
    }

    /**
     * Does nothing once the view is removed. Otherwise it clears isFloatBallAnimRun and slides
     * only if the parent is not in its move-up animation and is not being touched. If it cannot
     * slide, it logs and the ball stays where it is.
     */
    private void floatBallAnimEnd() {
        LogUtil.d(TAG, "floatBallAnimEnd", removed);
        if (removed) {
            return;
        }
        isFloatBallAnimRun = false;
        if (!parentView.isMoveUpAnimRun && !parentView.isTouch) {
            startFloatBallSlideAnim();
        } else {
            LogUtil.e(TAG, "startFloatBallSlideAnim error, isMoveUpAnimRun", parentView.isMoveUpAnimRun,
                    "isTouch", parentView.isTouch);
        }
    }

    /**
     * Moves the parent's translationX from 0 by its full width toward the side it is docked on.
     * For example, a 120 px wide ball on the left goes from 0 to -120 over 500 ms.
     */
    @Override
    protected void startFloatBallSlideAnim() {
        isSlideAnimRun = true;
        int dst = 0;
        if (parentView.isSlideToLeft()) {
            dst = -1 * parentView.getWidth();
        } else {
            dst = parentView.getWidth();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(parentView, "translationX",
                new float[]{0, dst});
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // changeState is empty in this class. The reset that matters is clearing the
                // helper's listener and setting its float data to 0 and null.
                changeState(false, false);
                isSlideAnimRun = false;
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
                FloatBallHelper.setFloatData(0, null);
            }
        });
        objectAnimator.start();
    }

    @Override
    public void changeState(boolean isNormalState, boolean isMoveUp) {
    }

    @Override
    public void setData(FloatPushData data) {
        this.data = data;
    }

    @Override
    public void scrollOverHalf(boolean isLeft) {
    }

    /**
     * The side is read at the moment the layout is requested, so the left and right layouts differ
     * only by which edge the ball was on then.
     */
    @Override
    public int getLayoutId() {
        if (FloatBallHelper.getInstance().isLeft()) {
            return RR.layout.get("ch_layout_new_push_msg_l");
        } else {
            return RR.layout.get("ch_layout_new_push_msg_r");
        }
    }

    @Override
    public void init(View view) {
        // The show is counted as soon as the views are bound. Because data is dereferenced here,
        // setData must already have been called with a non-null value.
        Stat.pushShowEvent(data.logId);
        iconView = view.findViewById(RR.id.get("icon"));
        tvText = view.findViewById(RR.id.get("text"));
        closeView = view.findViewById(RR.id.get("close"));
        tvText.setText(data.text);
        if (FloatBallHelper.getInstance().isLeft()) {
            // On the left, only leftImageUrl is used. The literal "ch_float_msg_tip" selects the
            // bundled drawable; any other value is passed to PicUtil.showPic along with the
            // ch_fb_main_nor drawable id.
            if ("ch_float_msg_tip".equals(data.leftImageUrl)) {
                iconView.setImageResource(RR.drawable.get("ch_float_msg_tip"));
            } else {
                PicUtil.showPic(iconView, data.leftImageUrl, RR.drawable.get("ch_fb_main_nor"));
            }
        } else {
            // On the right, rightImageUrl is preferred and leftImageUrl is the fallback. If both
            // are empty, the icon keeps whatever image the layout gives it.
            if (!TextUtils.isEmpty(data.rightImageUrl)) {
                if ("ch_float_msg_tip".equals(data.rightImageUrl)) {
                    iconView.setImageResource(RR.drawable.get("ch_float_msg_tip"));
                } else {
                    PicUtil.showPic(iconView, data.rightImageUrl, RR.drawable.get("ch_fb_main_nor"));
                }
            } else if (!TextUtils.isEmpty(data.leftImageUrl)) {
                if ("ch_float_msg_tip".equals(data.leftImageUrl)) {
                    iconView.setImageResource(RR.drawable.get("ch_float_msg_tip"));
                } else {
                    PicUtil.showPic(iconView, data.leftImageUrl, RR.drawable.get("ch_fb_main_nor"));
                }
            }
        }

        tvText.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LogUtil.d(TAG, "tvText click", data.link);
                // A non-empty link acts only while the game activity exists and is not finishing.
                // Otherwise only the shared cleanup at the end of the handler runs.
                if (!TextUtils.isEmpty(data.link)) {
                    Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // "action:null" triggers the float ball's own click and does not report
                        // pushClick.
                        if ("action:null".equals(data.link)) {
                            FloatBallHelper.getInstance().callOnClick();
                        } else if ("action:task".equals(data.link)) {
                            // For "action:task", the click is reported and data.extra is stored
                            // under window_last_visit_url_type before the window opens. Then a
                            // stat/clickBall request with ct=5 is posted with a null callback.
                            // Only the text handler sends this request.
                            Api.pushClick(data.id, data.type, data.logId);
                            SpUtil.putString(activity,
                                    "window_last_visit_url_type", data.extra);
                            WindowMgr.getInstance().showWindow(activity, null);
                            Params params = new Params();
                            params.setPassportUrl("stat/clickBall");
                            params.setDeviceNo();
                            params.setTokenID();
                            params.setKV("ct", 5);
                            HttpClient.postGetJson(params, null);
                        } else {
                            Api.pushClick(data.id, data.type, data.logId);
                            // Any other link goes through getWebData and is opened in WebActivity.
                            String url = HttpClient.getWebData(data.link);
                            WebActivity.lauchByPush(activity, url);
                        }
                    }
                } else {
                    // With an empty link, playType 1 opens playValue as a web page; only a null
                    // activity is checked here, not whether it is finishing. playType 2 clicks the
                    // ball for "floatball" or starts LiveManager with 4 for "live". Other values
                    // do nothing.
                    if (data.playType == 1) {
                        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                        if (activity != null) {
                            Api.pushClick(data.id, data.type, data.logId);
                            String url = HttpClient.getWebData(data.playValue);
                            WebActivity.lauchByPush(activity, url);
                        }
                    }
                    if (data.playType == 2) {
                        if ("floatball".equals(data.playValue)) {
                            FloatBallHelper.getInstance().callOnClick();
                        }
                        if ("live".equals(data.playValue)) {
                            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                            if (activity != null) {
                                LiveManager.getInstance().start(activity, 4);
                            }
                        }
                    }
                }
                // Reached on every path, including when no action was taken.
                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });

        // Handles links the same way as the text, but sends no clickBall request and does nothing
        // extra when the link is empty, whatever the playType.
        iconView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LogUtil.d(TAG, "iconView click", data.link);
                if (!TextUtils.isEmpty(data.link)) {
                    Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if ("action:null".equals(data.link)) {
                            FloatBallHelper.getInstance().callOnClick();
                        } else if ("action:task".equals(data.link)) {
                            Api.pushClick(data.id, data.type, data.logId);
                            SpUtil.putString(activity,
                                    "window_last_visit_url_type", data.extra);
                            WindowMgr.getInstance().showWindow(activity, null);
                        } else {
                            Api.pushClick(data.id, data.type, data.logId);
                            String url = HttpClient.getWebData(data.link);
                            WebActivity.lauchByPush(activity, url);
                        }
                    }
                }
                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });

        // Reports the close the same way the 5000 ms timeout does, then runs the same cleanup as
        // the other handlers.
        closeView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                LogUtil.d(TAG, "closeView click");
                if (data != null) {
                    Stat.reachClose(data.logId);
                }
                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });

        // For "action:null" the ball gets no listener. Otherwise it gets one that only runs
        // afterClickUpdate and then removes itself.
        if ("action:null".equals(data.link)) {
            FloatBallHelper.getInstance().setFloatBallClickListener(null);
        } else {
            FloatBallHelper.getInstance().setFloatBallClickListener(new FloatBallClickListener() {

                @Override
                public void onFloatBallClick(View v) {
                    LogUtil.d(TAG, "click");
                    FloatBallHelper.getInstance().afterClickUpdate();
                    FloatBallHelper.getInstance().setFloatBallClickListener(null);
                }
            });
        }
    }
}
