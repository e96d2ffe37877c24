/*
 * Builds a masked image once, during construction: init reads two resource ids from styled
 * attributes, draws the source bitmap onto a new ARGB_8888 bitmap of the source's size, then
 * erases it wherever the mask is opaque, and shows the result stretched to the view. Any exception
 * while reading or decoding is swallowed, leaving ordinary ImageView content.
 */
package cn.teldero.livesdk.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.teldero.livesdk.common.util.ResUtil;

/**
 * <p>
 * Description: <br/>
 * 一个可以实现蒙版效果的ImageView。
 * </p>
 *
 */
public class WipeMaskImageView extends ImageView {

    /**
     * Resource id of the bitmap drawn first, which also fixes the output size; 0 when the
     * attribute is absent.
     */
    private int sourceImageRes; //图像源
    /**
     * Resource id of the bitmap whose alpha cuts into the source; 0 when absent.
     */
    private int maskImageRes;   //蒙版源

    public WipeMaskImageView(Context context) {
        this(context, null);
    }

    public WipeMaskImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WipeMaskImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context cxt, @Nullable AttributeSet attrs) {
        try {
            // Styleable array and indexes are resolved by name at runtime through ResUtil.
            TypedArray ta = cxt.obtainStyledAttributes(attrs, ResUtil.getStyleableIntArray(cxt, "WipeMaskImageView"));
            sourceImageRes = ta.getResourceId(ResUtil.getStyleableFieldId(cxt, "WipeMaskImageView", "wipe_src"), 0);
            maskImageRes = ta.getResourceId(ResUtil.getStyleableFieldId(cxt, "WipeMaskImageView", "wipe_mask"), 0);
            ta.recycle();

            if (sourceImageRes != 0) {
                Bitmap buddy = BitmapFactory.decodeResource(getResources(), sourceImageRes);
                Bitmap wipe = BitmapFactory.decodeResource(getResources(), maskImageRes);
                // Mask pixels beyond the source's width or height fall outside this bitmap and are
                // clipped.
                Bitmap content = Bitmap.createBitmap(buddy.getWidth(), buddy.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(content);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                canvas.drawBitmap(buddy, 0, 0, null);
                // DST_OUT keeps the source only where the mask is transparent: mask alpha 255
                // clears a pixel, alpha 0 keeps it, alpha 128 halves its opacity.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                if (wipe != null) {
                    canvas.drawBitmap(wipe, 0, 0, paint);
                }

                setScaleType(ScaleType.FIT_XY);
                setImageBitmap(content);
            }
        } catch (Exception ignored) {}
    }
}
