package cn.teldero.livesdk.studio.util.barrage.stuffer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.studio.util.barrage.ILiveDanmakuStuffer;
import java.util.Map;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

/**
 * Draws follow danmaku (content type 3): the default bubble on a translucent orange background,
 * with the follower's round avatar from the extra map's "avatar" drawn at its left end.
 */
public class FollowsDanmakuStuffer extends DefaultDanmakuStuffer implements ILiveDanmakuStuffer {

    private static class SingletonHolder {
        static FollowsDanmakuStuffer INSTANCE = new FollowsDanmakuStuffer();
    }

    public static FollowsDanmakuStuffer instance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig config) {
        super.drawDanmaku(danmaku, extra, scaleRatio, canvas, left, top, fromWorkerThread, config);
        String avatarPath = extra != null ? StringUtils.value((String) extra.get("avatar")) : "";
        if (TextUtils.isEmpty(avatarPath) || cacheStuffer == null) {
            return;
        }
        // Null until the avatar, or at least the default one, has been cached.
        Bitmap avatar = cacheStuffer.loadImage(avatarPath, true);
        if (avatar == null || avatar.isRecycled()) {
            return;
        }
        // A circle in the border colour as high as the danmaku, with the avatar inset by avatarBorder.
        float size = danmaku.paintHeight;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(avatarBorderColor);
        canvas.drawCircle(left + size / 2.0f, top + size / 2.0f, size / 2.0f, paint);
        RectF box = new RectF(left + avatarBorder, top + avatarBorder, left + size - avatarBorder, top + size - avatarBorder);
        paint.reset();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(avatar, null, box, paint);
    }

    @Override
    protected void calcDimens() {
        super.calcDimens();
        if (context != null) {
            textBgColor = 0x99D2691E;
        }
    }
}
