/*
 * Static helpers that read the display metrics of the context's resources, giving screen sizes in
 * pixels and converting dp to pixels.
 */
package com.iflytek.lab.util;

import android.content.Context;

/**
 * Screen sizes and unit conversion.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * getDensity(context) + 0.5f);
    }
}
