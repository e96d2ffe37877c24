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

@Keep
public class VerifyCode
extends View {
    private static final int CODE_LENGTH = 4;
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
    private static final int LINE_COUNT = 4;
    private static final int DOT_COUNT = 60;
    private final Random random = new Random();
    private final Paint textPaint = new Paint(1);
    private final Paint noisePaint = new Paint(1);
    private String code;
    private int[] charColors;
    private float[] charAngles;
    private float[] charOffsets;
    private float[] lines;
    private int[] lineColors;
    private float[] dots;

    public VerifyCode(Context context) {
        super(context);
        this.init();
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        this.textPaint.setFakeBoldText(true);
        this.noisePaint.setStyle(Paint.Style.STROKE);
        this.setClickable(true);
        this.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                VerifyCode.this.refresh();
            }
        });
        this.generate();
    }

    public void refresh() {
        this.generate();
        this.invalidate();
    }

    public boolean isEquals(String input) {
        if (input == null || this.code == null) {
            return false;
        }
        return this.code.toLowerCase(Locale.ENGLISH).equals(input.trim().toLowerCase(Locale.ENGLISH));
    }

    private void generate() {
        int i;
        StringBuilder sb = new StringBuilder(4);
        this.charColors = new int[4];
        this.charAngles = new float[4];
        this.charOffsets = new float[4];
        for (i = 0; i < 4; ++i) {
            sb.append(CHARS.charAt(this.random.nextInt(CHARS.length())));
            this.charColors[i] = this.randomDarkColor();
            this.charAngles[i] = this.random.nextInt(41) - 20;
            this.charOffsets[i] = (this.random.nextFloat() - 0.5f) * 0.2f;
        }
        this.code = sb.toString();
        this.lines = new float[16];
        this.lineColors = new int[4];
        for (i = 0; i < 4; ++i) {
            this.lines[i * 4] = this.random.nextFloat();
            this.lines[i * 4 + 1] = this.random.nextFloat();
            this.lines[i * 4 + 2] = this.random.nextFloat();
            this.lines[i * 4 + 3] = this.random.nextFloat();
            this.lineColors[i] = this.randomLightColor();
        }
        this.dots = new float[120];
        for (i = 0; i < this.dots.length; ++i) {
            this.dots[i] = this.random.nextFloat();
        }
    }

    private int randomDarkColor() {
        return Color.rgb(this.random.nextInt(120), this.random.nextInt(120), this.random.nextInt(120));
    }

    private int randomLightColor() {
        return Color.rgb(100 + this.random.nextInt(120), 100 + this.random.nextInt(120), 100 + this.random.nextInt(120));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = this.getResources().getDisplayMetrics().density;
        int w = VerifyCode.resolveSize((int)(100.0f * density), widthMeasureSpec);
        int h = VerifyCode.resolveSize((int)(40.0f * density), heightMeasureSpec);
        this.setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.drawColor(Color.rgb(240, 240, 240));
        this.noisePaint.setStrokeWidth(Math.max(1.0f, (float)h / 40.0f));
        for (int i2 = 0; i2 < 4; ++i2) {
            this.noisePaint.setColor(this.lineColors[i2]);
            canvas.drawLine(this.lines[i2 * 4] * (float)w, this.lines[i2 * 4 + 1] * (float)h, this.lines[i2 * 4 + 2] * (float)w, this.lines[i2 * 4 + 3] * (float)h, this.noisePaint);
        }
        float cellWidth = (float)w / 4.0f;
        this.textPaint.setTextSize(Math.min((float)h * 0.7f, cellWidth * 1.1f));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        float baseline = (float)h / 2.0f - (fm.ascent + fm.descent) / 2.0f;
        for (i = 0; i < 4; ++i) {
            float cx = cellWidth * (float)i + cellWidth / 2.0f;
            float cy = baseline + this.charOffsets[i] * (float)h;
            this.textPaint.setColor(this.charColors[i]);
            canvas.save();
            canvas.rotate(this.charAngles[i], cx, (float)h / 2.0f);
            canvas.drawText(String.valueOf(this.code.charAt(i)), cx, cy, this.textPaint);
            canvas.restore();
        }
        this.noisePaint.setStrokeWidth(Math.max(1.0f, (float)h / 30.0f));
        this.noisePaint.setColor(Color.rgb(160, 160, 160));
        for (i = 0; i < 60; ++i) {
            canvas.drawPoint(this.dots[i * 2] * (float)w, this.dots[i * 2 + 1] * (float)h, this.noisePaint);
        }
    }
}
