/*
 * Copies one JSON book object into a GuGuBook, mapping the server's short keys onto the bean's
 * fields and deriving two boolean flags.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * For GuGu service
 * Book parser
 */
public class GuGuBookParser extends AbstractParser<GuGuBook> {

    @Override
    public GuGuBook parse(String json) throws Exception {

        JSONObject jsonBook = new JSONObject(json);
        GuGuBook book = new GuGuBook();
        book.setContentID(jsonBook.optString("contentId"));
        book.setContentName(jsonBook.optString("name"));
        book.setWriterName(jsonBook.optString("author"));
        book.setCoverURL(jsonBook.optString("coverUrl"));
        book.setChapterListSize(jsonBook.optInt("count"));
        book.setFeeChapterIndex(jsonBook.optInt("feeChapter"));
        book.setLatestChapterIndex(jsonBook.optInt("latestChapterIndex"));
        book.setLatestAudioChapterIndex(jsonBook.optInt("latestAudioChapterIndex"));
        book.setContentType(jsonBook.optInt("bookType"));
        // bookType is read twice, as an int for the content type and as a string for the serial
        // flag, so only a value whose text is exactly "2" marks a serial book.
        book.setSerial("2".equals(jsonBook.optString("bookType")));
        book.setIsFinish(jsonBook.optInt("isOver") == 1);
        book.setBookSource(0);
        return book;
    }

}
