/*
 * Builds a Chapter from a JSON chapter response. It takes the chapter name from the <title>
 * element inside the content text, copies the index, content, ordered flag and book ID, and then
 * has ReadUtil split the chapter into pages.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.util.common.StringUtils;

import org.json.JSONObject;

/**
 * 咪咕的章节解析器
 */

public class MiGuChapterParser extends AbstractParser<Chapter> {

    @Override
    public Chapter parse(String result) throws Exception {

        JSONObject jsonObject = new JSONObject(result);
        Chapter chapter = new Chapter();
        String content = jsonObject.optString("content");

        // 从正文中取出title作为章节名
        chapter.setChapterName(StringUtils.substr(content, "<title>", "</title>"));
        chapter.setChapterIndex(jsonObject.optInt("chapterSort"));
        chapter.setChapterContent(content);
        // The chapter counts as ordered only when "isOrdered" is exactly the string "1". Any other
        // value, or a missing one, gives false.
        chapter.setChapterOrder(
                "1".equals(jsonObject.optString("isOrdered"))
        );
        chapter.setBookId(jsonObject.optString("bookId"));
        // Page splitting runs last, so it receives a chapter whose content, name, index and book
        // ID are already set.
        ReadUtil.splitPages(chapter);
        return chapter;
    }
}
