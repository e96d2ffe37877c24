/*
 * Measures and draws a chat danmaku as a translucent rounded bubble with white text, plus a
 * smaller name line above it when the extra map has a name. It is a lazily created singleton
 * shared by all callers. setup binds the Context, recomputing the dp dimensions when it changes,
 * and the ILiveDanmakuCacheStuffer that supplies the text, name and avatar sizes. measureDanmaku
 * must run before drawDanmaku, because drawing reuses paintWidth and paintHeight. One Paint field
 * is reset between steps and shared by every draw, while subclasses extend calcDimens, measure and
 * draw.
 */
package cn.teldero.livesdk.studio.util.barrage.stuffer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.teldero.livesdk.common.util.DeviceUtils;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.studio.util.barrage.DanmakuImageCache;
import cn.teldero.livesdk.studio.util.barrage.ILiveDanmakuStuffer;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class DefaultDanmakuStuffer extends SpannedCacheStuffer implements ILiveDanmakuStuffer, DanmakuImageCache.OnImageCacheChangeListener {

    protected ILiveDanmakuCacheStuffer cacheStuffer;
    /**
     * Set true at construction, so even without a name the bubble keeps the avatar-side spacing.
     */
    protected boolean ignoreDanmakuSort;
    protected Paint paint;
    protected Context context;

    protected int textPaddingStart;
    protected int textRectCorners;
    protected int textBgColor;

    protected int avatarBorder;
    protected int avatarBorderColor;

    protected int nameOffset;
    protected int contentOffset;
    protected float spaceTextLine;
    protected float spaceContentEnd;
    protected float spaceContentSink;

    /**
     * The holder class is initialised on the first instance() call, which creates exactly one
     * instance.
     */
    private static class SingletonHolder {
        static DefaultDanmakuStuffer INSTANCE = new DefaultDanmakuStuffer();
    }

    public static DefaultDanmakuStuffer instance() {
        return SingletonHolder.INSTANCE;
    }

    protected DefaultDanmakuStuffer() {
        this(null);
    }

    /**
     * The context is null here, so no dimensions are computed until setup receives a real Context.
     */
    private DefaultDanmakuStuffer(Context context) {
        this.context = context;
        this.ignoreDanmakuSort = true;
        this.setup(context, null);
        this.paint = new Paint();
    }

    @Override
    public void setup(Context context, ILiveDanmakuCacheStuffer cacheStuffer) {
        // The identity check avoids recomputing dimensions on every lookup.
        if (context != null && this.context != context) {
            this.context = context;
            this.calcDimens();
        }
        // A null argument never clears an existing cacheStuffer.
        if (cacheStuffer != null && this.cacheStuffer != cacheStuffer) {
            this.cacheStuffer = cacheStuffer;
        }
    }

    @Override
    public void measureDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, TextPaint paint, boolean fromWorkerThread) {
        String name = extra != null ? StringUtils.value((String) extra.get("name")) : "";
        String content = String.valueOf(danmaku.text);

        boolean hasName = !TextUtils.isEmpty(name);
        // cacheStuffer must already be bound by setup, otherwise this call throws.
        float textSize = cacheStuffer.getDanmakuTextSize() * scaleRatio;
        float textNameSize = cacheStuffer.getDanmakuTextNameSize() * scaleRatio;

        float rectWidth;
        float rectHeight;

        float textSizeName = 0;
        float textSizeText;

        if (hasName) {
            paint.setTextSize(textNameSize);
            textSizeName = paint.measureText(name);
        }

        paint.setTextSize(textSize);
        textSizeText = paint.measureText(content);

        // Height is the smaller of the avatar plus its borders and the stacked two text lines. At
        // density 3 with a 108px avatar: 108 + 12 = 120, against 33 + 30 + 27 + 21.6 + 9 = 120.6,
        // so 120.
        rectHeight = Math.min(cacheStuffer.getAvatarSize() + 2 * avatarBorder, contentOffset + textSize + nameOffset + textNameSize + spaceTextLine);
        // Width is the wider text line plus padding, a rectHeight-sized avatar area and the end
        // space. Without a name or the sort flag, only the end space is added.
        rectWidth = Math.max(textSizeName, textSizeText) + (hasName || ignoreDanmakuSort ? textPaddingStart + rectHeight + spaceContentEnd : spaceContentEnd);

        danmaku.paintWidth = rectWidth;
        danmaku.paintHeight = rectHeight;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig config) {
        String name = extra != null ? StringUtils.value((String) extra.get("name")) : "";
        String text = String.valueOf(danmaku.text);
        boolean hasName = !TextUtils.isEmpty(name);
        boolean stress = hasName || ignoreDanmakuSort;
        boolean highlight = danmaku.underlineColor != 0;
        float rectWidth = danmaku.paintWidth;
        float rectHeight = danmaku.paintHeight;
        // The bubble starts half the height to the right, so an avatar square would overlap its
        // left half.
        float imageSize = stress ? rectHeight / 2 : 0;

        paint.reset();
        paint.setColor(textBgColor);
        float rectLeft = left + imageSize;
        // With stress, the bubble is inset by spaceContentSink at top and bottom; otherwise it
        // spans the full height from top.
        float rectTop = top + (stress ? spaceContentSink : 0);
        float right = left + rectWidth;
        float bottom = stress ? top + rectHeight - spaceContentSink : rectTop + rectHeight;

        paint.setAntiAlias(true);
        // The float overload of drawRoundRect needs API 21; older versions use the RectF form.
        if (DeviceUtils.fitSysVersion(Build.VERSION_CODES.LOLLIPOP)) {
            canvas.drawRoundRect(rectLeft, rectTop, right, bottom, textRectCorners, textRectCorners, paint);
        } else {
            canvas.drawRoundRect(new RectF(rectLeft, rectTop, right, bottom), textRectCorners, textRectCorners, paint);
        }

        // A non-zero underlineColor adds a 3px stroke border in that color over the fill.
        if (highlight) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(danmaku.underlineColor);
            paint.setStrokeWidth(3);
            if (DeviceUtils.fitSysVersion(Build.VERSION_CODES.LOLLIPOP)) {
                canvas.drawRoundRect(rectLeft, rectTop, right, bottom, textRectCorners, textRectCorners, paint);
            } else {
                canvas.drawRoundRect(new RectF(rectLeft, rectTop, right, bottom), textRectCorners, textRectCorners, paint);
            }
        }

        paint.reset();
        float textSize = cacheStuffer.getDanmakuTextSize() * scaleRatio;
        float textNameSize = cacheStuffer.getDanmakuTextNameSize() * scaleRatio;
        float textOffset = stress ? textPaddingStart : spaceContentEnd / 2;
        // 2 * imageSize / 3 * 2 equals 4/3 of imageSize: a height of 120 gives imageSize 60, so
        // text starts 80px plus the offset from left.
        float textX = left + 2 * imageSize / 3 * 2 + textOffset;
        // With a name, the content baseline sits contentOffset above the bottom and the name
        // baseline sits textSize + spaceTextLine above that. Without a name, the text is centred
        // vertically.
        float textY = hasName ? top + rectHeight - contentOffset : (rectHeight + textSize) / 2 + top;

        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        canvas.drawText(text, textX, textY, paint);

        if (hasName) {
            paint.reset();
            paint.setColor(0xFFFAB353);
            paint.setTextSize(textNameSize);
            canvas.drawText(name, textX, textY - textSize - spaceTextLine, paint);
        }
    }

    /**
     * Only drops references; the next setup call restores them.
     */
    @Override
    public void recycle() {
        this.context = null;
        this.cacheStuffer = null;
    }

    @Override
    public void onImageCached() {
    }

    /**
     * Without a context nothing is computed and the fields keep their previous values, or 0.
     */
    protected void calcDimens() {
        if (context != null) {
            this.avatarBorder = (int) ScreenUtil.fromDip(context, 2);
            this.textPaddingStart = (int) ScreenUtil.fromDip(context, 4);
            this.spaceContentEnd = (int) ScreenUtil.fromDip(context, 28);
            this.textBgColor = 0x7f2c747b;
            this.avatarBorderColor = 0xffc0a057;
            this.textRectCorners = (int) ScreenUtil.fromDip(context, 15);
            this.spaceContentSink = ScreenUtil.fromDip(context, 4);
            this.spaceTextLine = ScreenUtil.fromDip(context, 3);
            this.contentOffset = (int) ScreenUtil.fromDip(context, 11);
            this.nameOffset = (int) ScreenUtil.fromDip(context, 9);
        }
    }
}
