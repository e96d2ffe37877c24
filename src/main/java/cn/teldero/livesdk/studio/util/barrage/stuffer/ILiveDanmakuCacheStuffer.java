package cn.teldero.livesdk.studio.util.barrage.stuffer;

import android.graphics.Bitmap;

public interface ILiveDanmakuCacheStuffer {
    public float getAvatarSize();

    public float getDanmakuTextSize();

    public float getDanmakuTextNameSize();

    public Bitmap loadImage(String var1, boolean var2);
}
