package cn.teldero.livesdk.studio.util.barrage.stuffer;

import android.graphics.Bitmap;

/**
 * What the danmaku stuffers need from the cache stuffer: the sizes to draw with and cached images.
 */
public interface ILiveDanmakuCacheStuffer {
    float getAvatarSize();

    float getDanmakuTextSize();

    float getDanmakuTextNameSize();

    /** The cached image of path (a round, scaled avatar when downSize); a miss starts loading it. */
    Bitmap loadImage(String path, boolean downSize);
}
