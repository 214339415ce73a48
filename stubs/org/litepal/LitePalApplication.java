/*
 * Stand-in for LitePal (org.litepal), which no package registry here serves: a small ORM over
 * Android's SQLite with only the members this app calls. Tables come from assets/litepal.xml.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

/** Keeps the context that the database is opened with. */
public class LitePalApplication extends Application {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }
}
