// Stand-in for the danmaku (bullet comment) library, a renderer not served by any registry: keeps the added items and draws them as plain text.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakus {
    public Collection<BaseDanmaku> getCollection();
}
