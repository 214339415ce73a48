/*
 * Parses a response holding a "books" array into a BookUpdateInfoWrapper. Its list has one
 * BookUpdateInfo per element, filled from the same keys BookUpdateInfoParser reads.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.BookUpdateInfo;
import com.iflytek.ggread.mvp.bean.BookUpdateInfoWrapper;
import com.iflytek.lab.net.AbstractParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookUpdateInfoWrapperParser extends AbstractParser<BookUpdateInfoWrapper> {
    @Override
    public BookUpdateInfoWrapper parse(String source) throws Exception {
        BookUpdateInfoWrapper bookUpdateInfoWrapper = new BookUpdateInfoWrapper();
        List<BookUpdateInfo> bookUpdateInfos = new ArrayList<BookUpdateInfo>();
        // The list is attached before it is filled, so a missing or empty array still yields a
        // wrapper with an empty list, never a null one.
        bookUpdateInfoWrapper.setBooks(bookUpdateInfos);

        JSONArray books = new JSONObject(source).optJSONArray("books");
        if(books != null && books.length() > 0){
            for (int i = 0; i < books.length(); i++) {
                // Each element must be a JSON object; otherwise optJSONObject gives null and the
                // reads that follow throw, ending the whole parse.
                JSONObject book = books.optJSONObject(i);
                BookUpdateInfo bookUpdateInfo = new BookUpdateInfo();
                bookUpdateInfo.setBookId(book.optString("bookid"));
                bookUpdateInfo.setLatestAudioChapterIndex(book.optInt("latestAudioChapterIndex"));
                bookUpdateInfo.setLatestChapterIndex(book.optInt("latestchapterid"));
                bookUpdateInfo.setLatestChapterName(book.optString("latestchaptername"));
                bookUpdateInfo.setUpdateTime(book.optLong("updatetime"));
                bookUpdateInfos.add(bookUpdateInfo);
            }
        }
        return bookUpdateInfoWrapper;
    }
}
