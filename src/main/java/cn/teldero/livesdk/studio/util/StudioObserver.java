/*
 * Keeps an observer's thread preference and its tags, joined with '|' into one string at
 * construction, so callers can check isUiThreadRequired and isObserveTags before calling
 * onStudioChanged.
 */
package cn.teldero.livesdk.studio.util;

import android.text.TextUtils;

import cn.teldero.livesdk.studio.model.StudioWrapper;

public abstract class StudioObserver {

    private boolean observeOnUiThread = false;
    private String tags;

    /**
     * @param observeOnUiThread : 控制观察者是否运行在主线程
     * @param tags              : 观察者的tag标签
     */
    protected StudioObserver(boolean observeOnUiThread, String... tags) {
        this.observeOnUiThread = observeOnUiThread;
        StringBuilder builder = new StringBuilder();
        for (String tag : tags) {
            builder.append(tag);
            builder.append('|');
        }
        // Drops the trailing separator: ("a", "b") gives "a|b", and no tags gives "".
        this.tags = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    /**
     * @param tags : 观察者的tag标签
     */
    protected StudioObserver(String... tags) {
        this(false, tags);
    }

    public boolean isUiThreadRequired() {
        return observeOnUiThread;
    }

    /**
     * @param tags : 待匹配的标签列表
     * @return : true 表示与构造时传入的标签列表匹配
     */
    public boolean isObserveTags(String... tags) {
        // An empty query or an observer with no tags matches everything.
        if (tags.length == 0 || TextUtils.isEmpty(this.tags)) {
            return true;
        } else {
            for (String tag : tags) {
                // This is a substring test on the joined string, so an observer tagged "abc" also
                // matches a query for "b".
                if (this.tags.contains(tag)) {
                    return true;
                }
            }
            return false;
        }
    }

    public abstract void onStudioChanged(StudioWrapper wrapper);
}
