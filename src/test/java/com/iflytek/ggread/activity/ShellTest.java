/*
 * Drives the app's first screens under Robolectric against StandIn. Before every test, setup
 * clears the stored books, saves one history book, and lets the splash screen start the main
 * screen. Each test then works the shelf, store, detail screen or app service through clicks, and
 * waits with StandIn.await for the resulting view state. The findText helper searches the window's
 * views for shown text. It is how the shelf is known to hold the saved book, and it also locates
 * that book's row for the edit-mode test.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.migucontent.view.MiguBookDetailActivity_;
import com.iflytek.ggread.R;
import com.iflytek.ggread.StandIn;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.service.AppService;
import com.obvelia.ObveLiaMainActivity;
import com.obvelia.XmlParseEngine;

import org.junit.Before;
import org.litepal.crud.DataSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The start: splash, main screen, shelf, store and Mine tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellTest {
    /**
     * Main screen built in setup from the exact intent the splash screen started. Every test reads
     * its views from here.
     */
    private GuGuMainActivity main;

    @Before
    public void startTheApp() {
        // StandIn is started before any data is written or screen is built, so the splash screen's
        // work below has the server available.
        StandIn.start();
        // Clears every stored GuGuBook row so books left by earlier tests cannot show on the
        // shelf. The shelf then holds only the book saved below.
        DataSupport.deleteAll(GuGuBook.class);
        GuGuBook book = new GuGuBook();
        // This name is the text showShelf waits for, and the id is the one the other suites ask
        // the server about.
        book.setContentID("1001");
        book.setContentName("山海行");
        book.setWriterName("林中鹿");
        book.setShelfShow("1");
        book.setReadType("1");
        HistoryBookManager.getInstance().saveHistoryBook(book);

        Activity splash = Robolectric.buildActivity(GuGuAuthActivity.class).setup().get();
        // One-element array so the lambda can keep the intent it sees, since a captured local
        // cannot be assigned inside it.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity also removes the intent it returns, so the value kept in the
        // array is the only copy used below.
        StandIn.await(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(GuGuMainActivity.class.getName(), next[0].getComponent().getClassName());
        // Built from that same intent so the main screen receives whatever extras the splash
        // screen put in it.
        main = Robolectric.buildActivity(GuGuMainActivity.class, next[0]).setup().get();
    }

    @Test
    public void aBookWhoseNameHoldsAnAmpersandIsReadBackFromItsSavedInfo() throws IOException {
        GuGuBook book = new GuGuBook();
        book.setContentID("1003");
        book.setContentName("风&雨");
        File info = File.createTempFile("book", ".info");
        BookShelfModel.getInstance().saveBook(book, info.getPath());
        assertEquals("风&雨", XmlParseEngine.parseBookItemInfo(null, info.getPath()).getContentName());
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text. It returns the
     * first match in child order, or null. A group is searched child by child even when the group
     * itself does not match. contentEquals compares characters, so styled or spanned text still
     * matches.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the first tab and waits until the saved book's name is shown, then returns that
     * TextView. The search runs once more after the wait because the lambda cannot hand back what
     * it found.
     */
    private View showShelf() {
        main.findViewById(R.id.tab1).performClick();
        StandIn.await(() -> findText(main.getWindow().getDecorView(), "山海行") != null);
        return findText(main.getWindow().getDecorView(), "山海行");
    }

    @Test
    public void theShelfShowsTheSavedBook() {
        assertNotNull(showShelf());
        // A shown name alone is not enough here: the shelf list must also report at least one
        // item.
        assertTrue(((ListView) main.findViewById(R.id.bookshelfList)).getCount() > 0);
    }

    @Test
    public void theListModeShowsABookWithoutACoverWithTheDefaultCover() {
        showShelf();
        main.findViewById(R.id.menu_more).performClick();
        // The menu opens as a popup window, reached through the application shadow as the latest
        // popup shown.
        Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_list).performClick();
        ListView shelf = (ListView) main.findViewById(R.id.bookshelfList);
        // The row is only inspected once the list has a child that carries a bookName view.
        StandIn.await(() -> shelf.getChildCount() > 0 && shelf.getChildAt(0).findViewById(R.id.bookName) != null);
        ImageView cover = (ImageView) shelf.getChildAt(0).findViewById(R.id.cover);
        assertEquals(R.drawable.default_cover, Shadows.shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theStoreTabShowsEachOfTheServersChannelPages() throws IOException {
        main.findViewById(R.id.tab2).performClick();
        TabLayout tabs = (TabLayout) main.findViewById(android.R.id.tabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // The wait ends only once there are four tabs and the pager is shown, so the sizes
        // measured below come from a laid-out pager.
        StandIn.await(() -> tabs.getTabCount() == 4 && pager.isShown());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("分类", tabs.getTabAt(3).getText());
        View under = (View) pager.getParent();
        assertTrue(pager.getHeight() > 0);
        // Width and height are joined into one string so a failure reports both sizes at once.
        assertEquals(under.getWidth() + "x" + under.getHeight(), pager.getWidth() + "x" + pager.getHeight());
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            String[] loaded = new String[1];
            // Page i sits i pager widths from the left. For example, with a 720-pixel pager, the
            // third page (i = 2) starts at 1440.
            int left = i * pager.getWidth();
            assertEquals(i, pager.getCurrentItem());
            // The selected channel's page, laid out at its place in the pager (its web view has no size here).
            StandIn.await(() -> {
                // The pager's children are not kept in page order, so the selected page is picked
                // by its left edge. Its web view's parent must also span the pager's width.
                for (int c = 0; c < pager.getChildCount(); c++) {
                    View page = pager.getChildAt(c);
                    WebView web = (WebView) page.findViewById(R.id.webView);
                    if (page.getLeft() == left && ((View) web.getParent()).getWidth() == pager.getWidth()) {
                        loaded[0] = Shadows.shadowOf(web).getLastLoadedUrl();
                        // Only the page at that left edge decides the outcome. It counts as done
                        // once its web view has loaded a URL ending in .cache.
                        return loaded[0] != null && loaded[0].endsWith(".cache");
                    }
                }
                return false;
            });
            // Each channel's own page, the first kept from the reg reply with its Chinese text.
            String page = new String(Files.readAllBytes(Paths.get(URI.create(loaded[0]))), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h3>" + tabs.getTabAt(i).getText() + "</h3>"));
        }
    }

    @Test
    public void aCoverOfTheStoreOpensItsDetailWhoseButtonOpensTheReader() {
        main.findViewById(R.id.tab2).performClick();
        StandIn.await(() -> main.findViewById(R.id.id_recyclerview_horizontal) != null
                && ((RecyclerView) main.findViewById(R.id.id_recyclerview_horizontal)).getAdapter().getItemCount() == 1);
        RecyclerView covers = (RecyclerView) main.findViewById(R.id.id_recyclerview_horizontal);
        RecyclerView.ViewHolder cover = covers.getAdapter().createViewHolder(covers, 0);
        covers.getAdapter().bindViewHolder(cover, 0);
        cover.itemView.performClick();
        Intent detailIntent = Shadows.shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MiguBookDetailActivity_.class, detailIntent).setup().get();
        StandIn.await(() -> "风起长安".contentEquals(((TextView) detail.findViewById(R.id.book_name)).getText()));
        detail.findViewById(R.id.start_read).performClick();
        Intent read = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(GuGuBookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("2001", read.getStringExtra("contentID"));
    }

    @Test
    public void deletingTheLastBookInEditModeLeavesTheFindBookTileWhichOpensTheStore() {
        // The book's interaction layer sits in the same parent as its shown name. A long click on
        // it enters edit mode.
        View cover = ((View) showShelf().getParent()).findViewById(R.id.cover_interaction_layer);
        cover.performLongClick();
        StandIn.await(() -> main.findViewById(R.id.btn_book_delete).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_book_delete).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's left button confirms the delete: right after the click, the history store
        // must be empty.
        dialog.findViewById(R.id.leftBtn).performClick();

        assertTrue(HistoryBookManager.getInstance().getHistoryBooks().isEmpty());
        // The empty shelf shows the find-book tile, which opens the store.
        ListView shelf = (ListView) main.findViewById(R.id.bookshelfList);
        View[] tile = new View[1];
        // The empty shelf's first row must carry a cover whose background was made from find_book.
        // tile[0] keeps that view for the click that follows.
        StandIn.await(() -> (tile[0] = shelf.getChildAt(0).findViewById(R.id.cover)).getBackground() != null
                && Shadows.shadowOf(tile[0].getBackground()).getCreatedFromResId() == R.drawable.find_book);
        tile[0].performClick();
        // The store's tab strip being shown is what proves the tile switched to the store.
        StandIn.await(() -> main.findViewById(android.R.id.tabs) != null && main.findViewById(android.R.id.tabs).isShown());
    }

    @Test
    public void theAppServicesNotificationShowsTheIconAndOpensTheMainScreen() {
        AppService service = Robolectric.buildService(AppService.class).create().get();
        Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.ic_launcher, shown.icon);
        assertEquals(ObveLiaMainActivity.class.getName(),
                Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
