/*
 * Builds a BookUpdateInfo from one JSON object. Keys absent from the object fall back to the
 * org.json defaults, an empty string or zero; only malformed JSON throws.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.BookUpdateInfo;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class BookUpdateInfoParser extends AbstractParser<BookUpdateInfo> {

    @Override
    public BookUpdateInfo parse(String source) throws Exception {

        BookUpdateInfo bui = new BookUpdateInfo();
        JSONObject jObj = new JSONObject(source);
        bui.setBookId(jObj.optString("bookid"));
        bui.setLatestAudioChapterIndex(jObj.optInt("latestAudioChapterIndex"));
        bui.setLatestChapterIndex(jObj.optInt("latestchapterid"));
        bui.setLatestChapterName(jObj.optString("latestchaptername"));
        bui.setUpdateTime(jObj.optLong("updatetime"));
        return bui;
    }

}
