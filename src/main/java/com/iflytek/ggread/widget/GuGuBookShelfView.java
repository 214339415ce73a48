/*
 * Builds the bookshelf screen and drives it. It inflates a layout and shows the user's books
 * either as one book per row or as rows of covers, and it lets the user open, multi-select and
 * delete them. Books come from BookPresenter into onGuGuBooks, which replaces the shared allBooks
 * list, sorts it and refreshes both adapters. Both adapters read allBooks, the shared
 * currentCheckedBookList of selected positions and the isEditing flag on every getView, so each
 * change to these is followed by notifyDataSetChanged on both adapters. Other parts of the app
 * learn about delete-button visibility, selection counts, store navigation and audio state through
 * local broadcasts.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.mvp.presenter.BookPresenter;
import com.iflytek.ggread.mvp.view.IBookView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.FileEngine;
import com.iflytek.util.common.IflyHelper;
import com.obvelia.XmlParseEngine;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Not a View itself: callers take getContentView() and place it in their own hierarchy. The same
 * instance serves as the presenter's IBookView callback and as the click listener for the header
 * buttons and the popup menu items.
 */
public class GuGuBookShelfView implements OnClickListener, IBookView {

    /**
     * Key and the two values stored in the "Bookshelf_Style" preferences. At startup the list
     * value selects list mode, and any other or missing value selects the cover grid.
     */
    private static final String BOOKSHELF_STYLE_KEY = "bookshelf_style_key";
    private static final String BOOKSHELF_STYLE_OF_COVER = "bookshelf_style_of_cover";
    private static final String BOOKSHELF_STYLE_OF_ALINE = "bookshelf_style_of_aline";

    private ImageView menuMore;
    private ImageView menuAudio;
    private TextView btnDone, btnSelect;

    private ListView bookListView;

    /**
     * Books in display order. Positions in this list are what currentCheckedBookList stores and
     * what both adapters index. Replacing or reordering it changes which book a stored selection
     * position points at.
     */
    private List<GuGuBook> allBooks = new ArrayList<GuGuBook>();

    private Context context;
    private ListModeAdapter listModeAdapter;
    private GridModeAdapter gridModeAdapter;

    private View contentView;

    /**
     * Selected positions into allBooks, kept as boxed Integers rather than book objects. Its size
     * compared with allBooks.size() decides whether the select button offers select-all or
     * unselect-all.
     */
    private List<Integer> currentCheckedBookList;

    /**
     * Set by addNewBookItem whenever stored book data changes. updateListView reloads from the
     * presenter only while this is set, then clears it.
     */
    private boolean needUpdate;

    private BookPresenter bookPresenter;

    private View mMenuContentView;

    private View mMenuItemGrid;

    private View mMenuItemList;

    private View mMenuItemEdit;

    /**
     * Gap in pixels used when fitting covers into a grid row. It is mixed directly with the screen
     * and cover widths, with no density conversion.
     */
    private static final int MARGIN_OF_COVER_STYLE = 5;

    /**
     * Read by every getView and every click, long-press and checkbox handler. switchToEditMode
     * only ever flips it.
     */
    private boolean isEditing = false;

    /**
     * Created lazily by the first showMenu call and reused after that.
     */
    private PopupWindow popupWindow;

    /**
     * Order matters here. The adapters must exist before switchToListMode or switchToGridMode
     * attach one of them, and the select button must be bound before anything calls
     * changeSelectAllButtonStatus. allBooks is still empty when initCheckState runs, so the first
     * real content only arrives once loadBooks reaches the presenter and it calls onGuGuBooks.
     */
    public GuGuBookShelfView(Context context) {

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.gugu_view_bookshelf, null);

        // Below API level 19 the status_bar view, if the layout has one, is set to GONE so it
        // takes no space.
        if (Build.VERSION.SDK_INT < 19) {
            View statusBar = contentView.findViewById(R.id.status_bar);
            if (statusBar != null)
                statusBar.setVisibility(View.GONE);
        }

        bookPresenter = new BookPresenter(GuGuBookShelfView.this);

        isEditing = false;
        currentCheckedBookList = new ArrayList<Integer>();

        bookListView = (ListView) contentView.findViewById(R.id.bookshelfList);
        bookListView.setBackgroundColor(context.getResources().getColor(R.color.white));
        bookListView.setDivider(new ColorDrawable(Color.parseColor("#fefefe")));
        bookListView.setDividerHeight(1);

        // Both fields are still null at this point in the constructor, so both adapters are always
        // created here. Building the grid adapter also inflates a cover item to measure how many
        // covers fit in a row.
        if (listModeAdapter == null)
            listModeAdapter = new ListModeAdapter(context);
        if (gridModeAdapter == null)
            gridModeAdapter = new GridModeAdapter(context);

        // Restores the last style chosen through the menu. Either switch call writes its own value
        // back to the same preference.
        SharedPreferences bookshelf_style = context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE);
        String storedValue = bookshelf_style.getString(BOOKSHELF_STYLE_KEY, "");
        if (storedValue.equalsIgnoreCase(BOOKSHELF_STYLE_OF_ALINE)) {
            switchToListMode();

        } else {
            switchToGridMode();
        }

        btnSelect = (TextView) contentView.findViewById(R.id.btn_select);
        // Toggles the whole selection. If fewer positions are selected than there are books, the
        // list becomes every position, 0 to n-1. Otherwise it is emptied. For example, with 3
        // books and 1 selected the list becomes [0, 1, 2] and the label changes to unselect-all;
        // pressing again empties it.
        btnSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentCheckedBookList.size() != allBooks.size()) {

                    listModeAdapter.notifyDataSetChanged();
                    gridModeAdapter.notifyDataSetChanged();

                    currentCheckedBookList.clear();
                    for (int i = 0; i < allBooks.size(); i++) {
                        currentCheckedBookList.add(i);
                    }

                } else {

                    currentCheckedBookList.clear();

                    listModeAdapter.notifyDataSetChanged();
                    gridModeAdapter.notifyDataSetChanged();
                }

                // The label is refreshed first, then the new count is broadcast so the host can
                // show how many books are selected.
                changeSelectAllButtonStatus();
                changeSelectedBookNumbers(currentCheckedBookList.size());
            }
        });
        initCheckState();
        initView();
        initListener();

        loadBooks();

        registerReceivers();

    }

    /**
     * The label shows select-all only while fewer positions are selected than there are books. An
     * empty shelf with an empty selection gives 0 < 0 false, so it shows unselect-all. The button
     * is disabled only when allBooks is null, and nothing here enables it again.
     */
    private void changeSelectAllButtonStatus() {

        if (allBooks == null) {
            btnSelect.setEnabled(false);
        } else {
            if (currentCheckedBookList.size() < allBooks.size()) {
                btnSelect.setText(R.string.menu_select_all);
            } else {
                btnSelect.setText(R.string.menu_unselect_all);
            }
        }
    }

    /**
     * Listens only for the playback-state action. The registration goes through
     * LocalBroadcastManager, so only broadcasts sent inside this process reach the receiver.
     */
    private void registerReceivers() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * The done button is bound to the btn_cancel id. That is why the btn_cancel case in onClick
     * handles leaving edit mode.
     */
    private void initView() {
        menuMore = (ImageView) contentView.findViewById(R.id.menu_more);
        menuAudio = (ImageView) contentView.findViewById(R.id.menu_audio);

        btnDone = (TextView) contentView.findViewById(R.id.btn_cancel);
    }

    /**
     * This object handles all three header clicks through its onClick switch. The select button
     * got its own listener in the constructor.
     */
    private void initListener() {

        menuMore.setOnClickListener(this);
        menuAudio.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    /**
     * Acts as a toggle, not a setter. Each call flips isEditing, so callers that want to leave
     * edit mode depend on it currently being on. It scrolls to the top, swaps which header buttons
     * are visible, broadcasts show or hide for the host's delete button, and clears the selection.
     */
    private void switchToEditMode() {
        isEditing = !isEditing;
        bookListView.setSelection(0);
        if (isEditing) {

            menuMore.setVisibility(View.GONE);
            btnSelect.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
            showDeleteBtn();
        } else {
            menuMore.setVisibility(View.VISIBLE);
            btnSelect.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            hideDeleteBtn();
        }
        // Clearing here means edit mode always starts with nothing checked. The long-press
        // handlers check their own row right after calling this.
        currentCheckedBookList.clear();
        changeSelectAllButtonStatus();

        listModeAdapter.notifyDataSetChanged();
        gridModeAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every current position as selected. After a book is added, or after edit mode is left
     * through the done button or deletion, the selection therefore holds all books. Entering edit
     * mode clears it again, so this full selection is not what the user sees at the start of edit
     * mode.
     */
    private void initCheckState() {

        currentCheckedBookList.clear();
        for (int i = 0; i < allBooks.size(); i++) {
            currentCheckedBookList.add(i);
        }

        listModeAdapter.notifyDataSetChanged();
        gridModeAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates a cover item only to read the declared width of its frameLayout_parent, which the
     * formula treats as a fixed pixel width. The row count is (screen − margin) / (cover +
     * margin). With a 1080 px screen, 300 px covers and a margin of 5, that gives 1075 / 305 = 3
     * covers per row.
     */
    private int calculatePerLineShowBooksOfCoverStyle(Context mContext) {

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        LinearLayout convertView = (LinearLayout) mInflater.inflate(
                R.layout.bookshelf_cover_list_item, null).findViewById(R.id.frameLayout_parent);

        int childWidth = convertView.getLayoutParams().width;

        int screenWidth = CommonUtils.getScreenWidth(context);
        return (screenWidth - MARGIN_OF_COVER_STYLE * 2 + MARGIN_OF_COVER_STYLE)
                / (childWidth + MARGIN_OF_COVER_STYLE);
    }

    /**
     * Splits the width left over after perLineCovers covers into perLineCovers + 1 equal gaps.
     * With a 1080 px screen, 300 px covers and 3 per row, that gives (1080 − 900) / 4 = 45 px.
     * Each cover uses the gap as its left margin, so one gap's worth stays free at the right edge.
     */
    private int calculateRealOffsetOfCoverStyle(Context mContext, int perLineCovers) {

        LinearLayout convertView = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bookshelf_cover_list_item, null).findViewById(R.id.frameLayout_parent);

        int childWidth = convertView.getLayoutParams().width;

        int screenWidth = CommonUtils.getScreenWidth(context);
        return (screenWidth - childWidth * perLineCovers) / (perLineCovers + 1);
    }

    /**
     * The root inflated in the constructor. The caller attaches it; this class never adds it to a
     * parent.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Adds a book to the shelf or merges it into one already stored. It returns 1 when a new book
     * was saved and placed at the top, 0 when an info file for that content already existed, and
     * -1 when space was short or the content ID was empty. Item types are checked as bit flags:
     * bit 1 takes precedence over bit 2, and a type of exactly 0 with neither bit removes the
     * book.
     */
    public int addNewBookItem(GuGuBook bookItem, boolean isDownload, int isUpdate) {


        int returnStatus = -1;

        // Usable bytes on the internal data partition, compared directly with the book's total
        // content length below.
        long systemRemainingSpace = Environment.getDataDirectory().getUsableSpace();

        // The book's total length is compared with the free internal space. A length equal to or
        // above it is refused with a toast.
        if (bookItem.getContentTotalLen() >= systemRemainingSpace) {
            Toast.makeText(context, "空间不足,请清理空间后再下载", Toast.LENGTH_SHORT).show();

        } else {
            String contentID = bookItem.getContentID();
            if (!TextUtils.isEmpty(contentID)) {

                // The existence of this per-book info file is the only test for whether the book
                // is already on the shelf.
                String path = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos/" + contentID + ".info";
                File infoFile = new File(path);

                if (!infoFile.exists()) {
                    // When bit 1 is set, the book gets the .seeb file path under the download
                    // directory before it is first saved.
                    if ((bookItem.getItemType() & 1) != 0) {
                        String filename = ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/books/" + contentID + ".seeb";
                        bookItem.setFileName(filename);
                    }
                    BookShelfModel.getInstance().saveBook(bookItem, path);

                    if (allBooks == null) {
                        allBooks = new ArrayList<GuGuBook>();
                    }

                    // The new book goes to index 0. initCheckState then reselects every position,
                    // including this one.
                    allBooks.add(0, bookItem);
                    returnStatus = 1;
                    initCheckState();

                } else {
                    // The stored copy may be null. Every branch below that changes it is guarded,
                    // and the shelf list only changes for a non-null copy.
                    GuGuBook existBook = BookShelfModel.getInstance().getBook(contentID);

                    if (existBook != null) {
                        if (existBook.getContentURL() == null || existBook.getContentURL().length() <= 0) {
                            existBook.setContentURL(bookItem.getContentURL());
                        }
                        // The listen flag is true for any read type other than "1", the same rule
                        // the grid uses for its listen icon.
                        existBook.setListen(!"1".equals(bookItem.getReadType()));
                        existBook.setToShowUpdateStauts(false);
                    }

                    // If the stored copy lacks bit 1, its type is replaced with exactly 1, given
                    // the .seeb path and saved. If it already has bit 1, it is saved only when
                    // isDownload is true. Either way, the type is then reapplied and the file path
                    // set again.
                    if ((bookItem.getItemType() & 1) != 0) {
                        if (existBook == null)
                            XmlParseEngine.parseBookItemInfo(null, path);

                        if (existBook != null) {
                            String filename = ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/books/" + contentID + ".seeb";
                            if ((existBook.getItemType() & 1) == 0) {
                                existBook.setItemType(1);
                                existBook.setFileName(filename);

                                BookShelfModel.getInstance().saveBook(existBook, path);
                            } else {
                                if (isDownload) {
                                    BookShelfModel.getInstance().saveBook(existBook, path);
                                }
                            }
                            existBook.reSetItemType(existBook.getItemType());
                            existBook.setFileName(filename);
                        }
                    } else if ((bookItem.getItemType() & 2) != 0) {

                        if (existBook == null)
                            XmlParseEngine.parseBookItemInfo(null, path);

                        if (existBook != null) {
                            if (isDownload) {
                                existBook.setItemType(2);

                                existBook.setChapterIndex(bookItem.getChapterIndex());
                                existBook.setChapterName(bookItem.getChapterName());

                                existBook.setBookmarkOffset(bookItem.getBookmarkOffset());
                                existBook.setReadToFinalPage(bookItem.isReadToFinalPage());

                                existBook.setFeeChapterIndex(bookItem.getFeeChapterIndex());
                                existBook.setChapterListSize(bookItem.getChapterListSize());
                                existBook.setIsFinish(bookItem.getIsFinish());
                                existBook.setCoverURL(bookItem.getCoverURL());

                                // Removal uses the list's equality check, so only an entry equal
                                // to the stored copy is taken out before it is reinserted at index
                                // 0.
                                allBooks.remove(existBook);
                                allBooks.add(0, existBook);

                                BookShelfModel.getInstance().saveBook(existBook, path);

                            } else {
                                // An isUpdate of -1 records nothing. A value of 1 also forces the
                                // type to 8. Any other value only copies the latest chapter index,
                                // name and update text. The incoming bookItem then receives the
                                // stored type and bookmark, so the caller sees the saved values.
                                if (isUpdate != -1) {

                                    if (isUpdate == 1) {
                                        existBook.setItemType(8);
                                    }

                                    existBook.setLatestChapterIndex(bookItem.getLatestChapterIndex());
                                    existBook.setLatestChapterName(bookItem.getLatestChapterName());
                                    existBook.setLatestUpdateInfo(bookItem.getLatestUpdateInfo());

                                    BookShelfModel.getInstance().saveBook(existBook, path);
                                }

                                bookItem.reSetItemType(existBook.getItemType());
                                bookItem.setBookmarkOffset(existBook.getBookmarkOffset());
                            }
                        }
                    } else {
                        // With neither bit 1 nor bit 2, only a type of exactly 0 deletes the book
                        // from the list and the history store. For example, a type of 4 or 8
                        // leaves everything unchanged.
                        if ((bookItem.getItemType() & 8) == 0) {
                            if (bookItem.getItemType() == 0) {
                                deleteBookItemInfo(bookItem.getContentID());
                            }
                        }
                    }
                    // Reported for every existing book, whether or not any field actually changed.
                    returnStatus = 0;
                }
                // Set for both new and existing books, so the next updateListView call reloads
                // from the presenter.
                needUpdate = true;
            }
        }

        return returnStatus;
    }

    /**
     * Passing true forces a reload. Passing false reloads only if an earlier addNewBookItem set
     * needUpdate. The fresh list arrives through onGuGuBooks.
     */
    public void updateListView(boolean isUpdate) {

        if (isUpdate) {
            needUpdate = isUpdate;
        }

        if (needUpdate) {
            loadBooks();
            needUpdate = false;
        }
    }

    private void loadBooks() {
        bookPresenter.getLocalBooks();
    }

    /**
     * Sorts allBooks in place with no adapter refresh. onGuGuBooks refreshes both adapters after
     * calling it. Only the type "1" compares any field.
     */
    public void sortBooks(final String type) {

        Collections.sort(allBooks, new Comparator<GuGuBook>() {

            @Override
            public int compare(GuGuBook arg0, GuGuBook arg1) {

                int returnValue = -1;

                if ("1".equals(type)) {
                    Long landTime0 = arg0.getNextReadTime();
                    Long landTime1 = arg1.getNextReadTime();
                    // The arguments are swapped to give descending order, so the book with the
                    // later next-read time comes first. For example, arg0 = 100 and arg1 = 200
                    // gives 1, which places the 200 book ahead.
                    returnValue = landTime1.compareTo(landTime0);
                }
                return returnValue;
            }
        });
    }



    /**
     * Matches content IDs ignoring case. It removes only the first match from the history store
     * and from allBooks, then stops. The selection list is left untouched.
     */
    private void deleteBookItemInfo(String contentID) {
        if (allBooks != null) {
            for (int i = 0; i < allBooks.size(); i++) {
                GuGuBook book = allBooks.get(i);
                String itemContentID = book.getContentID();
                if (itemContentID != null && itemContentID.equalsIgnoreCase(contentID)) {

                    HistoryBookManager.getInstance().deleteBook(book);
                    allBooks.remove(book);

                    break;
                }
            }
        }
    }

    /**
     * Maps the type bits to a category with priority 2, then 1, then 4, then 8 (which counts as
     * 2). A type of 0 is treated as 1. Traces: type 3 gives category 2 and opens; type 1 gives
     * category 1 and is not opened; type 9 (1|8) gives category 1 but is not exactly 1, so it
     * opens.
     */
    private void itemClicked(int position) {

        if (position < allBooks.size()) {
            GuGuBook book = allBooks.get(position);
            if (book != null) {
                int nBookType = book.getItemType();

                if (nBookType == 0) {
                    nBookType = 1;
                }

                int nBookType_Book = 1;
                if ((nBookType & 2) != 0) {
                    nBookType_Book = 2;
                } else if ((nBookType & 1) != 0) {
                    nBookType_Book = 1;
                } else if ((nBookType & 4) != 0) {
                    nBookType_Book = 4;
                } else if ((nBookType & 8) != 0) {
                    nBookType_Book = 2;
                }

                // Any book without bit 1 causes the contentonline folder in the app's files
                // directory to be deleted and recreated empty before opening.
                if ((nBookType & 1) == 0) {
                    File file = context.getFilesDir();
                    String path = file.getAbsolutePath() + "/contentonline";

                    File photoFile = new File(path);
                    FileEngine.delDir(photoFile);
                    photoFile.mkdir();
                }

                // type 4 books and plain local books are not opened here
                if (nBookType_Book != 4 && (nBookType_Book != 1 || nBookType != 1)) {
                    // The reader opens only if the current chapter is cached or the network is up.
                    // Otherwise a toast is shown and the method returns before the update badge is
                    // touched.
                    try {
                        boolean isOnline = IflyHelper.isConnectNetwork(context);
                        String id = book.getContentID();
                        boolean isCache = BookDownloadManager.getInstance(context).isChapterCached(id, book.getChapterIndex());
                        if (isCache || isOnline) {
                            GuGuBookReadActivity.start(context, book.getContentID(),
                                    !"1".equals(book.getReadType()), book.getBookSource(), "from_bookshelf");
                        } else {
                            ToastUtil.showToast(R.string.net_err);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Only serial books showing the update badge are changed. The flag is cleared
                    // and saved through HistoryBookManager, keyed by the book's id.
                    if (book.isSerial() && book.isToShowUpdateStauts()) {
                        book.setToShowUpdateStauts(false);
                        HistoryBookManager.getInstance().update(book, book.getId());
                    }
                }
            }
        }
    }

    /**
     * Handles the header buttons and the popup items. The btn_cancel case is the done button: it
     * toggles out of edit mode and then reselects every position. Each popup item dismisses the
     * popup after acting.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:
                changeSelectAllButtonStatus();
                switchToEditMode();
                initCheckState();
                break;

            case R.id.menu_list:
                switchToListMode();
                popupWindow.dismiss();
                break;

            case R.id.menu_grid:
                switchToGridMode();
                popupWindow.dismiss();
                break;

            case R.id.menu_edit:
                switchToEditMode();
                popupWindow.dismiss();
                break;

            case R.id.menu_audio:
                ((GuGuBaseActivity) context).findAudio(allBooks);
                break;

            case R.id.menu_more:
                showMenu(v);
                break;
        }
    }

    /**
     * The popup is built once. On that first build, whether the list or the grid item shows comes
     * from the stored style. After that, the switch methods keep the two items in step because
     * mMenuContentView is set. The screen is dimmed to 0.8 while the popup shows and restored to
     * 1.0 on dismiss, so the context must be an Activity.
     */
    private void showMenu(View v) {
        SharedPreferences bookshelf_style = context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE);
        String storedValue = bookshelf_style.getString(BOOKSHELF_STYLE_KEY, "");
        if (popupWindow == null) {
            mMenuContentView = LayoutInflater.from(context).inflate(R.layout.gugu_menu_book_shelf, null);
            mMenuItemList = mMenuContentView.findViewById(R.id.menu_list);
            mMenuItemGrid = mMenuContentView.findViewById(R.id.menu_grid);
            mMenuItemEdit = mMenuContentView.findViewById(R.id.menu_edit);

            if (storedValue.equalsIgnoreCase(BOOKSHELF_STYLE_OF_ALINE)) {
                mMenuItemList.setVisibility(View.GONE);
                mMenuItemGrid.setVisibility(View.VISIBLE);
            } else {
                mMenuItemList.setVisibility(View.VISIBLE);
                mMenuItemGrid.setVisibility(View.GONE);
            }

            mMenuItemList.setOnClickListener(this);
            mMenuItemGrid.setOnClickListener(this);
            mMenuItemEdit.setOnClickListener(this);

            popupWindow = new PopupWindow(context);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
            popupWindow.setContentView(mMenuContentView);
            // A fixed 130 × 88 dp, converted to pixels for the device.
            popupWindow.setWidth(IflyHelper.dip2px(context, 130));
            popupWindow.setHeight(IflyHelper.dip2px(context, 88));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    IflyHelper.dimScreen((Activity) context, 1.0f);
                }
            });
        }

        popupWindow.showAsDropDown(v);
        IflyHelper.dimScreen((Activity) context, 0.8f);
    }

    /**
     * Attaches the list adapter and stores the list style. Once the popup exists, its menu offers
     * only the grid option. Before the first showMenu call, mMenuContentView is null and the menu
     * part is skipped.
     */
    private void switchToListMode() {

        bookListView.setAdapter(listModeAdapter);
        listModeAdapter.notifyDataSetChanged();

        SharedPreferences bookshelf_style = context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE);
        bookshelf_style.edit().putString(BOOKSHELF_STYLE_KEY, BOOKSHELF_STYLE_OF_ALINE).apply();

        if (mMenuContentView != null) {
            mMenuItemList.setVisibility(View.GONE);
            mMenuItemGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of switchToListMode: attaches the grid adapter, stores the cover style, and leaves
     * only the list option visible in the menu.
     */
    private void switchToGridMode() {
        bookListView.setAdapter(gridModeAdapter);
        gridModeAdapter.notifyDataSetChanged();

        SharedPreferences bookshelf_style = context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE);
        bookshelf_style.edit().putString(BOOKSHELF_STYLE_KEY, BOOKSHELF_STYLE_OF_COVER).apply();

        if (mMenuContentView != null) {
            mMenuItemList.setVisibility(View.VISIBLE);
            mMenuItemGrid.setVisibility(View.GONE);
        }
    }

    /**
     * One row per book, taken from allBooks. getItem returns the position rather than the book.
     * getView inflates a fresh row on every call and ignores the recycled view.
     */
    private class ListModeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        ListModeAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return allBooks.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(final int position) {
            return position;
        }

        public View getView(final int position, final View contentView, ViewGroup parent) {

            int nowIndex = position;

            final GuGuBook bookItem = allBooks.get(position);

            // Inflating anew each time means listeners and checked state never carry over from a
            // row that showed a different position.
            RelativeLayout convertView = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_line_list_item, null);

            bookItem.getItemType();

            convertView.findViewById(R.id.cover_bg).setVisibility(View.VISIBLE);

            ImageView imageCoverView = (ImageView) convertView.findViewById(R.id.cover);
            if (!TextUtils.isEmpty(bookItem.getCoverURL())) {
                Picasso.with(GuGuBookShelfView.this.context)
                        .load(bookItem.getCoverURL())
                        .placeholder(R.drawable.default_cover)
                        .into(imageCoverView);
            }

            TextView bookNameView = (TextView) convertView.findViewById(R.id.bookName);
            bookNameView.setText(bookItem.getContentName());
            bookNameView.setEllipsize(TextUtils.TruncateAt.END);
            bookNameView.setSingleLine(true);

            TextView serial_isOverView = (TextView) convertView.findViewById(R.id.isOver);
            serial_isOverView.setEllipsize(TextUtils.TruncateAt.END);
            serial_isOverView.setSingleLine(true);
            // Finished serials get a red tag, ongoing ones a green tag. Non-serial books keep
            // whatever text the layout defines.
            if (bookItem.isSerial()) {
                if (bookItem.getIsFinish()) {
                    serial_isOverView.setText("【完结】");
                    serial_isOverView.setTextColor(Color.RED);
                } else {
                    serial_isOverView.setText("【连载】");
                    serial_isOverView.setTextColor(0xFF239400);
                }
            }

            TextView writerName = (TextView) convertView.findViewById(R.id.writerName);
            writerName.setText("作者: " + bookItem.getWriterName());
            writerName.setLines(1);
            writerName.setEllipsize(TextUtils.TruncateAt.END);

            // The last-read and latest-update lines are shown only when their chapter names are
            // non-empty. Otherwise they keep the layout's default visibility.
            if (bookItem.getChapterName() != null && bookItem.getChapterName().length() > 0) {

                TextView last_read = (TextView) convertView.findViewById(R.id.last_read);
                last_read.setText("阅读至: " + bookItem.getChapterName());

                last_read.setLines(1);
                last_read.setEllipsize(TextUtils.TruncateAt.END);

                last_read.setVisibility(View.VISIBLE);
            }

            if (bookItem.isSerial() && bookItem.getLatestChapterName() != null && bookItem.getLatestChapterName().length() > 0) {

                TextView last_update = (TextView) convertView.findViewById(R.id.last_update);
                last_update.setText("更新至: " + bookItem.getLatestChapterName());
                last_update.setLines(1);
                last_update.setEllipsize(TextUtils.TruncateAt.END);

                last_update.setVisibility(View.VISIBLE);
            }

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            ImageView showUpdateImageView = (ImageView) convertView.findViewById(R.id.show_update_image);
            ImageView coverFadeLayer = (ImageView) convertView.findViewById(R.id.cover_fade_layer);
            if (isEditing) {
                coverFadeLayer.setSelected(false);
            } else {
                coverFadeLayer.setSelected(true);
            }


            // The box is checked when this position is in the selection. This happens before the
            // change listener is attached below, so setting the initial state does not add to or
            // remove from the selection.
            if (currentCheckedBookList != null && currentCheckedBookList.size() > 0) {
                if (currentCheckedBookList.contains(nowIndex)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setChecked(false);
            }

            if (isEditing) {
                checkBox.setVisibility(View.VISIBLE);
                showUpdateImageView.setVisibility(View.GONE);

            } else {
                checkBox.setVisibility(View.GONE);
                // The update badge can appear only outside edit mode and only when the book's flag
                // is set. In edit mode it is always hidden.
                if (bookItem.isToShowUpdateStauts()) {
                    showUpdateImageView.setVisibility(View.VISIBLE);
                }

            }

            // In edit mode a tap toggles the box, and the change listener then updates the
            // selection. Outside edit mode the tap opens the book at this position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isEditing) {
                        checkBox.setChecked(!checkBox.isChecked());
                    } else {
                        itemClicked(nowIndex);
                    }
                }
            });

            // Long press enters edit mode, which clears the selection, and then checks this row's
            // box. Returning true consumes the press, so the click listener does not fire as well.
            convertView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (!isEditing) {
                        switchToEditMode();
                        // switchToEditMode cleared the selection, but this row's box may still
                        // show checked. Setting it false first ensures the following true is a
                        // real change, so the listener adds this position.
                        checkBox.setChecked(false);
                        checkBox.setChecked(true);
                    }
                    return true;
                }
            });

            // Keeps the selection in step with this row's box. Each change also refreshes the
            // select-all label and broadcasts the new count.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton checkButton,
                                             boolean flag) {
                    if (flag) {
                        currentCheckedBookList.add(nowIndex);
                    } else {

                        if (currentCheckedBookList.contains(nowIndex)) {
                            // The cast makes this List.remove(Object), which removes the value.
                            // Without it, remove(int) would drop the entry at that index instead:
                            // removing position 5 would delete the sixth selected entry.
                            currentCheckedBookList.remove((Integer) nowIndex);
                        }
                    }

                    changeSelectAllButtonStatus();

                    changeSelectedBookNumbers(currentCheckedBookList.size());
                }
            });

            return convertView;
        }
    }

    /**
     * Each list row is a horizontal strip of up to perLineCovers covers. After the last book comes
     * one "find book" tile that broadcasts a request to open the store. Unused slots are filled
     * with invisible covers so that widths stay aligned.
     */
    private class GridModeAdapter extends BaseAdapter {

        private int mMarginLeft;
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Fixed when the adapter is built, from the screen width at that moment. Every getCount
         * and getView call divides by it or steps by it.
         */
        private int perLineCovers = 0;
        // row that still has to receive the "find book" entry, or -1
        private int lineNum = -1;

        GridModeAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            mContext = context;
            perLineCovers = calculatePerLineShowBooksOfCoverStyle(mContext);
            mMarginLeft = calculateRealOffsetOfCoverStyle(context, perLineCovers);
        }

        /**
         * Rows hold the books plus the find-book tile, rounded up, and there are never fewer than
         * 4. With 3 per row: 5 books give 6 / 3 = 2 rows, shown as 4; 12 books give 13 / 3, which
         * is 4 plus 1 = 5 rows.
         */
        public int getCount() {
            int count;
            if ((allBooks.size() + 1) % perLineCovers == 0) {
                count = (allBooks.size() + 1) / perLineCovers;
            } else {
                count = (allBooks.size() + 1) / perLineCovers + 1;
            }

            return (count < 4 ? 4 : count);
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(final int position) {
            return position;
        }

        /**
         * Builds a new strip on every call. Book indices for this row are position × perLineCovers
         * plus the slot number. For example, row 1 with 3 per row shows books 3, 4 and 5.
         */
        public View getView(final int position, final View contentView, ViewGroup parent) {

            LinearLayout linerlayout;
            linerlayout = new LinearLayout(mContext);
            linerlayout.setBackgroundResource(R.drawable.cover_split);
            linerlayout.setOrientation(LinearLayout.HORIZONTAL);

            // Uses the configured width nPluginWidth and wraps the height, as AbsListView layout
            // params.
            AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(ConstantConfigs.nPluginWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            linerlayout.setLayoutParams(absParams);

            if (allBooks.size() > 0) {

                int nowIndex = 0;
                for (int i = 0; i < perLineCovers; i++) {
                    if (position * perLineCovers + i < allBooks.size()) {

                        nowIndex = position * perLineCovers + i;
                        final int finalIndex = nowIndex;

                        final GuGuBook bookItem = allBooks.get(nowIndex);
                        if (bookItem != null) {
                            RelativeLayout convertView;

                            convertView = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, linerlayout, false);
                            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            mLayoutParams.setMargins(mMarginLeft, 0, 0, 0);

                            convertView.setLayoutParams(mLayoutParams);
                            linerlayout.addView(convertView);

                            int nBookType = bookItem.getItemType();
                            if (nBookType == 0) {
                            }

                            ImageView listenImageView = (ImageView) convertView.findViewById(R.id.listen_image);
                            listenImageView.setVisibility("1".equals(bookItem.getReadType()) ? View.GONE : View.VISIBLE);

                            TextView bookNameView = (TextView) convertView.findViewById(R.id.book_name);
                            TextView readOrListenProgressView = (TextView) convertView.findViewById(R.id.read_or_listen_progress);

                            if (bookNameView != null) {
                                bookNameView.setText(bookItem.getContentName());
                            }

                            if (readOrListenProgressView != null) {
                                if (bookItem.getChapterListSize() > 0) {
                                    int nFinishedChapterIndex = bookItem.getChapterIndex();
                                    int nTotalChapterSize = bookItem.getChapterListSize();
                                    // Percentage of chapters reached, truncated. Chapter 7 of 30
                                    // gives 700 / 30 = 23.3, shown as 23. The label string differs
                                    // for listen and read types. With no chapter list size it
                                    // shows 0 read.
                                    int nProgress = (int) (nFinishedChapterIndex * 100.0f / nTotalChapterSize);

                                    if (!"1".equals(bookItem.getReadType())) {
                                        readOrListenProgressView.setText(context.getString(R.string.listen_progress, nProgress) + "%");
                                    } else {
                                        readOrListenProgressView.setText(context.getString(R.string.read_progress, nProgress) + "%");
                                    }
                                } else {
                                    readOrListenProgressView.setText(context.getString(R.string.read_progress, 0) + "%");
                                }
                            }

                            ImageView imageCoverView = (ImageView) convertView.findViewById(R.id.cover);
                            if (!TextUtils.isEmpty(bookItem.getCoverURL())) {
                                Picasso.with(GuGuBookShelfView.this.context)
                                        .load(bookItem.getCoverURL())
                                        .placeholder(R.drawable.default_cover)
                                        .into(imageCoverView);
                            }

                            final ImageView showUpdateImageView = (ImageView) convertView.findViewById(R.id.show_update_image);

                            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb);

                            ImageView coverFadeLayer = (ImageView) convertView.findViewById(R.id.cover_fade_layer);
                            ImageView coverInteraction = (ImageView) convertView.findViewById(R.id.cover_interaction_layer);
                            if (isEditing) {
                                coverFadeLayer.setSelected(false);
                            } else {
                                coverFadeLayer.setSelected(true);
                            }

                            // Same checked-state rule as the list adapter. It is applied before
                            // the listener is attached, so the selection is not changed here.
                            if (currentCheckedBookList != null && currentCheckedBookList.size() > 0) {
                                if (currentCheckedBookList.contains(nowIndex)) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            } else {
                                checkBox.setChecked(false);
                            }

                            if (isEditing) {
                                checkBox.setVisibility(View.VISIBLE);
                                showUpdateImageView.setVisibility(View.GONE);


                            } else {
                                checkBox.setVisibility(View.GONE);
                                if (bookItem.isToShowUpdateStauts()) {
                                    showUpdateImageView.setVisibility(View.VISIBLE);
                                }


                            }

                            // Taps go to the interaction layer on top of the cover rather than to
                            // the whole strip, because one strip holds several books.
                            coverInteraction.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    if (isEditing) {

                                        checkBox.setChecked(!checkBox.isChecked());

                                        changeSelectAllButtonStatus();

                                    } else {
                                        itemClicked(finalIndex);
                                    }
                                }
                            });

                            coverInteraction.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {

                                    if (!isEditing) {
                                        switchToEditMode();
                                        // Same false-then-true sequence as in the list adapter, so
                                        // the listener records this position after edit mode has
                                        // cleared the selection.
                                        checkBox.setChecked(false);
                                        checkBox.setChecked(true);
                                    }
                                    return true;
                                }
                            });

                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton checkButton, boolean flag) {
                                    if (flag) {

                                        currentCheckedBookList.add(finalIndex);
                                    } else {
                                        if (currentCheckedBookList.contains(finalIndex)) {

                                            currentCheckedBookList.remove((Integer) finalIndex);
                                        }
                                    }

                                    changeSelectAllButtonStatus();

                                    changeSelectedBookNumbers(currentCheckedBookList.size());
                                }
                            });
                        }

                        // after the last book: put the "find book" entry here, or on the next row if this one is full
                        if (nowIndex == allBooks.size() - 1) {
                            // If the last book is not in the final slot, the tile goes right after
                            // it in this row. For example, 5 books with 3 per row puts it in slot
                            // 2 of row 1. With 6 books the row is full, so lineNum marks row 2 to
                            // start with the tile.
                            if (i != (perLineCovers - 1)) {
                                addFindBook(linerlayout);
                                lineNum = -1;
                            } else {
                                lineNum = position + 1;
                            }
                        }

                    } else {

                        // lineNum carries state from one getView call to the next, so this depends
                        // on the previous row having been built first. When the mark matches, the
                        // tile is added and the loop stops, leaving the rest of the row empty.
                        if (lineNum != -1 && lineNum == position) {
                            addFindBook(linerlayout);
                            lineNum = -1;
                            break;
                        }

                        RelativeLayout convertView2 = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, linerlayout, false);
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        mLayoutParams.setMargins(mMarginLeft, 0, 0, 0);

                        convertView2.setLayoutParams(mLayoutParams);
                        convertView2.setVisibility(View.INVISIBLE);

                        linerlayout.addView(convertView2);
                    }
                }
            } else if (position == 0) {

                // An empty shelf puts only the tile in row 0. Rows 1 to 3 of the minimum four each
                // get one invisible cover.
                addFindBook(linerlayout);
                lineNum = -1;

            } else {
                final RelativeLayout convertView = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.setMargins(mMarginLeft, 0, 0, 0);

                convertView.setLayoutParams(mLayoutParams);
                convertView.setVisibility(View.INVISIBLE);

                linerlayout.addView(convertView);
            }

            // Clearing the mark on the last row keeps a leftover value from placing a tile in the
            // wrong row on the next pass.
            if (position == getCount() - 1) {
                lineNum = -1;
            }

            return linerlayout;
        }

        /**
         * Reuses the cover item layout. It hides the listen icon, background image, name and
         * progress, and draws the find_book image as the cover background. The fade layer is
         * selected, as for a book outside edit mode.
         */
        private void addFindBook(LinearLayout linearLayout) {

            RelativeLayout convertView = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, null);

            convertView.findViewById(R.id.listen_image).setVisibility(View.GONE);

            ImageView imgCover = ((ImageView) convertView.findViewById(R.id.cover));

            ((ImageView) convertView.findViewById(R.id.cover_fade_layer)).setSelected(true);

            imgCover.setBackgroundResource(R.drawable.find_book);
            ((ImageView) convertView.findViewById(R.id.img_book_bg)).setVisibility(View.INVISIBLE);
            imgCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent("com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            TextView bookNameView = (TextView) convertView.findViewById(R.id.book_name);
            TextView readOrListenProgressView = (TextView) convertView.findViewById(R.id.read_or_listen_progress);

            bookNameView.setVisibility(View.GONE);
            readOrListenProgressView.setVisibility(View.GONE);


            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.setMargins(mMarginLeft, 0, 0, 0);

            convertView.setLayoutParams(mLayoutParams);
            linearLayout.addView(convertView);
        }
    }

    /**
     * Empty on purpose: no loading indicator is shown while the presenter works.
     */
    @Override
    public void onBookStart() {

    }

    @Override
    public void onBookFinish() {

    }

    /**
     * Takes the presenter's list itself, not a copy, then sorts it by next-read time. The
     * selection is not cleared, so any stored positions now refer to the new order.
     */
    @Override
    public void onGuGuBooks(List<GuGuBook> guGuBooks) {

        allBooks = guGuBooks;
        sortBooks("1");
        listModeAdapter.notifyDataSetChanged();
        gridModeAdapter.notifyDataSetChanged();
    }

    /**
     * The host owns the delete button. This view only asks it to appear or disappear through local
     * broadcasts.
     */
    private void showDeleteBtn() {

        Intent intent = new Intent("com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void hideDeleteBtn() {

        Intent intent = new Intent("com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the selected count in the "selectedBookNumber" extra, so the host can enable or label
     * its delete action.
     */
    private void changeSelectedBookNumbers(int number) {

        Intent intent = new Intent("com.iflytek.ggread.ACTION_SELECT_BOOKS");
        intent.putExtra("selectedBookNumber", number);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reflects the player's state on the audio icon. Registered in the constructor for the single
     * playback action.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYING": {
                    if (menuAudio != null) {
                        // The tag stores the last applied state as "true" or "false", so repeated
                        // broadcasts of the same state do not restart or reset the animation. It
                        // starts as "", so the first broadcast always applies.
                        if (menuAudio.getTag() == null) {
                            menuAudio.setTag("");
                        }

                        boolean isPlaying = intent.getBooleanExtra("isPlaying", false);

                        if (isPlaying) {

                            if (!"true".equals(menuAudio.getTag().toString())) {
                                menuAudio.setImageResource(R.drawable.audio_animation);
                                AnimationDrawable mPlayAnimation = (AnimationDrawable) menuAudio.getDrawable();
                                mPlayAnimation.start();
                                menuAudio.setTag("true");
                            }
                        } else {

                            if (!"false".equals(menuAudio.getTag().toString())) {

                                // The animation drawable is reloaded before stop(), so stop acts
                                // on the drawable now in the view.
                                menuAudio.setImageResource(R.drawable.audio_animation);
                                AnimationDrawable mPlayAnimation = (AnimationDrawable) menuAudio.getDrawable();
                                mPlayAnimation.stop();
                                menuAudio.clearAnimation();

                                menuAudio.setTag("false");
                            }

                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Asks for confirmation in a dialog. Cancelling only closes it. Confirming deletes the
     * selected books, then toggles edit mode off and reselects every position. Because of that
     * toggle, the method assumes edit mode is on when it is called.
     */
    public void deleteSelectedBooks() {

        final String downloadInfoDirPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
        final String bookDirPath = ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/books";

        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle("从书架删除书籍");
        dialog.setMessage("确认删除选中的书籍吗？");

        dialog.setNegativeButton(R.string.alert_cancel, new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setHighlight(1);
        dialog.setPositiveButton(R.string.alert_ok, new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentCheckedBookList.size() > 0) {

                    GuGuBook deleteBook;
                    List<GuGuBook> tempBooks = new ArrayList<>();
                    // Books are collected first and removed afterwards, because removing by
                    // position while reading positions would shift later ones. For example, with
                    // [A, B, C] and [0, 2] selected, removing A first would leave index 2 out of
                    // range. Positions beyond the list are skipped.
                    for (int i = 0; i < currentCheckedBookList.size(); i++) {

                        int position = currentCheckedBookList.get(i);
                        if (position < allBooks.size()) {

                            deleteBook = allBooks.get(position);
                            tempBooks.add(deleteBook);

                        }
                    }

                    // Each book is removed from the in-memory shelf and from the history store.
                    for (GuGuBook delete : tempBooks) {
                        allBooks.remove(delete);
                        HistoryBookManager.getInstance().deleteBook(delete);
                    }

                    hideDeleteBtn();

                    currentCheckedBookList.clear();
                    listModeAdapter.notifyDataSetChanged();
                    gridModeAdapter.notifyDataSetChanged();

                }

                switchToEditMode();
                initCheckState();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
