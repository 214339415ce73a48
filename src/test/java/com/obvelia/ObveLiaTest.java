package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.iflytek.ggread.R;

import com.iflytek.ggread.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/** The older screens: the main screen's store channels, password, recommend, push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ObveLiaTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startTheStandIn() {
        StandIn.start();
    }

    @After
    public void finishTheScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void theOlderMainScreenShowsTheStandInsStoreChannels() {
        ObveLiaMainActivity main = start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        assertEquals(4, ObveLiaMainActivity.storeTopChannelDatas.size());
        assertEquals("推荐", ObveLiaMainActivity.storeTopChannelDatas.get(0).getChannelName());
        WebView page = (WebView) main.findViewById(R.id.custom_webview);
        StandIn.await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        // The page is the first channel's, kept under the CRC32 of its address.
        CRC32 crc = new CRC32();
        crc.update(ObveLiaMainActivity.storeTopChannelDatas.get(0).getChannelUrl().getBytes());
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/" + crc.getValue() + ".cache"));
        // The reply's push switch is kept where the push receivers read it.
        assertEquals(1, main.getSharedPreferences("PushState", 0).getInt("pushSwitch", 0));
    }
}
