package com.iflytek.ggread;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The screens a test starts, ended after it so that their receivers don't hear the next test. */
public final class Screens extends ExternalResource {
    private final List<ActivityController<?>> started = new ArrayList<>();

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Launches the app as Android does: the splash, then the main screen that it hands over to. */
    public GuGuMainActivity startTheApp() {
        Activity splash = start(GuGuAuthActivity.class, null);
        final Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        return start(GuGuMainActivity.class, next[0]);
    }

    @Override
    protected void after() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }
}
