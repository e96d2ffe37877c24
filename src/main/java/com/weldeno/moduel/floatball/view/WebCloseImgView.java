/*
 * Shows a push image in the float ball layout, sized to fit a 90dp box. loadImage fetches the
 * image for the current orientation through Glide, stores the drawable and its intrinsic size in
 * the push data, and asks the push ball helper to show it. setData must hand that data in before
 * init, which resizes the image view and starts the image if it is a GIF. The animation and state
 * callbacks are left empty.
 */
package com.weldeno.moduel.floatball.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.floatball.control.WebPushBallHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class WebCloseImgView extends BaseView implements ISetData {

    private static final String TAG = "WebCloseImgView";
    FloatPushData data;
    private ImageView imageView;

    public WebCloseImgView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public void setData(FloatPushData data) {
        this.data = data;
    }

    private void setView() {
        // Needs data from setData; width and height are the drawable's intrinsic pixels filled in
        // by loadImage.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        setWH(layoutParams, data.width, data.height);
        imageView.setLayoutParams(layoutParams);
        if (data.drawable != null) {
            Drawable drawable = data.drawable;
            imageView.setImageDrawable(data.drawable);
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.start();
            }
        }
    }

    @Override
    public void scrollOverHalf(boolean isHalfScreen) {

    }


    @Override
    public void doFloatBallAnim() {

    }

    @Override
    public void onRemove() {
        LogUtil.d(TAG, "onRemove");
        // Only sets the inherited removed flag; nothing else is done to the view here.
        removed = true;
    }

    @Override
    public void changeState(boolean isZoomout, boolean isStopMoveAnim) {

    }

    private void floatBallAnimEnd() {

    }

    @Override
    protected void startFloatBallSlideAnim() {

    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_layout_web_push_close");
    }

    @Override
    public void init(View zoomView) {
        imageView = (ImageView) zoomView.findViewById(RR.id.get("img_icon"));
        setView();
    }

    // Scales the picture relative to a 163px reference side mapped onto 90dp
    private void setWH(ViewGroup.LayoutParams p, int pictureWidth, int pictureHeight) {
        final float standardSide = 163.0F;
        final float minSide = 90.0F;
        final int maxSideDp = 90;
        int expectWidthPixel;
        int expectHeightPixel;
        Context context = PluginApplication.getContext();
        int maxSidePixel = ViewUtil.dp2px(context, maxSideDp);
        // rate converts picture pixels to screen pixels: with a 180 px box, rate = 180 / 163 ≈
        // 1.104 and minSidePixel = (int) 99.4 = 99.
        float rate = maxSidePixel / standardSide;
        int minSidePixel = (int) (minSide * rate);
        // The longer side picks the branch, and equal sides take the width branch. If it is under
        // minSidePixel, it is raised to minSidePixel, so 50x40 becomes 99x79. If it is over 163,
        // it is capped at the box, so 400x200 becomes 180x90. Otherwise both sides are multiplied
        // by rate, so 120x60 becomes 132x66.
        if (pictureWidth >= pictureHeight) {
            if (pictureWidth < minSidePixel) {
                expectHeightPixel = pictureHeight * minSidePixel / pictureWidth;
                expectWidthPixel = minSidePixel;
            } else {
                if (pictureWidth > standardSide) {
                    expectHeightPixel = pictureHeight * maxSidePixel / pictureWidth;
                    expectWidthPixel = maxSidePixel;
                } else {
                    expectWidthPixel = (int) (pictureWidth * rate);
                    expectHeightPixel = (int) (pictureHeight * rate);
                }
            }
        } else {
            if (pictureHeight < minSidePixel) {
                expectWidthPixel = pictureWidth * minSidePixel / pictureHeight;
                expectHeightPixel = minSidePixel;
            } else {
                if (pictureHeight > standardSide) {
                    expectWidthPixel = pictureWidth * maxSidePixel / pictureHeight;
                    expectHeightPixel = maxSidePixel;
                } else {
                    expectWidthPixel = (int) (pictureWidth * rate);
                    expectHeightPixel = (int) (pictureHeight * rate);
                }
            }
        }
        p.height = expectHeightPixel;
        p.width = expectWidthPixel;
    }

    public static void loadImage(final FloatPushData pushData) {
        // Nothing is loaded when both URLs are empty, so the ball is not shown for this push.
        if (TextUtils.isEmpty(pushData.landscapeImageUrl) && TextUtils.isEmpty(pushData.portraitImageUrl)) {
            LogUtil.e(TAG, "loadImage url null");
            return;
        }
        Context context = PluginApplication.getContext();
        String url;
        // The URL for the current orientation wins and the other one is the fallback, so one
        // non-empty URL is enough.
        if (!SdkParams.getInstance().isLandscape()) {
            //竖屏
            url = pushData.portraitImageUrl;
            if (TextUtils.isEmpty(url)) {
                url = pushData.landscapeImageUrl;
            }
        } else {
            //横屏
            url = pushData.landscapeImageUrl;
            if (TextUtils.isEmpty(url)) {
                url = pushData.portraitImageUrl;
            }
        }
        RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                LogUtil.e(e, TAG, "onException", s);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                if (glideDrawable == null) {
                    LogUtil.d(TAG, "onResourceReady glideDrawable = null");
                    return false;
                }
                // The drawable and its size are stored on pushData before show, so anything
                // reading pushData afterwards sees the loaded image and its size.
                pushData.drawable = glideDrawable;
                pushData.width = glideDrawable.getIntrinsicWidth();
                pushData.height = glideDrawable.getIntrinsicHeight();
                WebPushBallHelper.getInstance().show(8, pushData);
                // Returning false leaves Glide's normal handling of the result in place.
                return false;
            }
        };
        // preload fetches without a target view. Disk and memory caching are both off, so each
        // call downloads the image again.
        Glide.with(context).load(url).listener(requestListener).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).preload();
    }
}
