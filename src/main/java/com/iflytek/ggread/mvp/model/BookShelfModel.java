/*
 * Keeps the user's shelf of downloaded books as .info XML files in the downloadinfos folder under
 * ConstantConfigs.K_DOWNLOADINFO_PATH. loadShelfBooks stores the listener and runs an AsyncTask
 * that lists the folder, orders the files by modification time and parses each .info file through
 * XmlParseEngine. The listener gets onStart before the scan and onSuccess plus onComplete after
 * it. getBook and isExist parse the one file named after a content id, while saveBook writes a
 * book's toXml() text to a path the caller chooses. The single shared instance holds the last
 * listener and the last loaded list.
 */
package com.iflytek.ggread.mvp.model;

import android.os.AsyncTask;

import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.OnLoadListener;
import com.iflytek.lab.util.Logging;
import com.obvelia.XmlParseEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BookShelfModel {
    private static final String TAG = "BookShelfBizImpl";

    private static BookShelfModel instance;

    public interface OnLoadBooksListener extends OnLoadListener {
        void onSuccess(List<GuGuBook> data);
    }

    private OnLoadBooksListener mListener;
    private List<GuGuBook> mBooks = new ArrayList<>();

    private BookShelfModel() {
    }

    /**
     * Creates the shared instance on first call and returns that same object afterwards, so the
     * listener and book list are shared by every caller.
     */
    public static BookShelfModel getInstance() {
        if (instance == null)
            instance = new BookShelfModel();
        return instance;
    }

    /**
     * The listener is kept in a field rather than handed to the task, so if a second load starts
     * before the first finishes, both tasks report to the second listener.
     */
    public void loadShelfBooks(OnLoadBooksListener listener) {
        mListener = listener;
        new LoadShelfBooksLoadTask().execute();
    }

    /**
     * A null book is ignored. Any file at the path is replaced by the book's XML, and an I/O
     * failure is printed and swallowed, so the caller gets no sign that the write failed.
     */
    public void saveBook(GuGuBook book, String downloadinfo_path) {
        if (book == null)
            return;
        String strDownloadInfo = book.toXml();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(downloadinfo_path);
            fos.write(strDownloadInfo.getBytes());
            fos.flush();
            File downloadInfoFile = new File(downloadinfo_path);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Logging.d("TAG", book.getContentName() + "(" + downloadinfo_path + ")更行时间:" + formatter.format(new Date(downloadInfoFile.lastModified())));
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For id "42" this reads downloadinfos/42.info under the configured path and returns whatever
     * XmlParseEngine.parseBookItemInfo gives; isExist treats a null result as a missing book.
     */
    public GuGuBook getBook(String contentId) {
        String strPath = ConstantConfigs.K_DOWNLOADINFO_PATH
                + "/downloadinfos";
        File file = new File(strPath, contentId + ".info");
        String strDownloadInfoPath = file.getAbsolutePath();
        GuGuBook book = XmlParseEngine.parseBookItemInfo(null, strDownloadInfoPath);
        return book;
    }

    public boolean isExist(String bookId) {
        return getBook(bookId) != null;
    }

    private class LoadShelfBooksLoadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Each load fills a new list, so a list already given to onSuccess is not changed
            // by the next load.
            mBooks = new ArrayList<>();
            String strPath = ConstantConfigs.K_DOWNLOADINFO_PATH
                    + "/downloadinfos";

            File file = new File(strPath);
            // listFiles gives null when the folder is missing or is not a directory; that case and
            // an empty folder both end as a success with an empty list.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                Logging.d(TAG, strPath + " has no books");
                return 1;
            }

            // newest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long lhsTime = lhs.lastModified();
                    long rhsTime = rhs.lastModified();
                    // Example: lhs modified at 100 and rhs at 200 gives 1, so rhs sorts before
                    // lhs. Comparing rather than subtracting keeps a long difference from
                    // overflowing an int.
                    return rhsTime > lhsTime ? 1 : (rhsTime < lhsTime ? -1 : 0);
                }
            });

            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Subfolders and names without the .info suffix are skipped, and files that parse to
            // null are dropped, so the list holds only parsed books in newest-first order.
            for (File item : files) {
                if (item.isDirectory()) {
                    continue;
                }
                String strName = item.getName();
                if (!strName.endsWith(".info")) {
                    continue;
                }
                String strDownloadInfoPath = item.getAbsolutePath();
                GuGuBook book = XmlParseEngine.parseBookItemInfo(null, strDownloadInfoPath);
                if (book != null) {
                    Logging.d("TAG", book.getContentName() + "  " + formatter.format(new Date(item.lastModified())));
                    mBooks.add(book);
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // With no listener set, nothing is reported at all; otherwise onComplete always
            // follows the success or failure call.
            if (mListener != null) {
                if (result == 0) {
                    mListener.onFailure(null);
                } else {
                    mListener.onSuccess(mBooks);
                }
                mListener.onComplete();
            }
        }
    }
}
