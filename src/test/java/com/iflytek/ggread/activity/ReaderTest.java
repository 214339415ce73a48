/*
 * Tests reading book 1001 from the shelf. pageOnScreen finds the visible page by matching pager
 * children's left edges against the pager's scroll. Tests wait through StandIn.await for a chapter
 * or page index and drive the catalog by local broadcasts and the menu by a tap in the page's
 * middle. Other tests call BookmarkModel and ReadUtil.splitPages directly, or open a paid chapter
 * without a signed-in user and expect the login screen.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.R;
import com.iflytek.ggread.Screens;
import com.iflytek.ggread.StandIn;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookmarkModel;
import com.iflytek.ggread.obj.RealPlayNoteObj;
import com.iflytek.ggread.widget.read.GuGuPageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Reading a book of the stand-in: pages, cached chapters, bookmarks, font size, paid chapters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderTest {
    /**
     * Chapter 1's opening text as StandIn serves it; also reused as the paragraph in the markup
     * test.
     */
    private static final String FIRST_SENTENCE = "风从山谷里吹来，带着松树的气味。";
    private GuGuMainActivity main;
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void startWithABookOnTheShelf() {
        StandIn.start();
        // The app keeps its file paths and reading settings in statics, which outlive a test's
        // files: the splash sets them afresh for this test.
        SystemInfo.readingConfigs = null;
        ReadTextDefine.INIT_LAYOUT_PARAM = true;
        DataSupport.deleteAll(GuGuBook.class);
        // A play note left by listening would open the book where the audio stopped.
        DataSupport.deleteAll(RealPlayNoteObj.class);
        GuGuBook book = new GuGuBook();
        book.setContentID("1001");
        book.setContentName("山海行");
        book.setShelfShow("1");
        // readType "1" here, where ListenTest shelves books with "2" to open them in the player.
        book.setReadType("1");
        book.setItemType(GuGuBook.ITEMTYPE_SYSTEMBOOKMARK);
        HistoryBookManager.getInstance().saveHistoryBook(book);
        main = screens.startTheApp();
        // Set after the app starts, so its requests reach StandIn.BASE.
        VersionInfo.setSeverAddress(StandIn.BASE, main);
    }

    private GuGuBookReadActivity openFromShelf() {
        main.findViewById(R.id.tab1).performClick();
        StandIn.await(() -> ShellTest.findText(main.getWindow().getDecorView(), "山海行") != null);
        View name = ShellTest.findText(main.getWindow().getDecorView(), "山海行");
        ((View) name.getParent()).findViewById(R.id.cover_interaction_layer).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        return screens.start(GuGuBookReadActivity.class, open);
    }

    /** The page on screen: the pager's child that lies at its scroll position. */
    private static ReadTextPage pageOnScreen(Activity reader) {
        ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The pager lays neighbouring pages side by side; only the child whose left edge
            // equals the scroll offset is on screen. No match, as during a scroll, returns null,
            // so callers check for null.
            if (child instanceof GuGuPageView && child.getLeft() == pager.getScrollX()) {
                return ((GuGuPageView) child).getPage();
            }
        }
        return null;
    }

    /** A tap in the page's middle third, which opens the menu. */
    private static void openMenu(Activity reader) {
        View pager = reader.findViewById(R.id.viewPager);
        // The centre lies in the middle third both ways. Down at time 0 and up at 10 ms at the
        // same point make a tap rather than a swipe.
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(ReadTextPage page) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.getLines().size(); i++) {
            // Lines with null text add nothing, so only the page's words are joined.
            if (page.getLines().get(i).text != null) {
                text.append(page.getLines().get(i).text);
            }
        }
        return text.toString();
    }

    private static void awaitChapter(Activity reader, int chapter) {
        // Null is checked first because the pager may not yet show a page.
        StandIn.await(() -> pageOnScreen(reader) != null && pageOnScreen(reader).getChapterIndex() == chapter);
    }

    @Test
    public void aBookOpensAtItsFirstChaptersFirstPage() {
        GuGuBookReadActivity reader = openFromShelf();
        awaitChapter(reader, 1);
        assertEquals(0, pageOnScreen(reader).getIndex());
        assertTrue(text(pageOnScreen(reader)).startsWith(FIRST_SENTENCE));
    }

    @Test
    public void aDownloadedChapterIsReadFromItsFileWithTheNetworkOff() {
        GuGuBookReadActivity reader = openFromShelf();
        awaitChapter(reader, 1);
        // The broadcast opens the catalog, where the download bar sits.
        LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG"));
        // The tip reads on the bar, before and while downloading.
        View bar = reader.findViewById(R.id.catalog_download_view);
        TextView tip = (TextView) reader.findViewById(R.id.catalog_download_tip);
        // The bar's background is a plain colour; the tip's text colour must differ from it before
        // and after the click.
        int background = ((ColorDrawable) bar.getBackground()).getColor();
        assertNotEquals(background, tip.getCurrentTextColor());
        bar.performClick();
        assertNotEquals(background, tip.getCurrentTextColor());
        // The cache path of chapter 2, formatted from the book id and chapter index; its file
        // appearing means the download finished.
        File chapter2 = new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, "1001", 2));
        StandIn.await(chapter2::exists);

        // No active network and an unreachable server address, so chapter 2 can only come from its
        // file.
        Shadows.shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VersionInfo.setSeverAddress("http://127.0.0.1:1", reader);
        LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER"));
        awaitChapter(reader, 2);
        // More than 20 characters shows real chapter text was paged, not an empty or error page.
        assertTrue(text(pageOnScreen(reader)).length() > 20);
    }

    @Test
    public void aBookmarkIsListedAndJumpsBack() {
        BookmarkModel bookmarkModel = new BookmarkModel();
        // Bookmarks are stored across tests, so earlier ones are deleted to make the counts exact.
        for (Bookmark old : bookmarkModel.loadBookmarks("1001")) {
            bookmarkModel.deleteBookmark("1001", old.bookmarkID);
        }
        GuGuBookReadActivity reader = openFromShelf();
        awaitChapter(reader, 1);
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        StandIn.await(() -> pageOnScreen(reader).getIndex() == 1);
        openMenu(reader);
        StandIn.await(() -> reader.findViewById(R.id.bookmarkButton) != null);
        reader.findViewById(R.id.bookmarkButton).performClick();
        StandIn.await(() -> bookmarkModel.loadBookmarks("1001").size() == 1);

        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        StandIn.await(() -> pageOnScreen(reader).getIndex() == 0);
        LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG"));
        reader.findViewById(R.id.bookmark).performClick();
        ListView bookmarks = (ListView) reader.findViewById(R.id.bookmarkList);
        StandIn.await(() -> bookmarks.getCount() == 1);
        // A real row view from the adapter is passed, as a tap on the list would pass.
        bookmarks.performItemClick(bookmarks.getAdapter().getView(0, null, bookmarks), 0, 0);
        StandIn.await(() -> pageOnScreen(reader).getIndex() == 1);
    }

    @Test
    public void aBookmarkKeepsAChapterNameWithMarkupAndADeleteRemovesEveryCopy() {
        BookmarkModel bookmarkModel = new BookmarkModel();
        for (Bookmark old : bookmarkModel.loadBookmarks("1002")) {
            bookmarkModel.deleteBookmark("1002", old.bookmarkID);
        }
        Bookmark bookmark = new Bookmark();
        bookmark.chapterIndex = 2;
        bookmark.position = 40;
        bookmark.chapterName = "风&雨<上>";
        // Added twice with chapterIndex 2 and position 40; the delete by "2_40", formed from those
        // two fields, must remove both copies.
        bookmarkModel.addBookmark("1002", bookmark);
        bookmarkModel.addBookmark("1002", bookmark);
        assertEquals(2, bookmarkModel.loadBookmarks("1002").size());
        // Markup characters in the chapter name must come back unchanged from storage.
        assertEquals("风&雨<上>", bookmarkModel.loadBookmarks("1002").get(0).chapterName);
        bookmarkModel.deleteBookmark("1002", "2_40");
        assertTrue(bookmarkModel.loadBookmarks("1002").isEmpty());
    }

    @Test
    public void chapterMarkupInCapitalsIsPagedLikeLowerCase() {
        // Opening the reader first puts the page layout settings in place before the chapter is
        // split by hand.
        awaitChapter(openFromShelf(), 1);
        Chapter chapter = new Chapter();
        chapter.setChapterIndex(1);
        chapter.setChapterContent("<HTML><BODY><P>" + FIRST_SENTENCE + "</P></BODY></HTML>");
        ReadUtil.splitPages(chapter);
        // Upper-case tags must be stripped like lower-case ones, leaving only the sentence on the
        // first page.
        assertEquals(FIRST_SENTENCE, text(chapter.getPages().get(0)));
    }

    @Test
    public void aLargerFontKeepsTheReadingPosition() {
        GuGuBookReadActivity reader = openFromShelf();
        awaitChapter(reader, 1);
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        StandIn.await(() -> pageOnScreen(reader).getIndex() == 1);
        // The offset of the first word on page 1. After the font grows, the page on screen must be
        // the one whose first and last word offsets enclose it.
        int offset = pageOnScreen(reader).firstWordOffset();
        int font = SystemInfo.readingConfigs.nFontHeight;

        openMenu(reader);
        StandIn.await(() -> reader.findViewById(R.id.fontSizeIncrease) != null);
        reader.findViewById(R.id.fontSizeIncrease).performClick();
        StandIn.await(() -> SystemInfo.readingConfigs.nFontHeight > font);
        StandIn.await(() -> pageOnScreen(reader).firstWordOffset() <= offset && offset <= pageOnScreen(reader).lastWordOffset());
    }

    @Test
    public void aPaidChapterSendsAReaderWhoIsNotSignedInToLogin() {
        // Opens chapter 4 of 1001, a paid chapter by the test name, with no user signed in.
        GuGuBookReadActivity.start(main, "1001", 4, false, GuGuBook.SOURCE_GUGU, "from_bookshelf");
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        GuGuBookReadActivity reader = screens.start(GuGuBookReadActivity.class, open);
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in next for the assertion.
        StandIn.await(() -> (next[0] = Shadows.shadowOf(reader).getNextStartedActivity()) != null);
        assertEquals(GuGuLoginActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
