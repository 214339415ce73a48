/*
 * Tests user feedback, chapter error reports and the update check against StandIn. Each test reads
 * the feedback StandIn has stored through StandIn.admin("feedback") as a JSON array, whose length
 * counts reports and whose last element is the newest. A test starts its screen with Screens, acts
 * by clicks, and waits for a toast, a dialog or a change in that count. The update test changes
 * StandIn's version and restores it in a finally block, so later tests see the usual version.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.ggread.R;
import com.iflytek.ggread.Screens;
import com.iflytek.ggread.StandIn;
import com.iflytek.util.common.AESUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, error correction and the update check, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MiscScreensTest {
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void pointAtStandIn() {
        StandIn.start();
        // The application context is used because no activity exists yet at this point.
        VersionInfo.setSeverAddress(StandIn.BASE, RuntimeEnvironment.getApplication());
    }

    private static int feedbackCount() throws Exception {
        return new JSONArray(StandIn.admin("feedback")).length();
    }

    private static JSONObject lastFeedback() throws Exception {
        JSONArray all = new JSONArray(StandIn.admin("feedback"));
        // The newest entry; an empty array gives index -1, and getJSONObject then throws
        // JSONException.
        return all.getJSONObject(all.length() - 1);
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        GuGuFeedBackActivity feedback = screens.start(GuGuFeedBackActivity.class, null);
        int before = feedbackCount();
        // An empty form must be refused by a toast, with no report reaching the server.
        feedback.findViewById(R.id.btn_send).performClick();
        StandIn.await(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, feedbackCount());

        ((EditText) feedback.findViewById(R.id.edt_content)).setText("字太小了 看不清");
        ((EditText) feedback.findViewById(R.id.feedback_edt_contact)).setText("13800000000");
        feedback.findViewById(R.id.btn_send).performClick();
        StandIn.await(() -> "biu~提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The app appends a " [deviceid = ...]" suffix to the content; the regex strips it before
        // comparing.
        assertEquals("字太小了 看不清", lastFeedback().getString("content").replaceAll(" \\[deviceid = .*\\]$", ""));
        assertEquals("13800000000", lastFeedback().getString("contact"));
        // A successful send closes the screen.
        assertTrue(feedback.isFinishing());
    }

    private GuGuErrCorrectActivity correctChapterOne(String cachedText) throws Exception {
        // Writes chapter 1 of 1001 into its cache path, encrypted the way the reader stores it.
        // The report's outcome depends on whether this cached text matches the server's copy.
        BookDownloadHelper.writeDataToFileAlways(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, "1001", 1),
                AESUtil.encrypt("iflytek_lereader", cachedText));
        // The about screen only serves as an activity to launch from; the shadow records the start
        // intent for the test to launch.
        Activity reader = screens.start(GuGuAboutActivity.class, null);
        GuGuErrCorrectActivity.start(reader, "1001", "山海行", 1, "第1章", "12", 7);
        Intent intent = Shadows.shadowOf(reader).getNextStartedActivity();
        GuGuErrCorrectActivity correct = screens.start(GuGuErrCorrectActivity.class, intent);
        // Opened from the reader with code 7, the content kind is already chosen.
        correct.findViewById(R.id.btn_submit).performClick();
        return correct;
    }

    private static String serverChapterOne() throws Exception {
        // Fetches chapter 1 straight from StandIn and returns the data.chapter string, the text
        // the cache is compared with.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                StandIn.BASE + "/ajax/book/getcharpter.ajax?contentid=1001&chapterindex=1").openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getString("chapter");
        }
    }

    @Test
    public void aGoodCachedChapterSendsTheReport() throws Exception {
        int before = feedbackCount();
        correctChapterOne(serverChapterOne());
        StandIn.await(() -> feedbackCount() == before + 1);
        assertEquals("3", lastFeedback().getString("contenttype"));
        assertTrue(lastFeedback().getString("content").startsWith("1001 [书本名称：山海行"));
    }

    @Test
    public void aBadCachedChapterOffersToClearTheBook() throws Exception {
        int before = feedbackCount();
        // Swapping one phrase makes the cached chapter differ from the server's copy.
        correctChapterOne(serverChapterOne().replace("山谷", "海边"));
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clean_book_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // No report is sent while the reader is offered to clear the book.
        assertEquals(before, feedbackCount());
    }

    @Test
    public void theUpdateCheckShowsANewerVersionOrSaysItIsTheLatest() {
        GuGuAboutActivity about = screens.start(GuGuAboutActivity.class, null);
        // Makes StandIn report a newer version, so the check shows a dialog carrying the message
        // "new".
        StandIn.admin("version?versionNo=2.4.0&message=new");
        try {
            about.findViewById(R.id.check_update_view).performClick();
            StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("new", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        } finally {
            // Restored even if an assertion fails, so the second check and later tests see version
            // 2.3.4.
            StandIn.admin("version?versionNo=2.3.4");
        }
        about.findViewById(R.id.check_update_view).performClick();
        StandIn.await(() -> "您使用的已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
