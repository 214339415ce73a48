/*
 * Checks under Robolectric that the application object is GuGuApp and the pay URL constant is an
 * HTTP address. It also checks that a book saved through HistoryBookManager reads back with its
 * name and chapter index, and that start-up stores a non-empty push device id in IflySetting.
 */
package com.iflytek.ggread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.ggread.config.UrlMiGuConfig;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.util.setting.IflySetting;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void theAppStartsAndKeepsTheShelfInItsDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GuGuApp);
        assertTrue(UrlMiGuConfig.BASE_PAY_URL.startsWith("http"));

        // Clearing the GuGuBook table first makes the count of one exact, whatever rows were there
        // before.
        DataSupport.deleteAll(GuGuBook.class);
        GuGuBook book = new GuGuBook();
        book.setContentID("1001");
        book.setContentName("山海");
        book.setShelfShow("1");
        book.setChapterIndex(3);
        HistoryBookManager.getInstance().saveHistoryBook(book);

        List<GuGuBook> books = HistoryBookManager.getInstance().getHistoryBooks();
        assertEquals(1, books.size());
        assertEquals("山海", books.get(0).getContentName());
        assertEquals(3, books.get(0).getChapterIndex());
    }

    @Test
    public void theStartBindsThePushServiceAndKeepsTheDeviceId() {
        // Running the queued main-looper tasks lets work posted during start-up finish before the
        // id is read.
        ShadowLooper.idleMainLooper();
        String deviceId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
        assertTrue(deviceId != null && !deviceId.isEmpty());
    }
}
