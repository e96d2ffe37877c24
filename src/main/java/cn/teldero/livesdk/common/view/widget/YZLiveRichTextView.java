/*
 * Extends TextView with fixed sizes for compound drawables and an outlined text effect. Sizes come
 * from styled attributes or setters and live in two Rects, one of widths and one of heights, where
 * each Rect side stands for the matching drawable slot; they are applied whenever drawables are
 * set and once inflation finishes. When both a stroke color and width are set, onDraw first draws
 * the text as a bold filled stroke in the stroke color, swapping the current text color through
 * reflection and restoring it afterwards, and then draws the text normally over it.
 */
package cn.teldero.livesdk.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ResUtil;

import java.lang.reflect.Field;

/**
 * <p>
 * Description: <br/>
 * 扩展TextView。可以自定义drawableStart,drawableEnd的Size以及文本的外描边
 * </p>
 *
 */
public class YZLiveRichTextView extends TextView {

    /**
     * Each side holds the width for that side's drawable slot; top and bottom are never assigned,
     * so those slots keep their own bounds.
     */
    private Rect compoundWidth = new Rect();                        // 文本状态图宽度
    /**
     * Heights laid out like compoundWidth; a side is resized only when both its width and height
     * are positive.
     */
    private Rect compoundHeight = new Rect();                       // 文本状态图高度
    /**
     * 0 means no stroke; as an ARGB value only fully transparent black is excluded.
     */
    private int strokeColor = 0;                                    // 文本描边颜色
    /**
     * The same Paint TextView draws with, so changes here reach super.onDraw.
     */
    private Paint textPaint;                                        // TextPaint(内测)
    private int strokeWidth = 0;                                    // 文本描边宽度

    public YZLiveRichTextView(Context context) {
        this(context, null);
    }

    public YZLiveRichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZLiveRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context cxt, @Nullable AttributeSet attrs) {
        try {
            if (attrs != null) {
                // Skipped for views created in code; styleable indexes are resolved by name
                // through ResUtil.
                TypedArray ta = cxt.obtainStyledAttributes(attrs, ResUtil.getStyleableIntArray(cxt, "YZLiveRichTextView"));
                compoundWidth.left = ta.getDimensionPixelSize(ResUtil.getStyleableFieldId(cxt, "YZLiveRichTextView", "text_compoundLeftWidth"), 0);   //-----drawableLeft作用区域的尺寸-----
                compoundHeight.left = ta.getDimensionPixelSize(ResUtil.getStyleableFieldId(cxt, "YZLiveRichTextView", "text_compoundLeftHeight"), 0);
                compoundWidth.right = ta.getDimensionPixelSize(ResUtil.getStyleableFieldId(cxt, "YZLiveRichTextView", "text_compoundRightWidth"), 0); //-----drawableRight作用区域的尺寸-----
                compoundHeight.right = ta.getDimensionPixelSize(ResUtil.getStyleableFieldId(cxt, "YZLiveRichTextView", "text_compoundRightHeight"), 0);
                strokeColor = ta.getColor(ResUtil.getStyleableFieldId(cxt, "YZLiveRichTextView", "text_strokeColor"), 0);                            //-----文本描边颜色(默认无描边)-----
                strokeWidth = ta.getDimensionPixelSize(ResUtil.getStyleableFieldId(cxt, "YZLiveRichTextView", "text_strokeWidth"), 0);              //-----文本描边宽度(默认无描边)-----
                ta.recycle();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        textPaint = getPaint();
        // Adds vertical centering to whatever gravity the attributes gave.
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);         // 垂直对齐
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the configured sizes to drawables that inflation already set.
        updateCompoundDrawable();
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Null checks cover calls made from inside the TextView constructor, before this class's
        // field initializers have run.
        if (compoundWidth != null && compoundHeight != null) {
            if (left != null && compoundWidth.left > 0 && compoundHeight.left > 0) {
                left.setBounds(0, 0, compoundWidth.left, compoundHeight.left);
            }

            if (right != null && compoundWidth.right > 0 && compoundHeight.right > 0) {
                right.setBounds(0, 0, compoundWidth.right, compoundHeight.right);
            }

            if (top != null && compoundWidth.top > 0 && compoundHeight.top > 0) {
                top.setBounds(0, 0, compoundWidth.top, compoundHeight.top);
            }

            if (bottom != null && compoundWidth.bottom > 0 && compoundHeight.bottom > 0) {
                bottom.setBounds(0, 0, compoundWidth.bottom, compoundHeight.bottom);
            }
        }
        // Bounds are set on the passed drawables directly, without mutate, before the parent
        // stores them.
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // The parent first sets intrinsic bounds; the update then overrides them wherever a size
        // is configured.
        updateCompoundDrawable();
    }

    @Override
    protected void onDraw(Canvas cas) {
        try {
            // Example: red stroke color and a 4px width draw the text in red with a 4px filled
            // stroke and fake bold, then normally on top, so the red shows only as an outline.
            if (isStrokeEnable()) {
                // Store the current text color
                int midColor = getCurrentTextColor();
                // And the current paint style
                Paint.Style midStyle = getPaint().getStyle();

                // Set the colour to the stroke colour
                setTextColorUseReflection(strokeColor);
                // Set the paint to stroke
                textPaint.setStrokeWidth(strokeWidth);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setFakeBoldText(true);
                super.onDraw(cas);

                // Reset the paint back to normal styles
                setTextColorUseReflection(midColor);
                // Restores stroke width 0, the saved style and non-bold so the next normal draw is
                // unaffected.
                textPaint.setStrokeWidth(0);
                textPaint.setStyle(midStyle);
                textPaint.setFakeBoldText(false);
            }
            super.onDraw(cas);
        } catch (Exception ignored) {}
    }

    /**设置文本状态宽高(仅左侧)*/
    public void setStartDrawableSize(int width, int height) {
        // A width or height of 0 or less leaves the left drawable at its current bounds.
        compoundWidth.left = width;
        compoundHeight.left = height;
        updateCompoundDrawable();
    }

    /**设置文本状态宽高(左右)*/
    public void setHorizDrawableSize(int leftWidth, int leftHeight, int rightWidth, int rightHeight){
        // Only stores the sizes; they take effect at the next setCompoundDrawables,
        // setCompoundDrawablesWithIntrinsicBounds or inflation finish.
        compoundWidth.left = leftWidth;
        compoundHeight.left = leftHeight;
        compoundWidth.right = rightWidth;
        compoundHeight.right = rightHeight;
    }

    private void updateCompoundDrawable() {
        if (compoundWidth == null || compoundHeight == null) return;
        // Array order is left, top, right, bottom.
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawable;
        if (drawables[0] != null && compoundWidth.left > 0 && compoundHeight.left > 0) {
            // mutate stops this drawable sharing constant state with others loaded from the same
            // resource before it is resized.
            drawable = drawables[0].mutate();
            drawable.setBounds(0, 0, compoundWidth.left, compoundHeight.left);
            drawables[0] = drawable;
        }

        if (drawables[2] != null && compoundWidth.right > 0 && compoundHeight.right > 0) {
            drawable = drawables[2].mutate();
            drawable.setBounds(0, 0, compoundWidth.right, compoundHeight.right);
            drawables[2] = drawable;
        }

        if (drawables[1] != null && compoundWidth.top > 0 && compoundHeight.top > 0) {
            drawable = drawables[1].mutate();
            drawable.setBounds(0, 0, compoundWidth.top, compoundHeight.top);
            drawables[1] = drawable;
        }

        if (drawables[3] != null && compoundWidth.bottom > 0 && compoundHeight.bottom > 0) {
            drawable = drawables[3].mutate();
            drawable.setBounds(0, 0, compoundWidth.bottom, compoundHeight.bottom);
            drawables[3] = drawable;
        }
        // Calls the parent method directly, skipping this class's override, since bounds are
        // already set.
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private boolean isStrokeEnable() {
        // Requires both a non-zero color and a positive width.
        return strokeColor != 0 && strokeWidth > 0;
    }

    /**通过反射设置文本颜色(不然无法应用于画笔)*/
    private void setTextColorUseReflection(int color) {
        if (textPaint != null) {
            Field textColField;
            try {
                // mCurTextColor is TextView's private current-color field, which its drawing
                // copies into the paint; failures are only printed, and the paint color below is
                // set regardless.
                textColField = TextView.class.getDeclaredField("mCurTextColor");
                textColField.setAccessible(true);
                textColField.set(this, color);
                textColField.setAccessible(false);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            textPaint.setColor(color);
        }
    }

    public void insertDrawable(int drawableId) {

        // Insert an image
        SpannableString img = new SpannableString("image");
        Drawable draw = getResources().getDrawable(drawableId);
        // Sized with the right-side compound size, so with none set the image bounds are 0 by 0.
        draw.setBounds(0, 0, compoundWidth.right, compoundHeight.right);
        ImageSpan span = new ImageSpan(draw, ImageSpan.ALIGN_BASELINE);
        // The span covers all five characters of the placeholder text, so the drawable is shown in
        // their place.
        img.setSpan(span, 0, "image".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.append(img);
    }
}
