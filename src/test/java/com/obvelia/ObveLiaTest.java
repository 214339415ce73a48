/*
 * Works the older screens and the page bridge under Robolectric against StandIn. Covered are the
 * main screen's channel registration and page cache, its slide-out area menu and offline layer,
 * and the push receiver and service. Also covered are sign-in, purchase and password calls made on
 * the page's CustomWebView, and the recommend screen's contact pick and text message. Screens are
 * built through the Screens rule. Many tests first wait for the static
 * ObveLiaMainActivity.storeTopChannelDatas, which outlives a single test. Server-side effects are
 * read back through StandIn.admin, whose replies are split on ';' or parsed as JSON.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.widget.GuGuLoadingDialog;

import com.iflytek.ggread.Screens;
import com.iflytek.ggread.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

/** The older screens: the main screen's store channels, password, recommend, push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ObveLiaTest {
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void startTheStandIn() {
        StandIn.start();
    }

    /** Pages are kept under the CRC32 of their address and loaded from there. */
    private static boolean shows(WebView page, String url) {
        // The URL's bytes use the platform default charset. String.valueOf turns the null of a
        // page that never loaded into "null", so the check returns false instead of throwing.
        CRC32 crc = new CRC32();
        crc.update(url.getBytes());
        return String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()).endsWith("/" + crc.getValue() + ".cache");
    }

    @Test
    public void theOlderMainScreenShowsTheStandInsStoreChannels() throws Exception {
        // Registered afresh: the channels kept by an earlier test are dropped.
        new File(ConstantConfigs.pageCachePath, "channelDatas.cache").delete();
        ObveLiaMainActivity.storeTopChannelDatas = null;
        ObveLiaMainActivity main = screens.start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        assertEquals(4, ObveLiaMainActivity.storeTopChannelDatas.size());
        assertEquals("推荐", ObveLiaMainActivity.storeTopChannelDatas.get(0).getChannelName());
        WebView page = (WebView) main.findViewById(R.id.custom_webview);
        // The page is the first channel's (its first area's once the channels are known at start).
        ObveLiaChannelData first = ObveLiaMainActivity.storeTopChannelDatas.get(0);
        // Either URL counts, because which one the page loads depends on whether the channels were
        // known when the screen started.
        StandIn.await(() -> shows(page, first.getChannelUrl()) || shows(page, first.getChildChannelData(0).getChannelUrl()));
        // The reply's push switch is kept where the push receivers read it.
        assertEquals(1, main.getSharedPreferences("PushState", 0).getInt("pushSwitch", 0));
        // Made again, the screen fetches the reply's start image and opens its login reward page,
        // which shows from the file it was kept in.
        ObveLiaMainActivity again = screens.start(ObveLiaMainActivity.class, null);
        // Both screens share the application's files directory, so the first screen's directory is
        // where the second one's image lands.
        StandIn.await(() -> new File(main.getFilesDir(), "llreadStartImage.png").length() > 0);
        Intent reward = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals("1", reward.getStringExtra("loginReward"));
        WebView rewardPage = (WebView) screens.start(GuGuBookDetailActivity.class, reward).findViewById(R.id.webView);
        // The same contentfile URI is what the page must load and the file whose text is checked
        // next.
        StandIn.await(() -> reward.getStringExtra("contentfile").equals(Shadows.shadowOf(rewardPage).getLastLoadedUrl()));
        assertTrue(new String(Files.readAllBytes(Paths.get(URI.create(reward.getStringExtra("contentfile")))), StandardCharsets.UTF_8).contains("登录有礼"));
    }

    @Test
    public void theOlderMainScreensPageFillsItsAreaAndTheTitlesLeftButtonOpensTheAreaMenu() {
        ObveLiaMainActivity main = screens.start(ObveLiaMainActivity.class, null);
        View screen = main.findViewById(R.id.myScrollView);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null && screen.isShown());
        // Read by reflection from the private field. With the menu closed, the scroll view sits at
        // exactly this offset, and opening the menu scrolls it to 0.
        int leftMenuWidth = ReflectionHelpers.getField(main, "leftMenuWidth");
        WebView page = (WebView) main.findViewById(R.id.custom_webview);
        assertEquals(leftMenuWidth, screen.getScrollX());
        // The store tab shows the channel tabs and fills the left menu with the channel's areas.
        ((ViewGroup) main.findViewById(R.id.HorizontalSlideTab1)).getChildAt(0).performClick();
        View menuButton = main.findViewById(R.id.img_back);
        // Waits for the menu button to show and the channel tabs to have a height, so the edges
        // compared below are laid out.
        StandIn.await(() -> menuButton.isShown() && main.findViewById(R.id.store_top).getHeight() > 0);
        // The page's area fills the width and the height between the channel tabs and the bottom tab bar.
        View pageArea = (View) page.getParent();
        assertEquals(screen.getWidth(), pageArea.getWidth());
        assertEquals(main.findViewById(R.id.store_top).getBottom(), pageArea.getTop());
        assertEquals(main.findViewById(R.id.FrameLayoutBottom).getTop(), pageArea.getBottom());
        assertEquals(screen.getHeight(), main.findViewById(R.id.FrameLayoutBottom).getBottom());
        // The title's left button opens the left menu.
        View leftMenu = ReflectionHelpers.getField(main, "leftMenu");
        assertEquals(leftMenuWidth, leftMenu.getWidth());
        menuButton.performClick();
        // An open menu shows at scroll 0, with the cover button over the page.
        assertEquals(0, screen.getScrollX());
        View cover = main.findViewById(R.id.cover_button);
        assertTrue(cover.isShown());
        // Picking the second area goes back to the page, which loads that area's.
        ViewGroup areas = (ViewGroup) ((ViewGroup) leftMenu).getChildAt(0);
        assertTrue(areas.getChildAt(1).isShown());
        areas.getChildAt(1).findViewById(R.id.item_title_button).performClick();
        assertEquals(leftMenuWidth, screen.getScrollX());
        assertFalse(cover.isShown());
        // After the pick, the page must load the second area's URL of the first channel.
        StandIn.await(() -> shows(page, ObveLiaMainActivity.storeTopChannelDatas.get(0).getChildChannelData(1).getChannelUrl()));
        // Tapping the cover goes back too.
        menuButton.performClick();
        cover.performClick();
        assertEquals(leftMenuWidth, screen.getScrollX());
    }

    @Test
    public void offlineTheErrorLayerShowsAndATapReloadsThePage() {
        ObveLiaMainActivity main = screens.start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        WebView page = (WebView) main.findViewById(R.id.custom_webview);
        View errorLayer = main.findViewById(R.id.network_state_fade_layer);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored, because once it is set to null it can no longer be read from
        // the manager.
        NetworkInfo online = network.getActiveNetworkInfo();
        ((ViewGroup) main.findViewById(R.id.HorizontalSlideTab1)).getChildAt(0).performClick();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        ViewGroup areas = (ViewGroup) ((ViewGroup) ReflectionHelpers.getField(main, "leftMenu")).getChildAt(0);
        areas.getChildAt(1).findViewById(R.id.item_title_button).performClick();
        StandIn.await(() -> errorLayer.getVisibility() == View.VISIBLE);

        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        String before = Shadows.shadowOf(page).getLastLoadedUrl();
        errorLayer.performClick();
        StandIn.await(() -> errorLayer.getVisibility() == View.GONE && !Shadows.shadowOf(page).getLastLoadedUrl().equals(before));
    }

    @Test
    public void unlockingStartsThePushServiceWhichShowsWhatThePushServerSends() throws Exception {
        SystemInfo.pluginUserlID = "7001";
        SystemInfo.saveUserInfo(RuntimeEnvironment.getApplication());
        // With the switch on, unlocking the phone starts the service.
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the switch already reads 1 when the broadcast below is
        // handled.
        app.getSharedPreferences("PushState", 0).edit().putInt("pushSwitch", 1).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        StandIn.await(() -> true);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the service receives what the receiver put in it.
        Robolectric.buildService(PushService.class, started).create();
        // Fields are separated by ';'. The shown ticker must equal the third field, and the
        // notification's intent must carry bookid 1001.
        String line = "1;山海行;山海行更新了第9章;" + StandIn.BASE + "/book/1001.html;1001;9;9;0";
        // URL-encoded because the line holds ';', ':', '/' and Chinese text.
        StandIn.admin("push?line=" + URLEncoder.encode(line, "UTF-8"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("山海行更新了第9章", String.valueOf(shown.tickerText));
        Intent open = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("1001", open.getStringExtra("bookid"));
    }

    @Test
    public void theBridgeSignsInOnlyWithAnAccountAndBindsAPartnerAccount() {
        // Cleared so the page starts with no account at all.
        SystemInfo.pluginUserlID = null;
        SystemInfo.userAccount = null;
        ObveLiaMainActivity main = screens.start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        CustomWebView page = (CustomWebView) main.findViewById(R.id.custom_webview);
        // Each call removes one queued intent, and the loop stops at null, leaving the queue
        // empty.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // only what the sign-in starts is looked at
        }
        // The page's sign-in link fetches the sign-in page and opens the sign-in screen.
        page.DoLogin();
        // Peeking leaves the intent queued, so the next line can take it for the assertion.
        StandIn.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(GuGuLoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No account yet: the plugin server refuses the sign-in; the waiting dialog closes on the reply.
        page.DoLLReadLogin("", "");
        StandIn.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // Built from the intent the sign-in attempt started. Its progress bar must be visible
        // before the refusal toast appears.
        ObveLiaDialogActivity waiting = screens.start(ObveLiaDialogActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.progressBar).getVisibility());
        StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
        StandIn.await(waiting::isFinishing);
        assertFalse(SystemInfo.isLogin());

        // Binding a partner account makes one on the server; signing in then goes through.
        page.BindAccount("open-1", "小林", "13800000003");
        // The bind counts as done once pluginUserlID has been set.
        StandIn.await(() -> SystemInfo.pluginUserlID != null);
        page.DoLLReadLogin("13800000003", "123456");
        // Sign-in has gone through once msisdn holds the bound number; isLogin must then be true.
        StandIn.await(() -> "13800000003".equals(SystemInfo.msisdn));
        assertTrue(SystemInfo.isLogin());
    }

    @Test
    public void theBridgesPurchaseAndRechargeStayUnpaid() throws Exception {
        ObveLiaMainActivity main = screens.start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        SystemInfo.pluginUserlID = "7001";
        SystemInfo.userAccount = "13800000000";
        CustomWebView page = (CustomWebView) main.findViewById(R.id.custom_webview);
        // The order count is taken first, so the new order is the one at index before in the
        // server's list.
        int before = new JSONArray(StandIn.admin("orders")).length();
        page.PurchaseContent("1002", "1", null);
        StandIn.await(() -> new JSONArray(StandIn.admin("orders")).length() == before + 1);
        JSONObject order = new JSONArray(StandIn.admin("orders")).getJSONObject(before);
        assertEquals("1002", order.getString("bookId"));
        assertEquals("unpaid", order.getString("state"));

        // A card recharge is asked after until the server gives up on it.
        page.DoLLReadPay("5", "{\"info\":\"cardNo=1&tradeNo=T1\"}");
        StandIn.await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBridgeOpensPagesAndDialogsFromItsOwnThread() throws Exception {
        ObveLiaMainActivity main = screens.start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        CustomWebView page = (CustomWebView) main.findViewById(R.id.custom_webview);
        String detail = StandIn.BASE + "/book/1001.html";
        page.OpenExternalPage(detail, "山海行", "");
        StandIn.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GuGuBookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(detail, opened.getStringExtra("contenturl"));

        // Pages call in on their own thread. Reading needs the reading package, which nobody
        // has bought here: the page offers it instead of opening the book.
        SystemInfo.pluginUserlID = "7001";
        SystemInfo.userAccount = "13800000000";
        // ReadOnline runs on a plain thread, as page calls do. join makes it finish before the
        // test waits for the dialog it asked for.
        Thread bridge = new Thread(() -> page.ReadOnline("1001", "0"));
        bridge.start();
        bridge.join();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Drains every started activity, and none of them may be the reader.
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(GuGuBookReadActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        bridge = new Thread(() -> page.ShowWaitingDialog("1", "正在加载", "1"));
        bridge.start();
        bridge.join();
        // A waiting-dialog call from another thread must end with a showing GuGuLoadingDialog.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof GuGuLoadingDialog && ShadowDialog.getLatestDialog().isShowing());

        // The doodle screen shows its picture.
        ViewGroup doodle = (ViewGroup) ((ViewGroup) screens.start(ObveLiaDoodleActivity.class, null).findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((android.widget.ImageView) doodle.getChildAt(0)).getDrawable() != null);
    }

    /**
     * The confirm field always gets the same text as the new password, so only the server's rules
     * can refuse the change.
     */
    private static void changePassword(Activity screen, String oldPassword, String newPassword) {
        ((EditText) screen.findViewById(R.id.oldpassword)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.newpassword)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.confirmpassword)).setText(newPassword);
        screen.findViewById(R.id.modifybtn).performClick();
    }

    @Test
    public void aPasswordChangeSignsInAgainWhenAskedAndATooShortOneIsRefused() {
        // The main screen's registration gives the CMCC platform's address.
        screens.start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        // The admin reply is split on ';'. Part 0 is the server's current password and part 1 is
        // its request count.
        String before = StandIn.admin("cmcc").split(";")[0];
        int requests = Integer.parseInt(StandIn.admin("cmcc").split(";")[1]);

        ObveLiaModifyPasswordActivity screen = screens.start(ObveLiaModifyPasswordActivity.class, null);
        // A three-character new password is refused, so the server keeps the old one and the
        // screen stays open.
        changePassword(screen, before, "123");
        // Asked to sign in first, the screen signs in and sends the change again, which is refused.
        StandIn.await(() -> Integer.parseInt(StandIn.admin("cmcc").split(";")[1]) == requests + 2);
        assertEquals(before, StandIn.admin("cmcc").split(";")[0]);
        assertFalse(screen.isFinishing());

        // The old password with '9' appended is accepted. The screen finishes and the server then
        // holds that value.
        changePassword(screen, before, before + "9");
        StandIn.await(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + "9", StandIn.admin("cmcc").split(";")[0]);
    }

    @Test
    public void aPasswordChangedFromAPageIsResetOnThePortalToo() {
        ObveLiaMainActivity main = screens.start(ObveLiaMainActivity.class, null);
        StandIn.await(() -> ObveLiaMainActivity.storeTopChannelDatas != null);
        String before = StandIn.admin("cmcc").split(";")[0];
        ((CustomWebView) main.findViewById(R.id.custom_webview)).DoLLReadModifyPassword(before + "7", before);
        StandIn.await(() -> (before + "7").equals(StandIn.admin("portal-password")));
    }

    /** The phone's contacts: one friend with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts URI gets one row: id 1 with a display name.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME});
                contacts.addRow(new Object[]{1, "小林"});
                return contacts;
            }
            // Any other URI gets a phone-number cursor, which has a row only when the selection is
            // exactly Phone.CONTACT_ID + "=1". Any other selection, including a parameterized one,
            // returns an empty cursor.
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER});
            if ((Phone.CONTACT_ID + "=1").equals(selection)) {
                phones.addRow(new Object[]{"13900000001"});
            }
            return phones;
        }

        /**
         * Type, insert, delete and update return empty results, because the pick only queries.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aRecommendationIsTextedToTheFriendPickedFromTheContacts() throws Exception {
        // Registered under the contacts authority so the picker's queries reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ObveLiaRecommendActivity recommend = screens.start(ObveLiaRecommendActivity.class, null);
        recommend.findViewById(R.id.phonebook).performClick();
        Intent pick = Shadows.shadowOf(recommend).getNextStartedActivity();
        SelectUserNumberActivity picker = screens.start(SelectUserNumberActivity.class, pick);
        ListView friends = (ListView) picker.findViewById(R.id.userContatcsListView);
        // Clicks the first friend, with no view and id 0.
        friends.performItemClick(null, 0, 0);
        // Passes the picker's result code and intent back to the recommend screen for the pick
        // request, so it gets the chosen number.
        Shadows.shadowOf(recommend).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

        recommend.findViewById(R.id.sendbtn).performClick();
        // The sent message must go to the contact's number and carry a non-empty text.
        ShadowSmsManager.TextSmsParams sent = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000001", sent.getDestinationAddress());
        assertFalse(sent.getText().isEmpty());
        // The radio's report reaches SendReceiver, which says so.
        sent.getSentIntent().send();
        StandIn.await(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
