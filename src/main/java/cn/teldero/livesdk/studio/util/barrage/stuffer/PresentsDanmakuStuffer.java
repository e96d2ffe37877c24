/*
 * Draws gift danmaku as the base bubble with room for a gift picture at its right end. drawDanmaku
 * first lets the superclass draw the bubble and text, then overlays the amount in a highlight
 * color and the gift picture loaded through the cache stuffer. It reads "amount" and "extra_pic"
 * from the extra map the parser fills for content type 2. The class has its own singleton,
 * separate from the default one, and calcDimens adds the picture dimensions to the base ones.
 */
package cn.teldero.livesdk.studio.util.barrage.stuffer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.studio.util.barrage.ILiveDanmakuStuffer;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

public class PresentsDanmakuStuffer extends DefaultDanmakuStuffer implements ILiveDanmakuStuffer {

    private static class SingletonHolder {
        static PresentsDanmakuStuffer INSTANCE = new PresentsDanmakuStuffer();
    }

    public static PresentsDanmakuStuffer instance() {
        return PresentsDanmakuStuffer.SingletonHolder.INSTANCE;
    }

    private float presentsImageWidth;
    private int presentsHighlightColor = -0xf00;
    private float presentsImageOffset;
    private float presentsImageEndMargin;
    private float presentsImageVerticalMargin;

    @Override
    public void measureDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, TextPaint paint, boolean fromWorkerThread) {
        String name = extra != null ? StringUtils.value((String) extra.get("name")) : "";
        String content = String.valueOf(danmaku.text);

        boolean hasName = !TextUtils.isEmpty(name);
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

        rectHeight = Math.min(cacheStuffer.getAvatarSize() + 2 * avatarBorder, contentOffset + textSize + nameOffset + textNameSize + spaceTextLine);
        // The base end space is replaced by picture width, offset and end margin: at density 3
        // that is 102 + 60 + 51 = 213px.
        rectWidth = Math.max(textSizeName, textSizeText) + (hasName || ignoreDanmakuSort ? textPaddingStart + rectHeight
                + presentsImageWidth + presentsImageOffset + presentsImageEndMargin : presentsImageWidth + presentsImageOffset + presentsImageEndMargin);

        danmaku.paintWidth = rectWidth;
        danmaku.paintHeight = rectHeight;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Map<String, Object> extra, float scaleRatio, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig config) {
        try {
            super.drawDanmaku(danmaku, extra, scaleRatio, canvas, left, top, fromWorkerThread, config);

            float rectWidth = danmaku.paintWidth;
            float rectHeight = danmaku.paintHeight;
            String name = extra != null ? StringUtils.value((String) extra.get("name")) : "";
            // A null map gives amount 1; a map must hold an Integer under "amount" for the cast to
            // succeed.
            int presentsAmount = extra != null ? (int) extra.get("amount") : 1;

            boolean hasName = !TextUtils.isEmpty(name);
            float imageSize = hasName ? rectHeight : 0;
            float textSize = cacheStuffer.getDanmakuTextSize() * scaleRatio;
            paint.setTextSize(textSize);
            // The amount is placed after the width of the text's first three characters, so the
            // text needs at least three characters.
            float length = paint.measureText(String.valueOf(danmaku.text.subSequence(0, 3)));
            float textOffset = hasName ? textPaddingStart : spaceContentEnd / 2;
            float textX = left + imageSize + textOffset;
            float textY = hasName ? top + rectHeight - contentOffset : (rectHeight + textSize) / 2 + top;

            paint.setColor(presentsHighlightColor);
            canvas.drawText(String.valueOf(presentsAmount), textX + length, textY, paint);

            String imagePath = extra != null ? (String) extra.get("extra_pic") : "";
            // downSize false means a miss returns null with no default image, and then no picture
            // is drawn.
            Bitmap avatar = cacheStuffer.loadImage(imagePath, false);
            if (avatar != null) {
                paint.reset();

                // The picture box is presentsImageWidth wide, ends presentsImageEndMargin before
                // rectWidth, and is inset vertically by the vertical margin.
                float right = left + rectWidth - presentsImageEndMargin;
                float bottom = top + rectHeight - spaceContentSink - presentsImageVerticalMargin;
                RectF rectF = new RectF((right - presentsImageWidth), (top + presentsImageVerticalMargin), right, bottom);
                // A null source rect scales the whole bitmap into the box.
                canvas.drawBitmap(avatar, null, rectF, paint);
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void calcDimens() {
        // The superclass runs first so base dimensions exist; the picture dimensions are set only
        // when a context is present.
        super.calcDimens();
        if (context != null) {
            this.presentsImageWidth = ScreenUtil.fromDip(context, 34);
            this.presentsImageOffset = ScreenUtil.fromDip(context, 20);
            this.presentsImageEndMargin = ScreenUtil.fromDip(context, 17);
            this.presentsImageVerticalMargin = ScreenUtil.fromDip(context, 5);
        }
    }
}
