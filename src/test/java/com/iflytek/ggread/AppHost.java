/*
 * Each step of the launch is done by hand. The manifest's launcher activity is built and set up,
 * StandIn.await polls for the intent it starts next, and the activity that intent names is built
 * the same way. After about three seconds of letting the main looper run, the visible non-empty
 * texts are printed depth first and the decor view is drawn into a PNG.
 */
package com.iflytek.ggread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host: starts the stand-in server, launches the app from its manifest as Android
 * would (GuGuApp, then the launcher activity), lets the splash pass, prints the texts of the main
 * screen and writes a screenshot. Run with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        // StandIn.start creates the server only the first time in the JVM, so this run shares it
        // with the other tests.
        StandIn.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class names come from the intents, so whatever activity the manifest marks as launcher
        // is the one started.
        Class<? extends Activity> splashClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        // A one-element array lets the lambda store the found intent, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the value is kept the first
        // time it is non-null.
        StandIn.await(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);

        Class<? extends Activity> mainClass = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next[0]).setup().get();
        long settle = System.currentTimeMillis() + 3000;
        // This waits on wall time, not a condition, so the looper runs for about 3000 ms, roughly
        // 75 rounds of 20 ms idling plus 20 ms sleep, well under await's ten-second limit.
        StandIn.await(() -> System.currentTimeMillis() > settle);

        View root = main.getWindow().getDecorView();
        System.out.println("Screen of " + mainClass.getSimpleName() + ":");
        printTexts(root);
        File shot = new File("target/app-start.png");
        // createBitmap needs non-zero sizes, so the decor view must be laid out by now; the
        // 360x640dp xhdpi qualifier gives a 720x1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, even for children that are
        // themselves marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
