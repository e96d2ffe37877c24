package cn.teldero.livesdk.studio.util.barrage;

import android.os.Handler;
import android.os.Looper;
import cn.teldero.livesdk.studio.model.Danmaku;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Queues incoming danmaku and lets them out to the pipe on the main thread in batches of at most
 * windowSizeLimit, so a burst of messages does not flood the barrage.
 */
public class LiveDanmakuCache {
    private static final long FIRST_OUTFLOW_DELAY = 100L;
    private static final long STAGGER_PER_DANMAKU = 50L;
    private static final int WAITING_BATCHES = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Danmaku> waiting = new LinkedList<Danmaku>();
    private DanmakuPipe pipe;
    private int windowSizeLimit = 10;
    private boolean outflowScheduled;
    private final Runnable outflow = new Runnable() {
        @Override
        public void run() {
            List<Danmaku> batch = new ArrayList<Danmaku>();
            synchronized (waiting) {
                outflowScheduled = false;
                while (batch.size() < windowSizeLimit && !waiting.isEmpty()) {
                    batch.add(waiting.poll());
                }
                // What is left goes out after a pause that grows with the batch just let out.
                if (!waiting.isEmpty()) {
                    scheduleOutflow(batch.size() * STAGGER_PER_DANMAKU);
                }
            }
            if (pipe != null && !batch.isEmpty()) {
                pipe.onDanmakuOutflow(batch);
            }
        }
    };

    public LiveDanmakuCache(DanmakuPipe pipe) {
        this.pipe = pipe;
    }

    public void setWindowSizeLimit(int limit) {
        windowSizeLimit = Math.max(1, limit);
    }

    public void append(Danmaku danmaku) {
        if (danmaku == null || pipe == null) {
            return;
        }
        synchronized (waiting) {
            waiting.add(danmaku);
            // Past WAITING_BATCHES batches the oldest danmaku are dropped.
            while (waiting.size() > windowSizeLimit * WAITING_BATCHES) {
                waiting.poll();
            }
            if (!outflowScheduled) {
                scheduleOutflow(FIRST_OUTFLOW_DELAY);
            }
        }
    }

    public void clear() {
        synchronized (waiting) {
            waiting.clear();
            outflowScheduled = false;
            handler.removeCallbacks(outflow);
        }
    }

    public void recycle() {
        clear();
        pipe = null;
    }

    private void scheduleOutflow(long delay) {
        outflowScheduled = true;
        handler.postDelayed(outflow, delay);
    }

    public interface DanmakuPipe {
        void onDanmakuOutflow(List<Danmaku> danmakus);
    }
}
