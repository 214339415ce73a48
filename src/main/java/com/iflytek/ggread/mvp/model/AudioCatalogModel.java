/*
 * Loads a book's audio catalog, its catalog count and its text chapter catalog from local database
 * managers, starting a new background thread for each call. Each result is then delivered through
 * BookAudioChapterCallBack, posted to the UI-thread dispatcher. Every method stores its latest
 * result in a field of the model before posting it, and each one calls onFinish after its data
 * callback. Results arrive only asynchronously. One callback interface serves all four queries,
 * and each query calls only the data method that matches it.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.db.db_manager.AudioCatalogManager;
import com.iflytek.ggread.db.db_manager.ChapterCatalogManager;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.util.handler.Dispatch;

import java.util.List;

public class AudioCatalogModel {
    /**
     * Shared singleton used by the audio-list and count queries; the chapter-catalog queries go to
     * ChapterCatalogManager instead.
     */
    AudioCatalogManager manager = AudioCatalogManager.getInstance();
    private int audioCatalogCount = 0;
    private int ChapterCatalogCount = 0;

    private List<BookAudioChapter> chapters;
    private List<Chapter> chapterCatalogs;

    //    从数据库中根据bookId获取音频目录
    public void getAudioByBookId(final String bookId, final BookAudioChapterCallBack callback) {
        //执行前回调
        callback.onStart();
        // onStart has already run on the caller's thread at this point, so it comes before any
        // database access.
        new Thread() {
            public void run() {
                //noinspection unchecked
                final List<BookAudioChapter> result = manager.getAudioCatalogByBookId(bookId);
                // The result is kept in the chapters field as well as passed to
                // onBookAudioChapter, and that field is written from the worker thread.
                chapters = result;
                //在主线程中执行
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBookAudioChapter(result);
                        callback.onFinish();
                    }
                }, 0);
            }
        }.start();
    }

    //    从数据库中获取图书目录总数量
    public void getBookCatalogCounts(final String bookId, final BookAudioChapterCallBack callback) {
        // Unlike getAudioByBookId, this method invokes onStart from inside the worker thread, so
        // it may reach the caller after this method has returned.
        new Thread() {
            public void run() {
                //执行前回调
                callback.onStart();
                final int count = manager.getBookCatalogCounts(bookId);
                audioCatalogCount = count;
                //在主线程中执行
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAudioChapterCount(count);
                        callback.onFinish();
                    }
                }, 0);
            }
        }.start();
    }

    //    从数据库中根据bookId和偏移查询目录
    public void getChapteCatalogByBookIdAndIndex(final String bookId, final String index, final BookAudioChapterCallBack callback) {
        new Thread() {
            public void run() {
                //执行前回调
                callback.onStart();
                //noinspection unchecked
                final List<Chapter> catalogs = ChapterCatalogManager.getInstance().getCatalogByBookId(bookId, index);
                // The index string goes straight to getCatalogByBookId as an offset;
                // getChapteCatalogByBookId below runs the same query with index "0".
                chapterCatalogs = catalogs;
                //在主线程中执行
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnChapterCatalog(catalogs);
                        callback.onFinish();
                    }
                }, 0);
            }
        }.start();
    }

    //    从数据库中根据bookId获取目录
    public void getChapteCatalogByBookId(final String bookId, final BookAudioChapterCallBack callback) {
        //执行前回调
        callback.onStart();
        new Thread() {
            public void run() {
                //noinspection unchecked
                final List<Chapter> catalogs = ChapterCatalogManager.getInstance().getCatalogByBookId(bookId, "0");
                chapterCatalogs = catalogs;
                //在主线程中执行
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnChapterCatalog(catalogs);
                        callback.onFinish();
                    }
                }, 0);
            }
        }.start();
    }

    /**
     * Single listener for every query in this model; each query calls only its own data method,
     * between onStart and onFinish.
     */
    public interface BookAudioChapterCallBack {
        //音频章节
        void onStart();

        void onBookAudioChapter(List<BookAudioChapter> chapters);

        void onFinish();

        // 章节目录
        void onChapterCount(int len);

        void OnChapterCatalog(List<Chapter> chapters);

        //音频章节数量
        void onAudioChapterCount(int counts);

    }
}
