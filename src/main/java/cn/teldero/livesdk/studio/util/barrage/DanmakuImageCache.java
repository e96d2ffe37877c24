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

/**
 * The pictures drawn in danmaku (avatars and gift images), fetched with Picasso on two worker
 * threads and kept in an LRU cache. The listener hears when a new picture is ready to redraw with.
 */
public class DanmakuImageCache {
    private static final String TAG = "DanmakuImageCache";
    private final LruCache<String, Bitmap> cache;
    private final int imageSize;
    /** The keys being fetched, so a picture is requested only once at a time. */
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService worker = Executors.newFixedThreadPool(2);
    private volatile OnImageCacheChangeListener listener;
    private volatile boolean recycled;

    public DanmakuImageCache(int capacity, int imageSize, OnImageCacheChangeListener listener) {
        cache = new LruCache<String, Bitmap>(Math.max(1, capacity));
        this.imageSize = imageSize;
        this.listener = listener;
    }

    /**
     * The cached picture of path, or null on a miss, which starts fetching it. With downSize the
     * picture is clipped round and scaled to imageSize, and cached apart from the full one.
     */
    public Bitmap load(Context context, final String path, final boolean downSize) {
        if (recycled || context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        final String key = (downSize ? "avatar:" : "image:") + path;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (loading.add(key)) {
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap source = request(appContext, path).get();
                        if (source != null && !recycled) {
                            cache.put(key, downSize ? BitmapUtils.scaleBitmap(BitmapUtils.clipRounded(source), imageSize) : source);
                            // Read once: recycle may clear the field meanwhile.
                            OnImageCacheChangeListener cacheListener = listener;
                            if (cacheListener != null) {
                                cacheListener.onImageCached();
                            }
                        }
                    } catch (Exception e) {
                        Logger.w("Danmaku image not loaded: " + path);
                    } finally {
                        loading.remove(key);
                    }
                }
            });
        }
        return null;
    }

    /** Fetches path into Picasso's own cache on a worker thread, then reports to callback. */
    public void loadImageFromWorkerThread(Context context, final String path, final Callback callback) {
        if (recycled || context == null || TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean fetched;
                try {
                    fetched = request(appContext, path).get() != null;
                } catch (Exception e) {
                    Logger.e(TAG, "Image not loaded: " + path, e);
                    fetched = false;
                }
                if (callback != null) {
                    if (fetched && !recycled) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }

    public void recycle() {
        recycled = true;
        listener = null;
        cache.evictAll();
        worker.shutdownNow();
    }

    /** A path of digits only is taken as a drawable resource id, anything else as a URL or file. */
    private static RequestCreator request(Context context, String path) {
        if (path.matches("\\d{1,10}")) {
            return Picasso.with(context).load(Integer.parseInt(path));
        }
        return Picasso.with(context).load(path);
    }

    public interface OnImageCacheChangeListener {
        void onImageCached();
    }
}
