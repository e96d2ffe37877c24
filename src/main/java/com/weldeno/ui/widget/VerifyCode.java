/*
 * Draws a captcha image and keeps its answer for comparison. generate fills all random state in
 * one pass: the code, each character's colour, angle and offset, and the noise lines and dots.
 * onDraw only reads that state, scaling the stored fractions by the current size, so redraws and
 * resizes show the same picture until refresh or a click calls generate again. isEquals compares
 * against the current code, so it must be called before the next refresh.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.Random;

/**
 * Draws a random four-character captcha over noise lines and dots; a tap draws a new one.
 * {@link #isEquals} checks the user's input ignoring case.
 */
@Keep
public class VerifyCode extends View {
    /**
     * The array sizes in generate and the cell count in onDraw both follow this value.
     */
    private static final int CODE_LENGTH = 4;
    // Leaves out look-alike characters such as 0/O, 1/I/l.
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
    private static final int LINE_COUNT = 4;
    private static final int DOT_COUNT = 60;
    private final Random random = new Random();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noisePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null after construction, because init calls generate.
     */
    private String code;
    // Per character: colour, rotation in degrees and vertical offset as a fraction of the height.
    private int[] charColors;
    private float[] charAngles;
    private float[] charOffsets;
    // Noise positions are stored as fractions of the view size so they survive a resize:
    // lines as (x0, y0, x1, y1) groups, dots as (x, y) pairs.
    private float[] lines;
    private int[] lineColors;
    private float[] dots;

    public VerifyCode(Context context) {
        super(context);
        init();
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setFakeBoldText(true);
        noisePaint.setStyle(Paint.Style.STROKE);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // Runs before the first draw, so onDraw can index all arrays without null checks.
        generate();
    }

    public void refresh() {
        generate();
        // generate only replaces the state; invalidate is needed for the new picture to appear.
        invalidate();
    }

    public boolean isEquals(String input) {
        if (input == null || code == null) {
            return false;
        }
        // Both sides are lowered with a fixed locale so case folding does not vary with the device
        // language, and spaces around the input are ignored, e.g. " ab3K " matches "AB3k".
        return code.toLowerCase(Locale.ENGLISH).equals(input.trim().toLowerCase(Locale.ENGLISH));
    }

    private void generate() {
        StringBuilder sb = new StringBuilder(CODE_LENGTH);
        charColors = new int[CODE_LENGTH];
        charAngles = new float[CODE_LENGTH];
        charOffsets = new float[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; ++i) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
            charColors[i] = randomDarkColor();
            // nextInt(41) yields 0..40, so the angle ranges from -20 to 20 degrees.
            charAngles[i] = random.nextInt(41) - 20;
            // Ranges over -0.1 to just under 0.1 of the height, e.g. nextFloat 0.75 gives 0.05,
            // moving the glyph 2 px down in a 40 px view.
            charOffsets[i] = (random.nextFloat() - 0.5f) * 0.2f;
        }
        code = sb.toString();
        lines = new float[LINE_COUNT * 4];
        lineColors = new int[LINE_COUNT];
        for (int i = 0; i < LINE_COUNT; ++i) {
            lines[i * 4] = random.nextFloat();
            lines[i * 4 + 1] = random.nextFloat();
            lines[i * 4 + 2] = random.nextFloat();
            lines[i * 4 + 3] = random.nextFloat();
            lineColors[i] = randomLightColor();
        }
        dots = new float[DOT_COUNT * 2];
        for (int i = 0; i < dots.length; ++i) {
            dots[i] = random.nextFloat();
        }
    }

    private int randomDarkColor() {
        // Each channel is 0..119, keeping the text dark against the light grey background.
        return Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120));
    }

    private int randomLightColor() {
        // Channels 100..219 make the lines lighter than the text but still visible on the
        // background.
        return Color.rgb(100 + random.nextInt(120), 100 + random.nextInt(120), 100 + random.nextInt(120));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size 100dp x 40dp.
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default where the spec allows it, e.g. 100dp is 300 px at density
        // 3; an EXACTLY spec replaces it and an AT_MOST spec caps it.
        int w = resolveSize((int) (100.0f * density), widthMeasureSpec);
        int h = resolveSize((int) (40.0f * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Before layout the size can be zero; skipping avoids a zero text size and drawing into
        // nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.drawColor(Color.rgb(240, 240, 240));
        // Line width grows with height: 40 px gives 1, 120 px gives 3, and it never drops below 1
        // px.
        noisePaint.setStrokeWidth(Math.max(1.0f, h / 40.0f));
        for (int i = 0; i < LINE_COUNT; ++i) {
            noisePaint.setColor(lineColors[i]);
            canvas.drawLine(lines[i * 4] * w, lines[i * 4 + 1] * h, lines[i * 4 + 2] * w, lines[i * 4 + 3] * h, noisePaint);
        }
        // One equal cell per character, each drawn centred and rotated about its cell centre.
        float cellWidth = (float) w / CODE_LENGTH;
        // The text fits both the height and its cell: for 300x120 px the cell is 75 px wide, so
        // the size is min(84, 82.5) = 82.5.
        textPaint.setTextSize(Math.min(h * 0.7f, cellWidth * 1.1f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the glyph's vertical
        // centre on h/2.
        float baseline = h / 2.0f - (fm.ascent + fm.descent) / 2.0f;
        for (int i = 0; i < CODE_LENGTH; ++i) {
            float cx = cellWidth * i + cellWidth / 2.0f;
            float cy = baseline + charOffsets[i] * h;
            textPaint.setColor(charColors[i]);
            canvas.save();
            // The pivot is the cell centre at mid-height; save and restore keep each rotation from
            // adding to the next character's.
            canvas.rotate(charAngles[i], cx, h / 2.0f);
            canvas.drawText(String.valueOf(code.charAt(i)), cx, cy, textPaint);
            canvas.restore();
        }
        // Dots are drawn after the text, so they also cover the characters.
        noisePaint.setStrokeWidth(Math.max(1.0f, h / 30.0f));
        noisePaint.setColor(Color.rgb(160, 160, 160));
        for (int i = 0; i < DOT_COUNT; ++i) {
            canvas.drawPoint(dots[i * 2] * w, dots[i * 2 + 1] * h, noisePaint);
        }
    }
}
