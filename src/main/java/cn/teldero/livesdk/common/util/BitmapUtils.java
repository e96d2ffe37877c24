package cn.teldero.livesdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap radiusBitmap(Bitmap source, int width, int height, int radiusPx) {
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(1);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale((float)width * 1.0f / (float)source.getWidth(), (float)height * 1.0f / (float)source.getHeight());
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), radiusPx, radiusPx, paint);
        return output;
    }

    public static Bitmap clipRounded(Bitmap source) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(1);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate((float)(-(source.getWidth() - size)) / 2.0f, (float)(-(source.getHeight() - size)) / 2.0f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float r = (float)size / 2.0f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }

    public static Bitmap scaleBitmap(Bitmap source, int size) {
        if (source == null || size <= 0) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, size, size, true);
    }
}
