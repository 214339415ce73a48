/*
 * Turns the book list response into CoverItem objects. parseList takes the array under "bookList"
 * and passes its JSON text to the inherited parseList, while parse reads one entry's bookId,
 * bookName and coverUrl.
 */
package com.iflytek.business.migucontent.parser;

import com.iflytek.business.migucontent.bean.CoverItem;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListParser extends AbstractParser<CoverItem> {
    @Override
    public CoverItem parse(String json) throws Exception {
        CoverItem obj = new CoverItem();
        // Any failure, including text that is not a JSON object, leaves obj as the empty CoverItem
        // made above, with all three fields null.
        try {
            JSONObject jsonObj = new JSONObject(json);
            Logging.d("BookListParser", json);

            CoverItem item = new CoverItem();
            item.setItemId(jsonObj.optString("bookId"));
            item.setItemName(jsonObj.optString("bookName"));
            item.setItemCoverUrl(jsonObj.optString("coverUrl"));
            obj = item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public ArrayList<CoverItem> parseList(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        JSONArray array = jo.optJSONArray("bookList");
        return super.parseList(array.toString());
    }
}
