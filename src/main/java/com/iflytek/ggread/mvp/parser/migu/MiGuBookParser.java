/*
 * Maps one JSON book record onto a new GuGuBook. It copies the identity, title, author, cover and
 * chapter counts, derives the serial and finished flags from "status", and tags the result with
 * book source 1. Absent numeric fields become 0 through optInt, and absent text fields become
 * empty strings.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * 将MiGu的书籍格式解析成GuGu的格式
 */

public class MiGuBookParser extends AbstractParser<GuGuBook> {

    @Override
    public GuGuBook parse(String result) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        GuGuBook book = new GuGuBook();
        book.setContentID(jsonObject.optString("bookId"));
        book.setContentName(jsonObject.optString("showName"));
        book.setWriterName(jsonObject.optString("author"));
        book.setCoverURL(jsonObject.optString("bigCoverLogo"));
        book.setChapterListSize(jsonObject.optInt("chapterSize"));
        // The fee chapter index is filled from the "freeChapterCount" field.
        book.setFeeChapterIndex(jsonObject.optInt("freeChapterCount"));
        // The latest chapter index reuses "chapterSize", the same value as the chapter list size.
        // For example, a 120-chapter book gets 120 for both.
        book.setLatestChapterIndex(jsonObject.optInt("chapterSize"));// 最新的章节id
        book.setLatestAudioChapterIndex(jsonObject.optInt("latestAudioChapterIndex"));// 最新的听书章节ID

        // status: 0-连载中；1-完结
        book.setSerial("0".equals(jsonObject.optString("status")));
        // Any "status" other than "0" or "1", including a missing one, leaves both the serial and
        // finished flags false.
        book.setIsFinish("1".equals(jsonObject.optString("status")));
        book.setBookSource(1); // 设置为MiGu
        return book;
    }
}
