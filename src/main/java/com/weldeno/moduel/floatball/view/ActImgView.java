/*
 * Shows a pushed image inside the floating ball, with a close button and a countdown or label,
 * scaled to fit a 90 dp box. loadImage preloads the left or right image through Glide. When the
 * image is ready, it stores the drawable and its intrinsic size in the FloatPushData and hands
 * that data to FloatBallHelper as TYPE_ACT_IMG for awards or TYPE_ACT_IMG_COUNT for messages.
 * setData must come before init and doFloatBallAnim, since both read data. Message pushes count
 * down once a second, and other pushes wait 5 s; then the ball slides off its edge and the helper
 * resets to TYPE_NORMAL. onRemove sets removed, which makes every pending callback return early.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatball.data.FloatType;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class ActImgView extends BaseView implements ISetData {
    private static final String TAG = "ActImgView";
    FloatPushData data;
    private ImageView imageView;
    private TextView tvCount;
    private View closeView;
    /**
     * Created only for TYPE_MSG pushes; onRemove cancels it and drops the reference.
     */
    PollUpAction pollUpAction;

    public ActImgView(FloatBallLayout parent) {
        super(parent);
    }

    @Override
    public void setData(FloatPushData data) {
        this.data = data;
    }

    /**
     * Uses the width and height captured by loadImage. A GifDrawable is started here because
     * setting it on the view does not by itself start playback.
     */
    private void setView() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        setWH(params, data.width, data.height);
        imageView.setLayoutParams(params);
        if (data.drawable != null) {
            Drawable drawable = data.drawable;
            imageView.setImageDrawable(drawable);
            if (drawable instanceof GifDrawable) {
                GifDrawable gd = (GifDrawable) drawable;
                gd.start();
            }
        }
    }

    @Override
    public void doFloatBallAnim() {
        // The first run happens immediately, and each later tick reposts itself one second later.
        if (data.type == FloatType.TYPE_MSG) {
            pollUpAction = new PollUpAction();
            pollUpAction.run();
        } else {
            // This delayed runnable is never cancelled. It and floatBallAnimEnd check removed to
            // ignore it after the view is removed.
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
    }

    @Override
    public void onRemove() {
        LogUtil.d(TAG, "onRemove");
        // Set before the countdown is cancelled, so a tick that is already running still returns
        // on its removed check.
        removed = true;
        if (pollUpAction != null) {
            pollUpAction.cancel();
            pollUpAction = null;
        }
    }

    /**
     * Clears isFloatBallAnimRun, then slides out only when the parent is neither running its
     * move-up animation nor being touched. Otherwise the attempt is logged and the ball stays in
     * place.
     */
    private void floatBallAnimEnd() {
        LogUtil.d(TAG, "floatBallAnimEnd", removed);
        if (removed) {
            return;
        }
        isFloatBallAnimRun = false;
        if (parentView.isMoveUpAnimRun || parentView.isTouch) {
            LogUtil.e(TAG, "startFloatBallSlideAnim error, isMoveUpAnimRun", parentView.isMoveUpAnimRun, "isTouch", parentView.isTouch);
        } else {
            startFloatBallSlideAnim();
        }
    }

    @Override
    protected void startFloatBallSlideAnim() {
        isSlideAnimRun = true;
        int dst;
        // The ball moves its full width toward the side it slides to; for example, a 200 px wide
        // parent sliding left animates translationX from 0 to -200.
        if (parentView.isSlideToLeft()) {
            dst = -parentView.getWidth();
        } else {
            dst = parentView.getWidth();
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(parentView, "translationX",
                0, dst);
        anim.setDuration(500);
        anim.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once off screen, the ball click listener is cleared and the helper's data is
                // reset to TYPE_NORMAL with null data, which ends this push.
                changeState(false, false);
                isSlideAnimRun = false;
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
                FloatBallHelper.setFloatData(FloatType.TYPE_NORMAL, null);
            }
        });

        anim.start();
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_layout_new_push_image");
    }

    @Override
    public void init(View container) {
        // The show event is recorded as soon as the views are built, before any click.
        Stat.pushShowEvent(data.logId);
        imageView = (ImageView) container.findViewById(RR.id.get("icon"));
        closeView = container.findViewById(RR.id.get("close"));
        tvCount = (TextView) container.findViewById(RR.id.get("text"));
        // Award pushes hide the count. Other pushes start with the raw endTime number, which the
        // message countdown then reformats on its first tick.
        if (data.type == FloatType.TYPE_AWARD) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText("" + data.endTime);
        }
        // A non-empty link takes precedence. Otherwise playType 1 opens playValue as a web page,
        // and playType 2 triggers the ball click for "floatball" or starts LiveManager for "live".
        // The click is still reported, and the helper update and listener clearing still happen,
        // when the activity is missing or finishing.
        imageView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LogUtil.d(TAG, "imageView click");
                Api.pushClick(data.id, data.type, data.logId);
                Activity gameActivity = SdkLifeCycle.getInstance().getGameActivity();
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    if (!TextUtils.isEmpty(data.link)) {
                        String webData = HttpClient.getWebData(data.link);
                        WebActivity.lauchByPush(gameActivity, webData);
                    } else {
                        if (data.playType == 1) {
                            String webData = HttpClient.getWebData(data.playValue);
                            WebActivity.lauchByPush(gameActivity, webData);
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
                }
                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });
        // Closing records the reach-close stat and ends the push the same way an image click does,
        // but without opening anything.
        closeView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LogUtil.d(TAG, "closeView click");
                if (data != null) {
                    Stat.reachClose(data.logId);
                }
                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });
        // While this view is showing, a tap on the ball itself also ends the push through
        // afterClickUpdate.
        FloatBallHelper.getInstance().setFloatBallClickListener(new FloatBallClickListener() {
            @Override
            public void onFloatBallClick(View view) {
                LogUtil.d(TAG, "click");
                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });
        // Runs last because it needs imageView, which is found above.
        setView();
    }

    @Override
    public void scrollOverHalf(boolean isToLeft) {
    }

    @Override
    public void changeState(boolean isNormal, boolean isMoveUp) {
    }

    /**
     * The longer side is scaled so it ends between min and max px, and the other side keeps the
     * aspect ratio; w and h must be positive, since the below-range branches divide by them.
     * Example with dp2px(90) = 270: min is 149 and rate is about 1.656. An image of 200 × 100 is
     * above range and becomes 270 × 135. An image of 120 × 60 is in range and becomes 198 × 99. An
     * image of 60 × 30 is below range and becomes 149 × 74, using integer division.
     */
    private void setWH(ViewGroup.LayoutParams params, int w, int h) {
        Context context = PluginApplication.getContext();
        int maxDp = 90;
        float maxSize = 163;
        float minSize = 90;
        int max = ViewUtil.dp2px(context, maxDp);
        int min = (int) (max / maxSize * minSize);
        float rate = max / maxSize;
        int width, height;
        if (w >= h) {//按宽计算
            if (w < minSize) {
                height = (int) (h * min / w);
                width = min;
            } else if (w > maxSize) {
                height = (int) (h * max / w);
                width = max;
            } else {
                width = (int) (w * rate);
                height = (int) (h * rate);
            }
        } else {//按高计算
            if (h < minSize) {
                width = (int) (w * min / h);
                height = min;
            } else if (h > maxSize) {
                width = (int) (w * max / h);
                height = max;
            } else {
                width = (int) (w * rate);
                height = (int) (h * rate);
            }
        }

        params.height = height;
        params.width = width;
    }

    /**
     * Example outputs: 90061 gives "剩余1天", 3725 gives "剩余1小时", and 125 gives "02:05". Below one
     * hour, seconds % 3600 equals seconds, so only minutes and seconds are shown.
     */
    private String getTimeDes(long seconds) {
        if (seconds >= 24 * 60 * 60) {
            return "剩余" + seconds / (60 * 60 * 24) + "天";
        } else if (seconds >= 60 * 60) {
            return "剩余" + seconds / (60 * 60) + "小时";
        } else {
            //00:00
            StringBuffer result = new StringBuffer();
            long minutes = (seconds % 3600) / 60;
            result.append(minutes < 10 ? "0" : "").append(minutes).append(":");
            long secs = (seconds % 3600) % 60;
            result.append(secs < 10 ? "0" : "").append(secs);
            return result.toString();
        }
    }

    /**
     * The URL is chosen by the ball's current side, and an empty URL logs and returns. Both the
     * disk cache and the memory cache are skipped, so every call fetches the image again.
     * Returning false from the listener lets Glide finish the request normally.
     */
    public static void loadImage(final FloatPushData data) {
        Context context = PluginApplication.getContext();
        String url;
        if (FloatBallHelper.getInstance().isLeft()) {
            url = data.leftImageUrl;
        } else {
            url = data.rightImageUrl;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "loadImage url null");
            return;
        }
        RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                LogUtil.e(e, TAG, "onException", model);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource == null) {
                    LogUtil.d(TAG, "onResourceReady glideDrawable = null");
                    return false;
                }
                // The drawable is stored on the shared data object, and setView later reads it
                // from there. Types other than award and message get the drawable stored but are
                // not handed to the helper.
                data.drawable = resource;
                data.width = resource.getIntrinsicWidth();
                data.height = resource.getIntrinsicHeight();
                if (data.type == FloatType.TYPE_AWARD) {
                    FloatBallHelper.setFloatData(FloatType.TYPE_ACT_IMG, data);
                }
                if (data.type == FloatType.TYPE_MSG) {
                    FloatBallHelper.setFloatData(FloatType.TYPE_ACT_IMG_COUNT, data);
                }
                return false;
            }
        };
        Glide.with(context).load(url).listener(listener).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).preload();
    }

    /**
     * 每秒倒计时一次，结束后滑出
     */
    class PollUpAction implements Runnable {
        @Override
        public void run() {
            if (removed) {
                return;
            }
            // Example with endTime 3: ticks one second apart show 00:03, 00:02 and 00:01. The
            // fourth tick finds 0, records the close stat and slides the ball out.
            if (data.endTime <= 0) {
                if (data != null) {
                    Stat.reachClose(data.logId);
                }
                floatBallAnimEnd();
            } else {
                tvCount.setText(getTimeDes(data.endTime));
                // The decrement changes the shared FloatPushData, so the remaining time travels
                // with the data object.
                data.endTime -= 1;
                startDelay();
            }
        }

        public void startDelay() {
            UIHandler.postDelay(this, 1000);
        }

        /**
         * Removes any pending tick; a tick already running is stopped by the removed check
         * instead.
         */
        public void cancel() {
            LogUtil.d(TAG, "PollUpAction cancel");
            UIHandler.removeRunnable(this);
        }
    }

}
