/*
 * Turns a JSON catalog response into a Catalog of Chapter entries. Each entry takes its index from
 * "chapterSort" and its name from "chapterName", and every chapter is tagged with the single
 * top-level "bookId".
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.net.AbstractParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咪咕目录解析器
 */

public class MiGuCatalogParser extends AbstractParser<Catalog> {
    @Override
    public Catalog parse(String result) throws Exception {

        JSONObject jsonObject = new JSONObject(result);
        JSONArray chapljarray = jsonObject.optJSONArray("chapterList");
        // The catalog stays null when "chapterList" is absent or is not an array, so callers must
        // handle a null result. An empty array still yields a Catalog holding an empty list.
        Catalog catalog = null;
        if(chapljarray != null) {
            // The book ID is read once from the top-level object and stamped onto every chapter,
            // because the list entries are not read for it.
            String bookId = jsonObject.optString("bookId");
            catalog = new Catalog();
            List<Chapter> chapters = new ArrayList<Chapter>();
            for (int i = 0; i < chapljarray.length(); i++) {
                JSONObject object = chapljarray.optJSONObject(i);
                Chapter chapter = new Chapter();
                chapter.setChapterIndex(object.optInt("chapterSort"));
                chapter.setChapterName(object.optString("chapterName"));
                chapter.setBookId(bookId);
                chapters.add(chapter);
            }
            // The list is attached only after the loop, so the Catalog never exposes a partly
            // built chapter list.
            catalog.setChapters(chapters);
        }
        return catalog;
    }
}
