/*
 * Holds two separate helpers. circle crops synchronously on the caller's thread. blur posts its
 * work through Dispatch.postDelayed and reports through BlurListener via postDelayedByUIThread. It
 * calls onFinish with the blurred copy, or onError if a RuntimeException is thrown.
 */
package com.iflytek.util.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.iflytek.util.handler.Dispatch;

/**
 * A round crop of a cover, and a blurred copy made off the main thread.
 */
public final class BitmapUtils {

    public interface BlurListener {
        void onFinish(Bitmap bitmap);

        void onError();
    }

    private BitmapUtils() {
    }

    public static Bitmap circle(Bitmap source, int diameter) {
        // Scaling first makes the shader's bitmap the same size as the output. A non-square source
        // is stretched to a square, not cropped.
        Bitmap scaled = Bitmap.createScaledBitmap(source, diameter, diameter, true);
        // An ARGB_8888 bitmap starts fully transparent, so everything outside the drawn circle
        // stays transparent.
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Center and radius are both diameter / 2: diameter 100 draws a circle of radius 50 at
        // (50, 50).
        new Canvas(output).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        return output;
    }

    /** Blurs by shrinking the picture to an eighth and stretching it back with filtering. */
    public static void blur(final Bitmap source, final BlurListener listener) {
        Dispatch.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Math.max keeps each side at least 1 pixel: a 5 x 20 source becomes 1 x 2,
                    // not 0 x 2, which createScaledBitmap would reject.
                    int width = Math.max(1, source.getWidth() / 8);
                    int height = Math.max(1, source.getHeight() / 8);
                    Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
                    // Stretching the small copy back to full size with filtering spreads each
                    // averaged pixel over about an 8 x 8 area, which gives the blur.
                    final Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(),
                            source.getHeight(), true);
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(blurred);
                        }
                    }, 0);
                } catch (RuntimeException e) {
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    }, 0);
                }
            }
        }, 0);
    }
}
