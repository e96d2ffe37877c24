package cn.teldero.livesdk.studio.util.barrage.stuffer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.studio.util.barrage.ILiveDanmakuStuffer;
import cn.teldero.livesdk.studio.util.barrage.stuffer.DefaultDanmakuStuffer;
import java.util.Map;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

public class FollowsDanmakuStuffer
extends DefaultDanmakuStuffer
implements ILiveDanmakuStuffer {
    public static FollowsDanmakuStuffer instance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig config) {
        String avatarPath;
        super.drawDanmaku(danmaku, extra, scaleRatio, canvas, left, top, fromWorkerThread, config);
        String string = avatarPath = extra != null ? StringUtils.value((String)extra.get("avatar")) : "";
        if (TextUtils.isEmpty(avatarPath) || this.cacheStuffer == null) {
            return;
        }
        Bitmap avatar = this.cacheStuffer.loadImage(avatarPath, true);
        if (avatar == null || avatar.isRecycled()) {
            return;
        }
        float size = danmaku.paintHeight;
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.avatarBorderColor);
        canvas.drawCircle(left + size / 2.0f, top + size / 2.0f, size / 2.0f, this.paint);
        RectF box = new RectF(left + (float)this.avatarBorder, top + (float)this.avatarBorder, left + size - (float)this.avatarBorder, top + size - (float)this.avatarBorder);
        this.paint.reset();
        this.paint.setFilterBitmap(true);
        canvas.drawBitmap(avatar, null, box, this.paint);
    }

    @Override
    protected void calcDimens() {
        super.calcDimens();
        if (this.context != null) {
            this.textBgColor = -1714263778;
        }
    }

    private static class SingletonHolder {
        static FollowsDanmakuStuffer INSTANCE = new FollowsDanmakuStuffer();

        private SingletonHolder() {
        }
    }
}
