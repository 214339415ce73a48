package com.iflytek.business.migucontent.parser;

import com.iflytek.business.migucontent.bean.MiguBook;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;

import org.json.JSONObject;

public class BookDetailParser extends AbstractParser<MiguBook> {
    @Override
    public MiguBook parse(String json) throws Exception {
        MiguBook obj = new MiguBook();
        try {
            JSONObject jsonObj = new JSONObject(json);
            Logging.d("BookDetailParser", json);

            obj.setId(jsonObj.optString("bookId"));
            obj.setName(jsonObj.optString("showName"));
            obj.setAutor(jsonObj.optString("author"));
            obj.setCoverUrl(jsonObj.optString("bigCoverLogo"));
            obj.setBrief(jsonObj.optString("longDesc"));
            // Price is set last, so a missing or non-numeric price throws after the other fields
            // are set. The book is still returned with those fields; bad JSON is passed on.
            obj.setPrice(Float.valueOf(jsonObj.optString("price")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
