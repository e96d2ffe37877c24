/*
 * Decompiled with CFR 0.152.
 */
package master.flame.danmaku.danmaku.model;

import java.util.Collection;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakus {
    public Collection<BaseDanmaku> getCollection();
}
