/*
 * Serves as the cache stuffer given to the danmaku library. For each danmaku it reads the tag map
 * built by the parser, picks a shared stuffer by "content_type", and forwards measure and draw to
 * it with the current scale ratio. Through the ILiveDanmakuCacheStuffer methods it gives those
 * stuffers their text, name and avatar sizes and their image loading. It asks the listener to
 * invalidate when an image finishes caching or the scale changes. setup derives the name and
 * avatar sizes from the text size, and recycle releases the cache, the default avatar and the
 * three shared stuffers.
 */
package cn.teldero.livesdk.studio.util.barrage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;

import cn.teldero.livesdk.common.util.BitmapUtils;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.studio.util.barrage.stuffer.DefaultDanmakuStuffer;
import cn.teldero.livesdk.studio.util.barrage.stuffer.FollowsDanmakuStuffer;
import cn.teldero.livesdk.studio.util.barrage.stuffer.ILiveDanmakuCacheStuffer;
import cn.teldero.livesdk.studio.util.barrage.stuffer.PresentsDanmakuStuffer;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class LiveDanmakuCacheStuffer extends SpannedCacheStuffer implements ILiveDanmakuCacheStuffer, DanmakuImageCache.OnImageCacheChangeListener {

    private Context context;

    private OnDanmakuStufferChangeListener listener;
    private DanmakuImageCache avatarCache;
    private Bitmap avatarDef;
    private int avatarSize;
    private float textSize;
    private float textNameSize;
    private float scaleRatio;

    public LiveDanmakuCacheStuffer(Context context) {
        this.context = context;
        this.scaleRatio = 1;
        // Constructor defaults are a 40dp avatar and 11dp text; textNameSize stays 0 until setup
        // runs.
        this.avatarSize = (int) ScreenUtil.fromDip(context, 40);
        this.textSize = (int) ScreenUtil.fromDip(context, 11);
        // The cache gets the avatar size as an int value at this point, so a later setup that
        // changes avatarSize does not reach it. The cache calls back onImageCached on this object.
        this.avatarCache = new DanmakuImageCache(24, avatarSize, this);
        loadAvatarDefault(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        Map<String, Object> data = (Map<String, Object>) danmaku.tag;
        // A null tag selects type 0, the default stuffer. A non-null map must hold an Integer
        // under "content_type", or the unboxing cast throws.
        int type = data != null ? (int) data.get("content_type") : 0;
        ILiveDanmakuStuffer stuffer = obtainDanmakuStuffer(type);
        // The chosen stuffer writes danmaku.paintWidth and paintHeight, which drawDanmaku later
        // reads back.
        stuffer.measureDanmaku(danmaku, data, scaleRatio, paint, fromWorkerThread);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig config) {
        Map<String, Object> data = (Map<String, Object>) danmaku.tag;
        int type = data != null ? (int) data.get("content_type") : 0;
        ILiveDanmakuStuffer stuffer = obtainDanmakuStuffer(type);
        stuffer.drawDanmaku(danmaku, data, scaleRatio, canvas, left, top, fromWorkerThread, config);
    }

    @Override
    public float getAvatarSize() {
        return avatarSize;
    }

    @Override
    public float getDanmakuTextSize() {
        return textSize;
    }

    @Override
    public float getDanmakuTextNameSize() {
        return textNameSize;
    }

    @Override
    public Bitmap loadImage(String path, boolean downSize) {
        Bitmap bitmap = avatarCache.load(context, path, downSize);
        // On a cache miss, downSize requests fall back to avatarDef, which stays null until a
        // default avatar has been loaded. Other requests get null.
        return bitmap != null ? bitmap : downSize ? avatarDef : null;
    }

    @Override
    public void onImageCached() {
        if (listener != null) {
            listener.onInvalidate();
        }
    }

    /**
     * Example: textSize 30 gives textNameSize 21.6 and avatarSize (int) 108.9 = 108. It returns
     * this so calls can be chained.
     */
    public LiveDanmakuCacheStuffer setup(float textSize, float scaleRatio, OnDanmakuStufferChangeListener listener) {
        this.textSize = textSize;
        this.textNameSize = 0.72f * this.textSize;
        this.avatarSize = (int) (3.63f * this.textSize);
        this.scaleRatio = scaleRatio;
        this.listener = listener;
        return this;
    }

    public void update(float scaleRatio) {
        // A lower ratio is floored at 0.5 and a higher one is capped at 1. From 1, a request of
        // 0.3 gives 0.5; from 0.5, a request of 1.4 gives 1.
        this.scaleRatio = scaleRatio < this.scaleRatio ? Math.max(0.5f, scaleRatio) : Math.min(1, scaleRatio);
        if (listener != null) {
            listener.onInvalidate();
        }
    }

    public void recycle() {
        this.context = null;
        this.listener = null;
        if (avatarDef != null) {
            avatarDef.recycle();
        }
        avatarCache.recycle();
        // These stuffers are process-wide singletons, so this clears their context and
        // cacheStuffer for every user. obtainDanmakuStuffer binds them again on the next lookup.
        DefaultDanmakuStuffer.instance().recycle();
        PresentsDanmakuStuffer.instance().recycle();
        FollowsDanmakuStuffer.instance().recycle();
    }

    private void loadAvatarDefault(Context context) {
        if (context != null) {
            final int res = ResUtil.getDrawableId(context, "wml_avatar_def");
            avatarCache.loadImageFromWorkerThread(context, String.valueOf(res), new Callback() {

                @Override
                public void onSuccess() {
                    Bitmap bitmap = null;
                    try {
                        // Picasso's get() loads synchronously; the result is clipped round, scaled
                        // to avatarSize, and then triggers an invalidate.
                        bitmap = Picasso.with(context).load(res).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        avatarDef = BitmapUtils.scaleBitmap(BitmapUtils.clipRounded(bitmap), avatarSize);
                        onImageCached();
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    private ILiveDanmakuStuffer obtainDanmakuStuffer(int type) {
        ILiveDanmakuStuffer stuffer;
        // Type 2 uses the gift stuffer and type 3 the follow stuffer; every other value, including
        // 0, uses the default.
        switch (type) {
            case 2:
                stuffer = PresentsDanmakuStuffer.instance();
                break;
            case 3:
                stuffer = FollowsDanmakuStuffer.instance();
                break;
            default:
                stuffer = DefaultDanmakuStuffer.instance();
                break;
        }
        // This runs on every lookup to bind the singleton to this context and stuffer; dimensions
        // are recomputed only when the context differs.
        stuffer.setup(context, this);
        return stuffer;
    }

    public interface OnDanmakuStufferChangeListener {
        void onInvalidate();
    }

    public static class Proxy extends BaseCacheStuffer.Proxy {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // Clears and drops the extra map the parser attached, so it does not outlive the
            // danmaku.
            if (danmaku.tag != null) {
                if (danmaku.tag instanceof Map) {
                    ((Map<?, ?>) danmaku.tag).clear();
                }
                danmaku.tag = null;
            }
        }
    }
}
