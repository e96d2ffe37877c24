package cn.teldero.livesdk.studio.util.barrage;

import android.os.Handler;
import android.os.Looper;
import cn.teldero.livesdk.studio.model.Danmaku;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveDanmakuCache {
    private static final long FIRST_OUTFLOW_DELAY = 100L;
    private static final long STAGGER_PER_DANMAKU = 50L;
    private static final int WAITING_BATCHES = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Danmaku> waiting = new LinkedList();
    private DanmakuPipe pipe;
    private int windowSizeLimit = 10;
    private boolean outflowScheduled;
    private final Runnable outflow = new Runnable(){

        /*
         * WARNING - Removed try catching itself - possible behaviour change.
         */
        @Override
        public void run() {
            ArrayList<Danmaku> batch = new ArrayList<Danmaku>();
            LinkedList linkedList = LiveDanmakuCache.this.waiting;
            synchronized (linkedList) {
                LiveDanmakuCache.this.outflowScheduled = false;
                while (batch.size() < LiveDanmakuCache.this.windowSizeLimit && !LiveDanmakuCache.this.waiting.isEmpty()) {
                    batch.add((Danmaku)LiveDanmakuCache.this.waiting.poll());
                }
                if (!LiveDanmakuCache.this.waiting.isEmpty()) {
                    LiveDanmakuCache.this.scheduleOutflow((long)batch.size() * 50L);
                }
            }
            if (LiveDanmakuCache.this.pipe != null && !batch.isEmpty()) {
                LiveDanmakuCache.this.pipe.onDanmakuOutflow(batch);
            }
        }
    };

    public LiveDanmakuCache(DanmakuPipe pipe) {
        this.pipe = pipe;
    }

    public void setWindowSizeLimit(int limit) {
        this.windowSizeLimit = Math.max(1, limit);
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    public void append(Danmaku danmaku) {
        if (danmaku == null || this.pipe == null) {
            return;
        }
        LinkedList<Danmaku> linkedList = this.waiting;
        synchronized (linkedList) {
            this.waiting.add(danmaku);
            while (this.waiting.size() > this.windowSizeLimit * 3) {
                this.waiting.poll();
            }
            if (!this.outflowScheduled) {
                this.scheduleOutflow(100L);
            }
        }
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    public void clear() {
        LinkedList<Danmaku> linkedList = this.waiting;
        synchronized (linkedList) {
            this.waiting.clear();
            this.outflowScheduled = false;
            this.handler.removeCallbacks(this.outflow);
        }
    }

    public void recycle() {
        this.clear();
        this.pipe = null;
    }

    private void scheduleOutflow(long delay) {
        this.outflowScheduled = true;
        this.handler.postDelayed(this.outflow, delay);
    }

    public static interface DanmakuPipe {
        public void onDanmakuOutflow(List<Danmaku> var1);
    }
}
