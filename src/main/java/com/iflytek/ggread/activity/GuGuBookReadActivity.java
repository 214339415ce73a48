/*
 * Hosts the book reader. It loads chapters through BookModel, splits them into pages and shows
 * them in a ViewPager whose adapter can hold the pages of up to five neighbouring chapters at
 * once. The reading position is kept as a character offset into the current chapter. The activity
 * is also the view for several presenters: the audio catalog, lyric and chapter loaders feed a
 * listen mode in which BookPlayService plays audio from a lyric timestamp, or ListenBookService
 * speaks the text when no audio exists. Most actions arrive as local broadcasts, which
 * registerReceivers subscribes to and the receiver dispatches by action. Position, listen state
 * and read type are written back to HistoryBookManager on pause, while static fields carry order
 * and fee state that resetParam clears on create and destroy.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.AudioCatalogManager;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.db.db_manager.RealPlayNoteManager;
import com.iflytek.ggread.dialog.HostSettingDialog;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.media.view.AudioPlayerController;
import com.iflytek.ggread.media.view.PlayerController;
import com.iflytek.ggread.mvp.bean.AudioCatalogDialogInfo;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.model.BookmarkModel;
import com.iflytek.ggread.mvp.presenter.AudioCatalogPresenter;
import com.iflytek.ggread.mvp.presenter.BookCatalogPresenter;
import com.iflytek.ggread.mvp.presenter.BookChapterPresenter;
import com.iflytek.ggread.mvp.presenter.BookPlayPresenter;
import com.iflytek.ggread.mvp.presenter.LrcPresenter;
import com.iflytek.ggread.mvp.presenter.OrderTypePresenter;
import com.iflytek.ggread.mvp.view.IBookCatalogView;
import com.iflytek.ggread.mvp.view.IBookChapterView;
import com.iflytek.ggread.mvp.view.IBookPlayView;
import com.iflytek.ggread.mvp.view.ICatalogView;
import com.iflytek.ggread.mvp.view.ILrcView;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.obj.AudioPlayLrcObj;
import com.iflytek.ggread.obj.RealPlayNoteObj;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.widget.GuGuBookCatalogView;
import com.iflytek.ggread.widget.GuGuReadSettingsView;
import com.iflytek.ggread.widget.read.GuGuBatteryView;
import com.iflytek.ggread.widget.read.GuGuPageView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.setting.IflySetting;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CommonBroadcastReceiver;
import com.obvelia.ObveLiaSkinManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Implements the presenter view interfaces so each presenter created in onCreate calls back here,
 * and implements the battery-receiver delegate so battery broadcasts reach onReceiveBroadcast.
 */
public class GuGuBookReadActivity extends GuGuBaseActivity implements CommonBroadcastReceiver.CommonBroadcastReceiverDelegate,
        GuGuOnReloadListener, IOrderTypeView, IBookPlayView, IBookChapterView, ICatalogView, ILrcView, IBookCatalogView {
    private static final String TAG = GuGuBookReadActivity.class.getSimpleName();

    private static final int BACKGROUND_CHANGE_DURATION = 400;
    /**
     * loadNextOrPrevious takes one of these three values. showChapter reads it to decide whether a
     * newly loaded chapter's pages go before the current pages, after them, or into a fresh
     * adapter when the adapter is null.
     */
    private static final int LOAD_PREVIOUS_CHAPTER = 1;
    private static final int LOAD_NEXT_CHAPTER = 0;
    private static final int LOAD_NONE = -1;
    public static final int MENU_INDEX_CHANGE_FONT = 1;//改变字体
    public static final int MENU_INDEX_CHANGE_BRIGHT = 3;//改变亮度
    public static final String FROM_SHORTCUT = "from_shortcut";
    public static final String FROM_BOOK_DETAIL = "from_book_detail";
    public static final String FROM_BOOK_CATALOG = "from_book_catalog";
    public static final String FROM_BOOKSHELF = "from_bookshelf";
    /**
     * Marker for "no saved offset". flipToPage only moves when bookmarkOffset is above zero, so
     * both this value and 0 open a chapter at its first page.
     */
    public static final int CONST_BOOKMARK_INIT = -1;
    /**
     * Number of chapters startAutoCacheChapter asks to download past the pending one, before the
     * range is clamped to the book's chapter count.
     */
    private static final int CACHE_CHAPTERS = 5;

    //UI提示机制所发送的tip,MSG
    protected static final int CONST_ENABLE = 0;
    protected static final int CONST_UNABLE = 1;
    protected static final int MSG_TIP_TOAST = 10204; // to show a toast on the ui thread
    protected static final int MSG_UPDATE_BTN_URGE_BOOK_STATUS = 10205; // to update "urge now" button status
    protected static final int MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS = 10206;

    /**
     * Static, so these values are shared by every reader instance and outlive a single activity;
     * resetParam is the only place in this class that clears them together.
     */
    public static String mLastReadChapterID;
    public static String payType;
    private static final int REQUEST_CODE_PURCHASE = 2;
    private static final int REQUEST_CODE_LOGIN = 1;
    public static int readFeeChapterID;

    public static int orderState = 0;
    /**
     * Unlike the other static fields, showFeePage and payType survive resetParam(false) while
     * showFeePage is 2; onDestroy calls resetParam(true) to clear them anyway.
     */
    public static int showFeePage = 0;
    private static final int DELAY = 10000;
    /**
     * recordFlipCount wraps the stored flip count within 0..FLIP_COUNT. needLoadAd fires at
     * FLIP_COUNT - 2 (58) and needShowAd at FLIP_COUNT (60).
     */
    private static final int FLIP_COUNT = 60;
    private static final int FLIP_TYPE_SCROLL = 2;
    private static final int FLIP_TYPE_TAP = 1;

    private View mPageFeedback;
    private LinearLayout mBookNotCompleteView;
    private TextView mTvFeedbackTip;
    private TextView mTvClickToFeedback;
    private Button mBtnFeedback;
    private Animation feedbackPageEnterAnim;
    private Animation feedbackPageExitAnim;
    private String bookId;
    private int bookSource;
    private String from;
    private boolean isViewCatalog;
    private boolean isListenWhenOpen;
    private boolean isLoadingChapter;
    private boolean listenFromReadMode = false;
    /**
     * Character offset inside the chapter to open at. flipToPage turns it into a page through
     * getPageIndexByOffset; it is reset to CONST_BOOKMARK_INIT whenever a chapter should open at
     * its start.
     */
    private int bookmarkOffset = CONST_BOOKMARK_INIT;

    private GuGuBook curBook;
    private Chapter curChapter;
    private BookAudioChapter audioChapter;
    /**
     * One-based index of the chapter being requested or opened. loadChapter stores it before each
     * request, so the login and purchase results and the reload button retry the same chapter.
     */
    private int pendingChapterIndex = 1;
    private int loadNextOrPrevious = LOAD_NONE;

    private PlayerController bookListenView;
    private GuGuBookCatalogView bookCatalogView;
    private GuGuReadSettingsView settingView;

    private ViewGroup contentView;
    private ImageView bookmarkView;
    private TextView chapterNameView;
    private TextView timeTextView;
    public TextView bottomTextView;
    private GuGuBatteryView batteryView;
    private ImageView first_read;
    private TextView readProgressTipView;
    private List<Bookmark> bookmarks;
    /**
     * Chapters whose pages are currently in the adapter, in reading order. showChapter keeps at
     * most five by dropping the chapter at the far end, and isChapterLoaded searches this list so
     * a neighbour is not fetched twice.
     */
    private List<Chapter> chapters = new ArrayList<>();

    private BookPagerAdapter adapter;
    private ViewPager viewPager;
    private RelativeLayout adLayout;

    private List<Bookmark> pageBookmarks = new ArrayList<>();
    private View lightView;

    private BookModel bookModel;
    private BookmarkModel bookmarkModel;

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINESE);
    /**
     * Chapter and page seen at the last page selection; onPageSelected overwrites both after each
     * flip.
     */
    private int lastChapterIndex;
    private int lastPageIndex;
    /**
     * Set by initReadingConfigs. onCreate must run that before initView, because initView passes
     * this Integer to setTextColor and a null value would fail on unboxing.
     */
    private Integer topAndBottomColor;
    private CommonBroadcastReceiver batteryReceiver;
    private ViewGroup readContentView;
    private RealPlayNoteObj realPlayNoteObj;
    private AlertDialog playbackErrorDialog;
    BookPlayPresenter bookPlayPresenter;
    BookChapterPresenter bookChapterPresenter;
    LrcPresenter lrcPresenter;
    private OrderTypePresenter orderTypePresenter;
    BookCatalogPresenter bookCatalogPresenter;
    AudioCatalogPresenter audioCatalogPresenter;
    private AlertDialog audioToTTSDialog;

    /**
     * Opens the reader for a book. No "openedChapterID" extra is set, so onCreate reads 0 and
     * falls back to the chapter saved in history, or to chapter 1. FLAG_ACTIVITY_CLEAR_TOP reuses
     * an existing reader already on the back stack.
     */
    public static void start(Context context, String bookId, boolean isListen, int bookSource, String from) {
        Intent intent = new Intent(context.getApplicationContext(), GuGuBookReadActivity.class);
        intent.putExtra("contentID", bookId);
        intent.putExtra("isListen", isListen);
        intent.putExtra("bookSource", bookSource);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, but chapterIndex travels as "openedChapterID" and becomes
     * pendingChapterIndex in onCreate.
     */
    public static void start(Context context, String bookId, int chapterIndex, boolean isListen, int bookSource, String from) {
        Intent intent = new Intent(context.getApplicationContext(), GuGuBookReadActivity.class);
        intent.putExtra("contentID", bookId);
        intent.putExtra("openedChapterID", chapterIndex);
        intent.putExtra("isListen", isListen);
        intent.putExtra("from", from);
        intent.putExtra("bookSource", bookSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens straight into listen mode for one audio chapter. bookSource is not put in the intent,
     * so onCreate reads 0 for it.
     */
    public static void start(Context context, BookAudioChapter audioChapter, String bookId, String from) {
        Intent intent = new Intent(context.getApplicationContext(), GuGuBookReadActivity.class);
        intent.putExtra("audioChapter", audioChapter);
        intent.putExtra("contentID", bookId);
        intent.putExtra("isListen", true);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 阅读相关状态重置
     */
    public static void resetParam(boolean resetAll) {
        orderState = 0;
        if (resetAll || showFeePage != 2) {
            showFeePage = 0;
            payType = null;
        }
        mLastReadChapterID = null;
        readFeeChapterID = 0;
    }

    /**
     * Posts the message to mUIHandler on the UI thread after 50 ms via Dispatch. The feedback
     * observers use this path rather than touching views directly.
     */
    private void sendUITipMsg(int msg, Object obj) {
        Message message = new Message();
        message.what = msg;
        message.obj = obj;
        Dispatch.getInstance().sendMessageDelayedUiThread(message, 50, TAG, mUIHandler);
    }

    /**
     * Variant that also carries arg1 and arg2 and posts with no delay; the feedback observers put
     * CONST_ENABLE or CONST_UNABLE in arg1.
     */
    private void sendUITipMsg(int what, Object obj, int arg1, int arg2) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        Dispatch.getInstance().sendMessageDelayedUiThread(message, 0, TAG, mUIHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_book_read);
        readContentView = (ViewGroup) findViewById(R.id.root);
        bookModel = new BookModel();
        bookmarkModel = new BookmarkModel();
        orderTypePresenter = new OrderTypePresenter(this);
        bookPlayPresenter = new BookPlayPresenter(this);
        lrcPresenter = new LrcPresenter(this);
        bookChapterPresenter = new BookChapterPresenter(this);
        audioCatalogPresenter = new AudioCatalogPresenter(this);
        bookCatalogPresenter = new BookCatalogPresenter(this);
        resetParam(false);
        initReadingConfigs();
        initView();
        // A fresh launch reads the intent extras. A restore reads only the book id and listen flag
        // from the saved bundle and sets the chapter to 0, so the chapter saved in history is used
        // instead.
        if (savedInstanceState == null) {
            Bundle bundle = this.getIntent().getExtras();
            isViewCatalog = bundle.getBoolean("ISVIEW_CATALOG");
            bookId = bundle.getString("contentID");
            pendingChapterIndex = bundle.getInt("openedChapterID");
            isListenWhenOpen = bundle.getBoolean("isListen");
            bookSource = bundle.getInt("bookSource");
            from = getIntent().getStringExtra("from");
        } else {
            bookId = savedInstanceState.getString("bookId");
            isListenWhenOpen = savedInstanceState.getBoolean("isListenWhenOpen");
            pendingChapterIndex = 0;
        }
        DataCollection.bookId = bookId;
        DataCollection.collectClickEvent("PAGE_BOOK_ALL_USER_NUM");
        if (!isListenWhenOpen) {
            DataCollection.collectWords(bookId);
        }
        audioChapter = (BookAudioChapter) getIntent().getSerializableExtra("audioChapter");
        // When download switch 2 is on, a requested text chapter or audio chapter id above 30
        // broadcasts ACTION_30_CHAPTER and closes the reader. Any exception thrown while checking,
        // such as from a null audio chapter or a non-numeric id, is caught and opening continues.
        if (IflytekConfigs.downloadSwitch[2]) {
            try {

                if (pendingChapterIndex > 30 || Integer.parseInt(audioChapter.getChapterId()) > 30) {
                    Intent intent = new Intent("com.iflytek.ggread.action.ACTION_30_CHAPTER");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // curBook comes from local history and is null for a book not read before. In that case
        // moveBookToFirst returns at once, and loadBookInfo fills curBook later from the network.
        curBook = HistoryBookManager.getInstance().getBookById(bookId);
        moveBookToFirst();
        bookCatalogView.setBook(curBook);
        if (isViewCatalog) {
            contentView.setVisibility(View.GONE);
            bookCatalogView.setOnlyViewCatalogFlag(true);
            showCatalogView(true);
        }
        // Chooses the start chapter: an explicit intent index wins, otherwise the chapter saved in
        // history, otherwise 1. For example, with no extra and history at chapter 7, chapter 7
        // opens at the saved bookmark offset.
        if (curBook != null) {
            if (pendingChapterIndex == 0) {
                pendingChapterIndex = curBook.getChapterIndex();
            }
            bookmarkOffset = curBook.getBookmarkOffset();
            if (bookCatalogView != null) {
                bookCatalogView.setBookName(curBook.getContentName());
                bookCatalogView.setTotalChapterSize(curBook.getChapterListSize());
                bookCatalogView.setFeeChapterIndex(String.valueOf(curBook.getFeeChapterIndex()));
            }
        }

        if (pendingChapterIndex == 0) {
            pendingChapterIndex = 1;
        }
        bookCatalogView.setBookId(bookId);
        if (!isViewCatalog) {
            keepScreenON();
        }
        setBookmarkList();
        settingView = new GuGuReadSettingsView(this);

        if (!TextUtils.isEmpty(bookId)) {
            realPlayNoteObj = RealPlayNoteManager.getInstance().queryRealPlayNoteByBookId(bookId);
        }

        // Listen mode leaves full screen and shows the player. Plain reading, as opposed to the
        // catalog-only view, stops both playback services so audio from another session does not
        // keep running.
        if (isListenWhenOpen) {
            SystemInfo.changeFullScreenState(this, false);
            bookListenView.setBook(curBook);
            bookListenView.setVisibility(View.VISIBLE);
        } else if (!isViewCatalog) {
            ListenBookService.stop(this);
            BookPlayService.stop(this);
        }
        if (!TextUtils.isEmpty(bookId)) {
            loadBookInfo(bookId, bookSource);
        }
        // The audio chapter is resolved in this order: the intent extra, then the chapter of the
        // saved real-play note, then the chapter already playing in BookPlayService for this book.
        // Only when none is found is the text chapter loaded directly.
        if (audioChapter == null && realPlayNoteObj != null) {
            audioChapter = AudioCatalogManager.getInstance().getAudioCatalogById(realPlayNoteObj.getBookId(), realPlayNoteObj.getChapterId());
        }
        if (audioChapter == null) {
            if (!isViewCatalog) {
                if (isListenWhenOpen && BookPlayService.isStarted() && bookId.equals(BookPlayService.audioChapter.getBookId())) {
                    audioChapter = BookPlayService.audioChapter;
                    onAudioReturn("", audioChapter);
                } else {
                    loadChapter(pendingChapterIndex);
                }
            }
        } else {
            if (!isViewCatalog) {
                onAudioReturn("", audioChapter);
            }
        }
    }

    /**
     * Reloads every bookmark of the book and passes the list to the catalog view; it is called
     * again after each add and delete so the catalog stays current.
     */
    private void setBookmarkList() {
        bookmarks = bookmarkModel.loadBookmarks(bookId);
        if (bookCatalogView != null) {
            bookCatalogView.setBookmarks(bookmarks);
        }
    }

    /**
     * Shows the bookmark icon and sets the settings-panel state when any bookmark falls on the
     * current page, as judged by bookmarkModel.getBookmarks for the current chapter and page.
     */
    private void setBookmark() {
        if (curChapter == null || adapter == null) {
            return;
        }
        pageBookmarks = bookmarkModel.getBookmarks(curChapter, adapter.getCurrentPage());
        if (!pageBookmarks.isEmpty()) {
            bookmarkView.setVisibility(View.VISIBLE);
        } else {
            bookmarkView.setVisibility(View.GONE);
        }
        settingView.setBookmarkState(!pageBookmarks.isEmpty());

    }

    /**
     * Percent of the chapter read, from the getOffset character offset. For example, offset 1500
     * in a 6000-character chapter gives 25. It returns early for a chapter with no pages.
     */
    private void setProgress() {
        if (curChapter == null || curChapter.getPages().size() == 0) {
            return;
        }
        int offset = getOffset();
        int progress = (int) (offset * 100.0F / curChapter.totalTextCount());
        settingView.setChapterProgress(progress);
        bottomTextView.setText(progress + "%");
    }

    /**
     * On success it replaces curBook with the server copy, asks for the audio catalog (and the
     * audio count when the book has audio), starts the catalog download, and in reading mode
     * starts chapter caching.
     */
    private void loadBookInfo(final String bookId, int bookSource) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        bookModel.loadBookInfo(bookId, bookSource, new ActionCallback<GuGuBook>() {
            @Override
            public void onResponse(GuGuBook book) {
                if (isDestroyed()) {
                    return;
                }
                curBook = book;
                audioCatalogPresenter.getChapterCatalogByBookId(bookId);
                if (curBook.getLatestAudioChapterIndex() > 0) {
                    audioCatalogPresenter.getBookCatalogCounts(bookId);
                }
                bookCatalogView.setBook(book);
                BookDownloadManager.getInstance(context).downloadCatalogList(bookId, curBook.getChapterListSize(), null);
                if (!isViewCatalog) {
                    startAutoCacheChapter();
                    bookListenView.setBook(curBook);
                }
                // Posted with zero delay so the feedback page and catalog header are set up on a
                // later UI pass. That work needs curBook, which was assigned just above.
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        initFeedbackPage();
                        if (bookCatalogView != null) {
                            bookCatalogView.setBookName(curBook.getContentName());
                            bookCatalogView.setFeeChapterIndex(String.valueOf(curBook.getFeeChapterIndex()));
                            bookCatalogView.setTotalChapterSize(curBook.getChapterListSize());

                            if (bookmarks != null) {
                                bookCatalogView.setBookmarks(bookmarks);
                            }
                        }
                    }
                }, 0);
                // A book opened in listen mode starts listening once its info arrives;
                // listenFromReadMode=false makes the later seek use the saved play note rather
                // than the visible page.
                if (isListenWhenOpen) {
                    listenFromReadMode = false;
                    startListenBook(true);
                }
            }

            // Even when book info fails, the audio catalog is still requested, and the count check
            // runs against whatever curBook was loaded from history.
            @Override
            public void onFailure(IflyException e) {
                Logging.d(TAG, e.toString());
                if (!TextUtils.isEmpty(bookId)) {
                    audioCatalogPresenter.getChapterCatalogByBookId(bookId);
                }
                if (curBook != null && curBook.getLatestAudioChapterIndex() > 0) {
                    audioCatalogPresenter.getBookCatalogCounts(bookId);
                }
            }
        });
    }

    /**
     * 加载章节
     */
    private void loadChapter(int chapterIndex) {
        if (TextUtils.isEmpty(bookId) || isLoadingChapter || chapterIndex < 1) {
            return;
        }
        pendingChapterIndex = chapterIndex;
        bookModel.loadBookChapter(bookId, chapterIndex, bookSource, new ActionCallback<Chapter>() {
            @Override
            public void onStart() {
                super.onStart();
                if (isListenWhenOpen) {
                    bookListenView.startLoading();
                    bookListenView.startLoading();
                } else {
                    showLoadingDialog(true);
                }
                bookCatalogView.showLoadingView();
                isLoadingChapter = true;
            }

            @Override
            public void onResponse(Chapter chapter) {
                // upload download new chapter data
                if (DataCollection.onlineDownload) {
                    DataCollection.collectDownLoadChapter(bookId, "1", "1");
                }

                if (isDestroyed()) {
                    return;
                }
                // A chapter that is not ordered is not shown. A logged-out user is sent to login
                // (REQUEST_CODE_LOGIN); a logged-in user gets the order types, which lead to the
                // purchase screen. Both results call loadChapter(pendingChapterIndex) again in
                // onActivityResult.
                if (!chapter.isChapterOrder()) {
                    if (!SystemInfo.isLogin()) {
                        GuGuLoginActivity.startForResult((Activity) context, REQUEST_CODE_LOGIN);
                        ToastUtil.showToast(R.string.catalog_login_first);
                    } else {
                        getOrderTypeList(chapter);
                    }
                } else {
                    curChapter = chapter;
                    showChapter(chapter);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                Logging.d(TAG, e.toString());

                // show different error content by error code
                if (e.getCode().equals("5001") && bookSource == 1) {
                    showRechargeDialog();
                } else if (e.getCode().equals("3007") && bookSource == 1) {
                    GuGuLoginActivity.startForResult((Activity) context, REQUEST_CODE_LOGIN);
                } else {
                    showErrorView();
                    hideLoadingDialog();
                    ToastUtil.showToast(R.string.net_err);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
                if (!isListenWhenOpen) {
                    hideLoadingDialog();
                    bookCatalogView.hideLoadingView();
                }
                isLoadingChapter = false;
            }
        });
    }

    /**
     * A logged-out user is sent to login with a toast. Otherwise the user sees a low-balance toast
     * and a dialog whose confirm button opens the recharge screen. The result is always true.
     */
    private boolean showRechargeDialog() {
        if (!SystemInfo.isLogin()) {
            GuGuLoginActivity.start((Activity) context);
            ToastUtil.showToast(R.string.migu_recharge_login);
        } else {
            ToastUtil.showToast(R.string.balance_not_enough);
            // 弹出充值对话框
            final AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.setTitle(context.getString(R.string.migu_recharge_title));
            alertDialog.setMessage(context.getString(R.string.migu_recharge_message_for_balance_not_enough));
            alertDialog.setPositiveButton(context.getString(R.string.migu_recharge_confirm), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GuGuMiGuRechargeActivity.start(context);
                    alertDialog.dismiss();
                }
            });
            alertDialog.setNegativeButton(context.getString(R.string.migu_recharge_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
        return true;
    }

    /**
     * With no adapter (first load, or after a caller set adapter to null) a fresh single-chapter
     * pager is built. Otherwise the chapter joins the existing pager at the front or back,
     * according to loadNextOrPrevious.
     */
    private void showChapter(Chapter chapter) {
        if (adapter == null) {
            chapters.clear();
            chapters.add(chapter);
            if (!isListenWhenOpen) {
                // lrcItem is set in onLoadLrcSuccess from the saved play time. Its progress
                // percent becomes a character offset; for example, 25% of a 4000-character chapter
                // gives bookmarkOffset 1000, which showPages then opens at.
                if (lrcItem != null) {
                    float progress = lrcItem.getProgress();
                    bookmarkOffset = (int) (chapter.totalTextCount() * progress / 100);
                }
            }
            showPages();
        } else if (loadNextOrPrevious == LOAD_PREVIOUS_CHAPTER) {
            adapter.addPreviousChapterPages(chapter.getPages());
            if (chapters.size() == 5) {
                Chapter c = chapters.remove(chapters.size() - 1);
                adapter.removePages(c.getPages());
            }
            chapters.add(0, chapter);
        } else if (loadNextOrPrevious == LOAD_NEXT_CHAPTER) {
            adapter.addNextChapterPages(chapter.getPages());
            // When the first chapter is dropped, every later page shifts down by its page count.
            // Moving the current item back by that amount keeps the visible page; for example,
            // item 42 minus a dropped 12-page chapter becomes item 30.
            if (chapters.size() == 5) {
                Chapter c = chapters.remove(0);
                adapter.removePages(c.getPages());
                chapters.add(chapter);
                viewPager.setCurrentItem(viewPager.getCurrentItem() - c.getPages().size(), false);
            } else {
                chapters.add(chapter);
            }
        }
        // After a neighbour loads, the pager scrolls to its first page (going forward) or its last
        // page (going back). For a fresh adapter this does nothing, because loadNextOrPrevious is
        // then LOAD_NONE or points at a chapter that is already shown.
        if (loadNextOrPrevious == LOAD_NEXT_CHAPTER) {
            adapter.goToPage(pendingChapterIndex, 0, true);
        } else if (loadNextOrPrevious == LOAD_PREVIOUS_CHAPTER) {
            adapter.goToPage(pendingChapterIndex, chapter.getPages().size() - 1, true);
        }
        // Listen mode restarts listening on the new chapter. Reading mode stops both playback
        // services and returns to full screen.
        if (isListenWhenOpen) {
            listenFromReadMode = false;
            startListenBook(true);
        } else if (!isViewCatalog) {
            BookPlayService.stop(this);
            ListenBookService.stop(this);
            SystemInfo.changeFullScreenState(this, true);
        }
    }

    /**
     * Needs curChapter set. Builds a pager that holds only this chapter, so the neighbour list
     * starts again from one chapter, then applies progress, the bookmark icon and any saved
     * offset.
     */
    private void showPages() {
        chapterNameView.setText(curChapter.getChapterName());
        adapter = new BookPagerAdapter(curChapter.getPages());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
        setProgress();
        setBookmark();
        flipToPage();
    }

    /**
     * Moves to the page that holds bookmarkOffset. Offsets of 0 or CONST_BOOKMARK_INIT leave the
     * pager on its first page.
     */
    private void flipToPage() {
        if (bookmarkOffset > 0 && adapter != null && curChapter != null) {
            adapter.goToPage(curChapter.getChapterIndex(), getPageIndexByOffset(curChapter, bookmarkOffset));
        }
    }

    /**
     * Moves one page back inside the pager. At item 0 it asks for the previous chapter instead.
     */
    private void previousPage() {
        if (curChapter == null) {
            return;
        }
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
        } else {
            previousChapter();
        }
    }

    /**
     * Moves one page forward inside the pager. On the last item it hands over to nextChapter,
     * which applies the chapter limit.
     */
    private void nextPage() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
        } else {
            nextChapter();
        }
    }

    /**
     * Acts only at pager item 0 with no load running. An already-loaded previous chapter is not
     * fetched again, because its pages are already in front of item 0.
     */
    private void previousChapter() {
        Logging.d(TAG, "previousChapter()");
        if (viewPager.getCurrentItem() != 0 || isLoadingChapter) {
            return;
        }

        if (isFirstPage()) {
            ToastUtil.showToast(R.string.first_page);
        } else {
            loadNextOrPrevious = LOAD_PREVIOUS_CHAPTER;
            pendingChapterIndex = curChapter.getChapterIndex() - 1;
            if (!isChapterLoaded(pendingChapterIndex)) {
                loadChapter(pendingChapterIndex);
            }
        }
    }

    /**
     * Past the last chapter, listen mode broadcasts ACTION_LISTEN_BOOK_STOP to return to reading,
     * and reading mode slides in the end-of-book feedback page.
     */
    public void readNextChapter() {
        if (!isLastPage()) {
            loadNextOrPrevious = LOAD_NEXT_CHAPTER;
            pendingChapterIndex = curChapter.getChapterIndex() + 1;
            if (!isChapterLoaded(pendingChapterIndex)) {
                loadChapter(pendingChapterIndex);
            }
        } else {

            if (isBookListenViewShow()) {
                ToastUtil.showToast(R.string.setting_speak_txt_exit);
                Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {//see feedback page
                showFeedbackPage();
            }
        }
    }

    /**
     * Acts only on the last pager item with no load running. When download switch 2 is on and the
     * next chapter is past IflytekConfigs.read_chapter, a download dialog is shown instead. If
     * that check throws, the next chapter is read anyway.
     */
    private void nextChapter() {
        Logging.d(TAG, "nextChapter()");
        if (viewPager.getCurrentItem() != viewPager.getAdapter().getCount() - 1 || isLoadingChapter) {
            return;
        }
        try {
            if (IflytekConfigs.downloadSwitch[2]) {
                if (curChapter.getChapterIndex() + 1 > IflytekConfigs.read_chapter) {
                    UpgradeDialog.showDownLoadDialog(this, "提示", IflytekConfigs.UP_30_CONTENT, "取消", 1, 1, 2);
                } else {
                    readNextChapter();
                }
            } else {
                readNextChapter();
            }
        } catch (Exception e) {
            readNextChapter();
        }
    }

    /**
     * True on the first pager item of chapter 1 or below. With no chapter loaded it is also true,
     * so previousChapter only toasts.
     */
    private boolean isFirstPage() {
        if (curChapter == null) {
            return true;
        }
        return viewPager.getCurrentItem() == 0 && curChapter.getChapterIndex() <= 1;
    }

    private boolean isChapterLoaded(int chapterIndex) {
        for (Chapter chapter : chapters) {
            if (chapter.getChapterIndex() == chapterIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on the last pager item when the current chapter's index equals the book's chapter
     * count, since indexes are one-based. With no chapter or book it is treated as the end.
     */
    private boolean isLastPage() {
        if (curChapter == null || curBook == null) {
            return true;
        }
        return viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && curChapter.getChapterIndex() == curBook.getChapterListSize();
    }

    private void initView() {
        contentView = (ViewGroup) findViewById(R.id.contentView);
        chapterNameView = (TextView) findViewById(R.id.chapterName);
        timeTextView = (TextView) findViewById(R.id.timeText);
        bottomTextView = (TextView) findViewById(R.id.bottomText);
        batteryView = (GuGuBatteryView) findViewById(R.id.batteryView);
        first_read = (ImageView) findViewById(R.id.first_read);
        // The first-read guide stays until the user lifts a finger inside a target box scaled from
        // a 750x1334 design. On a 1080x1920 screen that box is about x 504..936 and y 1151..1439;
        // the flag is then stored and the guide is never shown again.
        if (!PreferenceUtils.getInstance().getBoolean("first_read")) {
            first_read.setVisibility(View.VISIBLE);
        }
        first_read.setOnTouchListener(new View.OnTouchListener() {
            PointF downPoint = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint = new PointF(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        if (downPoint != null &&
                                downPoint.x > ConstantConfigs.nScreenWidth * 350 / 750 && downPoint.x < ConstantConfigs.nScreenWidth * 650 / 750 &&
                                downPoint.y > ConstantConfigs.nScreenHeight * 800 / 1334 && downPoint.y < ConstantConfigs.nScreenHeight * 1000 / 1334) {
                            first_read.setVisibility(View.GONE);
                            PreferenceUtils.getInstance().putBoolean("first_read", true);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        SystemInfo.readingConfigs.setChapterNameTextView(chapterNameView);
        SystemInfo.readingConfigs.setTimeTextView(timeTextView);
        SystemInfo.readingConfigs.setBottomTextView(bottomTextView);
        SystemInfo.readingConfigs.setBatteryView(batteryView);
        mPageFeedback = findViewById(R.id.feedback_view);
        mPageFeedback.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
        mPageFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFeedbackPage();
            }
        });

        mBookNotCompleteView = (LinearLayout) mPageFeedback.findViewById(R.id.book_not_cmpl_view);
        mTvFeedbackTip = (TextView) mPageFeedback.findViewById(R.id.tv_feedback_tip);
        mTvClickToFeedback = (TextView) mPageFeedback.findViewById(R.id.tv_feedback_btn);
        mBtnFeedback = (Button) mPageFeedback.findViewById(R.id.bookread_btn_feedback);
        chapterNameView.setTextColor(topAndBottomColor);
        bottomTextView.setTextColor(topAndBottomColor);
        timeTextView.setTextColor(topAndBottomColor);
        setCurrentTime();

        // Listens for ACTION_BATTERY_CHANGED with this activity as delegate, so each battery
        // update arrives at onReceiveBroadcast; onDestroy unregisters it.
        batteryReceiver = new CommonBroadcastReceiver(this, this,
                Intent.ACTION_BATTERY_CHANGED);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // Pages from several chapters share one pager, so curChapter is re-derived from the
            // selected page's chapter index. Progress, chapter title and bookmark icon then follow
            // the reader across chapter boundaries.
            @Override
            public void onPageSelected(int position) {
                ReadTextPage page = ((BookPagerAdapter) viewPager.getAdapter()).getPage(position);
                curChapter = getChapterByPosition(position);
                if (curChapter != null) {
                    if (IflytekConfigs.showAds()) {
                        recordFlipCount();
                        if (curChapter.getChapterIndex() == lastChapterIndex) {
                            if (lastPageIndex > page.getIndex()) {
                            }
                        } else if (curChapter.getChapterIndex() < lastChapterIndex) {
                        }
                    }
                    Logging.d(TAG, "当前是第" + curChapter.getChapterIndex() + "章的第" + page.getIndex() + "页,viewPager:" + position);
                    if (bookListenView.getVisibility() == View.VISIBLE) {
                        if (!curChapter.equals(bookListenView.getCurrentChapter())) {
                        }
                    }
                    if (curChapter != null) {
                        chapterNameView.setText(curChapter.getChapterName());
                    }
                    setProgress();
                    setBookmark();
                    lastChapterIndex = curChapter.getChapterIndex();
                    lastPageIndex = page.getIndex();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Classifies a gesture as a tap until it moves more than 10 px. A tap's down point picks
        // the action by thirds of the pager width: for example, at width 1080, x below 360 goes
        // back, between 360 and 720 opens settings, and the rest goes forward. An x of exactly 360
        // falls to the forward branch.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private static final int EVENT_TYPE_DOWN_PRESS = 1;
            private static final int EVENT_TYPE_NONE = 0;
            private int eventType;
            private PointF downPoint;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        eventType = EVENT_TYPE_DOWN_PRESS;
                        try {
                            downPoint = new PointF(event.getX(), event.getY());
                        } catch (Exception e) {
                            e.printStackTrace();
                            downPoint = new PointF(0, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (eventType == EVENT_TYPE_NONE) {
                            return false;
                        }
                        if (downPoint.x < viewPager.getWidth() / 3) {
                            previousPage();
                        } else if (viewPager.getWidth() / 3 < downPoint.x && downPoint.x < viewPager.getWidth() * 2 / 3) {
                            if (settingView != null && !settingView.isShow() && curBook != null) {
                                showSettingView(true);
                            }
                        } else {
                            nextPage();
                        }

                        break;
                    // A horizontal drag of 10 px or more at the first or last item loads the
                    // neighbouring chapter, since the pager cannot scroll past its ends on its
                    // own.
                    case MotionEvent.ACTION_MOVE:
                        if (curChapter == null) {
                            break;
                        }
                        try {
                            if (Math.abs(event.getX() - downPoint.x) > 10 || Math.abs(event.getY() - downPoint.y) > 10) {
                                eventType = EVENT_TYPE_NONE;
                            }
                            if (event.getX() - downPoint.x >= 10) {
                                if (viewPager.getCurrentItem() == 0) {
                                    previousChapter();
                                    return true;
                                }
                            } else if (downPoint.x - event.getX() >= 10) {
                                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                                    nextChapter();
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
                // While the gesture is still a tap, the listener consumes events. Once it becomes
                // a drag it returns false, so the events reach the ViewPager's own handling.
                return eventType == EVENT_TYPE_DOWN_PRESS;
            }
        });

        lightView = findViewById(R.id.light_view);
        // nLight becomes the alpha byte of a black overlay. For example, nLight 128 gives
        // 0x80000000, a half-transparent black that dims the page; 0 leaves the page untouched.
        int color = SystemInfo.readingConfigs.nLight << 24;
        lightView.setBackgroundColor(color);
        readContentView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
        bookmarkView = (ImageView) findViewById(R.id.bookmarkImgView);
        bookmarkView.setVisibility(View.GONE);
        readProgressTipView = (TextView) findViewById(R.id.change_read_progress_tip_view);
        registerReceivers();

        // The catalog view is added to the root hidden, and its reload button fetches both the
        // book info and the audio catalog again.
        bookCatalogView = new GuGuBookCatalogView(this);
        readContentView.addView(bookCatalogView.contentView);
        bookCatalogView.contentView.setVisibility(View.GONE);
        bookCatalogView.setOnReloadListener(new GuGuOnReloadListener() {
            @Override
            public void onClickReload() {
                loadBookInfo(bookId, bookSource);
                audioCatalogPresenter.getChapterCatalogByBookId(bookId);
            }
        });

        bookListenView = (PlayerController) findViewById(R.id.book_player_controller);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        ImageView adImageView = (ImageView) findViewById(R.id.ad_imageView);
        // Any drag over 10 px on the ad layout hides it. The listener returns true for every
        // event, so touches never pass through to the pages beneath.
        adLayout.setOnTouchListener(new View.OnTouchListener() {
            private static final int EVENT_TYPE_TAP = 1;
            private static final int EVENT_TYPE_SCROLL = 2;
            private int eventType;
            private PointF downPoint;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        eventType = EVENT_TYPE_TAP;
                        downPoint = new PointF(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - downPoint.x) > 10 || Math.abs(event.getY() - downPoint.y) > 10) {
                            eventType = EVENT_TYPE_SCROLL;
                        } else {
                            break;
                        }
                        adLayout.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
        adImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * The readable height is the plugin height plus the status bar height, minus the chapter-title
     * and bottom-text bars. For example, 1800 + 60 - 40 - 40 gives 1780 px. Margins come from the
     * current skin, and the pager's page views read these values through
     * SystemInfo.readingConfigs.
     */
    private void initReadingConfigs() {
        int chapterNameHeight = (int) ObveLiaSkinManager.currSkinInfo.ReadActivity_TopTextViewHeight;
        int bottomTextHeight = (int) ObveLiaSkinManager.currSkinInfo.ReadActivity_BottomTextViewHeight;
        int readViewWidth = ConstantConfigs.nPluginWidth;
        int readViewHeight = ConstantConfigs.nPluginHeight + ConstantConfigs.nPluginStatusHeight - chapterNameHeight - bottomTextHeight;
        topAndBottomColor = SystemInfo.readingConfigs.getTopAndBottomColor();
        SystemInfo.readingConfigs.nViewWidth = readViewWidth;
        SystemInfo.readingConfigs.nViewHeight = readViewHeight;
        SystemInfo.readingConfigs.nLeftMargin = (int) ObveLiaSkinManager.currSkinInfo.ReadActivity_LeftMargin;
        SystemInfo.readingConfigs.nRightMargin = (int) ObveLiaSkinManager.currSkinInfo.ReadActivity_RightMargin;
        SystemInfo.readingConfigs.nTopMargin = (int) ObveLiaSkinManager.currSkinInfo.ReadActivity_TopMargin;
        SystemInfo.readingConfigs.nBottomMargin = (int) ObveLiaSkinManager.currSkinInfo.ReadActivity_BottomMargin;
        SystemInfo.readingConfigs.nLineMargin = (int) ObveLiaSkinManager.currSkinInfo.ReadActivity_LineMargin;
    }

    private void initFeedbackPage() {
        // An ongoing serial shows the "urge update" button, and any other book shows the "not
        // complete" link. A stored feedback record of 1 means feedback was already sent, so the
        // control starts disabled with its thank-you or already-sent text. Requires curBook to be
        // set.
        if (curBook.isSerial() && !curBook.getIsFinish()) {// show urge now page
            mBookNotCompleteView.setVisibility(View.GONE);
            mBtnFeedback.setVisibility(View.VISIBLE);
            int isFeedbackCached = Feedbacker.getInstance(context).getFeedbackRecord(bookId, "feedback_urge_new");
            if (isFeedbackCached == 1) {
                // already feedback
                updateBtnFeedbackStatus(false, true);
            } else {
                // not feedback
                mBtnFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBtnFeedbackStatus(false, false);
                        postBookUrgeFeedbackData(bookId);
                        if (IflytekConfigs.downloadSwitch[2]) {
                            UpgradeDialog.showDownLoadDialog(GuGuBookReadActivity.this, "提示", IflytekConfigs.FEED_CONTENT, "取消",
                                    1, 1, 2);
                        }
                    }
                });
            }
            mTvFeedbackTip.setText(getString(R.string.bookread_to_be_continue));
        } else {
            // show not completed page
            mBookNotCompleteView.setVisibility(View.VISIBLE);
            mBtnFeedback.setVisibility(View.GONE);

            int isFeedbackCached = Feedbacker.getInstance(context).getFeedbackRecord(bookId, "feedback_book_not_cmpl");
            if (isFeedbackCached == 1) {
                // already feedback
                updateTvFeedbackBtnStatus(false, true);
            } else {
                // not feedback
                mTvClickToFeedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mTvClickToFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTvFeedbackBtnStatus(false, false);
                        postBookNotCmplFeedbackData(bookId);
                    }
                });
            }
            mTvFeedbackTip.setText(getString(R.string.bookread_final_chapter));
        }
    }

    /**
     * The feedback text here is the book id. The result arrives at mBookUrgePostObserver, which
     * persists the record and updates the button.
     */
    private void postBookUrgeFeedbackData(String contentText) {
        // The device id is appended to the text; Feedbacker encodes it for the request.
        String deviceId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
        if (deviceId != null && deviceId.length() != 0) {
            contentText = contentText + " [deviceid = " + deviceId + "]";
        }
        Feedbacker.getInstance(context).syncPostBookUrgeInfo(contentText, mBookUrgePostObserver);
    }

    /**
     * Same pattern for "book not complete" feedback; the result goes to mBookNotCmplPostObserver.
     */
    private void postBookNotCmplFeedbackData(String contentText) {
        // The device id is appended to the text; Feedbacker encodes it for the request.
        String deviceId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
        if (deviceId != null && deviceId.length() != 0) {
            contentText = contentText + " [deviceid = " + deviceId + "]";
        }
        Feedbacker.getInstance(context).syncPostBookNotCmplInfo(contentText, mBookNotCmplPostObserver);
    }

    /**
     * Enabled shows the default urge text. Disabled marks the button selected and not enabled, and
     * shows the "already urged" text only when changeText is true; the click handler passes false
     * so the text stays while the request is in flight.
     */
    private void updateBtnFeedbackStatus(boolean enable, boolean changeText) {
        if (enable) {
            mBtnFeedback.setText(R.string.bookread_feedback_urge_new);
            mBtnFeedback.setSelected(false);
            mBtnFeedback.setEnabled(true);
        } else {
            if (changeText) {
                mBtnFeedback.setText(R.string.bookread_already_feedback_urge_new);
            }
            mBtnFeedback.setSelected(true);
            mBtnFeedback.setEnabled(false);
        }
    }

    /**
     * Enabling restores the underlined link text. Disabling with changeText drops the underline
     * and shows the thank-you text. In both cases clickability is what blocks repeat submissions.
     */
    private void updateTvFeedbackBtnStatus(boolean enable, boolean changeText) {
        if (enable) {
            mTvClickToFeedback.setText(R.string.bookread_click_to_feedback);
            mTvClickToFeedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mTvClickToFeedback.invalidate();
            mTvClickToFeedback.setClickable(true);
        } else {
            if (changeText) {
                mTvClickToFeedback.setText(R.string.bookread_thank_you_for_feedback);
                mTvClickToFeedback.getPaint().setFlags(0);
                mTvClickToFeedback.invalidate();
            }

            mTvClickToFeedback.setClickable(false);
        }
    }

    // 提交未完结反馈回调
    IObserver mBookNotCmplPostObserver = new IObserver() {

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Result result) {
            if (result.getState() == 4096) { // 提交数据成功
                Feedbacker.getInstance(context).saveFeedbackRecord(bookId, "feedback_book_not_cmpl", 1);
                sendUITipMsg(MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS, null, CONST_UNABLE, 0);
            } else {
                Feedbacker.getInstance(context).saveFeedbackRecord(bookId, "feedback_book_not_cmpl", 0);
                sendUITipMsg(MSG_TIP_TOAST, context.getString(R.string.bookread_feedback_other_error));
                sendUITipMsg(MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS, null, CONST_ENABLE, 0);
            }
        }

        @Override
        public void onError(int errCode) {
            if (errCode == 4099) { // net error
                sendUITipMsg(MSG_TIP_TOAST, context.getString(R.string.bookread_feedback_net_error));

            } else { // other exception
                sendUITipMsg(MSG_TIP_TOAST, context.getString(R.string.bookread_feedback_other_error));
            }
            Feedbacker.getInstance(context).saveFeedbackRecord(bookId, "feedback_book_not_cmpl", 0);
            sendUITipMsg(MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS, null, CONST_ENABLE, 0);
        }

    };

    // 上传立即催更回调
    IObserver mBookUrgePostObserver = new IObserver() {

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Result result) {
            if (result.getState() == 4096) { // 提交数据成功
                Feedbacker.getInstance(context).saveFeedbackRecord(bookId, "feedback_urge_new", 1);
                sendUITipMsg(MSG_UPDATE_BTN_URGE_BOOK_STATUS, null, CONST_UNABLE, 0);
            } else {
                sendUITipMsg(MSG_TIP_TOAST, context.getString(R.string.bookread_feedback_other_error));
                Feedbacker.getInstance(context).saveFeedbackRecord(bookId, "feedback_urge_new", 0);
                sendUITipMsg(MSG_UPDATE_BTN_URGE_BOOK_STATUS, null, CONST_ENABLE, 0);
            }
        }

        @Override
        public void onError(int errCode) {
            if (errCode == 4099) { // net error
                sendUITipMsg(MSG_TIP_TOAST, context.getString(R.string.bookread_feedback_net_error));
            } else { // other exception
                sendUITipMsg(MSG_TIP_TOAST, context.getString(R.string.bookread_feedback_other_error));
            }
            Feedbacker.getInstance(context).saveFeedbackRecord(bookId, "feedback_urge_new", 0);
            sendUITipMsg(MSG_UPDATE_BTN_URGE_BOOK_STATUS, null, CONST_ENABLE, 0);
        }

    };


    /**
     * Applies the messages posted by sendUITipMsg on the UI thread: toasts for 1 second and enable
     * or disable states for the two feedback controls.
     */
    HandleListener mUIHandler = new HandleListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BTN_URGE_BOOK_STATUS:
                    int enable = msg.arg1;
                    if (enable == CONST_ENABLE) {
                        updateBtnFeedbackStatus(true, true);
                    } else {
                        updateBtnFeedbackStatus(false, true);
                    }
                    break;
                case MSG_TIP_TOAST:
                    ToastUtil.showToast(String.valueOf(msg.obj), 1000);
                    break;

                case MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS:
                    int enableTv = msg.arg1;
                    if (enableTv == CONST_ENABLE) {
                        updateTvFeedbackBtnStatus(true, true);
                    } else {
                        updateTvFeedbackBtnStatus(false, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void showLoadingOrderTypeView() {
        // Shows the order-type loading state inside the catalog when it is open, otherwise as the
        // activity's own progress view; hideLoadingOrderTypeView mirrors this choice.
        if (bookCatalogView != null && bookCatalogView.isShow()) {
            bookCatalogView.showLoadingView();
        } else {
            showProgress();
        }
    }

    @Override
    public void showOrderType(ArrayList<OrderType> orderTypeList) {
        // Opens the purchase screen for pendingChapterIndex. A RESULT_OK there clears the adapter
        // and reloads that chapter.
        GuGuPurchaseActivity.startForResult(this, REQUEST_CODE_PURCHASE, curBook.getContentID(), String.valueOf(pendingChapterIndex), orderTypeList);
    }

    @Override
    public void hideLoadingOrderTypeView() {
        if (bookCatalogView != null && bookCatalogView.isShow()) {
            bookCatalogView.hideLoadingView();
        } else {
            hideProgress();
        }
    }

    @Override
    public void showProgress() {
        showLoadingView();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showError(IflyException e) {
        if (e != null) {
            ToastUtil.showToast(e.getMessage());
        }
    }

    @Override
    public void hideError() {

    }

    @Override
    public void onCatalogStart() {
    }

    @Override
    public void onCatalogFinish() {
    }

    /**
     * An empty local audio catalog, or one with fewer entries than the latest audio chapter index,
     * triggers a full fetch of entries "1" to "1000000". A null list does nothing.
     */
    @Override
    public void onAudioCatalog(List<BookAudioChapter> chapters) {
        if (chapters != null) {
            if (chapters.isEmpty()) {
                bookPlayPresenter.getAudioCatalog(bookId, "1", "1000000");
            } else {
                if (chapters.size() < curBook.getLatestAudioChapterIndex()) {
                    bookPlayPresenter.getAudioCatalog(bookId, "1", "1000000");
                }
            }
        }
    }

    /**
     * The local chapter list is used only when it has at least as many entries as the latest
     * chapter index. Otherwise, or with no book or list, the whole catalog is loaded from the
     * server.
     */
    @Override
    public void onChapterCatalog(List<Chapter> chapters) {
        if (!(curBook == null || chapters == null || chapters.size() < curBook.getLatestChapterIndex())) {
            Catalog catalog = new Catalog();
            catalog.setChapters(chapters);
            bookCatalogView.setCatalog(catalog, pendingChapterIndex);
            bookCatalogView.updateViewWithData();
        } else {
            bookCatalogPresenter.loadBookCatalog(this, bookId, bookSource);
        }
    }

    /**
     * A stale audio count starts a full audio-catalog fetch and disables the player's previous and
     * next buttons. onAudioCatalogResult turns them back on.
     */
    @Override
    public void onAudioCatalogCount(int count) {
        if (count < curBook.getLatestAudioChapterIndex()) {
            bookPlayPresenter.getAudioCatalog(bookId, "1", "1000000");
            bookListenView.setNextChapterEnable(false);
            bookListenView.setPreviousChapterEnable(false);
        }
    }

    @Override
    public void showBookCatalogLoadingView() {
        bookCatalogView.showLoadingView();
    }

    @Override
    public void hideBookCatalogLoadingView() {
        bookCatalogView.hideLoadingView();
    }

    @Override
    public void showBookCatalogErrorView() {
        bookCatalogView.showErrorView();
    }

    @Override
    public void onBookCatalog(Catalog catalog) {
        if (isDestroyed() || catalog == null) {
            return;
        }
        bookCatalogView.setCatalog(catalog, pendingChapterIndex);
        bookCatalogView.updateViewWithData();
    }

    private void keepScreenON() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseScreenON() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * After a purchase the adapter is dropped so the bought chapter opens in a fresh pager rather
     * than being appended to the old one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    loadChapter(pendingChapterIndex);
                }
                break;
            case REQUEST_CODE_PURCHASE:
                if (resultCode == RESULT_OK) {
                    adapter = null;
                    loadChapter(pendingChapterIndex);
                }
                break;
        }
    }

    private void startAutoCacheChapter() {
        // Caches only books already in history, while online, when the catalog is not syncing, and
        // when bookSource is not 1. For example, pending 8 in a 10-chapter book asks for 8..13,
        // clamped to 8..10, and cacheChapterSize becomes 2.
        if (curBook != null && HistoryBookManager.getInstance().getBookById(bookId) != null && isNetConnected() && !bookCatalogView.isChapterSyncing() && bookSource != 1) {
            int start = pendingChapterIndex;
            int end = start + CACHE_CHAPTERS;
            if (end > curBook.getChapterListSize()) {
                end = curBook.getChapterListSize();
            }
            if (!isChaptersDownloaded(start, end)) {
                cacheChapterSize = end - start;
                BookDownloadManager.getInstance(context).downloadPurchasedChapters(bookId, start, end, mChapterDownloadListener);
            }
        }
    }

    /**
     * Chapter count of the last cache request, reported by the download listener when it succeeds.
     */
    private int cacheChapterSize = 0;

    /**
     * Start and finish of a cache download toggle the catalog's auto-caching indicator; success
     * also reports cacheChapterSize.
     */
    IChapterDownloadListener mChapterDownloadListener = new IChapterDownloadListener() {
        @Override
        public void onSuccess(String path) {
            DataCollection.collectDownLoadChapter(bookId, cacheChapterSize + "", "1");
            setAutoCacheState(false);
        }

        @Override
        public void onStart() {
            setAutoCacheState(true);
        }

        @Override
        public void onProgress(int totalSize, int currentSize, int chapterIndex, int speed) {

        }

        @Override
        public void onError(int resultCode) {
            setAutoCacheState(false);
        }
    };

    /**
     * Checks start through end inclusive and stops at the first chapter not yet cached, so any
     * single gap starts a download of the whole range.
     */
    private boolean isChaptersDownloaded(int start, int end) {
        boolean flag = true;
        for (int i = start; i <= end; i++) {
            if (!BookDownloadManager.getInstance(context).isChapterCached(bookId, i)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    private void setAutoCacheState(boolean isCaching) {
        if (bookCatalogView != null) {
            bookCatalogView.setAutoCaching(isCaching);
        }
    }

    public void finishReadingActivity() {
        finish();
    }

    /**
     * Opening the chapter that is already current only closes the catalog and settings. Any other
     * chapter drops the adapter and the saved offset and loads it from its first page.
     */
    public void openPendChapter(Chapter chapter) {
        contentView.setVisibility(View.VISIBLE);
        findViewById(R.id.book_read_view).setVisibility(View.VISIBLE);
        boolean isAlreadyOpen = false;
        pendingChapterIndex = chapter.getChapterIndex();
        startAutoCacheChapter();
        int chapterIndex = chapter.getChapterIndex();
        if (isChapterOpened(chapterIndex)) {
            isAlreadyOpen = true;
            showCatalogView(false);
            showSettingView(false);
        }
        if (!isAlreadyOpen) {
            loadNextOrPrevious = LOAD_NONE;
            bookmarkOffset = CONST_BOOKMARK_INIT;
            adapter = null;
            loadChapter(pendingChapterIndex);
        }
    }

    private boolean isChapterOpened(int chapterIndex) {
        return curChapter != null && chapterIndex == curChapter.getChapterIndex();
    }

    /**
     * position is a character offset inside the chapter. If the chapter is already shown, the
     * pager jumps to it; otherwise a fresh pager loads the chapter and flipToPage then applies the
     * offset.
     */
    public void enterReadingPageFromCatalog(Chapter chapter, int position) {
        contentView.setVisibility(View.VISIBLE);
        bookmarkOffset = position;
        showCatalogView(false);
        if (bookCatalogView != null) {
            isViewCatalog = false;
            bookCatalogView.setOnlyViewCatalogFlag(false);
        }

        if (chapter.equals(curChapter) && adapter != null) {
            adapter.goToPage(curChapter.getChapterIndex(), getPageIndexByOffset(curChapter, position));
        } else {
            adapter = null;
            pendingChapterIndex = chapter.getChapterIndex();
            startAutoCacheChapter();
            loadChapter(pendingChapterIndex);
        }
    }

    /**
     * Starts tracking the listen or read page according to which mode is visible, then offers the
     * audio-to-speech switch if one is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
        if (isBookListenViewShow()) {
            FlowerCollector.onPageStart("PAGE_BOOK_LISTEN");
        } else {
            FlowerCollector.onPageStart("PAGE_BOOK_READ");
            FlowerCollector.onEventBegin(this, "EVENT_READ_BOOK");
        }

        showAudioToTTSDialog();
    }

    /**
     * The dialog appears only when the last audio book, the stored "audio_to_tts_book_id" and this
     * book are all the same. Both buttons clear that preference so the offer is made once.
     * Confirming broadcasts ACTION_TTS_LISTEN_START with the stored chapter index.
     */
    private void showAudioToTTSDialog() {
        GuGuBook audioBook = HistoryBookManager.getInstance().getLastAudioBook();
        final String audioToTTSBookId = PreferenceUtils.getInstance().getString("audio_to_tts_book_id");
        final int audioToTTSChapterIndex = PreferenceUtils.getInstance().getInt("audio_to_tts_chapter_index");
        if (audioBook == null || TextUtils.isEmpty(audioToTTSBookId) || !audioBook.getContentID().equals(audioToTTSBookId) || !audioToTTSBookId.equals(bookId)) {
            return;
        }
        if (audioToTTSDialog == null) {
            audioToTTSDialog = new AlertDialog(context);
            audioToTTSDialog.setTitle(R.string.player_tip_title);
            audioToTTSDialog.setMessage(R.string.audio_to_tts);
            audioToTTSDialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioToTTSDialog.dismiss();
                    PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
                }
            });
            audioToTTSDialog.setPositiveButton(R.string.listen_tts, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioToTTSDialog.dismiss();
                    Intent intent = new Intent("com.iflytek.ggread.ACTION_TTS_LISTEN_START");
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("chapterIndex", audioToTTSChapterIndex);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
                }
            });
            audioToTTSDialog.setHighlight(0);
        }
        audioToTTSDialog.setCanceledOnTouchOutside(false);
        audioToTTSDialog.show();
    }

    /**
     * Ends the page tracking begun in onResume and saves the reading position. A failure while
     * saving is caught so super.onPause always runs.
     */
    @Override
    public void onPause() {
        if (isBookListenViewShow()) {
            FlowerCollector.onPageEnd("PAGE_BOOK_LISTEN");
        } else {
            FlowerCollector.onEventEnd(this, "EVENT_READ_BOOK");
            FlowerCollector.onPageEnd("PAGE_BOOK_READ");
        }
        FlowerCollector.onPause(this);
        try {
            addToBookShelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Resets the flip counter and all static reading state, unregisters both receivers, and
     * restores global flags such as volume-key paging to 1.
     */
    @Override
    public void onDestroy() {
        IflySetting.getInstance().setSetting("flip_count", 0);
        GuGuBookReadActivity.resetParam(true);
        DataCollection.collectWordsEnd(DataCollection.bookId + "");
        if (batteryReceiver != null) {
            batteryReceiver.unregisterReceiver();
        }
        ConstantConfigs.saveBook = true;
        ConstantConfigs.intoAudioLayout = false;
        SystemInfo.readingConfigs.volumeKeyChangePage = 1;//重置设置
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes layers in priority order: catalog, feedback page, settings. A catalog-only
        // view, listen mode, or plain reading finishes the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isViewCatalog) {
                    finishReadingActivity();
                } else if (bookCatalogView != null && bookCatalogView.isShow()) {
                    bookCatalogView.hide();
                    return true;
                } else if (mPageFeedback.getVisibility() == View.VISIBLE) {
                    hideFeedbackPage();
                    return true;
                } else if (bookListenView != null && bookListenView.getVisibility() == View.VISIBLE) {
                    if (isListenWhenOpen) {
                        finishReadingActivity();
                    } else {
                        finishReadingActivity();
                    }
                    return true;
                } else if (settingView.isShow()) {
                    showSettingView(false);
                    return true;
                } else {
                    finishReadingActivity();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys turn pages only when volume paging is 1 and no settings panel,
                // feedback page or player is showing; otherwise they fall through to the system.
                if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow() && mPageFeedback.getVisibility() != View.VISIBLE && bookListenView.getVisibility() != View.VISIBLE) {
                    previousPage();
                    return true;
                } else {
                    break;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow() && mPageFeedback.getVisibility() != View.VISIBLE && bookListenView.getVisibility() != View.VISIBLE) {
                    nextPage();
                    return true;
                } else {
                    break;
                }
            case KeyEvent.KEYCODE_MENU:
                if (!bookCatalogView.isShow() && mPageFeedback.getVisibility() != View.VISIBLE && bookListenView.getVisibility() != View.VISIBLE && settingView.isShow()) {
                    showSettingView(false);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The matching key-up is consumed too when volume paging is on, so the system does
                // not also change the volume.
                if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow()) {
                    return true;
                } else {
                    break;
                }
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 设置改变后的显示效果
     *
     * @param mark 改变字体时：1，字体减小，2，字体增大；改变亮度时为亮度值
     * @return 1 表示设置已改变，否则为 0
     */
    public int processMenuEvent(int Style, int mark) {
        int ret = 0;
        switch (Style) {
            case MENU_INDEX_CHANGE_FONT:
                if (curChapter == null) {
                    break;
                }
                if (mark == 1) {
                    if (SystemInfo.readingConfigs.nFontHeight > 15) {
                        SystemInfo.readingConfigs.setFontHeight(SystemInfo.readingConfigs.nFontHeight - 5);
                        SystemInfo.readingConfigs.saveSettingData(this);
                        ReadTextDefine.INIT_LAYOUT_PARAM = true;
                        ret = 1;
                    }
                } else if (mark == 2) {
                    if (SystemInfo.readingConfigs.nFontHeight < 55) {
                        SystemInfo.readingConfigs.setFontHeight(SystemInfo.readingConfigs.nFontHeight + 5);
                        SystemInfo.readingConfigs.saveSettingData(this);
                        ReadTextDefine.INIT_LAYOUT_PARAM = true;
                        ret = 1;
                    }
                }
                // The offset must be read before splitPages replaces the page list, so the reader
                // lands on the same text. Other loaded chapters are dropped because their old
                // pages no longer match the font.
                int offset = getOffset();
                ReadUtil.splitPages(curChapter);
                chapters.clear();
                chapters.add(curChapter);
                adapter = new BookPagerAdapter(curChapter.getPages());
                viewPager.setAdapter(adapter);
                adapter.goToPage(offset);
                setProgress();
                if (bookListenView != null) {
                    bookListenView.setChapter(curChapter);
                }
                break;
            case MENU_INDEX_CHANGE_BRIGHT:
                // Brightness is saved and applied only when it changes. The overlay colour uses
                // the same alpha shift as initView.
                if (SystemInfo.readingConfigs.nLight != mark) {
                    SystemInfo.readingConfigs.nLight = mark;
                    SystemInfo.readingConfigs.saveSettingData(this);
                    int color = SystemInfo.readingConfigs.nLight << 24;
                    lightView.setBackgroundColor(color);
                    ret = 1;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    private boolean isNetConnected() {
        return IflyHelper.isConnectNetwork(this);
    }

    /**
     * Shows HH:mm and schedules the next update in 60 s through TimeUpdateHandler, which keeps
     * rescheduling until the activity is destroyed.
     */
    private void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        timeTextView.setText(format.format(calendar.getTime()));
        TimeUpdateHandler timeUpdatehandler = new TimeUpdateHandler(this);
        timeUpdatehandler.sendEmptyMessageDelayed(0, 1000 * 60);
    }

    /**
     * Closes settings without animation before the catalog shows. Showing the catalog also selects
     * the current chapter and reloads bookmarks.
     */
    private void showCatalogView(boolean show) {
        showSettingView(false, false);
        if (show) {
            if (curChapter != null) {
                bookCatalogView.setSelectedChapter(curChapter.getChapterIndex());
            }
            bookCatalogView.updateViewWithData();
            setBookmarkList();
            bookCatalogView.show();
        } else {
            bookCatalogView.hide();
        }
    }

    private void showSettingView(boolean show) {
        showSettingView(show, true);
    }

    /**
     * Does nothing while the player is visible. Previous and next chapter buttons are enabled from
     * the current index, for example chapter 1 of 10 gives false and true. Showing settings lets
     * the screen sleep; hiding them keeps it on again.
     */
    private void showSettingView(boolean show, boolean animation) {
        if (bookListenView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (settingView == null) {
            return;
        }
        if (show) {
            if (settingView.contentView.getParent() == null) {
                readContentView.addView(settingView.contentView);
            }
            if (curChapter == null || curBook == null) {
                settingView.settingChapterButtonStatus(false, false);
            } else {
                boolean hasPrevChapter = curChapter.getChapterIndex() > 1;
                boolean hasNextChapter = curChapter.getChapterIndex() < curBook.getChapterListSize();
                settingView.settingChapterButtonStatus(hasPrevChapter, hasNextChapter);
            }
            settingView.showMenuView();
        } else {
            settingView.hideMenuView(animation);
        }
        if (!show) {
            keepScreenON();
        } else {
            releaseScreenON();
        }
    }

    /**
     * Pages already built get the new background here; later ones pick it up in instantiateItem.
     */
    private void changeBackgroundImage() {
        int currentImageIndex = SystemInfo.readingConfigs.getBackImage();
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View v = viewPager.getChildAt(i);
            v.setBackgroundResource(currentImageIndex);
        }
        mPageFeedback.setBackgroundResource(currentImageIndex);
        readContentView.setBackgroundResource(currentImageIndex);
    }

    /**
     * Holds the activity weakly, so a pending time update neither keeps a finished reader alive
     * nor updates it after destroy.
     */
    private static class TimeUpdateHandler extends Handler {
        private final WeakReference<GuGuBookReadActivity> weakReference;

        public TimeUpdateHandler(GuGuBookReadActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GuGuBookReadActivity activity = weakReference.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.setCurrentTime();
            }
        }
    }

    /**
     * Runs only while ConstantConfigs.saveBook is on and a history book exists. It stamps the
     * current time as next-read time, clears the update flag, saves the book and broadcasts
     * ACTION_BOOK_SHELF_ADD.
     */
    public void moveBookToFirst() {
        if (!ConstantConfigs.saveBook || curBook == null) {
            return;
        }
        getOffset();
        curBook.setNextReadTime(System.currentTimeMillis());
        curBook.setToShowUpdateStauts(false);
        if (curBook != null) {
            HistoryBookManager.getInstance().update(curBook, curBook.getId());
        }
        Intent intent = new Intent("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Saves chapter, offset and mode to history: read type "1" for reading, "2" for listening
     * without BookPlayService running, and "3" with it running. The entry is updated when the book
     * is already in history and added otherwise, and the last audio book copy is refreshed if it
     * is this book.
     */
    private void addToBookShelf() {
        if (!ConstantConfigs.saveBook || curBook == null || curChapter == null) {
            return;
        }
        int offset = getOffset();
        curBook.setItemType(2);
        curBook.setChapterIndex(curChapter.getChapterIndex());
        curBook.setChapterName(curChapter.getChapterName());
        curBook.setBookmarkOffset(offset);
        curBook.setListen(bookListenView.getVisibility() == View.VISIBLE);
        if (bookListenView.getVisibility() == View.VISIBLE) {
            if (BookPlayService.isStarted()) {
                curBook.setReadType("3");
            } else {
                curBook.setReadType("2");
            }
        } else {
            curBook.setReadType("1");
        }
        curBook.setShelfShow("1");
        curBook.setNextReadTime(System.currentTimeMillis());
        HistoryBookManager manager = HistoryBookManager.getInstance();
        GuGuBook book = manager.getBookById(curBook.getContentID());
        if (book != null) {
            manager.update(curBook, book.getId());
        } else {
            manager.saveHistoryBook(curBook);
        }
        GuGuBook audioBook = manager.getLastAudioBook();
        if (audioBook != null && audioBook.getContentID().equals(curBook.getContentID())) {
            manager.saveAudioBook(curBook);
        }
        Intent intent = new Intent("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onReceiveBroadcast(CommonBroadcastReceiver theReceiver, Intent theIntent) {
        // Scales the charge to the bar's inner width, 4 px less on each side. For example, width
        // 40 at level 50 of 100 gives (40-8)*50/100 = 16. Missing extras default to level 0 of
        // 100.
        int level = theIntent.getIntExtra("level", 0);
        int scale = theIntent.getIntExtra("scale", 100);

        if (null != batteryView) {
            ViewGroup.LayoutParams param = batteryView.getLayoutParams();
            Integer obj = (param.width - 4 - 4) * level / scale;
            batteryView.setLevel(obj);
        }

    }

    /**
     * 加入书签
     */
    private void addBookmark() {
        // Stores a bookmark at the current offset together with the chapter length, then turns on
        // the icon and panel state and refreshes the catalog list.
        if (curChapter == null) {
            return;
        }
        int offset = getOffset();
        int totalCount = curChapter.totalTextCount();
        Bookmark bookmark = new Bookmark();
        bookmark.chapterIndex = curChapter.getChapterIndex();
        bookmark.chapterName = curChapter.getChapterName();
        bookmark.position = offset;
        bookmark.totalCount = totalCount;
        Logging.d(TAG, bookmark.toString());
        bookmarkModel.addBookmark(curChapter.getBookId(), bookmark);
        if (bookmarkView != null) {
            bookmarkView.setVisibility(View.VISIBLE);
        }
        settingView.setBookmarkState(true);
        ToastUtil.showToast(R.string.add_bookmark);
        setBookmarkList();
    }

    /**
     * Deletes every bookmark that bookmarkModel reports for the current page, not just one, then
     * hides the icon.
     */
    private void deleteBookmark() {
        if (curChapter == null || adapter == null) {
            return;
        }
        pageBookmarks = bookmarkModel.getBookmarks(curChapter, adapter.getCurrentPage());
        bookmarkView.setVisibility(View.GONE);
        for (Bookmark bookmark : pageBookmarks) {
            bookmarkModel.deleteBookmark(bookId, bookmark.bookmarkID);
        }
        settingView.setBookmarkState(false);
        ToastUtil.showToast(R.string.delete_bookmark);
        setBookmarkList();
    }

    private void showChangeReadProgressTipView(int progress) {
        if (curChapter == null) {
            return;
        }
        readProgressTipView.setVisibility(View.VISIBLE);
        readProgressTipView.setText(getString(R.string.chapter_progress, curChapter.getChapterName(), progress + "%"));
    }

    /**
     * Maps the slider percent to a page of the current chapter. For example, 45% of 20 pages gives
     * page 9; 100% gives 20, which goToPage does not match, so the pager stays put.
     */
    private void updateReadProgress(int progress) {
        if (curChapter == null || adapter == null || readProgressTipView == null) {
            return;
        }
        readProgressTipView.setText(getString(R.string.chapter_progress, curChapter.getChapterName(), progress + "%"));
        int pageIndex = (int) (curChapter.getPages().size() * progress / 100f);
        adapter.goToPage(curChapter.getChapterIndex(), pageIndex);
    }

    private void hideChangeReadProgressTipView() {
        if (curChapter == null) {
            return;
        }
        readProgressTipView.setVisibility(View.GONE);
    }

    /**
     * Receives the local broadcasts listed in registerReceivers. Any action added there needs a
     * case here, and one added here must also be registered.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_START":// 阅读界面开始听书
                    FlowerCollector.onPageStart("PAGE_BOOK_LISTEN");
                    FlowerCollector.onPageEnd("PAGE_BOOK_READ");
                    FlowerCollector.onEventEnd(context, "EVENT_READ_BOOK");
                    showSettingView(false, false);
                    listenFromReadMode = true;
                    startListenBook(true);
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_START_FROM_CATALOG":// 切换为听书
                    listenFromReadMode = false;
                    from = FROM_BOOK_CATALOG;
                    FlowerCollector.onPageStart("PAGE_BOOK_LISTEN");
                    FlowerCollector.onPageEnd("PAGE_BOOK_READ");
                    FlowerCollector.onEventEnd(context, "EVENT_READ_BOOK");
                    showSettingView(false, false);
                    // A catalog switch to listening can carry an audio chapter, which plays
                    // through onAudioReturn, and a text chapter, which loads in listen mode into a
                    // fresh pager. Either one or both may be present.
                    AudioCatalogDialogInfo info = (AudioCatalogDialogInfo) intent.getSerializableExtra("audioChapter");
                    if (info.getBookAudioChapter() != null) {
                        onAudioReturn(null, info.getBookAudioChapter());
                    }
                    if (info.getChapter() != null) {
                        adapter = null;
                        isListenWhenOpen = true;
                        loadChapter(info.getChapter().getChapterIndex());
                    }
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME":
                    bookListenView.start();
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP":
                case "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_TEXT_CHAPTER":// 已经听到底
                    // When the user asked for the next chapter, reaching the end only toasts. An
                    // automatic end drops back to reading at the offset and chapter sent by the
                    // player.
                    if (intent.getBooleanExtra("nextChapterFromUser", false)) {
                        ToastUtil.showToast(R.string.last_chapter);
                        return;
                    }

                    isListenWhenOpen = false;
                    FlowerCollector.onPageEnd("PAGE_BOOK_LISTEN");
                    FlowerCollector.onPageStart("PAGE_BOOK_READ");
                    FlowerCollector.onEventBegin(context, "EVENT_READ_BOOK");
                    bookListenView.show(false);
                    keepScreenON();
                    ListenBookService.stop(context);
                    findViewById(R.id.book_read_view).setVisibility(View.VISIBLE);
                    readContentView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
                    bookmarkOffset = intent.getIntExtra("offset", 0);
                    // A chapterIndex of -1 means "same chapter", so only the offset is applied.
                    // Both this path and the comparison below require curChapter to be set.
                    int chapterIndex = intent.getIntExtra("chapterIndex", -1);
                    if (chapterIndex == -1) {
                        chapterIndex = curChapter.getChapterIndex();
                    }
                    if (curChapter.getChapterIndex() != chapterIndex) {
                        adapter = null;
                        loadChapter(chapterIndex);
                    } else {
                        flipToPage();
                    }
                    break;
                case "com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND":
                    changeBackgroundImage();
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS":
                    hideChangeReadProgressTipView();
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS":
                    int progress = intent.getIntExtra("progress", 0);
                    showChangeReadProgressTipView(progress);
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED":
                    progress = intent.getIntExtra("progress", 0);
                    updateReadProgress(progress);
                    break;
                case "com.iflytek.ggread.ACTION_AUDIO_NEXT_CHAPTER":
                case "com.iflytek.ggread.ACTION_AUDIO_PREVIOUS_CHAPTER":
                    audioChapter = (BookAudioChapter) intent.getSerializableExtra("audioChapter");
                    onAudioReturn("", audioChapter);
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER":
                    adapter = null;
                    bookmarkOffset = CONST_BOOKMARK_INIT;
                    loadChapter(curChapter.getChapterIndex() - 1);
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER":
                    // The next chapter opens in a fresh pager at its first page, subject to the
                    // same chapter limit as nextChapter.
                    adapter = null;
                    bookmarkOffset = CONST_BOOKMARK_INIT;
                    try {
                        if (IflytekConfigs.downloadSwitch[2]) {
                            if (curChapter.getChapterIndex() + 1 > IflytekConfigs.read_chapter) {
                                settingView.hideMenuView();
                                UpgradeDialog.showDownLoadDialog(GuGuBookReadActivity.this, "提示", IflytekConfigs.UP_30_CONTENT, "取消",
                                        1, 1, 2);
                            } else {
                                loadChapter(curChapter.getChapterIndex() + 1);
                            }
                        } else {
                            loadChapter(curChapter.getChapterIndex() + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK":
                    addBookmark();
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK":
                    deleteBookmark();
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG":
                    showCatalogView(true);
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS":
                    bookListenView.start();
                    if (curChapter == null || adapter == null) {
                        return;
                    }
                    ReadTextWord word = (ReadTextWord) intent.getSerializableExtra("readTextWord");
                    // Percent of the chapter reached by the spoken word. For example, offset 3000
                    // of 6000 gives 50. The pager follows the word onto the page that holds it.
                    int progress2 = (int) (word.offset * 100.0F / curChapter.totalTextCount());
                    bookListenView.setProgress(progress2);
                    adapter.goToPage(word);
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE":
                    Sentence sentence = (Sentence) intent.getSerializableExtra("sentence");
                    boolean isFirstSentence = intent.getBooleanExtra("isFirstSentence", true);
                    bookListenView.highlightSentence(sentence, !isFirstSentence);
                    bookListenView.start();
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER":
                    bookListenView.startLoading();
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME":
                    bookListenView.stopLoading();
                    break;
                case "com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES":
                    bookListenView.stopLoading();
                    bookListenView.pause();
                    bookListenView.setFailedAfterRetryManyTimes(true);
                    final AlertDialog alertDialog = new AlertDialog(GuGuBookReadActivity.this);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.alert_common_tip);
                    alertDialog.setMessage(R.string.alert_network_poor_message);
                    alertDialog.setPositiveButton(R.string.alert_retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bookListenView.start();
                            Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setHighlight(0);
                    alertDialog.show();
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS":
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS":
                    break;
                case "com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK":
                    if (curChapter != null) {
                        GuGuErrCorrectActivity.start(GuGuBookReadActivity.this, bookId,
                                curBook.getContentName(),
                                curChapter.getChapterIndex(), curChapter.getChapterName(), getPageId(), 7);
                    }
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PREPARE":
                    bookListenView.startLoading();
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_STOP":
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_START":
                    bookListenView.start();
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PAUSE":
                    bookListenView.pause();
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYING":
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_HOST":
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_SPEED":
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_COMPLETE":
                    bookListenView.pause();
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_ERROR":
                    if (playbackErrorDialog == null) {
                        playbackErrorDialog = new AlertDialog(GuGuBookReadActivity.this);
                        playbackErrorDialog.setTitle(R.string.player_tip_title);
                        playbackErrorDialog.setMessage(R.string.audio_play_error);
                        playbackErrorDialog.setNeutralButton(R.string.i_know, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playbackErrorDialog.dismiss();
                            }
                        });
                    }
                    playbackErrorDialog.show();
                    bookListenView.pause();
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYPROGRESS":
                    int progress3 = intent.getIntExtra("progress", 0);
                    bookListenView.setProgress(progress3);
                    bookListenView.start();
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYTIME":
                    int time = intent.getIntExtra("time", 0);
                    bookListenView.setProgressTime(time);
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYALLTIME":
                    int alltime = intent.getIntExtra("alltime", 0);
                    bookListenView.setDuration(alltime);
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_TIMER":
                    int type = intent.getIntExtra("type", 0);
                    int playTime = intent.getIntExtra("playTime", 0);
                    bookListenView.setTimerText(type, playTime);
                    break;
                case "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_TEXT_CHAPTER":
                case "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_AUDIO_CHAPTER":
                    ToastUtil.showToast(R.string.first_chapter);
                    break;
                case "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_AUDIO_CHAPTER":
                    if (intent.getBooleanExtra("nextChapterFromUser", false)) {
                        ToastUtil.showToast(R.string.last_chapter);
                        return;
                    }

                    final AlertDialog audioOverDialog = new AlertDialog(GuGuBookReadActivity.this);
                    audioOverDialog.setCanceledOnTouchOutside(false);
                    audioOverDialog.setTitle(R.string.player_tip_title);
                    audioOverDialog.setMessage(R.string.book_audio_is_over);
                    audioOverDialog.setNeutralButton(R.string.i_know, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            audioOverDialog.dismiss();
                        }
                    });
                    audioOverDialog.show();
                    bookListenView.pause();
                    break;
                case "com.iflytek.ggread.action.LISTEN_AUDIO_CATALOG_NOT_READY":
                    String audioChapterId = intent.getStringExtra("audioChapterId");
                    bookPlayPresenter.getAudioChapterById(audioChapterId, bookId);
                    break;
                case "com.iflytek.ggread.ACTION_UI_AUDIO_TO_TTS_NEXT_CHAPTER":
                    showAudioToTTSDialog();
                    break;
                case "com.iflytek.ggread.ACTION_TTS_LISTEN_START":
                    // Switching from audio to speech deletes the saved audio play note for the
                    // book, loads the chapter, stops audio playback and marks the speech service
                    // as started before the host settings dialog opens.
                    bookId = intent.getStringExtra("bookId");
                    RealPlayNoteManager.getInstance().delete(bookId);
                    chapterIndex = intent.getIntExtra("chapterIndex", 0);
                    adapter = null;
                    loadChapter(chapterIndex);
                    BookPlayService.stop(GuGuBookReadActivity.this);
                    BookPlayService.isStarted = false;
                    ListenBookService.isStarted = true;
                    new HostSettingDialog(GuGuBookReadActivity.this, curBook).show();
                    break;
                case "com.iflytek.ggread.ACTION_TTS_NEXT_CHAPTER":
                    bookId = intent.getStringExtra("bookId");
                    chapterIndex = intent.getIntExtra("chapterIndex", 0);
                    loadChapter(chapterIndex);
                    break;
                case "com.iflytek.ggread.ACTION_TTS_PREVIOUS_CHAPTER":
                    bookId = intent.getStringExtra("bookId");
                    chapterIndex = intent.getIntExtra("chapterIndex", 0);
                    loadChapter(chapterIndex);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Local broadcasts only, registered from initView and unregistered in onDestroy.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_START");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS");
        intentFilter.addAction("com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PREPARE");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_START");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PAUSE");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_COMPLETE");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_STOP");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_ERROR");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_HOST");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_SPEED");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYPROGRESS");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYTIME");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYALLTIME");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_TIMER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_START_FROM_CATALOG");
        intentFilter.addAction("com.iflytek.ggread.action.LISTEN_AUDIO_CATALOG_NOT_READY");
        intentFilter.addAction("com.iflytek.ggread.ACTION_AUDIO_NEXT_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_AUDIO_PREVIOUS_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_TTS_PREVIOUS_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_TTS_NEXT_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_TTS_LISTEN_START");
        intentFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_TEXT_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_TEXT_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_AUDIO_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_AUDIO_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_UI_AUDIO_TO_TTS_NEXT_CHAPTER");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Saves only the book id and whether the player is visible. A restored reader falls back to
     * the history chapter.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bookId", bookId);
        outState.putBoolean("isListenWhenOpen", isBookListenViewShow());
    }

    @Override
    public void onClickReload() {
        loadChapter(pendingChapterIndex);
    }

    /**
     * Finds the loaded chapter that owns the page at this pager position, and falls back to the
     * current chapter when none matches.
     */
    private Chapter getChapterByPosition(int position) {
        ReadTextPage page = ((BookPagerAdapter) viewPager.getAdapter()).getPage(position);
        for (Chapter chapter : chapters) {
            if (chapter.getChapterIndex() == page.getChapterIndex()) {
                return chapter;
            }
        }
        return curChapter;
    }

    /**
     * Offset of the current page's first character, counted within curChapter's own page list.
     * With pages of 500, 480 and 510 characters, page 1 gives 500+1=501, while the last page gives
     * the full 1490 so progress reads 100%.
     */
    private int getOffset() {
        int offset = 0;
        if (adapter == null) {
            return offset;
        }
        ReadTextPage currentPage = adapter.getCurrentPage();
        if (adapter == null || currentPage == null) {
            return offset;
        }
        int currentPageIndex = currentPage.getIndex();
        if (currentPageIndex > curChapter.getPages().size() - 1) {
            return offset;
        }
        for (int i = 0; i < currentPageIndex; i++) {
            ReadTextPage page = curChapter.getPages().get(i);
            offset += page.totalTextCount();
        }
        if (currentPageIndex < curChapter.getPages().size() - 1) {
            offset++;
        } else {
            offset += curChapter.getPages().get(curChapter.getPages().size() - 1).totalTextCount();
        }
        return offset;
    }

    /**
     * Uses the same percent formula as setProgress and needs curChapter to be set.
     */
    public String getPageId() {
        String pageId;
        if (bottomTextView != null) {
            int offset = getOffset();
            int progress = (int) (offset * 100.0F / curChapter.totalTextCount());
            pageId = "" + progress;
        } else {
            pageId = "0";
        }
        return pageId;
    }

    /**
     * Returns the first page whose running character total reaches the offset. With pages of 500,
     * 480 and 510, offset 501 gives page 1; an offset beyond 1490 gives 0.
     */
    private int getPageIndexByOffset(Chapter chapter, int offset) {
        int pageIndex = 0;
        int totalCount = 0;
        for (int i = 0; i < chapter.getPages().size(); i++) {
            ReadTextPage page = chapter.getPages().get(i);
            totalCount += page.totalTextCount();
            if (totalCount >= offset) {
                pageIndex = page.getIndex();
                break;
            }
        }
        return pageIndex;
    }

    /**
     * The page becomes visible as the enter animation starts, so it slides in rather than
     * appearing first.
     */
    private void showFeedbackPage() {
        if (feedbackPageEnterAnim == null) {
            feedbackPageEnterAnim = AnimationUtils.loadAnimation(context, R.anim.book_reading_feedback_enter);
            feedbackPageEnterAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mPageFeedback.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mPageFeedback.clearAnimation();
        mPageFeedback.startAnimation(feedbackPageEnterAnim);

    }

    /**
     * The page stays visible until the exit animation ends, then becomes GONE.
     */
    private void hideFeedbackPage() {
        if (feedbackPageExitAnim == null) {
            feedbackPageExitAnim = AnimationUtils.loadAnimation(context, R.anim.book_reading_feedback_exit);
            feedbackPageExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPageFeedback.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mPageFeedback.startAnimation(feedbackPageExitAnim);
    }

    /**
     * Online, the server is asked for the audio chapter at a fractional chapter offset. For
     * example, chapter 12 at offset 501 with 5000 characters gives 12 + 6.01/5000 + 0.0015 =
     * 12.002702. Offline, a locally cached audio chapter shows the playback-error dialog, and none
     * at all falls back to speech through error "1000".
     */
    private void startListenBook(boolean showUI) {
        if (curBook == null || curChapter == null) {
            return;
        }
        if (BookPlayService.isStarted() && !curBook.getContentID().equals(BookPlayService.audioChapter.getBookId())) {
            BookPlayService.stop(this);
        }
        isListenWhenOpen = true;
        SystemInfo.changeFullScreenState(this, false);
        if (showUI) {
            bookListenView.show(true);
        }
        bookListenView.setBook(curBook);
        bookListenView.setChapter(curChapter);

        if (isNetConnected()) {
            int total = curChapter.getChapterContent().length();
            if (total == 0) {
                // An empty chapter is treated as length 1 so the division above never divides by
                // zero.
                total = 1;
            }
            float chapterOffset = curChapter.getChapterIndex() + (getOffset() * 0.01f + 1) / total + 0.0015f;
            bookPlayPresenter.getAudioChapterByOffset(String.valueOf(chapterOffset), curBook.getContentID());
        } else {

            BookAudioChapter bookAudioChapter = AudioCatalogManager.getInstance().find(bookId, curChapter.getChapterIndex());
            if (bookAudioChapter == null) {
                IflyException e = new IflyException("1000", "");
                onLoadAudioUrlFailed(e);
            } else {
                final AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.setTitle(R.string.player_tip_title);
                alertDialog.setMessage(R.string.audio_play_error);
                alertDialog.setNeutralButton(R.string.i_know, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
        // Hides the page text and background and lets the screen sleep while the player is in
        // front.
        findViewById(R.id.book_read_view).setVisibility(View.INVISIBLE);
        readContentView.setBackgroundResource(0);
        releaseScreenON();
    }

    public boolean isBookListenViewShow() {
        return bookListenView.getVisibility() == View.VISIBLE;
    }

    private void getOrderTypeList(Chapter chapter) {
        String phone = SystemInfo.getLoginPhone();
        // The order channel passed to the presenter is "2" or "1" depending on SystemInfo's
        // login-user check.
        if (SystemInfo.loginUserIsChinaMobile()) {
            orderTypePresenter.loadOrderType("2", SystemInfo.pluginUserlID, phone, chapter.getBookId(), String.valueOf(chapter.getChapterIndex()));
        } else {
            orderTypePresenter.loadOrderType("1", SystemInfo.pluginUserlID, phone, chapter.getBookId(), String.valueOf(chapter.getChapterIndex()));
        }
    }

    /**
     * Counts page flips only while reading. The count wraps from 60 back to 0, since 61 % 61 is 0,
     * and onDestroy resets it.
     */
    private void recordFlipCount() {
        if (!isBookListenViewShow()) {
            int flipCount = IflySetting.getInstance().getSetting("flip_count");
            flipCount++;
            flipCount = flipCount % (FLIP_COUNT + 1);
            Logging.d(TAG, "Flip Count:" + flipCount);
            IflySetting.getInstance().setSetting("flip_count", flipCount);
        }
    }

    private boolean needLoadAd() {
        int flipCount = IflySetting.getInstance().getSetting("flip_count");
        return flipCount == FLIP_COUNT - 2 && !isBookListenViewShow();
    }

    private boolean needShowAd() {
        int flipCount = IflySetting.getInstance().getSetting("flip_count");
        return flipCount == FLIP_COUNT && !isBookListenViewShow();
    }

    private int loadChapterSize = 0;
    private List<Chapter> chapterList = new ArrayList<>();

    /**
     * Stops speech and stops audio playback for a different chapter. It then loads the chapter's
     * lyric from the stored "cdn" prefix, and onLoadLrcSuccess continues from there. An empty
     * audio URL only toasts.
     */
    @Override
    public void onAudioReturn(String type, BookAudioChapter chapter) {
        bookListenView.setSubtitle(chapter.getName());
        chapterList.clear();
        ListenBookService.stop(this);
        if (!TextUtils.isEmpty(chapter.getAudioUrl())) {
            if (BookPlayService.isStarted()) {
                if (!chapter.equals(BookPlayService.audioChapter))
                    BookPlayService.stop(this);
            }
            audioChapter = chapter;
            lrcPresenter.load(PreferenceUtils.getInstance().getString("cdn") + audioChapter.getLrcUrl());
        } else {
            ToastUtil.showToast(R.string.audio_url_is_empty);
        }
    }

    private AudioPlayLrcObj lrc;
    private AudioPlayLrcObj.LrcItemObj lrcItem;

    // 按章节偏移二分查找歌词时间点
    private String binarySearchLrcItem(AudioPlayLrcObj lrc, int chapterIndex, int offset) {
        String result = "00:00";
        if (lrc == null) {
            return result;
        }
        List<AudioPlayLrcObj.LrcItemObj> list = lrc.getLrcItemList();
        if (list.isEmpty()) {
            return result;
        }
        int start = 0, end = list.size() - 1, midIndex = 0;
        AudioPlayLrcObj.LrcItemObj midVal = null;
        int total = curChapter.totalTextCount();
        float chapterOffset = chapterIndex + (offset - 1f) / total;
        Logging.d("TAG", "offset : " + offset + ", total : " + total + ", chapterOffset : " + chapterOffset);
        while (start <= end) {
            midIndex = (start + end) >>> 1;
            midVal = list.get(midIndex);
            float rangeFirst = midVal.getFromChapterOffset();
            float rangeSecond = midVal.getToChapterOffset();

            if (chapterOffset < rangeFirst) {
                end = midIndex - 1;
            } else if (!(chapterOffset > rangeSecond)) {
                result = midVal.getTime();
                break;
            } else {
                start = midIndex + 1;
            }
        }
        if (midIndex == 0) {
            result = list.get(0).getTime();
        } else if (midIndex == list.size() - 1) {
            result = list.get(list.size() - 1).getTime();
        } else if (chapterOffset - midVal.getFromChapterOffset() > midVal.getToChapterOffset() - chapterOffset) {
            result = list.get(midIndex + 1).getTime();
        }
        return result;
    }

    /**
     * Re-enables the player's chapter buttons once the full audio catalog arrives.
     */
    @Override
    public void onAudioCatalogResult(List<BookAudioChapter> result) {
        bookListenView.setNextChapterEnable(true);
        bookListenView.setPreviousChapterEnable(true);
    }

    @Override
    public void onAudioReturnError(String type, IflyException e) {
    }

    @Override
    public void onLoadAudioUrlFailed(IflyException e) {
        // Code "1000" means no audio for this chapter, so the page is read aloud by speech
        // starting at the sentence of the page's first word. It plays at once unless the reader
        // was opened from a shortcut, or when listening began from reading mode. An empty page
        // only toasts.
        if ("1000".equals(e.getCode())) {
            BookPlayService.stop(GuGuBookReadActivity.this);
            GuGuApp.setChapter(curChapter);

            bookListenView.setChapter(curChapter);
            bookListenView.setSubtitle(curChapter.getChapterName());

            if (adapter.getCurrentPage().isEmptyPage()) {
                bookListenView.pause();
                ToastUtil.showToast(getResources().getString(R.string.empty_content));
            } else {
                bookListenView.pause();
                boolean notFromShortcut = !FROM_SHORTCUT.equals(from);
                boolean playNow = listenFromReadMode ? true : notFromShortcut;
                ReadTextWord word = adapter.getCurrentPage().getLines().get(0).mTextWords.get(0);
                Sentence sentence = ReadUtil.getSentenceByHeadWord(curChapter, word);
                ListenBookService.start(this, curBook, sentence, playNow);
            }
        } else {
            bookListenView.pause();
            ToastUtil.showToast(e.getMessage());
        }
    }

    @Override
    public void onAudioPrepare(int chapterNum) {
        bookListenView.startLoading();
    }

    @Override
    public void onAudioReady(int chapterNum) {
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public int getBookSource() {
        return bookSource;
    }

    /**
     * Called once per chapter in the lyric's range. loadChapterSize counts down, and only the last
     * arrival continues: the chapters are sorted, passed to the player, the seek time is chosen
     * and audio starts if the player is visible.
     */
    @Override
    public void onLoadChapterSuccess(Chapter chapter) {
        if (chapter == null) {
            return;
        }
        try {
            loadChapterSize--;
            chapterList.add(chapter);
            if (loadChapterSize != 0) {
                return;
            }
            Collections.sort(chapterList);
            bookListenView.setChapters(chapterList);
            if (bookListenView instanceof AudioPlayerController) {
                AudioPlayerController controller = (AudioPlayerController) bookListenView;
                controller.setLrc(lrc);
                if (audioChapter == null || audioChapter.getAudioUrl().equals("")) {
                    bookListenView.pause();
                    return;
                }
                if (curChapter == null) {
                    curChapter = chapterList.get(0);
                    showPages();
                }
                if (curChapter == null) {
                    return;
                }
                String timeStamp = "00:00";
                // From reading mode the seek uses the first sentence starting on the visible page,
                // moving to the next sentence when the top sentence began on an earlier page.
                // Otherwise the seek uses the saved play note, but only when it is for this audio
                // chapter.
                if (listenFromReadMode) {
                    ReadTextWord word = adapter.getCurrentPage().getLines().get(0).mTextWords.get(0);
                    Sentence sentence = ReadUtil.getSentenceByWord(curChapter, word);
                    if (sentence != null) {
                        ReadTextWord w = sentence.getWords().get(0);
                        if (w.pageIndex < adapter.getCurrentPage().getIndex()) {
                            sentence = ReadUtil.getNextSentence(curChapter, sentence);
                        }
                        if (sentence == null || sentence.getWords() == null || sentence.getWords().isEmpty()) {
                            timeStamp = binarySearchLrcItem(lrc, curChapter.getChapterIndex(), getOffset());
                        } else {
                            Logging.d("TAG", "sentence : " + sentence.getContent());
                            w = sentence.getWords().get(0);
                            timeStamp = binarySearchLrcItem(lrc, curChapter.getChapterIndex(), w.offset);
                        }
                    }
                } else {
                    realPlayNoteObj = RealPlayNoteManager.getInstance().queryRealPlayNoteByBookId(bookId);
                    if (realPlayNoteObj != null && realPlayNoteObj.getChapterId().equals(String.valueOf(audioChapter.getChapterId()))) {
                        timeStamp = DateTimeUtil.stringForTime((int) realPlayNoteObj.getTime());
                    }
                }
                int seekTime = DateTimeUtil.timeStringToMills(timeStamp);
                boolean playNow = !FROM_SHORTCUT.equals(from);
                if (listenFromReadMode) {
                    playNow = true;
                }
                if (!playNow) {
                    bookListenView.pause();
                }
                if (bookListenView.getVisibility() == View.VISIBLE) {
                    BookPlayService.start(this, curBook, audioChapter, seekTime, playNow);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadChapterFailed(IflyException e) {
        bookListenView.pause();
    }

    @Override
    public void onLoadLrcSuccess(final AudioPlayLrcObj lrc) {
        // Sets how many chapter loads onLoadChapterSuccess waits for. For example, a lyric
        // spanning chapters 3 to 5 gives 3. When not opened for listening, the saved play time
        // locates the lyric item and its chapter opens in the reader.
        this.lrc = lrc;
        loadChapterSize = (lrc.getToChapterIndex() - lrc.getFromChapterIndex()) + 1;
        if (!isListenWhenOpen) {
            realPlayNoteObj = RealPlayNoteManager.getInstance().queryRealPlayNoteByBookId(bookId);
            if (realPlayNoteObj != null) {
                lrcItem = binarySearchLrcItem(lrc, realPlayNoteObj.getTime());
            }
            if (lrcItem != null) {
                loadChapter(lrcItem.getChapterIndex());
            }
        }
        chapterList.clear();
        for (int i = lrc.getFromChapterIndex(); i <= lrc.getToChapterIndex(); i++) {
            bookChapterPresenter.load(i, false);
        }
    }

    @Override
    public void onLoadLrcFailed(IflyException e) {
        // Code "-9999" (the lyric could not be had) plays the audio without lyrics from the
        // start; any other failure pauses the player.
        if ("-9999".equals(e.getCode())) {
            if (bookListenView instanceof AudioPlayerController) {
                ((AudioPlayerController) bookListenView).setLrc(null);
            }
            if (bookListenView.getVisibility() == View.VISIBLE) {
                BookPlayService.start(this, curBook, audioChapter, 0.0F, true);
            }
        } else {
            Logging.e(TAG, "audio lrc load failed");
            bookListenView.pause();
        }
    }

    @Override
    public void onLoadLrcStart() {
        bookListenView.startLoading();
    }

    @Override
    public void onLoadLrcEnd() {
    }

    // 按播放时间二分查找歌词条目
    private AudioPlayLrcObj.LrcItemObj binarySearchLrcItem(AudioPlayLrcObj lrc, long timestamp) {
        AudioPlayLrcObj.LrcItemObj result = null;
        if (timestamp < 0) {
            return result;
        }
        List<AudioPlayLrcObj.LrcItemObj> list = lrc.getLrcItemList();
        if (list.isEmpty()) {
            return result;
        }
        int start = 0, end = list.size() - 1, midIndex = 0;
        while (start <= end) {
            midIndex = (start + end) >>> 1;
            AudioPlayLrcObj.LrcItemObj midVal = list.get(midIndex);
            float rangeFirst = midVal.getFrom();
            float rangeSecond = midVal.getTo();

            if (timestamp < rangeFirst) {
                end = midIndex - 1;
            } else if (!(timestamp > rangeSecond)) {
                result = midVal;
                break;
            } else {
                start = midIndex + 1;
            }
        }
        if (midIndex == 0) {
            return lrc.getLrcItemList().get(0);
        }
        if (midIndex == list.size() - 1) {
            result = list.get(list.size() - 1);
        }
        return result;
    }

    /**
     * Each page view is the key object, so isViewFromObject compares them by identity. The adapter
     * keeps its own copy of the page list, so chapter vectors can be added or removed without
     * changing the Chapter objects.
     */
    private class BookPagerAdapter extends PagerAdapter {

        private Vector<ReadTextPage> pages = new Vector<>();

        BookPagerAdapter(Vector<ReadTextPage> pages) {
            this.pages.clear();
            this.pages.addAll(pages);
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GuGuPageView pageView = new GuGuPageView(context);
            pageView.setReadingConfigs(SystemInfo.readingConfigs);
            pageView.setPage(pages.get(position));
            pageView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                container.removeView(view);
            }
        }

        void addNextChapterPages(Vector<ReadTextPage> pages) {
            Logging.d(TAG, "添加第" + pages.get(0).getChapterIndex() + "章(" + pages.size() + "张)");
            this.pages.addAll(pages);
            notifyDataSetChanged();
        }

        /**
         * The current item moves forward by the number of inserted pages, so the page that was at
         * item 0 stays on screen.
         */
        void addPreviousChapterPages(Vector<ReadTextPage> pages) {
            Logging.d(TAG, "添加第" + pages.get(0).getChapterIndex() + "章(" + pages.size() + "张)");
            this.pages.addAll(0, pages);
            notifyDataSetChanged();
            viewPager.setCurrentItem(pages.size(), false);
        }

        /**
         * Removes pages by equality, then notifies the pager; showChapter shifts the current item
         * itself when pages before it go.
         */
        void removePages(Vector<ReadTextPage> pages) {
            Logging.d(TAG, "移除第" + pages.get(0).getChapterIndex() + "章(" + pages.size() + "张)");
            this.pages.removeAll(pages);
            notifyDataSetChanged();
        }

        void goToPage(int chapterIndex, int pageIndex) {
            goToPage(chapterIndex, pageIndex, false);
        }

        /**
         * Scans every page and keeps the last one that holds the word. If none holds it, the pager
         * jumps to item 0.
         */
        void goToPage(ReadTextWord word) {
            int position = 0;
            for (int i = 0; i < pages.size(); i++) {
                ReadTextPage page = pages.get(i);
                if (page.containsWord(word)) {
                    position = i;
                }
            }
            viewPager.setCurrentItem(position, false);
        }

        /**
         * Counts characters across every page in the adapter and stops at the first page whose
         * running total exceeds the offset. With 500, 480 and 510, offset 501 gives item 1; an
         * offset past the total gives item 0.
         */
        void goToPage(int offset) {
            int position = 0;
            int totalCount = 0;
            for (int i = 0; i < pages.size(); i++) {
                ReadTextPage page = pages.get(i);
                totalCount += page.totalTextCount();
                if (offset < totalCount) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position, false);
        }

        /**
         * Finds the page by chapter and page index. With no match the pager stays on its current
         * item but is still set again.
         */
        void goToPage(int chapterIndex, int pageIndex, boolean smoothScroll) {
            int position = viewPager.getCurrentItem();
            for (int i = 0; i < pages.size(); i++) {
                ReadTextPage page = pages.get(i);
                if (page.getChapterIndex() == chapterIndex && page.getIndex() == pageIndex) {
                    position = i;
                }
            }
            viewPager.setCurrentItem(position, smoothScroll);
        }

        ReadTextPage getCurrentPage() {
            return getPage(viewPager.getCurrentItem());
        }

        /**
         * Indexes the adapter's own list, so a position outside 0..getCount()-1 throws.
         */
        ReadTextPage getPage(int position) {
            return pages.get(position);
        }

    }
}
