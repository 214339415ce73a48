/*
 * Shows the bookshelf: it builds a shelf view inside the inflated layout, asks a check-update
 * presenter about updates for serial books, and refreshes the shelf list when that check succeeds.
 * From onCreate to onDestroy it listens on the local broadcast bus for download, shelf-add and
 * delete actions, and passes each one to the shelf view. The presenter is created in onCreateView,
 * so it already exists when onViewCreated and onHiddenChanged call checkUpdate. Each time the
 * fragment is hidden or shown, it also broadcasts the current playing flag.
 */
package com.iflytek.ggread.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.BookUpdateInfoWrapper;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.presenter.BookCheckUpdatePresenter;
import com.iflytek.ggread.mvp.view.IBookCheckUpdateView;
import com.iflytek.ggread.widget.GuGuBookShelfView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;

import java.util.List;

/**
 * 书架界面
 */
public class GuGuBookShelfFragment extends GuGuBaseFragment implements IBookCheckUpdateView {
    private static final String TAG = GuGuBookShelfFragment.class.getName();
    /**
     * Assigned in onViewCreated, so it is null until the view has been built.
     */
    private GuGuBookShelfView bookShelfView;
    private BookCheckUpdatePresenter checkUpdatePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter gets this fragment as its view. It reads the IDs from getBookIds and
        // reports back through the progress, success and failure callbacks below.
        checkUpdatePresenter = new BookCheckUpdatePresenter(this);
        return inflater.inflate(R.layout.gugu_fragment_bookshelf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.container);
        // The shelf view builds its own content view, which is then added to the layout's
        // container.
        bookShelfView = new GuGuBookShelfView(mActivity);
        container.addView(bookShelfView.getContentView());

        // 检查更新
        checkUpdatePresenter.checkUpdate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered in onCreate and unregistered in onDestroy. The receiver
        // compares these three action strings to choose a branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
        filter.addAction("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
        filter.addAction("com.iflytek.ggread.ACTION_DELETE_BOOK");
        // Registering with LocalBroadcastManager means only broadcasts sent inside this app reach
        // the receiver.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        showLoadingView();
    }

    @Override
    public void hideProgress() {
        hideLoadingView();
    }

    @Override
    public void showError(IflyException e) {

    }

    @Override
    public void hideError() {

    }

    @Override
    public String getBookIds() {
        // Joins, with commas, the content IDs of serial books in the reading history. For example,
        // books A (serial, "11"), B (not serial) and C (serial, "33") give "11,33". Empty history,
        // or no serial book with an ID, gives "".
        String ids = "";
        List<GuGuBook> books = HistoryBookManager.getInstance().getHistoryBooks();
        if (books.size() > 0) {
            StringBuilder idSb = new StringBuilder();
            for (GuGuBook book : books) {
                // Null entries, entries without a content ID and non-serial books are skipped, so
                // they add neither an ID nor a comma.
                if (book == null || book.getContentID() == null || !book.isSerial()) {
                    continue;
                }
                // A comma is added only after something has already been appended, so the result
                // never starts with a separator.
                if (idSb.toString().length() > 0) {
                    idSb.append(",");
                }
                idSb.append(book.getContentID());
            }
            ids = idSb.toString();
        }
        return ids;
    }

    @Override
    public void onCheckUpdateSuccess(BookUpdateInfoWrapper wrapper) {
        // The update details in the wrapper are not read here. Any successful check simply reloads
        // the shelf list.
        bookShelfView.updateListView(true);
    }

    @Override
    public void onCheckUpdateFailed(IflyException e) {
        // A failed check is only logged; the shelf is left unchanged.
        Logging.d(TAG, e.getMessage());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, updates are checked again, so a returning user
        // sees fresh update marks.
        if (!hidden) {
            // 每次重新显示都会检查是否有更新
            checkUpdatePresenter.checkUpdate();
        }
        // Sent on both hide and show, carrying the global playing flag under "isPlaying".
        Intent intent2 = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
        intent2.putExtra("isPlaying", ConstantConfigs.isPlaying);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "book" extra is read for every action, but only the download branch uses it.
            GuGuBook book = (GuGuBook) intent.getSerializableExtra("book");
            String action = intent.getAction();
            if ("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK".equals(action)) {
                // Defaults to -1 when the sender did not include "setUpdate". The value is passed
                // to the shelf view together with false.
                int setUpdate = intent.getIntExtra("setUpdate", -1);
                bookShelfView.addNewBookItem(book, false, setUpdate);
            } else if ("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD".equals(action)) {
                // Only this branch checks whether the shelf view has been created yet.
                if (bookShelfView != null) {
                    bookShelfView.updateListView(true);
                }
            } else if ("com.iflytek.ggread.ACTION_DELETE_BOOK".equals(action)) {
                bookShelfView.deleteSelectedBooks();
            }

        }
    };
}
