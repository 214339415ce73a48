/*
 * Builds a Chapter from a JSON response carrying the chapter's full text, then has ReadUtil split
 * it into pages before returning.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.util.common.StringUtils;

import org.json.JSONObject;

/**
 * For GuGu service
 * Chapter parser
 */
public class GuGuChapterParser extends AbstractParser<Chapter> {

    @Override
    public Chapter parse(String result) throws Exception {

        JSONObject object = new JSONObject(result);
        Chapter chapter = new Chapter();
        String chapterText = object.optString("chapter");
        // The name is taken from between the <title> and </title> tags inside the text, while the
        // whole text, tags included, is stored as the content.
        chapter.setChapterName(StringUtils.substr(chapterText, "<title>", "</title>"));
        chapter.setChapterIndex(object.optInt("chapterIndex"));
        chapter.setChapterContent(chapterText);
        chapter.setChapterOrder(object.optBoolean("isOrder"));
        // The book id is left unset when the response has no "download" object.
        JSONObject jbook = object.optJSONObject("download");
        if (jbook != null) {
            chapter.setBookId(jbook.optString("contentID"));
        }
        ReadUtil.splitPages(chapter);
        return chapter;

    }

}
