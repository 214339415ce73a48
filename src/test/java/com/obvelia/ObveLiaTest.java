package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;

import com.iflytek.ggread.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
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

    @Test
    public void thePushServiceShowsWhatThePushServerSends() throws Exception {
        SystemInfo.pluginUserlID = "7001";
        SystemInfo.saveUserInfo(RuntimeEnvironment.getApplication());
        Robolectric.buildService(PushService.class).create();
        String line = "1;山海行;山海行更新了第9章;" + StandIn.BASE + "/book/1001.html;1001;9;9;0";
        StandIn.admin("push?line=" + URLEncoder.encode(line, "UTF-8"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("山海行更新了第9章", String.valueOf(shown.tickerText));
        Intent open = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("1001", open.getStringExtra("bookid"));
    }
}
