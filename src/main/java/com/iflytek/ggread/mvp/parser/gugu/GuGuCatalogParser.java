/*
 * Turns a JSON catalog response into a Catalog whose chapters come from the "lists" array in
 * order, each stamped with the response's top-level contentId.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.net.AbstractParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser chapter list
 */
public class GuGuCatalogParser extends AbstractParser<Catalog> {

    @Override
    public Catalog parse(String json) throws Exception {

        JSONObject jsonFullObject = new JSONObject(json);
        JSONArray jsonArrayChapter = jsonFullObject.optJSONArray("lists");
        // Without a "lists" array the result is null, while an empty array gives a Catalog with no
        // chapters.
        if (jsonArrayChapter != null) {
            String bookID = jsonFullObject.optString("contentId");
            final Catalog catalog = new Catalog();
            List<Chapter> chapters = new ArrayList<>();
            Chapter chapter;
            JSONObject jsonItem;
            for (int i = 0; i < jsonArrayChapter.length(); i++) {
                // Each element is expected to be an object; a non-object element makes
                // optJSONObject return null and the reads below throw.
                jsonItem = jsonArrayChapter.optJSONObject(i);
                chapter = new Chapter();
                chapter.setChapterIndex(jsonItem.optInt("chapterIndex"));
                chapter.setChapterName(jsonItem.optString("chapterName"));
                chapter.setBookId(bookID);
                chapters.add(chapter);
            }
            catalog.setChapters(chapters);
            return catalog;
        }
        return null;
    }

}
