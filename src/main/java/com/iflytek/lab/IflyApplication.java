/*
 * Application subclass, built on LitePalApplication, that stores itself in a static field on
 * creation so other code can reach it through getApp. It also calls Dispatch.getInstance during
 * startup.
 */
package com.iflytek.lab;

import android.app.Application;

import com.iflytek.util.handler.Dispatch;

import org.litepal.LitePalApplication;

/**
 * 应用入口类
 */
public class IflyApplication extends LitePalApplication {
    private static final String TAG = IflyApplication.class.getName();
    private static Application app;
    @Override
    public void onCreate() {
        System.out.println("IflyApplication onCreate()");
        super.onCreate();
        // Until this runs, getApp returns null.
        this.app = this;
        // The returned instance is discarded, so the call only serves to run this at application
        // start.
        Dispatch.getInstance();
    }

    public static Application getApp() {
        return app;
    }
}
