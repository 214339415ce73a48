/*
 * Static lookups on the app's package, manifest meta-data, processes and network, plus intent and
 * window helpers. Methods without a Context use IflyApplication.getApp(), so the application must
 * exist first. Package and meta-data lookups that fail return a default (an empty Bundle, null, 0,
 * an empty string or false) instead of throwing.
 */
package com.iflytek.util.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.iflytek.lab.IflyApplication;

/**
 * Facts about the app, the device and its network.
 */
public final class IflyHelper {

    private IflyHelper() {
    }

    /**
     * Reads the manifest meta-data again on every call. A missing block or package gives an empty
     * Bundle, so callers never get null.
     */
    private static Bundle metaData() {
        Context context = IflyApplication.getApp();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static boolean getMetaBoolean(String key) {
        // A key that is absent, or whose value is not a boolean, gives false.
        return metaData().getBoolean(key, false);
    }

    public static String getMetaString(String key) {
        // get is used instead of getString because manifest values can be stored as numbers or
        // booleans. String.valueOf turns an integer 123 into "123".
        Object value = metaData().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which is checked before the loop.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        // Finds this process by its pid; if no entry matches, the result is null.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    public static String getDeviceInfo(Context context) {
        // Joins manufacturer and model, the Android release, the package name and the version name
        // into one readable line.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", " + context.getPackageName() + " " + getVersionName();
    }

    public static String getPackageName() {
        return IflyApplication.getApp().getPackageName();
    }

    private static PackageInfo packageInfo() {
        Context context = IflyApplication.getApp();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getChannel() {
        // Returns null when the manifest has no CHANNEL_NAME meta-data.
        return getMetaString("CHANNEL_NAME");
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no connectivity service or no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnectNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Needs an active network that is both connected and of the Wi-Fi type; a connected mobile
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isInstall(Context context, String packageName) {
        try {
            // Flags 0 is enough because only whether the package exists matters;
            // NameNotFoundException means it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openOtherApplication(Context context, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK lets a non-activity context, such as the application, start the activity. If no
        // such component exists, startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int dip2px(Context context, int dip) {
        // Uses the same round-to-nearest rule as CommonUtils.dp2px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void dimScreen(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Sets the opacity of the whole window, from 0 (clear) to 1 (opaque); passing 1 restores
        // the normal look.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
