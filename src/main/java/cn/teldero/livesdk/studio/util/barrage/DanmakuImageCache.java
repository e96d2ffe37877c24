package cn.teldero.livesdk.studio.util.barrage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import cn.teldero.livesdk.common.util.BitmapUtils;
import cn.teldero.livesdk.common.util.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DanmakuImageCache {
    private static final String TAG = "DanmakuImageCache";
    private final LruCache<String, Bitmap> cache;
    private final int imageSize;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet());
    private final ExecutorService worker = Executors.newFixedThreadPool(2);
    private volatile OnImageCacheChangeListener listener;
    private volatile boolean recycled;

    public DanmakuImageCache(int capacity, int imageSize, OnImageCacheChangeListener listener) {
        this.cache = new LruCache(Math.max(1, capacity));
        this.imageSize = imageSize;
        this.listener = listener;
    }

    public Bitmap load(Context context, final String path, final boolean downSize) {
        if (this.recycled || context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        final String key = (downSize ? "avatar:" : "image:") + path;
        Bitmap bitmap = this.cache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (this.loading.add(key)) {
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.worker.execute(new Runnable(){

                @Override
                public void run() {
                    try {
                        Bitmap source = DanmakuImageCache.request(appContext, path).get();
                        if (source != null && !DanmakuImageCache.this.recycled) {
                            DanmakuImageCache.this.cache.put(key, downSize ? BitmapUtils.scaleBitmap(BitmapUtils.clipRounded(source), DanmakuImageCache.this.imageSize) : source);
                            OnImageCacheChangeListener l = DanmakuImageCache.this.listener;
                            if (l != null) {
                                l.onImageCached();
                            }
                        }
                    }
                    catch (Exception e) {
                        Logger.w("Danmaku image not loaded: " + path);
                    }
                    finally {
                        DanmakuImageCache.this.loading.remove(key);
                    }
                }
            });
        }
        return null;
    }

    public void loadImageFromWorkerThread(Context context, final String path, final Callback callback) {
        if (this.recycled || context == null || TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.worker.execute(new Runnable(){

            @Override
            public void run() {
                boolean fetched;
                try {
                    fetched = DanmakuImageCache.request(appContext, path).get() != null;
                }
                catch (Exception e) {
                    Logger.e(DanmakuImageCache.TAG, "Image not loaded: " + path, e);
                    fetched = false;
                }
                if (callback != null) {
                    if (fetched && !DanmakuImageCache.this.recycled) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }

    public void recycle() {
        this.recycled = true;
        this.listener = null;
        this.cache.evictAll();
        this.worker.shutdownNow();
    }

    private static RequestCreator request(Context context, String path) {
        if (path.matches("\\d{1,10}")) {
            return Picasso.with(context).load(Integer.parseInt(path));
        }
        return Picasso.with(context).load(path);
    }

    public static interface OnImageCacheChangeListener {
        public void onImageCached();
    }
}
