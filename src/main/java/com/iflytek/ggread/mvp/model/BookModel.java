/*
 * Loads book details, chapter text and catalogs for two content sources, chosen by bookSource: 1
 * selects the signed MIGU_SERVER endpoints, and any other value selects the plugin server. Chapter
 * text comes from the encrypted local download file when one exists for that book and index, and
 * from the network otherwise. Catalogs come from the download manager only when there is no
 * network connection. Local work runs on AsyncTasks or plain threads whose results reach the
 * callback on the UI thread, while network calls go through RequestManager with a parser for each
 * source. verifyChapter chains an offline chapter load, an offline catalog load and a request
 * carrying MD5 digests of both.
 */
package com.iflytek.ggread.mvp.model;

import android.content.Context;
import android.os.AsyncTask;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ChapterInfo;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.BookUpdateInfoWrapper;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.BookUpdateInfoWrapperParser;
import com.iflytek.ggread.mvp.parser.VerifyChapterParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuBookParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuCatalogParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuChapterParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBookParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuCatalogParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuChapterParser;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.common.MD5Util;
import com.iflytek.util.common.StringUtils;
import com.iflytek.util.handler.Dispatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookModel {

    private static final String TAG = "BookModel";

    /**
     * bookSource 1 sends a signed detail request with sourceid "2"; every other value uses the
     * plugin server's base-info call keyed by contentid, which never calls signature.
     */
    public void loadBookInfo(String bookId, int bookSource, ActionCallback<GuGuBook> callback) {
        if (1 == bookSource) {
            String URL = VersionInfo.MIGU_SERVER + "/book/detail"; // 图书详情接口地址
            String sourceId = "2"; //平台标识
            RequestManager.newInstance()
                    .get()
                    .url(URL)
                    .addParams("sourceid", sourceId)
                    .addParams("bookid", bookId)
                    .signature(true)
                    .parser(MiGuBookParser.class)
                    .enqueue(callback);
        } else {
            String BOOK_INFO_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getbaseinfo.ajax";
            RequestManager.newInstance()
                    .get()
                    .url(BOOK_INFO_URL)
                    .addParams("contentid", bookId)
                    .parser(GuGuBookParser.class)
                    .enqueue(callback);
        }
    }

    /**
     * Chooses cache or network by file existence alone. It records which path was taken in
     * DataCollection.onlineDownload before dispatching, so the flag reflects the most recent load.
     */
    public void loadBookChapter(String bookId, int chapterIndex, int bookSource, ActionCallback<Chapter> callback) {
        /*
          加载章节内容：如果章节内容缓存存在则直接加载，不存在再从网络去加载
         */
        if (isChapterCached(bookId, chapterIndex)) {
            DataCollection.onlineDownload = false; // 差异化
            // 从离线获取章节内容
            getOfflineChapter(bookId, chapterIndex, callback);
        } else {
            DataCollection.onlineDownload = true; // 差异化数据收集
            // 从网络加载章节内容
            getOnlineChapter(bookId, chapterIndex, bookSource, callback);
        }
    }

    /**
     * 如果章节内容存在，则加载本地的章节内容
     */
    private void getOfflineChapter(String bookId, int chapterIndex, ActionCallback<Chapter> callback) {
        // AsyncTask.execute must be called from the UI thread on Android; onStart, onResponse and
        // onFinish then arrive on that thread as well.
        LoadOfflineChapterTask loadOfflineChapterTask =
                new LoadOfflineChapterTask(bookId, chapterIndex, callback);
        loadOfflineChapterTask.execute();
    }

    //获取本地的图书内容
    public void getLocalBooks(final LocalBookCallBack localBookCallBack) {
        // onStart runs on this worker thread, while the book list and onFinish are posted to the
        // UI thread with zero delay.
        new Thread() {
            public void run() {
                localBookCallBack.onStart();
                // Whatever list the history manager returns is handed to onGuGuBooks unchanged.
                final List<GuGuBook> guGuBooks = HistoryBookManager.getInstance().getHistoryBooks();
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        localBookCallBack.onGuGuBooks(guGuBooks);
                        localBookCallBack.onFinish();
                    }
                }, 0);
            }
        }.start();
    }

    /**
     * Uses the same thread hand-off as getLocalBooks, but for a single history book. There is no
     * failure path: onResponse always receives the manager's result.
     */
    public void getGuGuBookById(final String bookId, final ActionCallback<GuGuBook> callback) {
        new Thread() {
            @Override
            public void run() {
                callback.onStart();
                final GuGuBook guGuBook = HistoryBookManager.getInstance().getBookById(bookId);
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(guGuBook);
                        callback.onFinish();
                    }
                }, 0);
            }
        }.start();
    }


    /**
     * 从网络加载章节内容
     */
    private void getOnlineChapter(String bookId, int chapterIndex, int bookSource, ActionCallback<Chapter> callback) {
        // Both branches of the bookSource 1 case send the same signed chapter request; a logged-in
        // user additionally sends userid and phone.
        if (1 == bookSource) {
            String URL = VersionInfo.MIGU_SERVER + "/book/chapter"; // 内容接口地址
            String sourceId = "2"; //平台标识
            if (SystemInfo.isLogin()) {
                RequestManager.newInstance()
                        .get()
                        .url(URL)
                        .addParams("sourceid", sourceId)
                        .addParams("bookid", bookId)
                        .addParams("chaptersort", String.valueOf(chapterIndex))
                        .addParams("userid", SystemInfo.pluginUserlID)
                        .addParams("phone", SystemInfo.getLoginPhone())
                        .signature(true)
                        .parser(MiGuChapterParser.class)
                        .enqueue(callback);
            } else {
                RequestManager.newInstance()
                        .get()
                        .url(URL)
                        .addParams("sourceid", sourceId)
                        .addParams("bookid", bookId)
                        .addParams("chaptersort", String.valueOf(chapterIndex))
                        .signature(true)
                        .parser(MiGuChapterParser.class)
                        .enqueue(callback);
            }
        } else {
            // The plugin-server chapter call sends the index as a decimal string, so chapterIndex
            // 5 becomes chapterindex=5.
            String BOOK_CHAPTER = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcharpter.ajax";
            RequestManager.newInstance()
                    .get()
                    .url(BOOK_CHAPTER)
                    .addParams("contentid", bookId)
                    .addParams("chapterindex", String.valueOf(chapterIndex))
                    .parser(GuGuChapterParser.class)
                    .enqueue(callback);
        }
    }

    public void loadBookCatalog(Context context, String bookId, int bookSource, ActionCallback<Catalog> callback) {
        // The offline catalog is used only when there is no connection. With a connection, the
        // downloaded catalog is never consulted, even for downloaded books.
        if (!IflyHelper.isConnectNetwork(context)) {
            LoadOfflineCatalogTask loadOfflineCatalogTask = new LoadOfflineCatalogTask(context, bookId, callback);
            loadOfflineCatalogTask.execute();
        } else if (1 == bookSource) {
            String URL = VersionInfo.MIGU_SERVER + "/book/catalog"; // 书籍目录接口地址
            String sourceId = "2"; //平台标识
            // Requests page 1 with a page size of 100000000, so the whole catalog comes back in
            // one response for MiGuCatalogParser.
            RequestManager.newInstance()
                    .get()
                    .url(URL)
                    .addParams("sourceid", sourceId)
                    .addParams("bookid", bookId)
                    .addParams("page", "1")
                    .addParams("perpage", "100000000")
                    .signature(true)

                    .parser(MiGuCatalogParser.class)
                    .enqueue(callback);
        } else {
            String CATALOG_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcatalog.ajax";
            // Same single-page request as the MiGu branch, using the plugin server's pageindex and
            // pagesize names.
            RequestManager.newInstance()
                    .get()
                    .url(CATALOG_URL)
                    .addParams("contentid", bookId)
                    .addParams("pageindex", "1")
                    .addParams("pagesize", "100000000")
                    .parser(GuGuCatalogParser.class)
                    .enqueue(callback);
        }
    }

    public boolean isChapterCached(Chapter chapter) {
        // A null chapter counts as not cached instead of throwing.
        return chapter != null && isChapterCached(chapter.getBookId(), chapter.getChapterIndex());
    }

    public boolean isChapterCached(String bookId, int chapterIndex) {
        // The path is formed by formatting PATH_BOOK_CHAPTER with the book id and index.
        // LoadOfflineChapterTask reads from the same format, so the two must stay in step.
        String filename = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapterIndex);
        File file = new File(filename);
        return file.exists();
    }

    /**
     * Reads one downloaded chapter off the UI thread and reports it through the callback; a null
     * callback is allowed and simply skips all reporting.
     */
    private class LoadOfflineChapterTask extends AsyncTask<Void, Void, Chapter> {

        private String bookId;
        private int chapterIndex;
        private ActionCallback<Chapter> callback;

        public LoadOfflineChapterTask(String bookId, int chapterIndex, ActionCallback<Chapter> callback) {
            this.bookId = bookId;
            this.chapterIndex = chapterIndex;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            Logging.d(TAG, "从离线获取章节数据");
            super.onPreExecute();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected Chapter doInBackground(Void... params) {
            String filename = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapterIndex);
            Chapter chapter;
            try {
                String data = BookDownloadHelper.readDataFromFile(filename);
                chapter = new Chapter();
                chapter.setBookId(bookId);
                // The stored file content is encrypted and is decrypted with AESUtil here. The
                // chapter name is then cut from between the <title> and </title> tags of the
                // decrypted text.
                chapter.setChapterContent(AESUtil.decrypt("iflytek_lereader", data));
                chapter.setChapterIndex(chapterIndex);
                chapter.setChapterOrder(true);
                chapter.setChapterName(StringUtils.substr(chapter.getChapterContent(), "<title>", "</title>"));
                // Pagination happens on the background thread, so the callback receives a chapter
                // that is already split into pages.
                ReadUtil.splitPages(chapter);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading, decrypting or paging yields null, which onPostExecute
                // turns into error -3000.
                chapter = null;
            }
            return chapter;
        }

        @Override
        protected void onPostExecute(Chapter chapter) {
            if (callback != null) {
                // A null chapter maps to onFailure with code -3000 and the chapter_empty string;
                // onFinish follows in either case.
                if (chapter != null) {
                    callback.onResponse(chapter);
                } else {
                    callback.onFailure(new IflyException("-3000", GuGuApp.getApp().getString(R.string.chapter_empty)));
                }
                callback.onFinish();
            }
        }
    }

    /**
     * Builds a Catalog from the download manager's stored chapter list. This task never reports
     * failure, so a missing list produces an empty catalog.
     */
    private class LoadOfflineCatalogTask extends AsyncTask<Void, Void, Catalog> {

        private Context context;
        private String bookId;
        private ActionCallback<Catalog> callback;

        public LoadOfflineCatalogTask(Context context, String bookId, ActionCallback<Catalog> callback) {
            this.context = context;
            this.bookId = bookId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected Catalog doInBackground(Void... params) {
            List<ChapterInfo> chapterInfoList = BookDownloadManager.getInstance(context).getCatalogList(bookId);
            Catalog catalog = new Catalog();
            List<Chapter> chapters = new ArrayList<>();
            if (chapterInfoList != null) {
                for (ChapterInfo info : chapterInfoList) {
                    Chapter chapter = new Chapter();
                    chapter.setBookId(bookId);
                    // Indexes are 1-based positions taken from indexOf; for example, the third
                    // entry gets chapterIndex 3.
                    chapter.setChapterIndex(chapterInfoList.indexOf(info) + 1);
                    chapter.setChapterName(info.getName());
                    chapters.add(chapter);
                }
            }
            // An empty chapter list is still set, so consumers receive a non-null list.
            catalog.setChapters(chapters);
            return catalog;
        }

        @Override
        protected void onPostExecute(Catalog catalog) {
            super.onPostExecute(catalog);
            if (callback != null) {
                callback.onResponse(catalog);
                callback.onFinish();
            }
        }
    }

    /**
     * Checks a cached chapter against the server, so it works only for downloaded chapters. Step 1
     * reads the local file, and any read failure goes straight to callback.onFailure with code
     * -3000.
     */
    public void verifyChapter(final String bookId, final int chapterIndex, final ActionCallback<Boolean> callback) {
        // 1、获取本地缓存
        getOfflineChapter(bookId, chapterIndex, new ActionCallback<Chapter>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(final Chapter chapter) {
                // 2、获取本地目录数据
                new LoadOfflineCatalogTask(GuGuApp.getApp().getApplicationContext(), bookId, new ActionCallback<Catalog>() {
                    @Override
                    public void onResponse(Catalog catalog) {
                        // 3、章节正文和目录JSON数据
                        String content = chapter.getChapterContent().replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "");
                        StringBuilder catalogJSONStr = new StringBuilder();

                        catalogJSONStr.append("[");
                        try {
                            for (Chapter item : catalog.getChapters()) {
                                StringBuilder chapterJSONStr = new StringBuilder();
                                // Each entry is written as {"chapterIndex":n,"chapterName":"name"}
                                // followed by a comma. For a single chapter 1 named A, the final
                                // string is [{"chapterIndex":1,"chapterName":"A"}].
                                chapterJSONStr.append("{").append("\"chapterIndex\":").append(item.getChapterIndex()).append(",")
                                        .append("\"chapterName\":").append("\"").append(item.getChapterName()).append("\"")
                                        .append("}");
                                catalogJSONStr.append(chapterJSONStr).append(",");
                            }
                            // Removes the trailing comma left by the loop; with no chapters there
                            // is no comma, and the string stays "[".
                            if (catalogJSONStr.toString().endsWith(",")) {
                                catalogJSONStr.deleteCharAt(catalogJSONStr.length() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        catalogJSONStr.append("]");

                        Logging.d(TAG, "[Content]:" + content);
                        Logging.d(TAG, "[Catalog]:" + catalogJSONStr.toString());

                        // 4、上传参数
                        String VERIFY_CHAPTER_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/verifycharpter.ajax";
                        RequestManager manager = RequestManager.newInstance()
                                .get()
                                .url(VERIFY_CHAPTER_URL)
                                .addParams("contentid", bookId)
                                .addParams("chapterindex", String.valueOf(chapterIndex))
                                .addParams("chapterMD5", MD5Util.getMD5(content));
                        // A length above 2 means more than "[]", so catalogMD5 is sent only when
                        // at least one chapter was listed.
                        if (catalogJSONStr.length() > 2) {
                            manager.addParams("catalogMD5", MD5Util.getMD5(catalogJSONStr.toString()));
                        }
                        // The caller's callback receives the VerifyChapterParser result of this
                        // request.
                        manager.parser(VerifyChapterParser.class)
                                .enqueue(callback);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        callback.onFailure(exception);
                    }
                }).execute();
            }

            @Override
            public void onFailure(IflyException exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Deletes the book's whole download folder asynchronously. The callback must be non-null,
     * because DeleteBookTask calls it without checking.
     */
    public void deleteDownloadBook(final String bookId, final ActionCallback<Void> callback) {
        final DeleteBookTask deleteTask = new DeleteBookTask(bookId, callback);
        deleteTask.execute();
    }

    private class DeleteBookTask extends AsyncTask<Void, Void, Boolean> {

        private String bookId;
        private ActionCallback<Void> callback;

        public DeleteBookTask(String bookId, ActionCallback<Void> callback) {
            this.bookId = bookId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onStart();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder is K_DOWNLOAD_PATH plus /guguread/download/content/ plus the book id.
            File bookFile = new File(ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/content/" + bookId);

            return FileUtils.delete(bookFile);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Here onFinish is called before the result, the reverse of the other tasks in this
            // class, so callers see the finish before success or error -3001.
            callback.onFinish();
            if (result) {
                // Success carries no value, so onResponse receives null for the Void type.
                callback.onResponse(null);
            } else {
                callback.onFailure(new IflyException("-3001", GuGuApp.getApp().getString(R.string.book_delete_err)));
            }
        }
    }

    public void checkUpdate(String bookIds, ActionCallback<BookUpdateInfoWrapper> callback) {
        // The bookIds string is sent as a single parameter exactly as given, with no splitting
        // done here.
        final String CHECK_BOOK_UPDATE = VersionInfo.PLUGIN_SERVER_URL + "book/getbookupdateinfo.ajax"; // 检查更新接口地址
        RequestManager.newInstance()
                .get()
                .url(CHECK_BOOK_UPDATE)
                .addParams("bookids", bookIds)
                .parser(BookUpdateInfoWrapperParser.class)
                .enqueue(callback);
    }

    /**
     * Listener for getLocalBooks: onStart comes from the worker thread, then onGuGuBooks and
     * onFinish arrive on the UI thread.
     */
    public interface LocalBookCallBack {
        void onStart();

        void onGuGuBooks(List<GuGuBook> guGuBooks);

        void onFinish();
    }
}
