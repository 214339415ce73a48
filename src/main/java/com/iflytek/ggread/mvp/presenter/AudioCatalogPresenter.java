/*
 * Connects an ICatalogView to an AudioCatalogModel for audio catalogs, audio chapter counts and
 * text chapter catalogs. Each public method starts one model request and passes its own anonymous
 * BookAudioChapterCallBack. Each callback forwards onStart and onFinish to the view's loading
 * hooks, plus the one result method that matches its request. All other result methods are left
 * empty, so data the model delivers through them never reaches the view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.model.AudioCatalogModel;
import com.iflytek.ggread.mvp.view.ICatalogView;

import java.util.List;

/**
 * Holds no request state between calls, so several requests can run at once. The view cannot tell
 * which request a start or finish event belongs to.
 */
public class AudioCatalogPresenter {

    /**
     * Receives every result and the start/finish notifications. It is held for the presenter's
     * whole life.
     */
    ICatalogView view;
    /**
     * Created in the constructor, so each presenter talks to its own model instance.
     */
    AudioCatalogModel model;

    public AudioCatalogPresenter(ICatalogView iCataLogView) {
        view = iCataLogView;
        model = new AudioCatalogModel();

    }

    /**
     * 通过书籍ID获取音频目录
     *
     * @param bookid
     */

    public void getAudioChapterByBookId(String bookid) {
        // Only the audio chapter list is forwarded here. Any count or text-catalog callbacks the
        // model fires for this request are ignored.
        model.getAudioByBookId(bookid, new AudioCatalogModel.BookAudioChapterCallBack() {
            @Override
            public void onBookAudioChapter(List<BookAudioChapter> bookAudioChapters) {
                // The list goes to the view as delivered, without setting book IDs or saving it.
                view.onAudioCatalog(bookAudioChapters);
            }

            @Override
            public void OnChapterCatalog(List<Chapter> chapterCatalogs) {

            }

            @Override
            public void onChapterCount(int chapterCounts) {

            }

            @Override
            public void onAudioChapterCount(int ChapterCatalogs) {

            }

            @Override
            public void onStart() {
                view.onCatalogStart();
            }

            @Override
            public void onFinish() {
                view.onCatalogFinish();
            }
        });

    }

    /**
     * 获取某本书的目录数量
     *
     * @param bookid
     */

    public void getBookCatalogCounts(String bookid) {

        // The count arrives through onAudioChapterCount and goes to onAudioCatalogCount.
        // onChapterCount, the text-chapter count, is ignored for this request.
        model.getBookCatalogCounts(bookid, new AudioCatalogModel.BookAudioChapterCallBack() {
            @Override
            public void onBookAudioChapter(List<BookAudioChapter> bookAudioChapters) {

            }

            @Override
            public void OnChapterCatalog(List<Chapter> chapterCatalogs) {

            }

            @Override
            public void onChapterCount(int chapterCounts) {

            }

            @Override
            public void onAudioChapterCount(int ChapterCatalogs) {
                view.onAudioCatalogCount(ChapterCatalogs);
            }

            @Override
            public void onStart() {
                view.onCatalogStart();
            }

            @Override
            public void onFinish() {
                view.onCatalogFinish();
            }
        });

    }

    /**
     * 通过bookId和章节索引来提取单个章节
     *
     * @param bookId
     * @param chapterId
     */

    public void getChapterCatalogByBookIdAndIndex(String bookId, String chapterId) {

        // The chapter index travels as a String. The result comes back as a list through
        // OnChapterCatalog, even though a single chapter is requested.
        model.getChapteCatalogByBookIdAndIndex(bookId, chapterId, new AudioCatalogModel.BookAudioChapterCallBack() {
            @Override
            public void onBookAudioChapter(List<BookAudioChapter> bookAudioChapters) {

            }

            @Override
            public void OnChapterCatalog(List<Chapter> chapterCatalogs) {

                // This uses the same view method as the whole-book catalog load below, so the view
                // cannot tell a single-chapter lookup from a full catalog.
                view.onChapterCatalog(chapterCatalogs);

            }

            @Override
            public void onChapterCount(int chapterCounts) {

            }

            @Override
            public void onAudioChapterCount(int ChapterCatalogs) {

            }

            @Override
            public void onStart() {
                view.onCatalogStart();
            }

            @Override
            public void onFinish() {
                view.onCatalogFinish();
            }
        });

    }

    /**
     * 通过bookId来提取一组文本目录
     *
     * @param bookId
     */

    public void getChapterCatalogByBookId(String bookId) {

        // Loads the whole text catalog for a book. Only OnChapterCatalog and the start/finish
        // hooks reach the view.
        model.getChapteCatalogByBookId(bookId, new AudioCatalogModel.BookAudioChapterCallBack() {
            @Override
            public void onBookAudioChapter(List<BookAudioChapter> bookAudioChapters) {

            }

            @Override
            public void OnChapterCatalog(List<Chapter> chapterCatalogs) {
                view.onChapterCatalog(chapterCatalogs);
            }

            @Override
            public void onChapterCount(int chapterCounts) {

            }

            @Override
            public void onAudioChapterCount(int ChapterCatalogs) {

            }

            @Override
            public void onStart() {
                view.onCatalogStart();
            }

            @Override
            public void onFinish() {
                view.onCatalogFinish();
            }
        });

    }

}
