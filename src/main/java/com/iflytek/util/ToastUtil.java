/*
 * Every overload ends in the String-and-millis form, which posts the toast to the main thread
 * using the application context.
 */
package com.iflytek.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.lab.IflyApplication;

/**
 * Shows a toast from any thread.
 */
public final class ToastUtil {
    /**
     * Bound to the main looper, so calls from any thread show the toast on the UI thread, where
     * toasts must be made.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showToast(int resId) {
        showToast(IflyApplication.getApp().getString(resId));
    }

    public static void showToast(int resId, int millis) {
        showToast(IflyApplication.getApp().getString(resId), millis);
    }

    public static void showToast(String text) {
        // The 2000 ms default falls to LENGTH_SHORT.
        showToast(text, 2000);
    }

    public static void showToast(final String text, final int millis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only two lengths exist: millis above 2000 gives LENGTH_LONG, so 3000 shows long
                // and exactly 2000 shows short.
                Toast.makeText(IflyApplication.getApp(), text,
                        millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
