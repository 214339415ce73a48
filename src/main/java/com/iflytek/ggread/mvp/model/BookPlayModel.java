/*
 * Issues asynchronous GET requests to the reader API's audio endpoints. Each request fetches
 * either a single chapter, looked up by its id or by its offset within the book, or one page of
 * the audio catalog.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.parser.BookAudioChapterParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.ggread.net.RequestManager;

import java.util.List;

/**
 * Remote audio requests made through RequestManager. Each reads one named response node through
 * BookAudioChapterParser.
 */
public class BookPlayModel {

    /*
     * 根据章节id获取章节数据
     */
    public void getAudioChapterById(String audioChapterId, String bookId, ActionCallback<BookAudioChapter> callback) {
        // The chapter id and book id select the chapter, and the parsed audioChapter node reaches
        // the callback as one BookAudioChapter.
        RequestManager.newInstance().get()
                .url("http://api.reader.example/app/audio/chapter")
                .addParams("audioChapterId", audioChapterId)
                .addParams("bookId", bookId)
                .node("audioChapter")
                .parser(BookAudioChapterParser.class)
                .enqueue(callback);
    }

    /**
     * 从偏移获取章节数据
     */
    public void getAudioChapterByOffset(String offset, String bookId, ActionCallback<BookAudioChapter> callback) {
        // Uses the same endpoint as getAudioChapterById, but chapterOffset replaces
        // audioChapterId, so the chapter is chosen by its position.
        RequestManager.newInstance().get()
                .url("http://api.reader.example/app/audio/chapter")
                .addParams("chapterOffset", offset)
                .addParams("bookId", bookId)
                .node("audioChapter")
                .parser(BookAudioChapterParser.class)
                .enqueue(callback);
    }

    /**
     * 获取章节信息
     */
    public void getAudioCatalog(String bookId, String pageNum, String pageSize, ActionCallback<List<BookAudioChapter>> callback) {
        // Page number and page size are passed through as strings, and the audioCatalog node is
        // parsed into the list the callback receives.
        RequestManager.newInstance().get()
                .url("http://api.reader.example/app/audio/catalog")
                .addParams("pageNum", pageNum)
                .addParams("pageSize", pageSize)
                .addParams("bookId", bookId)
                .node("audioCatalog")
                .parser(BookAudioChapterParser.class)
                .enqueue(callback);
    }

}
