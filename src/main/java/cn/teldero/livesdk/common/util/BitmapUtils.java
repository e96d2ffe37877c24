package cn.teldero.livesdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers: rounded-corner and circular crops, and square scaling.
 */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /** Scales the source to width x height and rounds its corners by radiusPx. */
    public static Bitmap radiusBitmap(Bitmap source, int width, int height, int radiusPx) {
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(width * 1.0f / source.getWidth(), height * 1.0f / source.getHeight());
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), radiusPx, radiusPx, paint);
        return output;
    }

    /** Crops the centre square of the source into a circle. */
    public static Bitmap clipRounded(Bitmap source) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shift the shader so the centre square of the source lands on the output.
        matrix.setTranslate(-(source.getWidth() - size) / 2.0f, -(source.getHeight() - size) / 2.0f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    public static Bitmap scaleBitmap(Bitmap source, int size) {
        if (source == null || size <= 0) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, size, size, true);
    }
}
